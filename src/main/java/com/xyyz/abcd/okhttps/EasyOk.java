/*
 * Holds the one OkHttpClient and the main-thread Handler that every request and download in this
 * package share, and provides the static entry points that start each builder. getInstance creates
 * them lazily under a lock, so all threads see one instance. cancelTag stops queued and running
 * calls whose request tag equals the given one.
 */
package com.xyyz.abcd.okhttps;

import android.os.Handler;
import android.os.Looper;

import com.yn.blockchainproject.MyApplication;

import java.io.File;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;

public class EasyOk {

    private static EasyOk instance;

    private final OkHttpClient okHttpClient;
    private final Handler mDelivery = new Handler(Looper.getMainLooper());

    private EasyOk() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The 10 MiB disk cache in the app's cache folder is added only if the application context
        // exists on the first getInstance call. The client is never rebuilt, so a client created
        // without it keeps no cache, and RequestCall's offline fallback then finds nothing.
        if (MyApplication.mContext != null) {
            builder.cache(new Cache(new File(MyApplication.mContext.getCacheDir(), "easyok"), 10 * 1024 * 1024));
        }
        okHttpClient = builder.build();
    }

    public static synchronized EasyOk getInstance() {
        if (instance == null) {
            instance = new EasyOk();
        }
        return instance;
    }

    public static RequestBuilder get() {
        return new RequestBuilder(RequestBuilder.GET);
    }

    public static RequestBuilder post() {
        return new RequestBuilder(RequestBuilder.POST);
    }

    public static RequestBuilder upload() {
        return new RequestBuilder(RequestBuilder.UPLOAD);
    }

    public static DownloadBuilder download() {
        return new DownloadBuilder();
    }

    public Handler getmDelivery() {
        return mDelivery;
    }

    OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * tag must be non-null because equals is called on it; each matching call is cancelled,
     * whether it is still waiting or already running.
     */
    void cancelTag(Object tag) {
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
