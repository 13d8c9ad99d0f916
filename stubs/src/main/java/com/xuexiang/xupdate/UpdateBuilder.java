// Stand-in for XUpdate (com.xuexiang.xupdate): one update check; asks the http service, parses, downloads and installs in auto mode.
package com.xuexiang.xupdate;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.proxy.IUpdateParser;

import java.io.File;
import java.util.TreeMap;

public class UpdateBuilder {

    private final Context mContext;
    private String mUpdateUrl;
    private boolean mIsWifiOnly;
    private IUpdateParser mUpdateParser;

    UpdateBuilder(Context context) {
        XUpdate xUpdate = XUpdate.get();
        mContext = xUpdate.mApplication != null ? xUpdate.mApplication : context.getApplicationContext();
        mIsWifiOnly = xUpdate.mIsWifiOnly;
    }

    public UpdateBuilder updateUrl(String updateUrl) {
        mUpdateUrl = updateUrl;
        return this;
    }

    public UpdateBuilder isWifiOnly(boolean wifiOnly) {
        mIsWifiOnly = wifiOnly;
        return this;
    }

    public UpdateBuilder updateParser(IUpdateParser parser) {
        mUpdateParser = parser;
        return this;
    }

    public void update() {
        XUpdate xUpdate = XUpdate.get();
        if (mIsWifiOnly && !isWifi()) {
            xUpdate.onFailure(new UpdateError(UpdateError.CHECK_NO_WIFI, "not on wifi"));
            return;
        }
        IUpdateHttpService service = xUpdate.mHttpService;
        if (service == null || mUpdateParser == null) {
            xUpdate.onFailure(new UpdateError(UpdateError.CHECK_NO_SERVICE, "no http service or parser"));
            return;
        }
        IUpdateHttpService.Callback callback = new IUpdateHttpService.Callback() {
            @Override
            public void onSuccess(String result) {
                UpdateEntity entity;
                try {
                    entity = mUpdateParser.parseJson(result);
                } catch (Exception e) {
                    xUpdate.onFailure(new UpdateError(UpdateError.CHECK_PARSE, e.toString()));
                    return;
                }
                // Outside auto mode, an available update is dropped without a prompt, and a check
                // that finds no update reports nothing. Real XUpdate shows its update dialog and
                // reports when there is no new version.
                if (entity != null && entity.isHasUpdate() && xUpdate.mIsAutoMode) {
                    download(service, entity);
                }
            }

            @Override
            public void onError(Throwable error) {
                xUpdate.onFailure(new UpdateError(UpdateError.CHECK_NET_REQUEST, String.valueOf(error)));
            }
        };
        if (xUpdate.mIsGet) {
            service.asyncGet(mUpdateUrl, new TreeMap<>(), callback);
        } else {
            service.asyncPost(mUpdateUrl, new TreeMap<>(), callback);
        }
    }

    private void download(IUpdateHttpService service, UpdateEntity entity) {
        String fileName = "update_" + entity.getVersionCode() + ".apk";
        service.download(entity.getDownloadUrl(), mContext.getCacheDir().getAbsolutePath(), fileName, new IUpdateHttpService.DownloadCallback() {
            @Override
            public void onStart() {
            }

            // Progress is ignored; real XUpdate shows a download notification.
            @Override
            public void onProgress(float progress, long total) {
            }

            @Override
            public void onSuccess(File file) {
                install(file);
            }

            @Override
            public void onError(Throwable throwable) {
                XUpdate.get().onFailure(new UpdateError(UpdateError.DOWNLOAD_FAILED, String.valueOf(throwable)));
            }
        });
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (RuntimeException e) {
            XUpdate.get().onFailure(new UpdateError(UpdateError.INSTALL_FAILED, e.toString()));
        }
    }

    private boolean isWifi() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
