/*
 * Shows the wallet screen: the profile header comes from a UserInfoBean passed in the intent under
 * "userbean", and balances are fetched from MYWALLET on every onResume. initView fills the header
 * once and wires the tiles that open the star, promotion code, recharge, output and trading
 * screens. The loadData callback writes the wallet fields into five text views. Because the fetch
 * runs in onResume, coming back from any of those screens reloads the balances.
 */
package com.yn.blockchainproject.activity.mine

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.xyyz.abcd.base.BaseActivity
import com.xyyz.abcd.okhttps.builder.ParamsBuilder
import com.xyyz.abcd.okhttps.builder.ResponModel
import com.yn.blockchainproject.R
import com.yn.blockchainproject.entity.MyWalletBean
import com.yn.blockchainproject.entity.UserInfoBean
import com.yn.blockchainproject.okhttps.CommonJson
import com.yn.blockchainproject.okhttps.ModelSuperImpl
import com.yn.blockchainproject.okhttps.NetWorkListener
import com.yn.blockchainproject.okhttps.SystemConst
import com.yn.blockchainproject.utils.CheckUtils
import com.yn.blockchainproject.utils.CommonUtils
import com.yn.blockchainproject.utils.ImageManager
import com.yn.blockchainproject.utils.ToastUtils
import com.yn.blockchainproject.view.CircleImageView

class WalletCenterActivity : BaseActivity() {


    override fun layout(): Int {
        return R.layout.activity_wallet_center
    }

    var userBean: UserInfoBean? = null
    override fun initView() {
        initTitle(false, true, "我的钱包")

        // Makes the title text white, using the color resource read through the activity.
        findViewById<TextView>(R.id.title_name).setTextColor(getActivity().getResources().getColor(R.color.white))
        // Cast to a nullable type, so a missing extra gives null and the whole header block below
        // is skipped.
        this.userBean = intent.getSerializableExtra("userbean") as UserInfoBean?
        userBean?.let {
            findViewById<TextView>(R.id.nikeNameTv).text = userBean?.nickname
            // The avatar is loaded only when headimg passes the check; its value is appended to a
            // fixed base URL.
            if (CheckUtils.checkStringNoNull(userBean?.headimg)) {
                ImageManager.getInstance()
                        ?.loadImage(
                                getActivity(),
                                "https://img.example/" + userBean?.headimg,
                                findViewById<CircleImageView>(R.id.photoImg)
                        )
            }
            findViewById<TextView>(R.id.wallet_tuijianma_tv).text = "推荐码：" + userBean?.promotion_code
            findViewById<TextView>(R.id.wallet_tuijianma_tv).setOnClickListener {
                // Tapping the code label copies the promotion code to the clipboard and confirms
                // with a toast.
                CommonUtils.copyClipboard(getActivity(), userBean?.promotion_code)
                ToastUtils.showToast("复制成功")
            }
        }
        findViewById<LinearLayout>(R.id.extractStarLv)
                .setOnClickListener {
                    startActivity(Intent(getActivity(), ChangeIntoStarActivity::class.java))
                }
        findViewById<LinearLayout>(R.id.ercode_lv).setOnClickListener {
            startActivity(Intent(getActivity(), PromotionCodeActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.rechargeFlame).setOnClickListener {
            startActivity(Intent(getActivity(), RechargeFlameActivity::class.java))

        }
        findViewById<LinearLayout>(R.id.outputFlame).setOnClickListener {
            startActivity(Intent(getActivity(), OutputFlameActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.tradingFlame).setOnClickListener {
            startActivity(Intent(getActivity(), TradingFlameActivity::class.java))
        }

    }


    override fun onResume() {
        super.onResume()
        // Runs on the first resume after initView and on every later return to this screen.
        loadData()
    }

    private fun loadData() {
        val obj = CommonJson.getPublicPara("")

        val typeToken = object : TypeToken<ResponModel<MyWalletBean>>() {}
        ModelSuperImpl.netWork().gankPost(
                false,
                ParamsBuilder.build()
                        .json(obj.toString())
                        .type(typeToken.type)
                        .context(getActivity())
                        .command(31),
                SystemConst.MYWALLET,
                object : NetWorkListener {
                    override fun onError(code: Int) {

                    }

                    // String templates turn a null wallet or a null field into the text "null" in
                    // the view.
                    override fun onNetCallBack(command: Int, result: Any?) {
                        result as MyWalletBean
                        findViewById<TextView>(R.id.starTodayTv).text =
                            "${result.wallet?.tflames}"
                        findViewById<TextView>(R.id.totalStarTv).text =
                            "${result.wallet?.flames}"

                        findViewById<TextView>(R.id.cframesTv).text =
                            "${result.wallet?.cflames}"
                        findViewById<TextView>(R.id.empiricalTv).text =
                            "${result.wallet?.contribution}"
                        findViewById<TextView>(R.id.jframesTv).text =
                            "${result.wallet?.jflames}"
                    }

                }
        )
    }

    fun setData() {

    }


}
