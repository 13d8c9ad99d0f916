/*
 * Serves as the shared entry point that turns an API path into a full URL on the ParamsBuilder and
 * hands the builder to ModelBase's senders. netWork() returns the one instance, built when the
 * class loads. permission() builds a fresh ModelPermissionImpl on each call. Each method
 * overwrites the URL on the builder it is given, so a builder reused across calls carries the last
 * URL set.
 */
package com.yn.blockchainproject.okhttps;

import android.util.Pair;

import com.xyyz.abcd.okhttps.builder.ParamsBuilder;
import com.yn.blockchainproject.okhttps.okcallback.OnDownloadListener;

import java.io.File;
import java.util.ArrayList;

public class ModelSuperImpl extends ModelBase {

    /**
     * The private constructor keeps this eagerly built object the only instance.
     */
    private static final ModelSuperImpl ourInstance = new ModelSuperImpl();

    // --- 方便外层访问 ---
    public static ModelSuperImpl netWork() {
        return ourInstance;
    }

    public static ModelPermissionImpl permission() {
        return new ModelPermissionImpl();
    }

    private ModelSuperImpl() {
    }

    // --- Get请求 ---
    public void gankGet(ParamsBuilder paramsBuilder, String apiPath, NetWorkListener netWorkListener) {
        paramsBuilder.url(SystemConst.DEFAULT_SERVER + apiPath);
        sendOkHttpGet(paramsBuilder, netWorkListener);
    }

    // --- Post请求 ---
    public void gankPost(boolean isShow, ParamsBuilder paramsBuilder, NetWorkListener netWorkListener) {
        // No path is appended; the request goes to the bare DEFAULT_SERVER URL.
        paramsBuilder.url(SystemConst.DEFAULT_SERVER);
        sendOkHttpPost(isShow, paramsBuilder, netWorkListener);
    }

    // --- Post请求，按接口路径选择域名 ---
    public void gankPost(boolean isShow, ParamsBuilder paramsBuilder, String apiPath, NetWorkListener netWorkListener) {
        // Only the two notify paths go to DUOSHUA_SERVER, and every other path goes to
        // DEFAULT_SERVER. Because equals is called on the constants, a null apiPath does not throw
        // here.
        if (SystemConst.NOTIFY_DUOSHUA.equals(apiPath)) {
            paramsBuilder.url(SystemConst.DUOSHUA_SERVER + apiPath);
        } else if (SystemConst.NOTIFY_DUOSHUA_UPDATE_MOBILE.equals(apiPath)) {
            paramsBuilder.url(SystemConst.DUOSHUA_SERVER + apiPath);
        } else {
            // 默认域名
            paramsBuilder.url(SystemConst.DEFAULT_SERVER + apiPath);
        }
        sendOkHttpPost(isShow, paramsBuilder, netWorkListener);
    }

    // 下载
    public void downApk(ParamsBuilder paramsBuilder, String apiPath, OnDownloadListener onDownloadListen) {
        // A "/" is inserted, so apiPath is passed without a leading slash; for example, "app.apk"
        // gives DEFAULT_SERVER + "/app.apk".
        paramsBuilder.url(SystemConst.DEFAULT_SERVER + "/" + apiPath);
        sendOkHttpDownload(paramsBuilder, onDownloadListen);
    }

    /**
     * @param paramsBuilder   {@link ParamsBuilder}
     * @param netWorkListener {@link NetWorkListener}
     * @param files           上传多个文件，用File类型表示
     */
    public void uploadPic(ParamsBuilder paramsBuilder, String apiPath, ArrayList<File> files, NetWorkListener netWorkListener) {
        // Every file goes under the key "file[]", and the URL is always DEFAULT_SERVER +
        // UPLOADPICTURES.
        Pair<String, File>[] pairs = new Pair[files.size()];
        for (int i = 0; i < files.size(); i++) {
            pairs[i] = new Pair("file[]", files.get(i));
        }
        paramsBuilder.url(SystemConst.DEFAULT_SERVER + SystemConst.UPLOADPICTURES);
        sendOkHttpUpload(paramsBuilder, netWorkListener, pairs);
    }

    /**
     * @param paramsBuilder   {@link ParamsBuilder}
     * @param netWorkListener {@link NetWorkListener}
     * @param fileName        对应服务器：后台写法---接受上传文件的key（若上传多，则是数组形式）
     * @param files           上传多个文件，用File类型表示
     */
    public void uploadPic(ParamsBuilder paramsBuilder, String apiPath, String fileName, ArrayList<File> files, NetWorkListener netWorkListener) {
        // The caller's path is used, and ModelBase builds the pairs under the caller's key.
        paramsBuilder.url(SystemConst.DEFAULT_SERVER + apiPath);
        sendOkHttpUpload(paramsBuilder, netWorkListener, fileName, files);
    }

}
