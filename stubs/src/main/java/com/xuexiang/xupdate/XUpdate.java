// Stand-in for XUpdate (com.xuexiang.xupdate): global settings of the update checker.
package com.xuexiang.xupdate;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

public class XUpdate {

    private static final XUpdate sInstance = new XUpdate();

    Application mApplication;
    IUpdateHttpService mHttpService;
    boolean mIsWifiOnly = true;
    boolean mIsGet;
    boolean mIsAutoMode;
    private boolean mDebug;
    private OnUpdateFailureListener mFailureListener;

    public static XUpdate get() {
        return sInstance;
    }

    public static UpdateBuilder newBuild(Context context) {
        return new UpdateBuilder(context);
    }

    public XUpdate debug(boolean debug) {
        mDebug = debug;
        return this;
    }

    public XUpdate isWifiOnly(boolean wifiOnly) {
        mIsWifiOnly = wifiOnly;
        return this;
    }

    public XUpdate isGet(boolean isGet) {
        mIsGet = isGet;
        return this;
    }

    public XUpdate isAutoMode(boolean autoMode) {
        mIsAutoMode = autoMode;
        return this;
    }

    public XUpdate setOnUpdateFailureListener(OnUpdateFailureListener listener) {
        mFailureListener = listener;
        return this;
    }

    /**
     * Ignored here. Real XUpdate uses this to install without a prompt where the device allows it.
     */
    public XUpdate supportSilentInstall(boolean silentInstall) {
        return this;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService httpService) {
        mHttpService = httpService;
        return this;
    }

    public void init(Application application) {
        mApplication = application;
    }

    void onFailure(UpdateError error) {
        if (mDebug) {
            Log.e("XUpdate", "update failed: " + error.getCode(), error);
        }
        if (mFailureListener != null) {
            mFailureListener.onFailure(error);
        }
    }
}
