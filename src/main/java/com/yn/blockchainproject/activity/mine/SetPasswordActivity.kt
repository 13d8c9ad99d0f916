/*
 * Sets the second-level pay password in two requests. Tapping getCodeTv posts command 87 to
 * SystemConst.PAYPWDCODE and stores the key from the reply. Submit then posts command 88 to
 * SystemConst.MODIFYPAYPASSWORD with the password, that key and the typed code. The key lives in
 * an activity field between the two calls, so until a code request succeeds, submit sends key as
 * initialised. On any reply to submit, the screen posts UPDATE_PASSWORD on the default EventBus
 * and finishes. A 60-second CountDownTimer stops repeat code requests and is cancelled in
 * onDestroy.
 */
package com.yn.blockchainproject.activity.mine

import android.os.CountDownTimer
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.xyyz.abcd.base.BaseActivity
import com.xyyz.abcd.okhttps.builder.ParamsBuilder
import com.xyyz.abcd.okhttps.builder.ResponModel
import com.yn.blockchainproject.R
import com.yn.blockchainproject.entity.RegisterFirstBean
import com.yn.blockchainproject.eventbus.EventBusConfig
import com.yn.blockchainproject.okhttps.CommonJson
import com.yn.blockchainproject.okhttps.ModelSuperImpl
import com.yn.blockchainproject.okhttps.NetWorkListener
import com.yn.blockchainproject.okhttps.SystemConst
import com.yn.blockchainproject.utils.CheckUtils
import com.yn.blockchainproject.utils.ToastUtils
import org.simple.eventbus.EventBus

class SetPasswordActivity : BaseActivity() {
    override fun layout(): Int = R.layout.activity_set_password

    /**
     * Written by the code request's reply and read by submit. Every successful code request
     * overwrites it, so only the latest key is sent.
     */
    var key = ""

    override fun initView() {
        initTitle(true, true, "设置二级密码")
        findViewById<TextView>(R.id.getCodeTv).setOnClickListener {
            // The TypeToken keeps the generic ResponModel<RegisterFirstBean> type at runtime for
            // the network layer. The callback below then casts result straight to
            // RegisterFirstBean.
            val typeToken = object : TypeToken<ResponModel<RegisterFirstBean>>() {}
            ModelSuperImpl.netWork().gankPost(
                true, ParamsBuilder.build()
                    .type(typeToken.type)
                    .json(CommonJson.getPublicPara("").toString())
                    .context(getActivity())
                    .command(87),
                SystemConst.PAYPWDCODE,
                object : NetWorkListener {
                    // Errors do nothing here: the countdown never starts and getCodeTv stays
                    // tappable, so the user can tap again.
                    override fun onError(code: Int) {
                    }

                    override fun onNetCallBack(command: Int, result: Any?) {
                        // A null result leaves key unchanged and starts no countdown.
                        result?.let {
                            key = (result as RegisterFirstBean).key
                            startCountDown()
                        }
                    }
                }
            )
        }
        findViewById<Button>(R.id.submit).setOnClickListener {
            val password = findViewById<EditText>(R.id.payPasswordEt).text.toString()
            val code = findViewById<EditText>(R.id.codeEt).text.toString()
            // The checks run in order, so an empty password is reported before an empty code.
            // Either one ends the click without a request.
            if (!CheckUtils.checkStringNoNull(password)) {
                ToastUtils.showToast("请输入二级密码")
                return@setOnClickListener
            }
            if (!CheckUtils.checkStringNoNull(code)) {
                ToastUtils.showToast("请输入验证码")
                return@setOnClickListener
            }
            // Starts from the common public parameters, then adds pay_password, the stored key and
            // the typed code.
            val obj = CommonJson.getPublicPara("")
            obj.put("pay_password", password)
            obj.put("key", key)
            obj.put("code", code)
            val typeToken = object : TypeToken<ResponModel<String>>() {}
            ModelSuperImpl.netWork().gankPost(
                true, ParamsBuilder.build()
                    .type(typeToken.type)
                    .json(obj.toString())
                    .context(getActivity())
                    .command(88),
                SystemConst.MODIFYPAYPASSWORD,
                object : NetWorkListener {
                    override fun onError(code: Int) {
                    }

                    // Runs for any reply passed back, without looking at result: it toasts, posts
                    // UPDATE_PASSWORD to listeners, then closes the screen.
                    override fun onNetCallBack(command: Int, result: Any?) {
                        ToastUtils.showToast("设置成功")
                        EventBus.getDefault().post(EventBusConfig.UPDATE_PASSWORD)
                        finish()
                    }
                }
            )
        }
    }

    /**
     * Kept so onDestroy can cancel it. Otherwise ticks would keep calling findViewById on the
     * finished activity.
     */
    var countDownTimer: CountDownTimer? = null

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    fun startCountDown() {
        // Runs for 60 000 ms in 1 000 ms steps. The label shows whole seconds left: for example,
        // 42 500 ms left shows 42.
        countDownTimer = object : CountDownTimer((1000 * 60).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // If findViewById returns null, ?.let skips the update. Each tick sets the label
                // unclickable again, so the code cannot be requested mid-countdown.
                findViewById<TextView>(R.id.getCodeTv)?.let {
                    it.text = "${millisUntilFinished / 1000}后再发送"
                    it.isClickable = false
                }
            }

            // Restores the original label and makes it tappable again.
            override fun onFinish() {
                findViewById<TextView>(R.id.getCodeTv)?.let {
                    it.text = "获取验证码"
                    it.isClickable = true
                }
            }
        }.also {
            it.start()
        }
    }
}
