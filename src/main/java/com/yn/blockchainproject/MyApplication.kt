/*
 * Sets up process-wide state when the app process starts. attachBaseContext installs multidex and
 * the identifier library before anything else runs. onCreate then stores the instance, initializes
 * utilities and the default font, starts the third-party SDKs and registers the default refresh
 * header and footer. The companion holds shared state: the application reference, a pay password
 * string, an OAID support flag and a list of tracked activities. Activities are added to that list
 * with addActivity, and removeActivity finishes and drops them all. setBuggly calls getProcessName
 * so that crash reports upload only from the main process.
 */
package com.yn.blockchainproject

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.aliyun.aliyunface.api.ZIMFacade
import com.blankj.utilcode.util.Utils
import com.bun.miitmdid.core.JLibrary
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV
import com.umeng.socialize.PlatformConfig
import com.xuexiang.xupdate.XUpdate
import com.yn.blockchainproject.config.TTAdManagerHolder
import com.yn.blockchainproject.okhttps.OKHttpUpdateHttpService
import com.yn.blockchainproject.utils.FontsOverride
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.util.LinkedList

class MyApplication:MultiDexApplication() {

    companion object{
        /**
         * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException
         * because it is lateinit.
         */
        lateinit var mContext:MyApplication
        var mPayPassWord = ""
        var activityList: LinkedList<Activity> = LinkedList()
        var isSupportOaid:Boolean = true

        /**
         * Finishes every tracked activity in insertion order, then clears the list so finished
         * activities stay unreferenced.
         */
        fun removeActivity() {
            for (activity in activityList) {
                activity!!.finish()
            }
            activityList.clear()
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Must run here, before onCreate, so that classes packed in secondary dex files can load
        // once onCreate touches them.
        MultiDex.install(this)
        JLibrary.InitEntry(base);
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before initSDK because ZIMFacade.install reads mContext.
        mContext = this
        Utils.init(this)
        // Replaces the "SERIF" default typeface with the bundled asset font.
        FontsOverride.setDefaultFont(this, "SERIF", "fonts/PingFang Medium.ttf");
        initSDK()
        setRefresh()
    }

    fun addActivity(act: Activity?) {
        if (activityList != null) {
            activityList.add(act!!)
        }
    }

    fun initSDK(){
        // Keeps the MMKV store in a subdirectory of the app's private files dir; this must run
        // before anything reads MMKV.
        MMKV.initialize(this.filesDir.absolutePath + "/blockchainmmkv")
        setBuggly()
        TTAdManagerHolder.init(this)
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        ZIMFacade.install(mContext);
        versionUpdate()
    }

    fun setRefresh(){
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            ClassicsHeader(context)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator{ context, layout ->
            ClassicsFooter(context).setDrawableSize(20f)
        }
    }

    fun setBuggly(){
        val context: Context = this.getApplicationContext()
        val packageName = context.packageName
        val processName = getProcessName(android.os.Process.myPid())
        val strategy = CrashReport.UserStrategy(context)
        // Example: in the main process the name equals the package, e.g.
        // "com.yn.blockchainproject", so uploads are on; in a process named
        // "com.yn.blockchainproject:push" they are off; a null name from a failed read also turns
        // them on.
        strategy.setUploadProcess(processName == null || processName == packageName)
        CrashReport.initCrashReport(context,"YOUR_BUGLY_APP_ID",false,strategy)
    }

    /**
     * cmdline holds the process name padded with NUL bytes; trim drops every char <= ' ', NUL
     * included. An empty file makes readLine return null, which is passed through, and any thrown
     * error also yields null.
     */
    fun getProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var processName = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim { it <= ' ' }
            }
            return processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
        return  null
    }

    /**
     * Global update settings: WiFi only, POST requests, auto mode, with networking done by
     * OKHttpUpdateHttpService.
     */
    fun versionUpdate(){
        XUpdate.get()
            .debug(false)
            .isWifiOnly(true)//只在wifi下检查版本更新
            .isGet(false)//使用post请求检查版本
            .isAutoMode(true)//自动模式
            .setOnUpdateFailureListener { // 设置更新失败的监听【如果您有自己的更新失败提示方式，在此处捕获即可】
                it.code
            }
            .supportSilentInstall(false)//设置是否支持静默安装
            .setIUpdateHttpService(OKHttpUpdateHttpService())//实现网络请求功能。
            .init(this)
    }
}
