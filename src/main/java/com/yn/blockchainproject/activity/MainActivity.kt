/*
 * Acts as the home screen, showing four fragment pages behind a bottom tab strip. initView first
 * requests an announcement and starts a version check. It then fills the fragment list, builds the
 * tabs and attaches an adapter that serves that list to the pager. Tab order must match list
 * order, because setupWithViewPager maps tab index n to page n. The announcement response is
 * parsed into a GongGaoBean and shown in a dialog only when its flag asks for it. Three helpers
 * build the tabs and differ only in the tab view class they create.
 */
package com.yn.blockchainproject.activity

import android.content.Intent
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.sharedlibrary.custom.NoTouchViewPager
import com.xuexiang.xupdate.XUpdate
import com.xuexiang.xupdate.utils.UpdateUtils
import com.xyyz.abcd.activity.home.SpecialLeftTab
import com.xyyz.abcd.activity.home.SpecialRightTab
import com.xyyz.abcd.activity.home.SpecialTab
import com.xyyz.abcd.base.BaseActivity
import com.xyyz.abcd.okhttps.builder.ParamsBuilder
import com.xyyz.abcd.okhttps.builder.ResponModel
import com.yn.blockchainproject.R
import com.yn.blockchainproject.activity.home.ReleaseDynamicActivity
import com.yn.blockchainproject.entity.GongGaoBean
import com.yn.blockchainproject.fragment.HomeFragment
import com.yn.blockchainproject.fragment.MineFragment
import com.yn.blockchainproject.fragment.MyViewDialogFragment
import com.yn.blockchainproject.fragment.TaskCenterFragment
import com.yn.blockchainproject.fragment.transaction.TransactionBuyFragment
import com.yn.blockchainproject.okhttps.CommonJson
import com.yn.blockchainproject.okhttps.CustomUpdateParser
import com.yn.blockchainproject.okhttps.ModelSuperImpl
import com.yn.blockchainproject.okhttps.NetWorkListener
import com.yn.blockchainproject.okhttps.SystemConst
import com.google.gson.reflect.TypeToken
import me.majiajie.pagerbottomtabstrip.PageNavigationView
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener

class MainActivity: BaseActivity() {

    /**
     * Index order is page order; getItem and getCount both read this list.
     */
    var listFragment = ArrayList<Fragment>()

    /**
     * Builds the request JSON from the common parameters plus the app version code and type "1",
     * then posts it to SystemConst.GONGGAO. The body is parsed as ResponModel<GongGaoBean> and the
     * callback receives the GongGaoBean.
     */
    private fun updateGG(){
        var json = CommonJson.getPublicPara("")
        json?.put("version",UpdateUtils.getVersionCode(this))
        json?.put("type","1")
        // The anonymous TypeToken subclass keeps the generic arguments at runtime, so the parser
        // can build ResponModel<GongGaoBean>.
        val type = object :
            TypeToken<ResponModel<GongGaoBean>>() {}
        ModelSuperImpl.netWork().gankPost(false,
            ParamsBuilder.build().json("${json}")
                .context(getActivity())
                .command(62858)
                .type(type.type), SystemConst.GONGGAO, object : NetWorkListener {
                override fun onNetCallBack(command: Int, result: Any?) {
                    result as GongGaoBean
                    // Only the value 1 shows the dialog; any other value, e.g. 0, leaves the
                    // screen unchanged.
                    if(result.is_show() == 1){
                        val mdf = MyViewDialogFragment(
                            activity,
                            MyViewDialogFragment.ACTION_NOTIFY_HINT
                        )
                        mdf.setGongGaoData(result)
                        mdf.show(supportFragmentManager, "mdf")
                    }
                }
                // Errors are ignored and no dialog appears.
                override fun onError(code: Int) {
                }
            })
    }

    override fun initView() {
        updateGG()
        // This per-call builder sets isWifiOnly(false), so this check also runs on mobile data
        // even though the global setup is WiFi only; CustomUpdateParser reads the
        // SystemConst.APPVERSION response.
        XUpdate.newBuild(getActivity())
            .updateUrl(SystemConst.APPVERSION)
            .isWifiOnly(false)
            .updateParser(CustomUpdateParser())
            .update()
        // Pages 0 to 3, in the same order as the four tab items below.
        listFragment.add(HomeFragment())
        listFragment.add(TransactionBuyFragment())
        listFragment.add(TaskCenterFragment())
        listFragment.add(MineFragment())
        val tabView = findViewById<PageNavigationView>(R.id.tabView)
        // The second tab uses the right variant, the third the left variant, and the first and
        // fourth the plain one.
        val navigationController = tabView.custom()
            .addItem(newIconItem(R.mipmap.icon_bottom_01_false, R.mipmap.icon_bottom_01_true, "首页"))
            .addItem(newIconRightItem(R.mipmap.icon_bottom_02_false, R.mipmap.icon_bottom_02_true, "交易"))
            .addItem(newIconLeftItem(R.mipmap.icon_bottom_03_false, R.mipmap.icon_bottom_03_true, "签到"))
            .addItem(newIconItem(R.mipmap.icon_bottom_04_false, R.mipmap.icon_bottom_04_true, "我的"))
            .build()
        // Fragments are created once and held in listFragment, so getItem returns the same
        // instance for a position each time.
        findViewById<NoTouchViewPager>(R.id.viewPagerHome).setAdapter(object :
            FragmentPagerAdapter(supportFragmentManager) {
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                super.destroyItem(container, position, `object`)
            }
            override fun getItem(position: Int): Fragment {
                return listFragment[position]
            }

            override fun getCount(): Int {
                return listFragment.size
            }
        })
        // Selecting tab n moves the pager to page n, and paging moves the tab highlight.
        navigationController
            .setupWithViewPager(findViewById<NoTouchViewPager>(R.id.viewPagerHome))
        // A limit of 6 exceeds the four pages, so every page stays alive once created.
        findViewById<NoTouchViewPager>(R.id.viewPagerHome).setOffscreenPageLimit(6)
        navigationController
            .addTabItemSelectedListener(object : OnTabItemSelectedListener {

                // Selection and reselection need no extra handling; the pager binding does the
                // switching.
                override fun onSelected(index: Int, old: Int) {
                }

                override fun onRepeat(index: Int) {
                }
            })
        findViewById<NoTouchViewPager>(R.id.viewPagerHome).currentItem = 0
        // The sendDynamic image opens ReleaseDynamicActivity.
        findViewById<ImageView>(R.id.sendDynamic).setOnClickListener {
            startActivity(Intent(getActivity(),ReleaseDynamicActivity::class.java))
        }
    }

    /**
     * Each helper sets the unchecked and checked icons and label, then the shared unselected and
     * selected text colors.
     */
    private fun newIconLeftItem(drawable: Int, checkedDrawable: Int, text: String): BaseTabItem {
        val tab = SpecialLeftTab(this)
        tab.initialize(drawable, checkedDrawable, text)
        tab.setTextDefaultColor(this.resources.getColor(R.color.home_tab_unselect_text_color))
        tab.setTextCheckedColor(this.resources.getColor(R.color.home_tab_select_text_color))
        return tab
    }

    private fun newIconRightItem(drawable: Int, checkedDrawable: Int, text: String): BaseTabItem {
        val tab = SpecialRightTab(this)
        tab.initialize(drawable, checkedDrawable, text)
        tab.setTextDefaultColor(this.resources.getColor(R.color.home_tab_unselect_text_color))
        tab.setTextCheckedColor(this.resources.getColor(R.color.home_tab_select_text_color))
        return tab
    }

    private fun newIconItem(drawable: Int, checkedDrawable: Int, text: String): BaseTabItem {
        val tab = SpecialTab(this)
        tab.initialize(drawable, checkedDrawable, text)
        tab.setTextDefaultColor(this.resources.getColor(R.color.home_tab_unselect_text_color))
        tab.setTextCheckedColor(this.resources.getColor(R.color.home_tab_select_text_color))
        return tab
    }

    /**
     * This layout must supply the tabView, viewPagerHome and sendDynamic ids used by initView.
     */
    override fun layout(): Int {
        return R.layout.activity_main
    }


}
