/*
 * Builds a task-center screen with a grid of six tappable items and a clock-in calendar, where
 * tapping an item plays a rewarded video ad. Setup happens in lazyInit, which must run before
 * loadAd because it creates the ad loader that loadAd uses. A tap shows the ad held in
 * mttRewardVideoAd if there is one; otherwise it calls loadAd. The load callback stores the new ad
 * and attaches its listeners, and the cache callback then shows it and clears the field. The ad
 * callbacks report each playback, reward and download event through the log and toasts.
 */
package com.yn.blockchainproject.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.othershe.calendarview.weiget.CalendarView
import com.xyyz.abcd.base.BaseFragment
import com.yn.blockchainproject.R
import com.yn.blockchainproject.config.TTAdManagerHolder
import com.yn.blockchainproject.utils.DateUtils
import com.yn.blockchainproject.utils.ToastUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class TaskCenterFragment : BaseFragment() {

    /**
     * Assigned in lazyInit; until then loadAd's `?.` call skips the request and no callback fires.
     */
    private var mTTAdNative: TTAdNative? = null
     /**
      * Picks the slot kind in loadAd: true adds a 500 by 500 express size, and false (the initial
      * value) builds a plain slot.
      */
     var mIsExpress = false
     /**
      * Set on the first onDownloadActive so the progress toast shows once per download run, and
      * cleared again by onIdle.
      */
     var mHasShowDownloadActive = false

    /**
     * Set false when an ad loads and true when it is cached, so it tells whether the stored ad has
     * finished caching.
     */
    private var mIsLoaded = false
     /**
      * The one pending ad: set in onRewardVideoAdLoad and set back to null after each show, so a
      * second show of the same object does not happen.
      */
     var mttRewardVideoAd: TTRewardVideoAd? = null

    /**
     * Backing list for the grid adapter, filled in lazyInit; the list object itself is handed to
     * the adapter.
     */
    var resultData =  ArrayList<String>()

    private var mAdapter: CommonAdapter<String>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout; wiring of views waits for lazyInit, which reaches them through
        // requireView().
        return inflater.inflate(R.layout.fragment_task_center, container, false)
    }


    companion object {
        private const val TAG = "Taskcenter"
    }


    /**
     * Builds the ad loader, the grid and the calendar, in that order; every findViewById here
     * needs the view from onCreateView to exist.
     */
    override fun lazyInit() {
        val ttAdManager = TTAdManagerHolder.get()

        mTTAdNative = ttAdManager.createAdNative(activity)


        // The range 0..5 is inclusive, so six labels "0" to "5" are added; in the 4-column grid
        // below this gives a row of 4 and a row of 2.
        for (i: Int in 0..5) {
            resultData.add(i.toString())
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager =
            GridLayoutManager(
                activity,
                4
            )
        // activity!! throws if the fragment is not attached when lazyInit runs.
        mAdapter = object : CommonAdapter<String>(
            activity!!,
            R.layout.fragment_task_center_item,
            resultData
        ) {
            override fun convert(holder: ViewHolder, item: String, position: Int) {


                // Every item gets the same handler, so the item and position do not change which
                // ad is requested.
                holder.setOnClickListener(
                    R.id.itemLv
                ) {
                    // Show an already loaded ad once, otherwise request a new one
                    if (mttRewardVideoAd != null) {
                        mttRewardVideoAd!!.showRewardVideoAd(
                            activity,
                            TTAdConstant.RitScenes.CUSTOMIZE_SCENES,
                            "scenes_test"
                        )
                        // Clearing the field is what sends the next tap to loadAd instead of
                        // showing this ad again.
                        mttRewardVideoAd = null
                    } else {
                        // Requests a new ad; it is shown later by onRewardVideoCached, not here.
                        loadAd("YOUR_REWARD_VIDEO_CODE_ID", 1)
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter


        // Keys are day strings in the calendar's dotted year.month.day form, and the values are
        // the clock-in status passed to setClockInStatus.
        val map = HashMap<String, String>()
        map["2021.11.11"] = "1"
        map["2021.11.12"] = "1"
        map["2021.11.13"] = "1"
        map["2021.11.14"] = "2"
        map["2021.11.15"] = "2"

        // The builder calls set status, the visible range (a fixed start month up to DateUtils'
        // current year-month) and the opening month, and only init() applies them.
        requireView().findViewById<CalendarView>(R.id.calendarView).setClockInStatus(map)
            .setStartEndDate("2021.5", DateUtils.getCurrentYearMonth())
            .setInitDate(DateUtils.getCurrentYearMonth())
            .init()

        requireView().findViewById<CalendarView>(R.id.calendarView)
            .setOnPagerChangeListener { date ->

            }

        requireView().findViewById<CalendarView>(R.id.calendarView)
            .setOnSingleChooseListener { view, date -> }


        // Each tap calls lastMonth on the calendar.
        requireView().findViewById<TextView>(R.id.nextTextview).setOnClickListener {
            requireView().findViewById<CalendarView>(R.id.calendarView).lastMonth()
        }
    }



     /**
      * Builds an AdSlot for codeId and asks the loader for a rewarded video, and the listener
      * below then handles the result. The orientation argument is not read in this method.
      */
     fun loadAd(codeId: String, orientation: Int) {
        var adSlot: AdSlot? = null
        if (mIsExpress) {
            adSlot = AdSlot.Builder()
                .setCodeId(codeId)
                .setAdLoadType(TTAdLoadType.LOAD)
                .setExpressViewAcceptedSize(500f, 500f)
                .build()
        } else {
            adSlot = AdSlot.Builder()
                .setAdLoadType(TTAdLoadType.LOAD)
                .setCodeId(codeId)
                .build()
        }

        mTTAdNative?.loadRewardVideoAd(adSlot, object : TTAdNative.RewardVideoAdListener {
            // Load failure: the message is logged and shown, and mttRewardVideoAd is left as it
            // was.
            override fun onError(code: Int, message: String) {
                Log.e(TAG, "Callback --> onError: $code, $message")
                ToastUtils.showToast(message)
            }

            // This no-argument form sets the flag and shows a toast but does not show the ad.
            override fun onRewardVideoCached() {
                Log.e(TAG, "Callback --> onRewardVideoCached")
                mIsLoaded = true
                ToastUtils.showToast("Callback --> rewardVideoAd video cached")
            }

            // Show the ad as soon as it has been cached
            override fun onRewardVideoCached(ad: TTRewardVideoAd) {
                // This form ignores its ad argument and shows the ad stored by
                // onRewardVideoAdLoad; if a tap already showed and cleared that field, nothing is
                // shown.
                Log.e(TAG, "Callback --> onRewardVideoCached")
                mIsLoaded = true
                if (mttRewardVideoAd != null) {
                    mttRewardVideoAd!!.showRewardVideoAd(
                        activity,
                        TTAdConstant.RitScenes.CUSTOMIZE_SCENES,
                        "scenes_test"
                    )
                    mttRewardVideoAd = null
                }
            }

            // Runs before caching completes: it stores the ad, resets mIsLoaded and attaches the
            // interaction, play-again and download listeners, so they are in place before
            // onRewardVideoCached shows the ad.
            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
                Log.e(TAG, "Callback --> onRewardVideoAdLoad")
                ToastUtils.showToast("rewardVideoAd loaded \u5e7f\u544a\u7c7b\u578b\uff1a")
                mIsLoaded = false
                mttRewardVideoAd = ad
                mttRewardVideoAd?.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                    override fun onAdShow() {
                        Log.d(TAG, "Callback --> rewardVideoAd show")
                        ToastUtils.showToast("Callback --> rewardVideoAd show")
                    }

                    override fun onAdVideoBarClick() {
                        Log.d(TAG, "Callback --> rewardVideoAd bar click")
                        ToastUtils.showToast("rewardVideoAd bar click")
                    }

                    override fun onAdClose() {
                        Log.d(TAG, "Callback --> rewardVideoAd close")
                        ToastUtils.showToast("rewardVideoAd close")
                    }

                    override fun onVideoComplete() {
                        Log.d(TAG, "Callback --> rewardVideoAd complete")
                        ToastUtils.showToast("rewardVideoAd complete")
                    }

                    override fun onVideoError() {
                        Log.e(TAG, "Callback --> rewardVideoAd error")
                        ToastUtils.showToast("rewardVideoAd error")
                    }

                    override fun onRewardVerify(
                        rewardVerify: Boolean,
                        rewardAmount: Int,
                        rewardName: String,
                        errorCode: Int,
                        errorMsg: String
                    ) {
                        // Joins the verify flag, amount, name and error fields into one string for
                        // both the log and the toast.
                        val log = "verify:" + rewardVerify +
                                " amount:" + rewardAmount +
                                " name:" + rewardName +
                                " errorCode:" + errorCode +
                                " errorMsg:" + errorMsg
                        Log.e(TAG, "Callback --> $log")
                        ToastUtils.showToast(log)
                    }

                    override fun onSkippedVideo() {
                        Log.e(TAG, "Callback --> rewardVideoAd has onSkippedVideo")
                        ToastUtils.showToast("rewardVideoAd has onSkippedVideo")
                    }
                })
                // Same events as the first listener, but for the play-again round; its log tags
                // and reward string carry a rewardPlayAgain prefix.
                mttRewardVideoAd?.setRewardPlayAgainInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                    override fun onAdShow() {
                        Log.d(TAG, "Callback --> rewardPlayAgain show")
                        ToastUtils.showToast("rewardVideoAd show")
                    }

                    override fun onAdVideoBarClick() {
                        Log.d(TAG, "Callback --> rewardPlayAgain bar click")
                        ToastUtils.showToast("rewardVideoAd bar click")
                    }

                    override fun onAdClose() {
                        Log.d(TAG, "Callback --> rewardPlayAgain close")
                        ToastUtils.showToast("rewardVideoAd close")
                    }

                    override fun onVideoComplete() {
                        Log.d(TAG, "Callback --> rewardPlayAgain complete")
                        ToastUtils.showToast("rewardVideoAd complete")
                    }

                    override fun onVideoError() {
                        Log.e(TAG, "Callback --> rewardPlayAgain error")
                        ToastUtils.showToast("rewardVideoAd error")
                    }

                    override fun onRewardVerify(
                        rewardVerify: Boolean,
                        rewardAmount: Int,
                        rewardName: String,
                        errorCode: Int,
                        errorMsg: String
                    ) {
                        val log = "rewardPlayAgain verify:" + rewardVerify +
                                " amount:" + rewardAmount +
                                " name:" + rewardName +
                                " errorCode:" + errorCode +
                                " errorMsg:" + errorMsg
                        Log.e(TAG, "Callback --> $log")
                        ToastUtils.showToast(log)
                    }

                    override fun onSkippedVideo() {
                        Log.e(TAG, "Callback --> rewardPlayAgain has onSkippedVideo")
                        ToastUtils.showToast("rewardVideoAd has onSkippedVideo")
                    }
                })
                // Download events for an app promoted by the ad; progress is logged under the
                // "DML" tag, and each state shows its own fixed toast.
                mttRewardVideoAd?.setDownloadListener(object : TTAppDownloadListener {
                    override fun onIdle() {
                        // Resetting here lets the next onDownloadActive show its toast again.
                        mHasShowDownloadActive = false
                    }

                    override fun onDownloadActive(
                        totalBytes: Long,
                        currBytes: Long,
                        fileName: String,
                        appName: String
                    ) {
                        Log.d(
                            "DML",
                            "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName
                        )
                        // onDownloadActive can fire many times during one download, and this flag
                        // limits the toast to the first call.
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true
                            ToastUtils.showToast("\u4e0b\u8f7d\u4e2d\uff0c\u70b9\u51fb\u4e0b\u8f7d\u533a\u57df\u6682\u505c")
                        }
                    }

                    // Pause, failure and finish events each log their byte counts and show a toast
                    // on every call, without checking the download flag.
                    override fun onDownloadPaused(
                        totalBytes: Long,
                        currBytes: Long,
                        fileName: String,
                        appName: String
                    ) {
                        Log.d(
                            "DML",
                            "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName
                        )
                        ToastUtils.showToast("\u4e0b\u8f7d\u6682\u505c\uff0c\u70b9\u51fb\u4e0b\u8f7d\u533a\u57df\u7ee7\u7eed")
                    }

                    override fun onDownloadFailed(
                        totalBytes: Long,
                        currBytes: Long,
                        fileName: String,
                        appName: String
                    ) {
                        Log.d(
                            "DML",
                            "onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName
                        )
                        ToastUtils.showToast("\u4e0b\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u4e0b\u8f7d\u533a\u57df\u91cd\u65b0\u4e0b\u8f7d")
                    }

                    override fun onDownloadFinished(
                        totalBytes: Long,
                        fileName: String,
                        appName: String
                    ) {
                        Log.d(
                            "DML",
                            "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName
                        )
                        ToastUtils.showToast("\u4e0b\u8f7d\u5b8c\u6210\uff0c\u70b9\u51fb\u4e0b\u8f7d\u533a\u57df\u91cd\u65b0\u4e0b\u8f7d")
                    }

                    // Last step of the download flow: it logs the installed file and app name and
                    // shows a fixed toast.
                    override fun onInstalled(fileName: String, appName: String) {
                        Log.d("DML", "onInstalled==,fileName=" + fileName + ",appName=" + appName)
                        ToastUtils.showToast("\u5b89\u88c5\u5b8c\u6210\uff0c\u70b9\u51fb\u4e0b\u8f7d\u533a\u57df\u6253\u5f00")
                    }
                })
            }
        })
    }
}
