/*
 * Shows the user's flame balance and its transaction history, and starts a flame transfer that is
 * guarded by a pay password. Each onResume refetches the user info, the pay-password flag and the
 * first history page, so all three stay current when the user comes back from another screen. A
 * transfer runs submit, then checkPassword, then either the pay dialog and trading, or
 * SetPasswordActivity when no password is set. History pages are kept in mData and paged by page:
 * loadData appends each page, and the refresh layout's callbacks reset or advance page. Scanned QR
 * codes come back through onActivityResult and open SaoFlameActivity.
 */
package com.yn.blockchainproject.activity.mine

import android.Manifest
import android.annotation.SuppressLint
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
import com.yn.blockchainproject.utils.EncryptAndDecodeUtils
import com.yn.blockchainproject.utils.ToastUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.json.JSONObject
import java.text.SimpleDateFormat

class TradingFlameMineActivity : BaseActivity() {
    /**
     * 1 once the server reports that a pay password exists. It is only ever set to 1 here, and
     * checkPassword reads it to choose between the pay dialog and the password setup screen.
     */
    var isSetPayPassword=0
    private var mAdapter: CommonAdapter<TradingDetailsItem>?=null

    /**
     * onResume also runs on return from SetPasswordActivity, so the flag is refetched there before
     * the next submit.
     */
    override fun onResume() {
        super.onResume()
        loadUserInfo()
        updatePassword()

        // Resets paging to the first page and empties the list before loading, so resuming never
        // shows duplicate rows.
        page=1
        mData.clear()
        mAdapter?.notifyDataSetChanged()
        loadData()


    }

    private fun updatePassword(){
        val jsonObject = CommonJson.getPublicPara("")
        val responseObjectType =
            object : TypeToken<ResponModel<Int>>() {}
        ModelSuperImpl.netWork().gankPost(
            false,
            ParamsBuilder.build().json(jsonObject.toString()).context(activity).command(73)
                .type(responseObjectType.getType()),
            SystemConst.ISSETPAYPASSWORD, object : NetWorkListener {
                override fun onNetCallBack(command: Int, result: Any?) {

                    // Any value other than 1 leaves the flag as it was.
                    if (result as Int==1){
                        isSetPayPassword=1
                    }
                }

                override fun onError(code: Int) {


                }
            })
    }

    var userBean:UserInfoBean?=null
    private fun loadUserInfo() {
        val jsonObject = CommonJson.getPublicPara("")
        val responseObjectType =
            object : TypeToken<ResponModel<UserInfoBean>>() {}
        ModelSuperImpl.netWork().gankPost(
            false,
            ParamsBuilder.build().json(jsonObject.toString()).context(activity).command(72)
                .type(responseObjectType.getType()),
            SystemConst.UPDATE_USER, object : NetWorkListener {
                override fun onNetCallBack(command: Int, result: Any?) {


                    // The result is also cached through CacheUtil, where the QR button and the
                    // scan handler later read the mobile number.
                    userBean = result as UserInfoBean?
                    CacheUtil.setUser(userBean)
                    findViewById<TextView>(R.id.account).text =
                        userBean?.account?.jflames.toString()


                }

                override fun onError(code: Int) {
                }
            })

    }

    @SuppressLint("CheckResult")
    private fun getPermission(){

        val rxPermission = RxPermissions(this)
        rxPermission.request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )

            .subscribe({ aBoolean ->
                if (aBoolean == true) { //是否已授予
                    val intent = Intent(this, CaptureActivity::class.java)
                    startActivityForResult(intent, 1)

                } else {
                    ToastUtils.showToast("请打开相机权限")
                }

            })
    }

    override fun initView() {
        initTitle(false, true, "交易火苗")
        findViewById<TextView>(R.id.title_name).setTextColor(resources.getColor(R.color.white))

        findViewById<ImageView>(R.id.qr).setOnClickListener {
            val user = CacheUtil.getUser()
            // A missing user or an empty mobile is treated as logged out, and no QR dialog is
            // shown.
            if (user?.mobile.isNullOrEmpty()) {
                ToastUtils.showToast("请重新登录")
            } else {
                val myViewDialogFragment = MyViewDialogFragment(activity, MyViewDialogFragment.ACTION_RECHARGE_QR)
                myViewDialogFragment.setQRtype("交易火苗")
                myViewDialogFragment.show(supportFragmentManager, "mdf")

            }
        }

        findViewById<Button>(R.id.submit).setOnClickListener {


            submit()
        }


        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(activity)
        mAdapter = object : CommonAdapter<TradingDetailsItem>(
            activity!!, R.layout.item_recharge_flame, mData) {
            override fun convert(holder: ViewHolder, item: TradingDetailsItem, position: Int) {
                // The table header inside the row layout is shown only for the first item, so it
                // appears once above the list.
                if (position == 0) {
                    holder.setVisible(R.id.tableTitleLayoutView, true)
                } else {
                    holder.setVisible(R.id.tableTitleLayoutView, false)
                }

                holder.setText(R.id.title, item.account_type)


                // create_time holds seconds, and the formatter wants milliseconds. For example,
                // "100" becomes 100000 ms before formatting.
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                holder.setText(
                    R.id.time,
                    simpleDateFormat.format(item.create_time.toLong() * 1000)

                )


                holder.setText(R.id.count, item.flames_data)

                // Amounts that start with "+" get the first colour. Everything else, including "-"
                // amounts and unsigned ones, gets the second.
                if (item.flames_data.startsWith("+")){
                    holder.setTextColorRes(R.id.count, R.color.c_FF6E00)
                }else{
                    holder.setTextColorRes(R.id.count, R.color.c_07C087)
                }
            }
        }

        findViewById<RecyclerView>(R.id.recyclerview).setAdapter(mAdapter)
        // Load-more starts disabled and is switched on by loadData only after a page comes back
        // with items.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        // A pull-to-refresh resets to page 1 and clears the list, just as onResume does.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            page=1
            mData.clear()
            mAdapter?.notifyDataSetChanged()
            loadData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            page = page+1
            loadData()
        }

    }

    private fun submit() {
        val count = findViewById<EditText>(R.id.count).text.toString()
        // Only empty input is rejected here. The text is otherwise sent as typed.
        if (count.isEmpty()){
            ToastUtils.showToast("请输入火苗数量")
            return
        }


        checkPassword(count)
    }



    /**
     * Sends the amount, pay password and captcha id and text from the pay dialog. On success it
     * clears the input, keeps the password in MyApplication.mPayPassWord, shows a toast and closes
     * the screen. Failures do nothing here.
     */
    private fun trading(countStr: String,password: String,codeId:String,codeStr:String) {

        val jsonObject = CommonJson.getPublicPara("")
        jsonObject?.put("quotaflames", countStr)
        jsonObject?.put("pay_password", password)
        jsonObject?.put("captcha_code", codeStr);
        jsonObject?.put("captcha_id", codeId);
        val responseObjectType =
            object : TypeToken<ResponModel<TradingResultBean>>() {}
        ModelSuperImpl.netWork().gankPost(
            false,
            ParamsBuilder.build().json(jsonObject.toString()).context(activity).command(70)
                .type(responseObjectType.getType()),
            SystemConst.TRADING_MYTRANTORECHARGE, object : NetWorkListener {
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

        // With no pay password set, the user goes to SetPasswordActivity. On return, onResume
        // refreshes the flag, so the next tap can open the dialog.
        if (1 == isSetPayPassword) {

            val myViewDialogFragment = MyViewDialogFragment(activity, MyViewDialogFragment.ACTION_PAY_PASSWORD)
            myViewDialogFragment.setPayClickListener(object : MyViewDialogFragment.PayClickListener{
                // The dialog passes the entered password and captcha, and the amount comes from
                // the submit call captured here.
                override fun pay(password: String, codeId: String, codeStr: String) {
                    trading(countStr,password,codeId,codeStr)
                }

            })
            myViewDialogFragment.show(supportFragmentManager, "mdf")


        } else {
            startActivity(Intent(activity, SetPasswordActivity::class.java))
        }
    }

    /**
     * The page number sent with the next loadData call. It is 1-based, and callers change it
     * before calling.
     */
    var page=1
    /**
     * Holds all loaded pages in order. The adapter is built over this same list, so changes show
     * only after notifyDataSetChanged.
     */
    var mData:ArrayList<TradingDetailsItem> = ArrayList()
    private fun loadData() {

        val jsonObject = CommonJson.getPublicPara("")
        // Asks for history of the "jflames" type, which is the same field shown as the balance in
        // loadUserInfo.
        jsonObject?.put("type", "jflames")
        jsonObject?.put("page", page)
        val responseObjectType =
            object : TypeToken<ResponModel<TradingDetailsBean>>() {}
        ModelSuperImpl.netWork().gankPost(
            false,
            ParamsBuilder.build().json(jsonObject.toString()).context(activity).command(79)
                .type(responseObjectType.getType()),
            SystemConst.TRADING_LIST_DETAILS, object : NetWorkListener {
                override fun onNetCallBack(command: Int, result: Any?) {

                    // Both indicators are stopped whichever gesture started the load.
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()

                    val details = result as TradingDetailsBean

                   // A non-empty page is appended and turns load-more on. An empty page turns
                   // load-more off, which marks the end of the history.
                   if (!details.list.isNullOrEmpty()){
                       mData.addAll(details.list!!)
                       findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                       findViewById<LinearLayout>(R.id.nodata_lv).visibility=View.GONE
                       findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility=View.VISIBLE
                   }else{
                       findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
                   }

                    // The empty view depends on the whole list, not on the last page. An empty
                    // page 3 after two full pages still shows the list.
                    if (mData.isEmpty()){
                        findViewById<LinearLayout>(R.id.nodata_lv).visibility=View.VISIBLE
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility=View.GONE
                    }else{
                        findViewById<LinearLayout>(R.id.nodata_lv).visibility=View.GONE
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility=View.VISIBLE
                    }

                    mAdapter?.notifyDataSetChanged()
                }

                override fun onError(code: Int) {
                    // Undoes the increment from load-more, so the next attempt asks for the same
                    // page. For example, a failed page 3 drops back to 2, and the next load-more
                    // asks for 3 again. Page 1 never goes below 1.
                    if (page > 1) page--
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }
            })

    }


    private val mPermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )

    override fun layout(): Int {
        return R.layout.activity_trading_flame_mine
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed scans are ignored.
        if (RESULT_OK == resultCode) {
            when (requestCode) {
                // Any exception from decoding or parsing ends the handling silently, with no
                // toast.
                1 -> try { //解密二维码
                    val result =
                        EncryptAndDecodeUtils.decode(data?.getStringExtra("SCAN_RESULT"))
                    val jsonObject = JSONObject(result)
                    // Both "type" and "mobile" must be present. "nickname" is optional and reads
                    // as an empty string when absent.
                    if (jsonObject.has("type") && jsonObject.has("mobile")) {
                        val type = jsonObject.optString("type")
                        val mobile = jsonObject.optString("mobile")
                        val nickname = jsonObject.optString("nickname")
                        val user = CacheUtil.getUser()
                        // Compares against the cached user's mobile to block transfers to oneself.
                        // With no cached user the check never matches.
                        if (mobile==user?.mobile){
                            ToastUtils.showToast("不能给自己转账")
                            return
                        }
                        // Both recognised QR types open SaoFlameActivity with the same three
                        // extras, and the type is passed along so the next screen can tell them
                        // apart.
                        if ("充值火苗" == type) {
                            val intent = Intent(activity, SaoFlameActivity::class.java)
                            intent.putExtra("type", type)
                            intent.putExtra("mobile", mobile)
                            intent.putExtra("nickname", nickname)


                            startActivity(intent)
                        } else if ("交易火苗"==type) {
                            val intent = Intent(activity, SaoFlameActivity::class.java)
                            intent.putExtra("type", type)
                            intent.putExtra("mobile", mobile)
                            intent.putExtra("nickname", nickname)
                            startActivity(intent)

                        } else {
                            // A QR code with a known structure but an unknown type gets the same
                            // "unsupported" toast as one missing its fields.
                            ToastUtils.showToast("暂不支持")
                        }
                    } else {
                        ToastUtils.showToast("暂不支持")
                    }

                } catch (ignored: Exception) {
                }
            }
        }
    }
}
