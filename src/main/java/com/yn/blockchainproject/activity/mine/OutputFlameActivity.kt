/*
 * Shows a flame balance, a paged list of flame records and a form that transfers an entered amount
 * after a pay-password check. initView sets up the list adapter, pull-to-refresh, load-more, the
 * amount field's fee preview and the submit button, and fetches the fee rate once. onResume
 * reloads the user info, the password flag and page 1 of the list. Every request goes through
 * ModelSuperImpl.netWork().gankPost with a typed ResponModel. The callbacks write gas,
 * isSetPayPassword, page and mData, which the preview, the submit path and the adapter then read.
 */
package com.yn.blockchainproject.activity.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.reflect.TypeToken
import com.xyyz.abcd.base.BaseActivity
import com.xyyz.abcd.okhttps.builder.ParamsBuilder
import com.xyyz.abcd.okhttps.builder.ResponModel
import com.yn.blockchainproject.MyApplication
import com.yn.blockchainproject.R
import com.yn.blockchainproject.entity.BrokerageBean
import com.yn.blockchainproject.entity.TradingDetailsBean
import com.yn.blockchainproject.entity.TradingDetailsItem
import com.yn.blockchainproject.entity.UserInfoBean
import com.yn.blockchainproject.fragment.MyViewDialogFragment
import com.yn.blockchainproject.okhttps.CommonJson
import com.yn.blockchainproject.okhttps.ModelSuperImpl
import com.yn.blockchainproject.okhttps.NetWorkListener
import com.yn.blockchainproject.okhttps.SystemConst
import com.yn.blockchainproject.utils.ToastUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_output_flame.*

import me.hgj.jetpackmvvm.demo.app.util.CacheUtil

class OutputFlameActivity : BaseActivity() {
    /**
     * Fee rate per flame. It is replaced by the brokerage value once loadBrokerage answers; until
     * then the preview multiplies by 0.0.
     */
    var gas: Double? = 0.0

    /**
     * One-based page of the record list. The refresh listener and onResume reset it to 1, and
     * load-more raises it.
     */
    var page: Int = 1
    private var mAdapter: CommonAdapter<TradingDetailsItem>? = null
    /**
     * Becomes 1 once the server reports that a pay password is set. In this class it is only ever
     * set to 1, never back to 0.
     */
    var isSetPayPassword = 0
    /**
     * Backing list handed to the adapter. loadData appends each page to it, so it must be cleared
     * before page 1 is loaded again.
     */
    var mData: ArrayList<TradingDetailsItem> = arrayListOf()
    override fun layout(): Int {
        return R.layout.activity_output_flame
    }

    override fun initView() {
        initTitle(false, true, "产出火苗")
        title_name.setTextColor(resources.getColor(R.color.white));
        recyclerview.layoutManager = LinearLayoutManager(getActivity())
        mAdapter = object : CommonAdapter<TradingDetailsItem>(getActivity()!!, R.layout.item_recharge_flame, mData) {
            override fun convert(holder: ViewHolder, item: TradingDetailsItem, position: Int) {
                // Holders are reused, so visibility is set in both branches; only the row at
                // position 0 shows the table header.
                if (position == 0) {
                    holder.setVisible(R.id.tableTitleLayoutView, true)
                } else {
                    holder.setVisible(R.id.tableTitleLayoutView, false)
                }

                holder.setText(R.id.title, item.account_type)
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                // create_time is taken as seconds and multiplied by 1000 for the millisecond Date
                // constructor.
                holder.setText(R.id.time, sdf.format(Date(item.create_time * 1000)))
                holder.setText(R.id.count, item.flames_data)
                // Entries whose text begins with "+" get one color, and every other entry,
                // including negatives, gets the other.
                if (item.flames_data.startsWith("+")) {
                    holder.setTextColorRes(R.id.count, R.color.c_FF6E00)
                } else {
                    holder.setTextColorRes(R.id.count, R.color.c_07C087)
                }
            }

        }
        recyclerview.adapter = mAdapter
        // A pull-down starts over: the list is emptied and redrawn before page 1 is requested, so
        // old rows do not mix with the new ones.
        refreshLayout.setOnRefreshListener {
            page = 1;
            mData.clear()
            mAdapter?.notifyDataSetChanged()
            loadData()
        }
        refreshLayout.setOnLoadMoreListener {
            // The page number goes up before the request; onError lowers it again.
            page++;
            loadData()
        }
        loadBrokerage()
        // Copies the cached user's cflames, converted with toInt, into the amount field. That edit
        // fires the TextWatcher below, which refreshes the fee preview.
        allCount.setOnClickListener {
            val user = CacheUtil.getUser()
            val trunc = user?.account?.cflames?.toInt()
            count.setText(trunc.toString())

        }
        count.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                try {
                    val str = count.text.toString()
                    val d: Double
                    if (str.isEmpty()) {
                        hint.setText("扣除贡献值 = *** 扣除手续费 = ***")
                    } else {
                        d = count.text.toString()
                            .toDouble()
                        hint.setText("扣除贡献值 = ${count.text.toString()} 扣除手续费 = ${d * gas!!}")

                    }
                } catch (_: Exception) {

                }

            }

        })
        submit.setOnClickListener {
            submit()
        }
    }

    /**
     * Sends the transfer with the amount, the pay password, and the captcha id and code from the
     * dialog. On success it clears the field and stores the password in
     * MyApplication.mPayPassWord. It then calls autoRefresh, which runs the refresh listener and
     * reloads page 1, and re-reads the balance and the password flag. Failures do nothing here, so
     * the field keeps its value.
     */
    private fun trading(countStr: String, password: String, codeId: String, codeStr: String) {
        val json = CommonJson.getPublicPara("")
        json?.put("quotaflames", countStr)
        json?.put("pay_password", password)
        json?.put("captcha_code", codeStr)
        json?.put("captcha_id", codeId)

        ModelSuperImpl.netWork().gankPost(
            false,
            ParamsBuilder.build().json(json.toString()).context(getActivity()).command(85)
                .type(object : TypeToken<ResponModel<String>>() {}.type),
            SystemConst.TRADING_MYTOTRANSACTIONG, object : NetWorkListener {
                @SuppressLint("SetTextI18n")
                override fun onNetCallBack(command: Int, result: Any?) {
                    count.setText("")
                    MyApplication.mPayPassWord = password
                    ToastUtils.showToast("划转成功")
                    refreshLayout.autoRefresh()
                    loadUserInfo()
                    updatePassword()
                }

                override fun onError(code: Int) {
                }
            })
    }

    /**
     * Chooses the path by isSetPayPassword. With a password set, a dialog collects it plus the
     * captcha and calls trading; otherwise the user is sent to SetPasswordActivity, and onResume
     * re-checks the flag on return.
     */
    private fun checkPassword(countStr: String) {
        if (1 == isSetPayPassword) {
            val dialogFragment = MyViewDialogFragment(getActivity(), MyViewDialogFragment.ACTION_PAY_PASSWORD)
            dialogFragment.setPayClickListener(object : MyViewDialogFragment.PayClickListener {
                override fun pay(password: String, codeId: String, codeStr: String) {
                    //已经设置密码  直接交易
                    trading(countStr, password, codeId, codeStr)
                }
            })
            dialogFragment.show(supportFragmentManager, "mdf")
        } else {
            //还没设置密码   去设置
            startActivity(Intent(getActivity(), SetPasswordActivity::class.java))
        }
    }

    /**
     * The only local check is for an empty field; any other text goes on unchanged as the
     * quotaflames value.
     */
    private fun submit() {
        val countStr = count.text.toString();
        if (countStr.isEmpty()) {
            ToastUtils.showToast("请输入火苗数量")
            return
        }
        checkPassword(countStr)
    }

    /**
     * Fetches the fee rate into gas and the notice text into requestHint. It runs once from
     * initView, not on resume.
     */
    private fun loadBrokerage() {
        val json = CommonJson.getPublicPara("")
        ModelSuperImpl.netWork().gankPost(
            false,
            ParamsBuilder.build().json(json.toString()).context(getActivity()).command(80)
                .type(object : TypeToken<ResponModel<BrokerageBean>>() {}.type),
            SystemConst.TRADING_BROKERAGE, object : NetWorkListener {
                @SuppressLint("SetTextI18n")
                override fun onNetCallBack(command: Int, result: Any?) {
                    val bean: BrokerageBean = result as BrokerageBean;
                    gas = bean.brokerage
                    requestHint.setText(bean.infoStr)
                }

                override fun onError(code: Int) {
                }
            })
    }

    /**
     * Runs on every return to the screen, so the balance, the password flag and the record list
     * are fetched again from page 1.
     */
    override fun onResume() {
        super.onResume()
        loadUserInfo()
        updatePassword()
        page = 1;
        mData.clear()
        mAdapter?.notifyDataSetChanged()
        loadData()
    }

    private fun updatePassword() {
        val json = CommonJson.getPublicPara("")
        ModelSuperImpl.netWork().gankPost(
            false,
            ParamsBuilder.build().json(json.toString()).context(getActivity()).command(58)
                .type(object : TypeToken<ResponModel<Int>>() {}.type),
            SystemConst.ISSETPAYPASSWORD, object : NetWorkListener {
                @SuppressLint("SetTextI18n")
                override fun onNetCallBack(command: Int, result: Any?) {
                    if (result as Int == 1) {
                        isSetPayPassword = 1
                    }
                }

                override fun onError(code: Int) {
                }
            })
    }

    /**
     * Caches the returned user through CacheUtil, which the all-amount button reads, and shows its
     * cflames as the balance.
     */
    private fun loadUserInfo() {
        val json = CommonJson.getPublicPara("")
        ModelSuperImpl.netWork().gankPost(
            false,
            ParamsBuilder.build().json(json.toString()).context(getActivity()).command(59)
                .type(object : TypeToken<ResponModel<UserInfoBean>>() {}.type),
            SystemConst.UPDATE_USER, object : NetWorkListener {
                @SuppressLint("SetTextI18n")
                override fun onNetCallBack(command: Int, result: Any?) {
                    var bean: UserInfoBean? = result as UserInfoBean?;
                    CacheUtil.setUser(bean)
                    account.setText("${bean?.account?.cflames}")
                }

                override fun onError(code: Int) {
                }
            })
    }

    private fun loadData() {
        val data = CommonJson.getPublicPara("")
        data?.put("type", "cflames")
        data?.put("page", page)
        ModelSuperImpl.netWork().gankPost(
            false,
            ParamsBuilder.build().json(data.toString()).context(getActivity())
                .command(76)
                .type(object : TypeToken<ResponModel<TradingDetailsBean>>() {}.type),
            SystemConst.TRADING_LIST_DETAILS, object : NetWorkListener {
                @SuppressLint("WrongConstant")
                override fun onNetCallBack(command: Int, result: Any?) {
                    // Both spinners are stopped because the same callback serves refresh and
                    // load-more.
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    val details = result as TradingDetailsBean
                    // An empty page ends paging by disabling load-more. For example, an empty page
                    // 3 after 40 rows keeps the 40 rows visible, while an empty page 1 after a
                    // refresh leaves mData empty and shows nodata_lv.
                    if (!details.list.isNullOrEmpty()) {
                        mData.addAll(details.list)
                        refreshLayout.setEnableLoadMore(true)
                        nodata_lv.visibility = View.GONE
                        refreshLayout.visibility = View.VISIBLE
                    } else {
                        refreshLayout.setEnableLoadMore(false)
                    }
                    if (mData.isNullOrEmpty()) {
                        nodata_lv.visibility = View.VISIBLE
                        refreshLayout.visibility = View.GONE
                    } else {
                        nodata_lv.visibility = View.GONE
                        refreshLayout.visibility = View.VISIBLE
                    }

                    mAdapter?.notifyDataSetChanged()
                }

                override fun onError(code: Int) {
                    // page never drops below 1, so a failed first page only stops the spinners.
                    if (page > 1) page--
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                }
            })
    }
}
