/*
 * Shows the user's flame balance and a paged history of flame transactions, lets the user submit a
 * transfer amount behind a pay-password dialog, and offers a menu with a QR scanner. Each resume
 * refetches the user info and the pay-password flag, then restarts the history at page 1. Refresh
 * and load-more on the SmartRefreshLayout call loadData, which shares the page counter and the
 * mData list that the adapter shows directly. Submitting reads the amount, and checkPassword
 * either opens the pay-password dialog, whose callback calls trading, or opens
 * SetPasswordActivity. Scanning launches CaptureActivity with request code 1, and onActivityResult
 * parses the decoded result and routes it to SaoFlameActivity.
 */
package com.yn.blockchainproject.activity.mine

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.king.zxing.CaptureActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import com.xyyz.abcd.base.BaseActivity
import com.xyyz.abcd.okhttps.builder.ParamsBuilder
import com.xyyz.abcd.okhttps.builder.ResponModel
import com.yn.blockchainproject.MyApplication
import com.yn.blockchainproject.R
import com.yn.blockchainproject.entity.TradingDetailsBean
import com.yn.blockchainproject.entity.TradingDetailsItem
import com.yn.blockchainproject.entity.TradingResultBean
import com.yn.blockchainproject.entity.UserInfoBean
import com.yn.blockchainproject.fragment.MyViewDialogFragment
import com.yn.blockchainproject.okhttps.CommonJson
import com.yn.blockchainproject.okhttps.ModelSuperImpl
import com.yn.blockchainproject.okhttps.NetWorkListener
import com.yn.blockchainproject.okhttps.SystemConst
import com.yn.blockchainproject.utils.CommonUtils
import com.yn.blockchainproject.utils.EncryptAndDecodeUtils
import com.yn.blockchainproject.utils.ToastUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.text.SimpleDateFormat
import java.util.Date

import me.hgj.jetpackmvvm.demo.app.util.CacheUtil

import org.json.JSONObject

class TradingFlameActivity : BaseActivity() {

    /**
     * Holds the last user info returned by loadUserInfo, which also writes it to CacheUtil; the
     * menu and QR checks read the cached copy, not this field.
     */
    var userBean: UserInfoBean? = null
    /**
     * Built in initView; the ?. calls elsewhere skip the notify while it is still null.
     */
    private var mAdapter: CommonAdapter<TradingDetailsItem>? = null
    /**
     * One-based page number sent by loadData. Resume and refresh set it to 1, load-more raises it
     * before the request, and onError lowers it again when the request fails.
     */
    var page: Int = 1
    /**
     * The adapter is given this same list instance, so it is only changed in place with clear and
     * addAll; assigning a new list here would leave the adapter showing the old one.
     */
    var mData: ArrayList<TradingDetailsItem> = arrayListOf()
    /**
     * Stays 0 until the server answers 1, and nothing in this class sets it back to 0. If the user
     * submits before that answer arrives, checkPassword opens SetPasswordActivity.
     */
    var isSetPayPassword = 0

    override fun onResume() {
        super.onResume()
        // The three requests run independently and can finish in any order. Clearing mData before
        // loadData keeps rows from stacking up each time the user returns to this screen.
        loadUserInfo()
        updatePassword()
        page = 1
        mData.clear()
        mAdapter?.notifyDataSetChanged()
        loadData()
    }

    private fun updatePassword() {
        val publicPara = CommonJson.getPublicPara("")
        ModelSuperImpl.netWork()
            .gankPost(
                false,
                ParamsBuilder.build().json(publicPara.toString()).context(getActivity()).command(73)
                    .type(object : TypeToken<ResponModel<Int>?>() {}.type),
                SystemConst.ISSETPAYPASSWORD,
                object : NetWorkListener {
                    override fun onNetCallBack(command: Int, result: Any?) {
                        // Any answer other than 1 leaves the flag as it was.
                        if (result as Int == 1) {
                            isSetPayPassword = 1
                        }
                    }

                    override fun onError(code: Int) {

                    }

                })
    }

    private fun loadUserInfo() {
        val publicPara = CommonJson.getPublicPara("")
        ModelSuperImpl.netWork()
            .gankPost(
                false,
                ParamsBuilder.build().json(publicPara.toString()).context(getActivity()).command(72)
                    .type(object : TypeToken<ResponModel<UserInfoBean?>?>() {}.type),
                SystemConst.UPDATE_USER,
                object : NetWorkListener {
                    override fun onNetCallBack(command: Int, result: Any?) {
                        // When userBean or its account is null, the label shows the text null,
                        // because toString on a null value yields that string.
                        userBean = result as UserInfoBean?
                        CacheUtil.setUser(userBean)
                        findViewById<TextView>(R.id.account).text =
                            userBean?.account?.jflames.toString()
                    }

                    override fun onError(code: Int) {
                    }

                })
    }

    private fun loadData() {
        val publicPara = CommonJson.getPublicPara("")
        // The type value "jflames" limits the history to this kind of record. Each call adds the
        // requested page to mData and does not replace it.
        publicPara?.put("type", "jflames")
        publicPara?.put("page", page)
        ModelSuperImpl.netWork()
            .gankPost(
                false,
                ParamsBuilder.build().json(publicPara.toString()).context(getActivity()).command(79)
                    .type(object : TypeToken<ResponModel<TradingDetailsBean?>?>() {}.type),
                SystemConst.TRADING_LIST_DETAILS,
                object : NetWorkListener {
                    override fun onNetCallBack(command: Int, result: Any?) {
                        // Both spinners are stopped, because this callback serves both a
                        // pull-to-refresh and a load-more.
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh();
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore();
                        var res = result as TradingDetailsBean
                        // A non-empty page is added and turns load-more on. An empty page turns it
                        // off, which marks the end of the list. For example, if page 3 comes back
                        // empty, mData keeps pages 1 and 2, page stays at 3, and only a refresh or
                        // resume starts over.
                        if (!res.list.isNullOrEmpty()) {
                            mData.addAll(res.list!!)
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                            findViewById<LinearLayout>(R.id.nodata_lv).visibility =
                                View.GONE
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility =
                                View.VISIBLE
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(
                                false
                            )
                        }
                        // The choice between the empty view and the list is made on the combined
                        // list, not on this page. Only an empty first page shows nodata_lv and
                        // hides the refresh layout.
                        if (mData.isNullOrEmpty()) {
                            findViewById<LinearLayout>(R.id.nodata_lv).visibility =
                                View.VISIBLE
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility =
                                View.GONE
                        } else {
                            findViewById<LinearLayout>(R.id.nodata_lv).visibility =
                                View.GONE
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility =
                                View.VISIBLE
                        }
                        mAdapter?.notifyDataSetChanged()
                    }

                    override fun onError(code: Int) {
                        // Undoes the load-more increment so the next load-more asks for the same
                        // page again. For example, if page 2 fails, page goes back to 1, and the
                        // next pull asks for 2 again. A failed page 1 stays at 1.
                        if (page > 1) page--
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh();
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore();
                    }

                })
    }

    /**
     * Checked before scanning; getPermission requests the same three permissions.
     */
    private val mPermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )

    override fun initView() {
        initTitle(
            false,
            true,
            "交易火苗",
            true,
            R.mipmap.icon_trading_flame_sao
        )
        findViewById<TextView>(R.id.title_name).setTextColor(resources.getColor(R.color.white))

        findViewById<ImageView>(R.id.right_icon).setOnClickListener {
            // The right title icon opens the action menu, and each callback below handles one
            // entry.
            val dialogFragment = MyViewDialogFragment(getActivity(), MyViewDialogFragment.ACTION_TRADING_MENU)
            dialogFragment.setSelectItemClickListener(object :
                MyViewDialogFragment.SelectItemClickListener {
                override fun itemTrading() {//交易火苗
                    // Each menu entry acts only when the cached user has a non-empty mobile;
                    // otherwise the tap does nothing. The "type" extra tells SaoFlameActivity
                    // which of the two flows to run.
                    if (!CacheUtil.getUser()?.mobile.isNullOrEmpty()) {
                        val intent = Intent(getActivity(), SaoFlameActivity::class.java)
                        intent.putExtra("type", "交易火苗")
                        startActivity(intent)
                    }
                }

                override fun itemRecharge() {//充值火苗
                    if (!CacheUtil.getUser()?.mobile.isNullOrEmpty()) {
                        val intent = Intent(getActivity(), SaoFlameActivity::class.java)
                        intent.putExtra("type", "充值火苗")
                        startActivity(intent)
                    }
                }

                override fun itemTradMine() {//我的交易大厅
                    if (!CacheUtil.getUser()?.mobile.isNullOrEmpty()) {
                        startActivity(
                            Intent(
                                getActivity(),
                                TradingFlameMineActivity::class.java
                            )
                        )
                    }
                }

                override fun sao() {//扫码
                    // When every permission in mPermissions is granted, the scanner starts at
                    // once. Request code 1 is the code that onActivityResult handles.
                    if (!CommonUtils.lacksPermissions(getActivity(), mPermissions)) {
                        val intent =
                            Intent(this@TradingFlameActivity, CaptureActivity::class.java)
                        startActivityForResult(intent, 1)
                    } else {
                        getPermission()
                    }
                }


            })

            dialogFragment.show(supportFragmentManager, "mdf")
        }
        findViewById<ImageView>(R.id.qr).setOnClickListener {
            // Unlike the menu entries, this button shows a toast when the cached mobile is
            // missing, before it opens the recharge QR dialog.
            if (CacheUtil.getUser()?.mobile.isNullOrEmpty()){
                ToastUtils.showToast("请重新登录")
                return@setOnClickListener
            }
            val dialogFragment = MyViewDialogFragment(getActivity(), MyViewDialogFragment.ACTION_RECHARGE_QR)
            dialogFragment.setQRtype("交易火苗")
            dialogFragment.show(supportFragmentManager, "mdf")
        }

        findViewById<Button>(R.id.submit).setOnClickListener {
            submit()
        }

        findViewById<RecyclerView>(R.id.recyclerview).layoutManager =
            LinearLayoutManager(getActivity())
        mAdapter = object : CommonAdapter<TradingDetailsItem>(
            getActivity()!!,
            R.layout.item_recharge_flame,
            mData
        ) {
            override fun convert(holder: ViewHolder, item: TradingDetailsItem, position: Int) {
                // The table header inside the row layout is shown only on the first item, so it
                // appears once, at the top of the list.
                if (position == 0) {
                    holder.setVisible(R.id.tableTitleLayoutView, true);
                } else {
                    holder.setVisible(R.id.tableTitleLayoutView, false);
                }
                holder.setText(R.id.title, item.account_type);
                holder.setText(
                    R.id.time,
                    SimpleDateFormat("yyyy-MM-dd").format(Date(item.create_time * 1000))
                );
                holder.setText(R.id.count, item.flames_data);
                // Amounts that start with "+" use c_FF6E00. All others use c_07C087, including
                // negative and unsigned values.
                if (item.flames_data.startsWith("+")) {
                    holder.setTextColorRes(R.id.count, R.color.c_FF6E00);
                } else {
                    holder.setTextColorRes(R.id.count, R.color.c_07C087);
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter

        // Load-more stays off until loadData receives its first non-empty page.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        // Does the same reset as onResume, without refetching the user info.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            page = 1;
            mData.clear()
            mAdapter?.notifyDataSetChanged()
            loadData()
        }
        // page is raised before the request; onError lowers it if the request fails.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            page++
            loadData()
        }

    }

    private fun submit() {
        // Only emptiness is checked here; the text is sent to the server as typed.
        val count = findViewById<EditText>(R.id.count).text.toString()
        if (count.isEmpty()) {
            ToastUtils.showToast("请输入火苗数量")
            return
        }
        checkPassword(count)
    }

    /**
     * Sends the amount together with the pay password and the captcha id and code from the dialog.
     * On success it clears the input, stores the password in MyApplication.mPayPassWord, shows a
     * toast and closes this screen. On error it does nothing, so the screen stays open.
     */
    private fun trading(countStr: String, password: String, codeId: String, codeStr: String) {
        val publicPara = CommonJson.getPublicPara("")
        publicPara?.put("quotaflames", countStr)
        publicPara?.put("pay_password", password)
        publicPara?.put("captcha_code", codeStr)
        publicPara?.put("captcha_id", codeId)

        ModelSuperImpl.netWork()
            .gankPost(
                false,
                ParamsBuilder.build().json(publicPara.toString()).context(getActivity()).command(70)
                    .type(object : TypeToken<ResponModel<TradingResultBean?>?>() {}.type),
                SystemConst.TRADING_MYTRANTORECHARGE,
                object : NetWorkListener {
                    override fun onNetCallBack(command: Int, result: Any?) {
                        findViewById<EditText>(R.id.count).setText("")
                        MyApplication.mPayPassWord = password
                        ToastUtils.showToast("划转成功")
                        finish()

                    }

                    override fun onError(code: Int) {

                    }

                })
    }

    private fun checkPassword(countStr: String) {
        // The dialog passes the password and captcha values to its pay callback. countStr is
        // captured here so trading gets the amount that was read at submit time.
        if (1 == isSetPayPassword) {
            val dialogFragment = MyViewDialogFragment(getActivity(), MyViewDialogFragment.ACTION_PAY_PASSWORD)
            dialogFragment.setPayClickListener(object : MyViewDialogFragment.PayClickListener {
                override fun pay(password: String, codeId: String, codeStr: String) {
                    trading(countStr, password, codeId, codeStr)
                }

            })
            dialogFragment.show(supportFragmentManager, "mdf")
        } else {
            startActivity(Intent(getActivity(), SetPasswordActivity::class.java))
        }
    }

    override fun layout(): Int {
        return R.layout.activity_trading_flame
    }

    fun getPermission() {
        // RxPermissions emits one boolean that is true only when all the requested permissions are
        // granted. If any is refused, a toast is shown and the scanner does not open.
        RxPermissions(this)
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            .subscribe { t ->
                if (t == true) {
                    val intent = Intent(this@TradingFlameActivity, CaptureActivity::class.java)
                    startActivityForResult(intent, 1)
                } else {
                    ToastUtils.showToast("请打开相机权限")
                }
            }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled scan returns a result code other than RESULT_OK and is ignored.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                1 -> {
                    try {
                        // The scan text is decoded and then parsed as JSON. A decoding failure or
                        // input that is not valid JSON throws, and the catch below handles it.
                        val decode =
                            EncryptAndDecodeUtils.decode(data?.getStringExtra("SCAN_RESULT"))
                        val jsonObject = JSONObject(decode)
                        // Both "type" and "mobile" are required. nickname is optional, and
                        // optString gives an empty string when it is missing.
                        if (jsonObject.has("type") && jsonObject.has("mobile")) {
                            val type = jsonObject.optString("type")
                            val mobile = jsonObject.optString("mobile")
                            val nickname = jsonObject.optString("nickname")
                            // A code that carries the signed-in user's own mobile is rejected
                            // before any routing.
                            if (mobile == CacheUtil.getUser()?.mobile) {
                                ToastUtils.showToast("不能给自己转账")
                                return
                            }
                            when {
                                type == "充值火苗" -> {
                                    val intent = Intent(getActivity(), SaoFlameActivity::class.java)
                                    intent.putExtra("type", type)
                                    intent.putExtra("mobile", mobile)
                                    intent.putExtra("nickname", nickname)
                                    startActivity(intent)
                                }

                                type == "交易火苗" -> {
                                    val intent = Intent(getActivity(), SaoFlameActivity::class.java)
                                    intent.putExtra("type", type)
                                    intent.putExtra("mobile", mobile)
                                    intent.putExtra("nickname", nickname)
                                    startActivity(intent)
                                }
                                else -> {
                                    ToastUtils.showToast("暂不支持")
                                }
                            }
                        } else {
                            ToastUtils.showToast("暂不支持")
                        }

                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

}
