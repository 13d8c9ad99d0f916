/*
 * Shows the splash layout for 500 ms, then opens MainActivity when CacheUtil reports a login and
 * LoginActivity otherwise, finishing itself so Back does not return here.
 */
package com.yn.blockchainproject.activity

import android.content.Intent
import android.os.Handler
import com.xyyz.abcd.base.BaseActivity
import com.yn.blockchainproject.R
import com.yn.blockchainproject.activity.login.LoginActivity
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil

class SplashActivity : BaseActivity() {

    override fun initView() {
        Handler().postDelayed({
            if(CacheUtil.isLogin()){
                startActivity(Intent(getActivity(),MainActivity::class.java))
            }else{
                startActivity(Intent(getActivity(),LoginActivity::class.java))
            }
            finish()
        },500)

    }

    override fun layout(): Int {
        return R.layout.activity_splash
    }

}
