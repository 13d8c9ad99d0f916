/*
 * Shows one tab of star cluster items loaded from the server and, on tab "0", lets the user
 * exchange flames for an item. updateViews builds the adapter over mData and starts an auto
 * refresh, whose listener reloads the list, the balance and the pay-password flag together. The
 * exchange button checks the cached balance in userBean, opens BuyStarDialog, then goes through
 * checkPassword to either the pay-password dialog and buyStar or to SetPasswordActivity. userBean
 * is refreshed by requestBalance, isSetPayPassword by updatePassword, and mData and page by the
 * refresh listener and requestData.
 */
package com.yn.blockchainproject.fragment.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import com.sharedlibrary.custom.log.Log
import com.xyyz.abcd.okhttps.builder.ParamsBuilder
import com.xyyz.abcd.okhttps.builder.ResponModel
import com.yn.blockchainproject.MyApplication
import com.yn.blockchainproject.R
import com.yn.blockchainproject.activity.mine.SetPasswordActivity
import com.yn.blockchainproject.base.BaseFragment2
import com.yn.blockchainproject.dialog.BuyStarDialog
import com.yn.blockchainproject.entity.StarClusterBean
import com.yn.blockchainproject.entity.StarClusterItem
import com.yn.blockchainproject.entity.UserInfoBean
import com.yn.blockchainproject.eventbus.EventBusConfig
import com.yn.blockchainproject.fragment.MyViewDialogFragment
import com.yn.blockchainproject.okhttps.CommonJson
import com.yn.blockchainproject.okhttps.ModelSuperImpl
import com.yn.blockchainproject.okhttps.NetWorkListener
import com.yn.blockchainproject.okhttps.SystemConst
import com.yn.blockchainproject.utils.CheckUtils
import com.yn.blockchainproject.utils.ImageManager
import com.yn.blockchainproject.utils.ToastUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.fragment_starcluster_item.*
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.simple.eventbus.Subscriber

class StarClusterItemFragment : BaseFragment2() {
    private var mAdapter: CommonAdapter<StarClusterItem>? = null
    /**
     * Starts from the cached user and is replaced by each requestBalance callback; the exchange
     * button reads flames plus cflames from it.
     */
    var userBean: UserInfoBean? = CacheUtil.getUser()
    /**
     * Tab key taken from the arguments; it is sent as "type" in requestData, "0" shows the
     * exchange button, and "1" and "2" hide it.
     */
    var positionStr = ""
    /**
     * Same list object the adapter renders, so every clear or addAll here must be followed by
     * notifyDataSetChanged.
     */
    var mData = arrayListOf<StarClusterItem>()
    /**
     * Reset to 1 on refresh; requestData only decides the empty-view state when it is 1.
     */
    var page = 1
    /**
     * Becomes 1 once updatePassword reports a pay password; nothing in this class sets it back to
     * 0.
     */
    var isSetPayPassword = 0

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_starcluster_item
    }

    override fun updateViews() {
        updatePassword()
        // Must be read before the adapter is built, since convert and requestData both branch on
        // it.
        positionStr = arguments?.getString("positionStr").toString()
        Log.e("type", positionStr)
        requestBalance()

        recyclerview.layoutManager = LinearLayoutManager(activity)

        mAdapter = object : CommonAdapter<StarClusterItem>(
            activity!!,
            R.layout.fragment_star_cluster_item_item,
            mData
        ) {
            override fun convert(helper: ViewHolder, item: StarClusterItem, position: Int) {
                // Acts only on tab "0" and while the limit is not reached: with amount 3 and
                // zinpurchase 3 the click does nothing, and the button is also drawn grey below.
                helper.setOnClickListener(R.id.exchangeTextview) {
                    //可兑换之后才可以做下一步
                    if (positionStr == "0" && item.amount != item.zinpurchase) {
                        // Balance is flames plus cflames, e.g. 40 + 20 = 60 passes for a zexchange
                        // of "50" but fails for "70", which shows the recharge toast.
                        if (userBean?.account?.flames!! + userBean?.account?.cflames!! >= item.zexchange.toFloat()) {
                            val buyStarDialog = BuyStarDialog(activity)
                            buyStarDialog.setData(
                                item,
                                (userBean?.account?.flames!! + userBean?.account?.cflames!!).toString()
                            )
                            buyStarDialog.show()

                            //兑换
                            buyStarDialog.setOnClickback { _, _ ->
                                buyStarDialog.dismiss()
                                //检查密码
                                checkPassword(item)
                            }
                        } else {
                            ToastUtils.showToast("余额不足,请充值")
                        }
                    }
                }

                //兑换所需火苗
                helper.setText(R.id.zuanDuiTv, item.zexchange.toString())
                //名称
                helper.setText(R.id.nameTv, item.zname)

                // Output is zexchange × (1 + zcycleprofit), e.g. "100" with 0.2 gives 120 shown as
                // an Int, and with zfrequency 4 the per-time text is 120 / 4 = 30 passed to
                // keepFour; skipped when zexchange is empty.
                if (CheckUtils.checkStringNoNull(item.zexchange)) {
                    val totalEarnings =
                        item.zexchange.toDouble() * (1 + item.zcycleprofit)
                    //产出
                    helper.setText(R.id.earningsTv, "产出火苗：${totalEarnings.toInt()}")
                    //每次产出
                    helper.setText(
                        R.id.AvgEarningsTv,
                        "预计${CacheUtil.keepFour(totalEarnings / item.zfrequency)}/次"
                    )
                }
                //活跃
                helper.setText(R.id.empirical, "活跃度：${item.zactive}")
                //次数／周期
                helper.setText(
                    R.id.cardnum_cardtimeTv,
                    "次数/周期：${item.zfrequency}/${item.zinvalidcycle}"
                )
                //已兑／上限
                helper.setText(R.id.cardnumTv, "已兑/上限：${item.amount}/${item.zinpurchase}")

                // The background follows the same limit test as the click handler, so grey means
                // the click is ignored.
                if (positionStr == "0") {
                    helper.setText(R.id.exchangeTextview, "兑换")
                    if (item.amount == item.zinpurchase) {
                        helper.setBackgroundRes(
                            R.id.exchangeTextview,
                            R.drawable.shape_button_hui_bg
                        )
                    } else {
                        helper.setBackgroundRes(
                            R.id.exchangeTextview,
                            R.drawable.shape_button_green_bg
                        )
                    }
                    helper.setVisible(R.id.exchangeTextview, true)
                } else if (positionStr == "1") {
                    helper.setVisible(R.id.exchangeTextview, false)
                } else if (positionStr == "2") {
                    helper.setVisible(R.id.exchangeTextview, false)
                }

                val shengxiaoImg = helper.getView<ImageView>(R.id.shengxiaoImg)
                // Only a non-empty zheadimg is loaded, appended to a fixed base address.
                if (CheckUtils.checkStringNoNull(item.zheadimg)) {
                    ImageManager.getInstance()
                        ?.loadPhotoImage(mContext, "https://sapi.example/" + item.zheadimg, shengxiaoImg)
                }

            }
        }
        recyclerview.adapter = mAdapter

        // autoRefresh fires the refresh listener below, which performs the first list load.
        refreshLayout.autoRefresh()
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            page = 1
            // Clearing before the request keeps the new page-1 results from being appended after
            // the old rows.
            mData.clear()
            mAdapter?.notifyDataSetChanged()
            requestData()
            requestBalance()
            updatePassword()
        }
        refreshLayout.setOnLoadMoreListener {
            page++
            requestData()
        }
    }

    /**
     * Builds a separate fragment carrying the tab key under "positionStr", the key updateViews
     * reads.
     */
    fun getInstance(position: String): StarClusterItemFragment {
        val fragment = StarClusterItemFragment()
        val bundle = Bundle()
        bundle.putString("positionStr", position)
        fragment.arguments = bundle
        return fragment
    }

    /**
     * Re-fetches the flag and balance, so returning from SetPasswordActivity or another screen
     * picks up changes.
     */
    override fun onResume() {
        super.onResume()
        updatePassword()
        requestBalance()
    }

    @Subscriber
    fun updatePwd(msg: String) {
        // Only the UPDATE_PASSWORD message re-queries the flag; other strings are ignored.
        if (msg == EventBusConfig.UPDATE_PASSWORD) {
            updatePassword()
        }
    }

    /**
     * The reply is parsed as an Int, and only a value of 1 changes isSetPayPassword; errors leave
     * it as it was.
     */
    private fun updatePassword() {
        val json = CommonJson.getPublicPara("")
        ModelSuperImpl.netWork()
            .gankPost(
                false,
                ParamsBuilder.build().json(json.toString()).context(activity).command(57)
                    .type(object :
                        TypeToken<ResponModel<Int>>() {}.type),
                SystemConst.ISSETPAYPASSWORD,
                object : NetWorkListener {
                    override fun onNetCallBack(command: Int, result: Any?) {
                        if (result as Int == 1) {
                            isSetPayPassword = 1
                        }
                    }

                    override fun onError(code: Int) {

                    }

                })
    }

    //获取用户信息
    fun requestBalance() {
        val json = CommonJson.getPublicPara("")
        ModelSuperImpl.netWork()
            .gankPost(
                false,
                ParamsBuilder.build().json(json.toString()).context(activity).command(61)
                    .type(object :
                        TypeToken<ResponModel<UserInfoBean>>() {}.type),
                SystemConst.UPDATE_USER,
                object : NetWorkListener {
                    override fun onNetCallBack(command: Int, result: Any?) {
                        userBean = result as UserInfoBean?
                        CacheUtil.setUser(userBean)
                    }

                    override fun onError(code: Int) {

                    }

                })
    }


    /**
     * With a pay password set, the dialog's pay callback hands the password and captcha id and
     * code to buyStar; without one the user is sent to SetPasswordActivity instead.
     */
    internal fun checkPassword(item: StarClusterItem) {
        if (1 == isSetPayPassword) {
            val mdf = MyViewDialogFragment(context!!, MyViewDialogFragment.ACTION_PAY_PASSWORD)
            mdf.setPayClickListener(object : MyViewDialogFragment.PayClickListener {
                override fun pay(password: String, codeId: String, codeStr: String) {
                    buyStar(item, password, codeId, codeStr)
                }
            })
            mdf.show(childFragmentManager, "mdf")
        } else {
            startActivity(Intent(activity, SetPasswordActivity::class.java))
        }
    }


    /**
     * 买火苗
     *
     * @param password 密码
     */
    fun buyStar(item: StarClusterItem, password: String, codeId: String, codeStr: String) {
        // The exchange request adds the item's zexchange and id plus the password and captcha
        // fields to the common parameters.
        val json = CommonJson.getPublicPara("")
        json?.put("zexchange", item.zexchange)
        json?.put("zodiaid", item.id)
        json?.put("pay_password", password)
        json?.put("captcha_code", codeStr)
        json?.put("captcha_id", codeId)
        ModelSuperImpl.netWork().gankPost(false,
            ParamsBuilder.build().json(json.toString()).context(activity).command(62)
                .type(object : TypeToken<ResponModel<String>>() {}.type),
            SystemConst.EXCHANGE_HUOMIAO, object : NetWorkListener {
                // On success the password is kept in MyApplication.mPayPassWord, the balance is
                // refetched, and autoRefresh reloads the list so the new amount shows.
                override fun onNetCallBack(command: Int, result: Any?) {
                    MyApplication.mPayPassWord = password
                    ToastUtils.showToast("兑换成功")
                    requestBalance()
                    refreshLayout.autoRefresh()
                }

                override fun onError(code: Int) {}
            })
    }


    /**
     * Sends the current page and tab key; results are appended to mData, never replaced here.
     */
    private fun requestData() {
        val json = CommonJson.getPublicPara("")
        json?.put("page", page)
        json?.put("type", positionStr)
        ModelSuperImpl.netWork()
            .gankPost(
                false,
                ParamsBuilder.build().json(json.toString()).context(activity).command(69)
                    .type(object :
                        TypeToken<ResponModel<StarClusterBean>>() {}.type),
                SystemConst.ZODIACLIST,
                object : NetWorkListener {
                    override fun onNetCallBack(command: Int, result: Any?) {
                        // Both indicators are stopped because the same callback serves refresh and
                        // load-more.
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                        result?.let {
                            val starClusterBean = result as StarClusterBean
                            if (page == 1) {
                                // Only an empty, non-null list on page 1 shows the empty view; a
                                // null list takes the else branch and keeps the list visible.
                                if (starClusterBean.list != null && starClusterBean.list.size == 0) {
                                    nodata_lv.visibility = View.VISIBLE
                                    refreshLayout.visibility = View.GONE
                                } else {
                                    nodata_lv.visibility = View.GONE
                                    refreshLayout.visibility = View.VISIBLE
                                }
                            }
                            starClusterBean.list?.let { mData.addAll(it) }
                            mAdapter?.notifyDataSetChanged()
                        } ?: run {
                            nodata_lv.visibility = View.VISIBLE
                            refreshLayout.visibility = View.GONE
                        }
                    }

                    override fun onError(code: Int) {
                        // Only the refresh indicator is stopped on error, and mData keeps whatever
                        // it held.
                        refreshLayout.finishRefresh()
                    }

                })
    }


}
