/*
 * Changes the signed-in user's bound phone number through two server calls: a code request that
 * returns a key, then a submit that sends the new number, that key and the typed code. The key
 * field carries the first response into the second request. The countdown started after the first
 * success keeps the request control unclickable for sixty seconds. After a successful change the
 * screen sends a separate notification with the old and new numbers, posts a user-update event and
 * closes. onDestroy cancels any running timer.
 */
package com.yn.blockchainproject.activity.mine

import android.os.CountDownTimer
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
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
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.simple.eventbus.EventBus

class UpdateMobileActivity : BaseActivity() {
    override fun layout(): Int = R.layout.activity_update_mobile

    override fun initView() {
        findViewById<TextView>(R.id.title_tv).text = "修改手机号"
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        // Shows the cached user's current number; if no user is cached, the text is set to null.
        findViewById<TextView>(R.id.mobileTv).text = CacheUtil.getUser()?.mobile
        findViewById<TextView>(R.id.getCodeTv).setOnClickListener {
            // The new number is checked only with CheckUtils.checkStringNoNull before the request
            // is sent.
            val mobile = findViewById<EditText>(R.id.newMobileEt).text.toString()
            if (!CheckUtils.checkStringNoNull(mobile)) {
                ToastUtils.showToast("请输入新手机号")
                return@setOnClickListener
            }
            val obj = CommonJson.getPublicPara("")
            obj?.put("mobile", mobile)
            // The anonymous TypeToken subclass keeps the generic type
            // ResponModel<RegisterFirstBean> at runtime so the response can be parsed into it,
            // which the callback then casts to RegisterFirstBean.
            val typeToken = object : TypeToken<ResponModel<RegisterFirstBean>>() {}
            ModelSuperImpl.netWork().gankPost(
                true, ParamsBuilder.build()
                    .type(typeToken.type)
                    .json(obj.toString())
                    .context(getActivity())
                    .command(45),
                SystemConst.BINDMOBILECODE,
                object : NetWorkListener {
                    override fun onError(code: Int) {

                    }

                    override fun onNetCallBack(command: Int, result: Any?) {
                        result?.let {
                            result as RegisterFirstBean
                            // Saves the key so the later submit can send it alongside the code,
                            // then starts the countdown that blocks another request.
                            key = result.key
                            startCountDown()
                        }
                    }
                }
            )
        }
        findViewById<Button>(R.id.submit).setOnClickListener {
            val code = findViewById<EditText>(R.id.codeEt).text.toString()
            val mobile = findViewById<EditText>(R.id.newMobileEt).text.toString()
            if (!CheckUtils.checkStringNoNull(mobile)) {
                ToastUtils.showToast("请输入新手机号")
                return@setOnClickListener
            }
            if (!CheckUtils.checkStringNoNull(code)) {
                ToastUtils.showToast("请输入验证码")
                return@setOnClickListener
            }
            val obj = CommonJson.getPublicPara("")
            obj?.put("mobile", mobile)
            // key holds whatever the last successful code request returned; before any such
            // request it is still the initial value.
            obj?.put("key", key)
            obj?.put("code", code)
            val typeToken = object : TypeToken<ResponModel<String>>() {}
            ModelSuperImpl.netWork().gankPost(
                true, ParamsBuilder.build()
                    .type(typeToken.type)
                    .json(obj.toString())
                    .context(getActivity())
                    .command(84),
                SystemConst.MODIFYMOBILE,
                object :NetWorkListener{
                    override fun onError(code: Int) {

                    }

                    override fun onNetCallBack(command: Int, result: Any?) {
                        result?.let {
                            // The cached number is read before UPDATE_USER is posted, so it is the
                            // number from before this change; if the cached user or its mobile is
                            // null, the notification call is skipped.
                            CacheUtil.getUser()?.mobile?.let { oldMobile ->
                                updateDSMobile(oldMobile, mobile)
                            }
                            ToastUtils.showToast("修改成功")
                            // Listeners registered for UPDATE_USER can reload the user, and finish
                            // then closes this screen.
                            EventBus.getDefault().post(EventBusConfig.UPDATE_USER)
                            finish()
                        }
                    }

                }
            )
        }
    }

    /**
     * Posts the old number as mobile and the new one as new_mobile to
     * NOTIFY_DUOSHUA_UPDATE_MOBILE; both callbacks are empty, so the outcome never reaches the UI.
     */
    fun updateDSMobile(oldMobile: String, newMobile: String) {
        val obj = CommonJson.getPublicPara("")
        obj?.put("mobile", oldMobile)
        obj?.put("new_mobile", newMobile)
        val typeToken = object : TypeToken<ResponModel<String>>() {}
        ModelSuperImpl.netWork().gankPost(
                true, ParamsBuilder.build()
                .type(typeToken.type)
                .json(obj.toString())
                .context(getActivity())
                .command(884),
                SystemConst.NOTIFY_DUOSHUA_UPDATE_MOBILE,
                object : NetWorkListener {
                    override fun onError(code: Int) {
                    }

                    override fun onNetCallBack(command: Int, result: Any?) {
                    }

                }
        )
    }

    /**
     * Kept so onDestroy can cancel it; each startCountDown call overwrites this reference with a
     * new timer.
     */
    var countDownTimer: CountDownTimer? = null

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    // 60-second countdown that blocks re-requesting the verification code
    fun startCountDown() {
        // Runs for 60 000 ms and ticks every 1 000 ms; the label shows whole seconds, so
        // millisUntilFinished 59 400 shows 59.
        countDownTimer = object : CountDownTimer((1000 * 60).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // The lookup is checked for null before the label and clickability are written.
                if (findViewById<TextView>(R.id.getCodeTv) != null) {
                    findViewById<TextView>(R.id.getCodeTv).text =
                        "${millisUntilFinished / 1000}后再发送"
                    findViewById<TextView>(R.id.getCodeTv).isClickable = false
                }
            }

            // Puts back the original label and makes the control clickable again when the time is
            // up.
            override fun onFinish() {
                if (findViewById<TextView>(R.id.getCodeTv) != null) {
                    findViewById<TextView>(R.id.getCodeTv).text = "获取验证码"
                    findViewById<TextView>(R.id.getCodeTv).isClickable = true
                }
            }
        }.also {
            it.start()
        }

    }

    /**
     * Filled by the code request's response and sent with the submit request.
     */
    var key = ""
}
