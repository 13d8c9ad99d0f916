/*
 * Shows the signed-in member's profile page and sends the user on to the account, community,
 * service and settings screens. updateViews first attaches the click handlers, then asks the
 * server whether a secondary password exists, then loads the user profile. The loaded UserInfoBean
 * is kept in userBean, cached through CacheUtil and drawn by setData. Several handlers pass that
 * same userBean to the next screen, so they send whatever was last loaded. An event-bus subscriber
 * reloads the profile when another screen posts UPDATE_USER.
 */
package com.yn.blockchainproject.fragment

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.moving.kotlin.frame.ext.loadImage
import com.xyyz.abcd.okhttps.builder.ParamsBuilder
import com.xyyz.abcd.okhttps.builder.ResponModel
import com.yn.blockchainproject.R
import com.yn.blockchainproject.activity.mine.AuthenticationRealActivity
import com.yn.blockchainproject.activity.mine.EditInfoActivity
import com.yn.blockchainproject.activity.mine.MySendActivity
import com.yn.blockchainproject.activity.mine.MyStarClusterActivity
import com.yn.blockchainproject.activity.mine.ReportFormActivity
import com.yn.blockchainproject.activity.mine.ServiceRegionActivity
import com.yn.blockchainproject.activity.mine.SetPasswordActivity
import com.yn.blockchainproject.activity.mine.SettingActivity
import com.yn.blockchainproject.activity.mine.ShareErcodeActivity
import com.yn.blockchainproject.activity.mine.StarClusterActivity
import com.yn.blockchainproject.activity.mine.WalletCenterActivity
import com.yn.blockchainproject.base.BaseFragment2
import com.yn.blockchainproject.entity.UserInfoBean
import com.yn.blockchainproject.eventbus.EventBusConfig
import com.yn.blockchainproject.okhttps.CommonJson
import com.yn.blockchainproject.okhttps.ModelSuperImpl
import com.yn.blockchainproject.okhttps.NetWorkListener
import com.yn.blockchainproject.okhttps.SystemConst
import com.yn.blockchainproject.pay.weixin.WXPay
import com.yn.blockchainproject.utils.CheckUtils
import com.yn.blockchainproject.utils.CommonUtils
import com.yn.blockchainproject.utils.ImageManager
import com.yn.blockchainproject.utils.ToastUtils
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.simple.eventbus.Subscriber

class MineFragment : BaseFragment2() {

    /**
     * Last profile returned by loadData's callback. It is null until the first response, and
     * screens opened before then receive null under "userbean".
     */
    var userBean: UserInfoBean? = null

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_mine
    }

    /**
     * Every findViewById call below is followed by !!, so this must run only once the fragment's
     * view exists. Handlers are attached before the requests start, so they work while the data is
     * still loading.
     */
    override fun updateViews() {

        onClickListener()
        isPayPassword()
        loadData()
    }

    /**
     * Posts a request with no parameters (command 50) to UPDATE_USER. The TypeToken tells the
     * network layer to parse the data as UserInfoBean, which is why the callback can cast result
     * directly. Errors are ignored, so the page keeps whatever it already shows.
     */
    private fun loadData() {

        val publicPara = CommonJson.getPublicPara("")       //无参数接口

        val type = object : TypeToken<ResponModel<UserInfoBean>>() {}.type

        ModelSuperImpl.netWork().gankPost(
            false,
            ParamsBuilder.build()
                .json(publicPara.toString())
                .context(activity)
                .command(50)
                .type(type)
            , SystemConst.UPDATE_USER, object : NetWorkListener {
                override fun onError(code: Int) {
                }

                override fun onNetCallBack(command: Int, result: Any?) {
                    // The cache is filled before drawing, and setData reads only the field, not
                    // the cache.
                    userBean = result as UserInfoBean
                    CacheUtil.setUser(userBean)
                    setData()
                }
            })
    }

    /**
     * Draws the header from userBean. The !! on member_level throws if userBean or its level is
     * null. The signature and avatar are only overwritten when CheckUtils accepts the string, so
     * older content stays otherwise. is_auth 0 gives an orange "not verified" label and 1 gives an
     * app-coloured "verified" label; any other value leaves the label as it was.
     */
    fun setData() {
        CommonUtils.setLevel(
            userBean?.member_level!!,
            view?.findViewById(R.id.level3IV)
        )

        view?.findViewById<TextView>(R.id.nikeNameTv)!!.text = userBean?.nickname

        if (CheckUtils.checkStringNoNull(userBean?.autograph)) {
            view?.findViewById<TextView>(R.id.signTextview)!!.text = userBean?.autograph
        }

        view?.findViewById<TextView>(R.id.infoTv)!!.text = userBean?.mobile

        if (CheckUtils.checkStringNoNull(userBean?.headimg)) {
            ImageManager.getInstance()
                ?.loadPhotoImage(mContext, "https://api.shop.example/" + userBean?.headimg, view?.findViewById(R.id.photodefImg))
        }

        if (userBean?.is_auth() == 0) {
            view?.findViewById<TextView>(R.id.realnameTv)!!.text = "还未实名认证"
            view?.findViewById<TextView>(R.id.realnameTv)!!.setTextColor(
                activity?.resources?.getColor(
                    R.color.c_FB912A
                )!!
            )
        } else if (userBean?.is_auth() == 1) {
            view?.findViewById<TextView>(R.id.realnameTv)!!.text = "已认证"
            view?.findViewById<TextView>(R.id.realnameTv)!!.setTextColor(
                activity?.resources?.getColor(
                    R.color.app_color
                )!!
            )
        }
    }

    /**
     * Most handlers just start an activity. The community, report, wallet and signature handlers
     * also put userBean into a Bundle under "userbean". The invite-code handler fetches data
     * before opening its screen.
     */
    fun onClickListener() {

        view?.findViewById<TextView>(R.id.mySend)!!.setOnClickListener {
            startActivity(Intent(activity, MySendActivity::class.java))
        }

        //设置二级密码
        view?.findViewById<TextView>(R.id.setPassTextview)!!.setOnClickListener {
            startActivity(Intent(activity, SetPasswordActivity::class.java))
        }

        //邀请二维码
        view?.findViewById<TextView>(R.id.ercodeTv)!!.setOnClickListener {

            // The share screen opens only after the poster request (command 67) answers, with the
            // returned strings under "promotionBean". On an error nothing happens, so the tap has
            // no visible effect.
            val publicPara = CommonJson.getPublicPara("")       //无参数接口
            val type = object : TypeToken<ResponModel<ArrayList<String>>>() {}.type

            ModelSuperImpl.netWork().gankPost(
                false,
                ParamsBuilder.build()
                    .json(publicPara.toString())
                    .context(activity)
                    .command(67)
                    .type(type)
                , SystemConst.MEMBERPOSTER, object : NetWorkListener {
                    override fun onError(code: Int) {
                    }

                    override fun onNetCallBack(command: Int, result: Any?) {

                        var promotionBean = result as ArrayList<String>

                        val intent = Intent(activity, ShareErcodeActivity::class.java)
                        val bundle = Bundle()
                        bundle.putStringArrayList("promotionBean", promotionBean)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                })
        }

        //社区
        view?.findViewById<TextView>(R.id.starClusterTextview)!!.setOnClickListener {
            val intent = Intent(activity, StarClusterActivity::class.java)
            // StarClusterActivity receives "type" set to "star" to choose what it lists.
            intent.putExtra("type", "star")
            startActivity(intent)
        }
        view?.findViewById<TextView>(R.id.myStarClusterTextview)!!.setOnClickListener {
            val intent = Intent(activity, MyStarClusterActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("userbean", userBean)
            intent.putExtras(bundle)
            startActivity(intent)
        }

        //我的服务
        view?.findViewById<RelativeLayout>(R.id.serviceRegionRl)!!.setOnClickListener {
            startActivity(Intent(activity, ServiceRegionActivity::class.java))
        }
        view?.findViewById<TextView>(R.id.reportFormTextview)!!.setOnClickListener {
            val intent = Intent(activity, ReportFormActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("userbean", userBean)
            intent.putExtras(bundle)
            startActivity(intent)
        }

        //实名认证
        view?.findViewById<RelativeLayout>(R.id.verificationRl)!!.setOnClickListener {
            // Mirrors the label drawn in setData: 0 opens the verification form and 1 only shows a
            // toast. A null userBean or any other value does nothing.
            if (userBean?.is_auth() == 0) {  //未实名认证
                startActivity(Intent(activity, AuthenticationRealActivity::class.java))
            } else if (userBean?.is_auth() == 1) {
                ToastUtils.showToast("已认证")
            }
        }

        //钱包中心
        view?.findViewById<FrameLayout>(R.id.richCenterTextview)!!.setOnClickListener {
            val intent = Intent(activity, WalletCenterActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("userbean", userBean)
            intent.putExtras(bundle)
            startActivity(intent)
        }

        //设置
        view?.findViewById<ImageView>(R.id.setImg)!!.setOnClickListener {
            startActivity(Intent(activity, SettingActivity::class.java))
        }

        //个性签名
        view?.findViewById<TextView>(R.id.signTextview)!!.setOnClickListener {

            val intent = Intent(activity, EditInfoActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("userbean", userBean)
            intent.putExtras(bundle)
            startActivity(intent)
        }

        view?.findViewById<ImageView>(R.id.accountShow)!!.setOnClickListener {
            // Toggles the balance between its value and a mask. The decision is made by comparing
            // the text on screen with the freshly computed sum, not by a stored flag.
            if(userBean?.account?.flames.toString().isNotEmpty()) {
                val flames: Float? = userBean?.account?.flames
                val cflames: Float? = userBean?.account?.cflames
                val jflames: Float? = userBean?.account?.jflames

                // The balance is the sum of flames, cflames and jflames. For example, 1.5 + 2.0 +
                // 0.5 gives 4.0. If flames is null the sum stays null and shows as "null". A null
                // cflames or jflames counts as 0.
                var account = flames?.plus(cflames ?: 0f)
                account = account?.plus(jflames ?: 0f)

                val accountShow = view?.findViewById<TextView>(R.id.account)!!

                // Example: the label shows "4.0" and the sum is 4.0, so a tap masks it to "****"
                // and sets the show icon. On the next tap "****" differs from "4.0", so the sum is
                // shown again with the unshow icon. If the balance changed since it was shown, the
                // text no longer matches and a tap shows the new value instead of masking.
                if (accountShow.text == account.toString()) {
                    accountShow.text = "****"
                    view?.findViewById<ImageView>(R.id.accountShow)!!
                        .loadImage(R.mipmap.icon_mine_account_show)
                }else{
                    accountShow.text = account.toString()
                    view?.findViewById<ImageView>(R.id.accountShow)!!
                        .loadImage(R.mipmap.icon_mine_account_unshow)
                }
            }
        }
    }

    /**
     * Asks the server (command 68) whether a secondary password is set. The parsed Int 0 labels
     * the entry "set secondary password" and 1 labels it "change secondary password". Other values
     * or an error leave the layout's default text.
     */
    private fun isPayPassword() {
        val publicPara = CommonJson.getPublicPara("")       //无参数接口

        val type = object : TypeToken<ResponModel<Int>>() {}.type

        ModelSuperImpl.netWork().gankPost(
            false,
            ParamsBuilder.build()
                .json(publicPara.toString())
                .context(activity)
                .command(68)
                .type(type)
            , SystemConst.ISSETPAYPASSWORD, object : NetWorkListener {
                override fun onError(code: Int) {
                }

                override fun onNetCallBack(command: Int, result: Any?) {
                    val isSetPassword = result as Int

                    if (isSetPassword == 0) view?.findViewById<TextView>(R.id.setPassTextview)!!.text =
                        "设置二级密码"
                    else if (isSetPassword == 1) view?.findViewById<TextView>(R.id.setPassTextview)!!.text =
                        "修改二级密码"
                }
            })
    }

    /**
     * Initialises WXPay with the app id right before each payment, then turns the callback into
     * toasts. Error codes other than the three listed show nothing.
     */
    private fun doWXPay(pay_param: String) {
        WXPay.init(activity, "YOUR_WX_APP_ID")

        WXPay.getInstance().doPay(pay_param, object : WXPay.WXPayResultCallBack {
            override fun onSuccess() {
                ToastUtils.showToast("支付成功")
            }

            override fun onError(error_code: Int) {
                when (error_code) {
                    WXPay.NO_OR_LOW_WX -> ToastUtils.showToast("未安装微信或微信版本过低")
                    WXPay.ERROR_PAY_PARAM -> ToastUtils.showToast("参数错误")
                    WXPay.ERROR_PAY -> ToastUtils.showToast("支付失败")
                }
            }

            override fun onCancel() {
                ToastUtils.showToast("支付取消")
            }
        })
    }

    /**
     * Receives every String posted on the bus, but reloads only for UPDATE_USER. Profile changes
     * made on other screens then reach this page and the cache.
     */
    @Subscriber
    fun updateInfo(msg: String) {
        if (msg == EventBusConfig.UPDATE_USER) {
            loadData()
        }
    }
}
