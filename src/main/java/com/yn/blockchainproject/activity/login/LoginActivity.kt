/*
 * Login screen. A tap on the button checks that the phone number and password are filled in and
 * posts them as JSON through ModelSuperImpl. On a successful answer it saves the returned token,
 * marks the user as logged in, opens MainActivity and closes itself. An empty field shows a toast
 * and stops before any network call.
 */
package com.yn.blockchainproject.activity.login

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.google.gson.reflect.TypeToken
import com.xyyz.abcd.base.BaseActivity
import com.xyyz.abcd.okhttps.builder.ParamsBuilder
import com.xyyz.abcd.okhttps.builder.ResponModel
import com.yn.blockchainproject.R
import com.yn.blockchainproject.activity.MainActivity
import com.yn.blockchainproject.okhttps.CommonJson
import com.yn.blockchainproject.okhttps.ModelSuperImpl
import com.yn.blockchainproject.okhttps.NetWorkListener
import com.yn.blockchainproject.okhttps.SystemConst
import com.yn.blockchainproject.utils.CheckUtils
import com.yn.blockchainproject.utils.ToastUtils
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil

class LoginActivity : BaseActivity() {
    override fun layout(): Int = R.layout.activity_login

    override fun initView() {
        findViewById<Button>(R.id.loginBtn).setOnClickListener {
            val mobile = findViewById<EditText>(R.id.mobileEt).text.toString()
            val password = findViewById<EditText>(R.id.passwordEt).text.toString()
            if (!CheckUtils.checkStringNoNull(mobile)) {
                ToastUtils.showToast("请输入手机号")
                return@setOnClickListener
            }
            if (!CheckUtils.checkStringNoNull(password)) {
                ToastUtils.showToast("请输入密码")
                return@setOnClickListener
            }
            val obj = CommonJson.getPublicPara("")
            obj.put("mobile", mobile)
            obj.put("password", password)
            // The anonymous TypeToken subclass keeps the full generic type, ResponModel of a
            // String map, at runtime; a plain class literal would lose the map's type arguments.
            val typeToken = object : TypeToken<ResponModel<HashMap<String, String>>>() {}
            ModelSuperImpl.netWork().gankPost(
                true, ParamsBuilder.build()
                    .type(typeToken.type)
                    .json(obj.toString())
                    .context(getActivity())
                    .command(86),
                SystemConst.LOGIN,
                object : NetWorkListener {
                    override fun onError(code: Int) {
                    }

                    override fun onNetCallBack(command: Int, result: Any?) {
                        // From here on Kotlin treats result as the map; a result of any other type
                        // throws ClassCastException at this line.
                        result as HashMap<String, String>
                        CacheUtil.setToken(result["token"])
                        CacheUtil.setIsLogin(true)
                        startActivity(Intent(getActivity(), MainActivity::class.java))
                        // Calling finish after startActivity removes the login screen from the
                        // back stack, so Back from MainActivity does not return here.
                        finish()
                    }
                }
            )
        }
    }
}
