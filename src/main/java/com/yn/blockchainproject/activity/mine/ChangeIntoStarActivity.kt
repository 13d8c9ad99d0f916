/*
 * Loads the common titled layout and gives it a white bar, c_1C1C1E text and a visible back button
 * that closes this screen.
 */
package com.yn.blockchainproject.activity.mine

import com.xyyz.abcd.base.BaseActivity
import com.yn.blockchainproject.R

class ChangeIntoStarActivity : BaseActivity() {
    override fun layout(): Int = R.layout.activity_titled

    override fun initView() {
        initTitle(true, true, "转入星团")
    }
}
