/*
 * Shows the shared titled layout with a white bar, c_1C1C1E title text and a back button that
 * closes this screen.
 */
package com.yn.blockchainproject.activity.home

import com.xyyz.abcd.base.BaseActivity
import com.yn.blockchainproject.R

class ReleaseDynamicActivity : BaseActivity() {
    override fun layout(): Int = R.layout.activity_titled

    override fun initView() {
        initTitle(true, true, "发布动态")
    }
}
