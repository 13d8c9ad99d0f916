/*
 * Lets the user transfer flames to another account, either to a mobile passed in the launching
 * intent or to one typed in by hand. layout() reads the intent extras, and initView() then shows
 * one of two input groups depending on whether a mobile was supplied. onResume() refreshes the
 * pay-password flag and the balance every time the screen comes back to the front. A submit checks
 * the visible fields, then checkPassword() either asks for the pay password in a dialog or sends
 * the user to set one; the dialog result goes to trading(), which posts the transfer and closes
 * the screen on success. userBean and isSetPayPassword are written by network callbacks and read
 * later by click handlers.
 */
package com.yn.blockchainproject.activity.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import com.google.gson.reflect.TypeToken
import com.moving.kotlin.frame.ext.loadImage
import com.xyyz.abcd.base.BaseActivity
import com.xyyz.abcd.okhttps.builder.ParamsBuilder
import com.xyyz.abcd.okhttps.builder.ResponModel
import com.yn.blockchainproject.MyApplication
import com.yn.blockchainproject.R
import com.yn.blockchainproject.entity.MobileHeadingBean
import com.yn.blockchainproject.entity.UserInfoBean
import com.yn.blockchainproject.fragment.MyViewDialogFragment
import com.yn.blockchainproject.okhttps.CommonJson
import com.yn.blockchainproject.okhttps.ModelSuperImpl
import com.yn.blockchainproject.okhttps.NetWorkListener
import com.yn.blockchainproject.okhttps.SystemConst
import com.yn.blockchainproject.utils.MathUtils
import com.yn.blockchainproject.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_sao_flame.*
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.json.JSONObject

/*
* 火苗
* */
class SaoFlameActivity : BaseActivity() {
    /**
     * Target mobile from the intent; when null or empty the manual-entry group is shown, and
     * submit() and trading() branch on this same test.
     */
    var mobile: String? = null
    var nickname: String? = null
    /**
     * Filled by loadUserInfo() and stays null until the first response arrives.
     */
    var userBean: UserInfoBean? = null
    /**
     * Set to 1 only when the server reports a pay password; nothing here sets it back to 0, and
     * checkPassword() reads it to choose between the dialog and SetPasswordActivity.
     */
    var isSetPayPassword: Int = 0
    /**
     * This default is replaced in layout() by the intent's type extra, which can leave it null.
     */
    var type: String? = "交易火苗"
    override fun layout(): Int {
        type = intent.getStringExtra("type")
        if (intent.hasExtra("mobile"))
            mobile = intent.getStringExtra("mobile")
        if (intent.hasExtra("nickname"))
            nickname = intent.getStringExtra("nickname")
        // Without a type no request type can be chosen, so the screen toasts and finishes; the
        // layout id is still returned so the base class can inflate it.
        if (type.isNullOrEmpty()) {
            ToastUtils.showToast("数据异常")
            finish()
        }
        return R.layout.activity_sao_flame
    }

    override fun initView() {
        initTitle(true, true, type)

        if (mobile.isNullOrEmpty()) {
            mobileHas.visibility = View.GONE
            mobileNoHas.visibility = View.VISIBLE
            mobileHasOther.visibility = View.VISIBLE
            hintLabel.visibility = View.VISIBLE
        } else {
            mobileHas.visibility = View.VISIBLE
            mobileHasOther.visibility = View.GONE
            hintLabel.visibility = View.GONE
            mobileNoHas.visibility = View.GONE
            // The number is shown masked, while the raw mobile is kept for the transfer request.
            phone.text = MathUtils.hidePhoneNo(mobile)
            name.text = nickname
        }
        submit.setOnClickListener {
            submit()
        }

        if (type.equals("交易火苗")) {
            hintLabel.text = "划转到对方交易账户"
        } else {
            hintLabel.text = "划转到对方充值账户"
        }

        // Fills the amount field with the whole-number part of the current balance, for example
        // 37.8 becomes "37"; both type branches read the same balance field.
        mobileNoHasAllCount.setOnClickListener {
            if (type.equals("交易火苗")) {
                mobileNoHasCount.setText(userBean?.account?.jflames?.toInt().toString())
            } else if (type.equals("充值火苗")) {
                mobileNoHasCount.setText(userBean?.account?.jflames?.toInt().toString())
            }
        }

        mobileHasAllCount.setOnClickListener {
            if (type.equals("交易火苗")) {
                count.setText(userBean?.account?.jflames?.toInt().toString())
            } else if (type.equals("充值火苗")) {
                count.setText(userBean?.account?.jflames?.toInt().toString())
            }
        }

        // The avatar lookup runs once and sends the mobile extra, which is null in the
        // manual-entry layout.
        loadData()


    }

    /**
     * Runs after initView() and again on every return, for example from SetPasswordActivity, so
     * the password flag and the balance reflect changes made elsewhere.
     */
    override fun onResume() {
        super.onResume()
        updatePassword()
        loadUserInfo()
    }

    private fun updatePassword() {
        val mParams: JSONObject? =
            CommonJson.getPublicPara("")   //添加通用参数

        // The response body is read as an Int, and only the value 1 marks a pay password as set.
        val type_password = object : TypeToken<ResponModel<Int>>() {}.type
        ModelSuperImpl.netWork().gankPost(
            false,
            ParamsBuilder.build().json(mParams.toString()).context(activity)
                .command(64).type(type_password),
            SystemConst.ISSETPAYPASSWORD,
            object : NetWorkListener {
                @SuppressLint("SetTextI18n") override fun onNetCallBack(command: Int, result: Any?) {
                    if (result as Int == 1) {
                        isSetPayPassword = 1
                    }
                }

                override fun onError(code: Int) {

                }
            }
        )
    }

    /**
     * Checks whichever input group is visible before any request is sent; an amount such as "0" or
     * "0.00" parses to 0.0 and is rejected, while "12.5" passes on to checkPassword().
     */
    fun submit() {
        if (mobile.isNullOrEmpty()) {
            val toMobile = mobileNoHasMobile.text.toString().trim()
            if (toMobile.isEmpty()) {
                ToastUtils.showToast("转出账户不能为空")
                return
            }
            val countStr = mobileNoHasCount.text.toString().trim()

            if (countStr.isEmpty()) {
                ToastUtils.showToast("转出数量不能为空")
                return
            }
            if (countStr.toDouble() > 0) {
                checkPassword(countStr)
            } else {
                ToastUtils.showToast("划转数量不能为0")
            }
        } else {
            val countStr = count.text.toString().trim()
            if (countStr.isEmpty()) {
                ToastUtils.showToast("划转数量不能为空")
                return
            } else if (countStr.toDouble() > 0) {
                checkPassword(countStr)
            } else {
                ToastUtils.showToast("划转数量不能为0")
            }
        }
    }

    private fun checkPassword(countStr: String) {
        if (1 == isSetPayPassword) {
            // The dialog collects the pay password together with a captcha id and code, and passes
            // all three to trading() unchanged.
            val mdf = MyViewDialogFragment(activity, MyViewDialogFragment.ACTION_PAY_PASSWORD)
            mdf.setPayClickListener(object : MyViewDialogFragment.PayClickListener {
                override fun pay(password: String, codeId: String, codeStr: String) {
                    trading(countStr, password, codeId, codeStr)

                }
            })
            mdf.show(supportFragmentManager, "mdf")
        } else {
            // Sends the user off to create a pay password; when they come back, onResume() asks
            // for the flag again.
            startActivity(Intent(activity, SetPasswordActivity::class.java))
        }
    }

    private fun trading(countStr: String, password: String, codeId: String, codeStr: String) {
        val mParams: JSONObject? =
            CommonJson.getPublicPara("")   //添加通用参数
        // Maps the screen type to the request's type value; any other type leaves the key out.
        if (type.equals("交易火苗")) {
            mParams?.put("type", "trade")
        } else if (type.equals("充值火苗")) {
            mParams?.put("type", "torecharge")
        }
        // The destination is the intent mobile when one was given, otherwise the raw text of the
        // manual mobile field.
        if (mobile.isNullOrEmpty()) {
            mParams?.put("touserflames", mobileNoHasMobile.text.toString())
        } else {
            mParams?.put("touserflames", mobile)
        }
        mParams?.put("quotaflames", countStr)
        mParams?.put("pay_password", password)
        mParams?.put("captcha_code", codeStr)
        mParams?.put("captcha_id", codeId)
        val type_trading = object : TypeToken<ResponModel<String>>() {}.type
        ModelSuperImpl.netWork().gankPost(
            false,
            ParamsBuilder.build().json(mParams.toString()).context(activity)
                .command(77).type(type_trading),
            SystemConst.TRADING_TO_USER,
            object : NetWorkListener {
                @SuppressLint("SetTextI18n") override fun onNetCallBack(command: Int, result: Any?) {
                    // Both amount fields are cleared because either group may have been the one in
                    // use.
                    mobileNoHasCount.setText("")
                    count.setText("")
                    // The password that just succeeded is stored on MyApplication before the
                    // screen closes.
                    MyApplication.mPayPassWord = password
                    ToastUtils.showToast("划转成功")
                    finish()
                }

                // Errors are ignored, so the fields keep their values and the screen stays open.
                override fun onError(code: Int) {

                }
            }
        )
    }

    @SuppressLint("SetTextI18n")
    private fun loadData() {
        val mParams: JSONObject? =
            CommonJson.getPublicPara("")   //添加通用参数
        // In the manual-entry layout this mobile is null when it is put into the request.
        mParams?.put("mobile", mobile)
        val type_getHeadingByMobile = object : TypeToken<ResponModel<MobileHeadingBean>>() {}.type
        ModelSuperImpl.netWork().gankPost(
            false,
            ParamsBuilder.build().json(mParams.toString()).context(activity)
                .command(78).type(type_getHeadingByMobile),
            SystemConst.TRADING_MOBILE_GET_AVATAR,
            object : NetWorkListener {
                override fun onNetCallBack(command: Int, result: Any?) {
                    val mobileHeadingBean: MobileHeadingBean = result as MobileHeadingBean
                    // The avatar URL is built by appending the returned headimg path to a fixed
                    // host.
                    val headImg = "https://api.example/${mobileHeadingBean.headimg}"
                    avatar.loadImage(headImg)
                }

                override fun onError(code: Int) {

                }
            }
        )
    }

    @SuppressLint("SetTextI18n")
    private fun loadUserInfo() {
        val mParams: JSONObject? =
            CommonJson.getPublicPara("")   //添加通用参数
        val type_user = object : TypeToken<ResponModel<UserInfoBean>>() {}.type
        ModelSuperImpl.netWork().gankPost(
            false,
            ParamsBuilder.build().json(mParams.toString()).context(activity)
                .command(75).type(type_user), SystemConst.UPDATE_USER,
            object : NetWorkListener {
                @SuppressLint("SetTextI18n") override fun onNetCallBack(command: Int, result: Any?) {
                    // The result is held in userBean for the fill-all buttons and is also cached
                    // through CacheUtil.setUser.
                    userBean = result as UserInfoBean?
                    CacheUtil.setUser(userBean)
                    // The balance label shows the value as returned, without the toInt()
                    // truncation that the fill-all buttons apply.
                    account.text = "${userBean?.account?.jflames}"
                    // Only a screen launched with a mobile extra shows the available-balance
                    // label, and both types show the same balance field.
                    if (intent.hasExtra("mobile")) {
                        if (type.equals("交易火苗")) {
                            mobileHasFlameCount.text = "可用火苗：${userBean?.account?.jflames}"
                        } else if (type.equals("充值火苗")) {
                            mobileHasFlameCount.text = "可用火苗：${userBean?.account?.jflames}"
                        }
                    }
                }

                override fun onError(code: Int) {

                }
            }
        )
    }
}
