/*
 * Shows the settings screen. Its only wired action opens UpdateMobileActivity from the
 * updateMobileTv row, and this screen stays on the back stack.
 */
package com.yn.blockchainproject.activity.mine

import android.content.Intent
import android.widget.TextView
import com.xyyz.abcd.base.BaseActivity
import com.yn.blockchainproject.R

class SettingActivity : BaseActivity() {
    override fun layout(): Int = R.layout.activity_setting

    override fun initView() {
        initTitle(true, true, "设置")
        findViewById<TextView>(R.id.updateMobileTv).setOnClickListener {
            startActivity(Intent(getActivity(), UpdateMobileActivity::class.java))
        }
    }
}
