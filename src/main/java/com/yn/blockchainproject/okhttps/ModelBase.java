/*
 * Sends the app's HTTP calls through EasyOk and turns each reply into a call on a NetWorkListener
 * or OnDownloadListener. GET, POST and upload follow the same steps. Each picks a Context from the
 * listener, falls back to the listener's class as the tag, then builds and enqueues the request
 * with a ResultCall. In that ResultCall, onBefore shows the shared LoadingDialog, onAfter
 * dismisses it, and onError and onSuccess route the outcome. POST bodies are encrypted, and POST
 * and upload replies are decrypted from their "encrypt" field. GET replies are read as they
 * arrive. Successful results reach the listener through EasyOk's delivery poster rather than from
 * the callback itself.
 */
package com.yn.blockchainproject.okhttps;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.LogUtils;
import com.xyyz.abcd.okhttps.EasyOk;
import com.xyyz.abcd.okhttps.builder.ErrorBean;
import com.xyyz.abcd.okhttps.builder.NetFailBean;
import com.xyyz.abcd.okhttps.builder.ParamsBuilder;
import com.xyyz.abcd.okhttps.builder.ResponModel;
import com.yn.blockchainproject.MyApplication;
import com.yn.blockchainproject.okhttps.okcallback.OnDownloadListener;
import com.yn.blockchainproject.okhttps.okcallback.ResultCall;
import com.yn.blockchainproject.utils.CheckUtils;
import com.yn.blockchainproject.utils.EncryptAndDecodeUtils;
import com.yn.blockchainproject.utils.GsonUtil;
import com.yn.blockchainproject.utils.ToastUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

import me.hgj.jetpackmvvm.demo.app.util.CacheUtil;

import org.json.JSONObject;

/**
 * Declares no abstract methods; ModelSuperImpl extends it, sets the URL on the ParamsBuilder and
 * then calls these senders.
 */
public abstract class ModelBase {
    /**
     * 联网GET请求
     *
     * @param paramsBuilder   {@link ParamsBuilder}
     * @param netWorkListener {@link NetWorkListener}
     */
    public void sendOkHttpGet(final ParamsBuilder paramsBuilder, final NetWorkListener netWorkListener) {
        // The context is only used when a loading dialog is shown. A listener that is an Activity
        // is used as is, and a Fragment gives its activity. A Fragment that is not attached yields
        // null here, which onBefore turns into a NullPointerException if isShowDialog is set.
        Context context;
        if (netWorkListener instanceof AppCompatActivity) {
            context = (AppCompatActivity) netWorkListener;
        } else if (netWorkListener instanceof Fragment) {
            context = ((Fragment) netWorkListener).getActivity();
        } else {
            context = paramsBuilder.getContext();
        }

        // --- 若Tag为空，则默认取监听器类名 ---
        String tag = paramsBuilder.getTag();
        // isEmpty treats both null and "" as missing. Class.toString gives text such as "class
        // ...MainActivity", so every untagged request from one listener class carries the same
        // tag.
        if (TextUtils.isEmpty(tag)) {
            tag = netWorkListener.getClass().toString();
        }

        // Cache times, the single-request flag and the retry count are passed through from the
        // builder unchanged; what they do is decided inside EasyOk.
        EasyOk.get()
                .url(paramsBuilder.getUrl())
                .tag(tag)
                .headers(paramsBuilder.getHeads())
                .params(paramsBuilder.getParams())
                .cacheOfflineTime(paramsBuilder.getCacheOfflineTime())
                .cacheOnlineTime(paramsBuilder.getCacheOnlineTime())
                .onlyOneNet(paramsBuilder.isOnlyOneNet())
                .tryAgainCount(paramsBuilder.getTryAgainCount())
                .build()
                .enqueue(new ResultCall() {

                    @Override
                    public void onBefore() {
                        // A null context throws here with the message "context is null" before the
                        // dialog is touched.
                        if (paramsBuilder.isShowDialog()) {
                            Objects.requireNonNull(context, "context is null");
                            LoadingDialog.getInstance().show(context, paramsBuilder.getLoadMessage());
                        }
                    }

                    @Override
                    public void onAfter() {
                        // LoadingDialog is one shared instance, so only a request that showed it
                        // dismisses it.
                        if (paramsBuilder.isShowDialog()) {
                            LoadingDialog.getInstance().dismiss();
                        }
                    }

                    @Override
                    public void onError(final String error) {
                        // With isOverrideError, a NetFailBean holding the error text goes to
                        // onNetCallBack under the same command, so the listener must check the
                        // object's type. Without it, the error is only toasted and the listener
                        // hears nothing. This call is made directly, not posted through the
                        // delivery.
                        if (paramsBuilder.isOverrideError()) {
                            NetFailBean netFailBean = new NetFailBean(error);
                            netWorkListener.onNetCallBack(paramsBuilder.getCommand(), netFailBean);
                        } else {
                            ToastUtils.showToast(error);
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        // A null type means the caller wants the raw body string. Otherwise the
                        // body is parsed into the given type, which must deserialize to a
                        // ResponModel because the result is cast to it below.
                        final Type type = paramsBuilder.getType();
                        if (type == null) {
                            EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                @Override
                                public void run() {
                                    netWorkListener.onNetCallBack(paramsBuilder.getCommand(), response);
                                }
                            });
                        } else {
                            final Object finalSuccessBean;
                            try {
                                // A parse failure is logged and toasted; the listener is not called.
                                finalSuccessBean = GsonUtil.deser(response, type);
                            } catch (Exception e) {
                                LogUtils.i("网络请求", "解析出错了 ==> 参数类型可能有误");
                                ToastUtils.showToast("数据解析异常");
                                return;
                            }
                            // For GET, code 1 counts as success and only getData() is delivered.
                            // For example, a body with "code":1 and a "data" object hands that
                            // data object to the listener, while any other code falls through to
                            // the ErrorBean or toast branch. POST treats 0 as success instead.
                            if (((ResponModel) finalSuccessBean).getCode() == 1) {
                                EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        netWorkListener.onNetCallBack(paramsBuilder.getCommand(), ((ResponModel) finalSuccessBean).getData());
                                    }
                                });
                            } else {
                                // isSuccessErrorOverrid lets the listener receive an ErrorBean
                                // carrying the server message in place of a toast, under the same
                                // command as a success.
                                if (paramsBuilder.isSuccessErrorOverrid()) {
                                    EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ErrorBean errorBean = new ErrorBean(((ResponModel) finalSuccessBean).getMessage());
                                            netWorkListener.onNetCallBack(paramsBuilder.getCommand(), errorBean);
                                        }
                                    });
                                } else {
                                    EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(((ResponModel) finalSuccessBean).getMessage());
                                        }
                                    });
                                }
                            }
                        }
                    }

                    // GET ignores progress.
                    @Override
                    public void inProgress(float progress) {

                    }
                });

    }

    /**
     * @param isShow          是否显示loading
     * @param paramsBuilder   {@link ParamsBuilder}
     * @param netWorkListener {@link NetWorkListener}
     */
    public void sendOkHttpPost(final boolean isShow, final ParamsBuilder paramsBuilder, final NetWorkListener netWorkListener) {

        // The outer try covers only the synchronous part: encrypting the body, filling the
        // JSONObject and enqueueing. If that fails, the exception is logged, no request is sent
        // and no callback runs. Later callbacks are outside this try.
        try {
            Context context;
            if (netWorkListener instanceof AppCompatActivity) {
                context = (AppCompatActivity) netWorkListener;
            } else if (netWorkListener instanceof Fragment) {
                context = ((Fragment) netWorkListener).getActivity();
            } else {
                context = paramsBuilder.getContext();
            }

            // --- 若Tag为空，则默认取监听器类名 ---
            String tag = paramsBuilder.getTag();
            if (TextUtils.isEmpty(tag)) {
                tag = netWorkListener.getClass().toString();
            }
            // The body is always a JSON object with the encrypted params JSON under "encrypt" plus
            // the fixed pair "latest":"source". The builder's plain params are not added to this
            // request.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("encrypt", EncryptAndDecodeUtils.encrypt(paramsBuilder.getJson()));
            jsonObject.put("latest", "source");
            EasyOk.post()
                    .url(paramsBuilder.getUrl())
                    .tag(tag)
                    .headers(paramsBuilder.getHeads())
                    .json(jsonObject.toString())
                    .onlyOneNet(paramsBuilder.isOnlyOneNet())
                    .tryAgainCount(paramsBuilder.getTryAgainCount())
                    .build()
                    .enqueue(new ResultCall() {
                        @Override
                        public void onBefore() {
                            // The dialog, and so the context, needs both isShowDialog and isShow.
                            if (paramsBuilder.isShowDialog()) {
                                if (isShow) {
                                    Objects.requireNonNull(context, "context is null");
                                    LoadingDialog.getInstance().show(context, paramsBuilder.getLoadMessage());
                                }
                            }
                        }

                        @Override
                        public void onAfter() {
                            // Unlike onBefore, only isShow is checked here, not isShowDialog.
                            if (isShow) {
                                LoadingDialog.getInstance().dismiss();
                            }
                        }

                        @Override
                        public void onError(final String error) {
                            // Transport errors never reach NetWorkListener.onError(int); that
                            // method only receives server codes from the success path below.
                            if (paramsBuilder.isOverrideError()) {
                                NetFailBean netFailBean = new NetFailBean(error);
                                netWorkListener.onNetCallBack(paramsBuilder.getCommand(), netFailBean);
                            } else {
                                ToastUtils.showToast(error);
                            }
                        }

                        @Override
                        public void onSuccess(String response) {
                            // Decrypt or parse errors are toasted by the catch below; the listener
                            // is not called.
                            try {
                                // The reply must be a JSON object whose "encrypt" string decodes
                                // to a second JSON object. If either step does not yield JSON, it
                                // throws into the catch below.
                                JSONObject object = new JSONObject(response);
                                final String responseNew = EncryptAndDecodeUtils.decode(object.optString("encrypt"));

                                JSONObject jsonObject = new JSONObject(responseNew);
                                // These three codes are tested before the general non-zero check.
                                // They toast the message and call CacheUtil.setquitLogin with the
                                // application context, and neither listener method is called.
                                if (jsonObject.has("code") && (jsonObject.optInt("code") == -10009 || jsonObject.optInt("code") == -100009 || jsonObject.optInt("code") == -10010)) {
                                    final String message = jsonObject.optString("message");
                                    EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(message);
                                            CacheUtil.setquitLogin(MyApplication.mContext);
                                        }
                                    });
                                    return;
                                }
                                // Any other non-zero top-level code is toasted and handed to
                                // onError, and ends here. A response without "code" passes on.
                                if (jsonObject.has("code") && jsonObject.optInt("code") != 0) {
                                    EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(jsonObject.optString("message"));
                                            netWorkListener.onError(jsonObject.optInt("code"));
                                        }
                                    });
                                    return;
                                }

                                // --- 借助Type类来获取范型类型，Type是Java编程语言中所有类型的公共高级接口 ---
                                final Type type = paramsBuilder.getType();
                                if (type != null) {
                                    ResponModel model = null;
                                    // The parse is guarded by CheckUtils. If no model results, no
                                    // callback of any kind runs.
                                    if (CheckUtils.checkStringNoNull(responseNew)) {
                                        model = (ResponModel) GsonUtil.deser(responseNew, type);
                                    }
                                    if (model != null) {
                                        final ResponModel finalSuccessBean = model;
                                        // --- 加对数据code的判断 0:正常 ---
                                        if (finalSuccessBean.getCode() == 0) {
                                            EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    netWorkListener.onNetCallBack(paramsBuilder.getCommand(), finalSuccessBean.getData());
                                                }
                                            });
                                        } else {
                                            EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showToast(finalSuccessBean.getMessage());
                                                    netWorkListener.onError(finalSuccessBean.getCode());
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    // With no type, the listener gets the decrypted JSON text, not
                                    // the encrypted reply.
                                    EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            netWorkListener.onNetCallBack(paramsBuilder.getCommand(), responseNew);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                ToastUtils.showToast("数据解析异常");
                            }
                        }

                        @Override
                        public void inProgress(float progress) {
                        }
                    });
        } catch (final Exception e) {
            Log.i("----请求异常", e.toString());
        }
    }

    /**
     * @param paramsBuilder   {@link ParamsBuilder}
     * @param netWorkListener {@link NetWorkListener}
     * @param fileName        对应服务器：后台写法---接受上传文件的key（若上传多，则是数组形式）
     * @param files           上传多个文件，用File类型表示
     */
    public void sendOkHttpUpload(ParamsBuilder paramsBuilder, NetWorkListener netWorkListener, String fileName, ArrayList<File> files) {
        // Builds one pair per file, all under the same form key. For example, key "file[]" with
        // files a and b gives ("file[]", a) and ("file[]", b). An empty list gives an empty array.
        Pair<String, File>[] pairs = new Pair[files.size()];
        for (int i = 0; i < files.size(); i++) {
            pairs[i] = new Pair(fileName, files.get(i));
        }
        sendOkHttpUpload(paramsBuilder, netWorkListener, pairs);
    }

    /**
     * 联网上传请求
     *
     * @param paramsBuilder   {@link ParamsBuilder}
     * @param netWorkListener {@link NetWorkListener}
     * @param pairs           对应服务器：后台写法---接受上传文件的key（若上传多，则是数组形式）；上传多个文件
     */
    public void sendOkHttpUpload(final ParamsBuilder paramsBuilder, final NetWorkListener netWorkListener, Pair<String, File>... pairs) {
        Context context;
        if (netWorkListener instanceof AppCompatActivity) {
            context = (AppCompatActivity) netWorkListener;
        } else if (netWorkListener instanceof Fragment) {
            context = ((Fragment) netWorkListener).getActivity();
        } else {
            context = paramsBuilder.getContext();
        }

        // --- 若Tag为空，则默认取监听器类名 ---
        String tag = paramsBuilder.getTag();
        if (TextUtils.isEmpty(tag)) {
            tag = netWorkListener.getClass().toString();
        }
        // The file pairs and the builder's plain params are sent as they are; nothing in this
        // request is encrypted, though the reply is decrypted below.
        EasyOk.upload()
                .url(paramsBuilder.getUrl())
                .tag(tag)
                .headers(paramsBuilder.getHeads())
                .files(pairs)
                .params(paramsBuilder.getParams())
                .onlyOneNet(paramsBuilder.isOnlyOneNet())
                .tryAgainCount(paramsBuilder.getTryAgainCount())
                .build()
                .enqueue(new ResultCall() {
                    @Override
                    public void onBefore() {
                        if (paramsBuilder.isShowDialog()) {
                            Objects.requireNonNull(context, "context is null");
                            // The URL is given to the dialog as its tag so inProgress can tell
                            // whether the shared dialog still belongs to this upload. The text
                            // starts at 0%.
                            LoadingDialog.getInstance().show(context, "已上传0%", paramsBuilder.getUrl());
                        }
                    }

                    @Override
                    public void onAfter() {
                        if (paramsBuilder.isShowDialog()) {
                            LoadingDialog.getInstance().dismiss();
                        }
                    }

                    @Override
                    public void onError(final String error) {
                        if (paramsBuilder.isOverrideError()) {
                            NetFailBean netFailBean = new NetFailBean(error);
                            netWorkListener.onNetCallBack(paramsBuilder.getCommand(), netFailBean);
                        } else {
                            ToastUtils.showToast(error);
                        }
                    }

                    @Override
                    public void inProgress(float progress) {
                        // --- 进度提示：仅更新属于本次上传的加载框 ---
                        if (!TextUtils.isEmpty(LoadingDialog.getInstance().getTagUrl())) {
                            if (LoadingDialog.getInstance().getTagUrl().equals(paramsBuilder.getUrl())) {
                                if (paramsBuilder.isShowDialog()) {
                                    LoadingDialog.getInstance().setProgress("已上传" + ((int) (progress * 100)) + "%");
                                }
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            // A null or empty body is toasted and stops here, before any
                            // decryption.
                            if (!CheckUtils.checkStringNoNull(response)) {
                                ToastUtils.showToast("数据为空");
                                return;
                            }
                            response = EncryptAndDecodeUtils.decode(new JSONObject(response).optString("encrypt"));
                            final JSONObject jsonObject = new JSONObject(response);
                            // Same three codes and handling as in POST.
                            if (jsonObject.has("code") && (jsonObject.optInt("code") == -10009 || jsonObject.optInt("code") == -100009 || jsonObject.optInt("code") == -10010)) {
                                EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(jsonObject.optString("message"));
                                        CacheUtil.setquitLogin(MyApplication.mContext);
                                    }
                                });
                                return;
                            }
                            // The decrypted body is parsed with the builder's type, which must be
                            // a ResponModel. Here success is code 10069, not 0 as in POST. Any
                            // other code toasts the message and stops, so uploads never call
                            // onError.
                            final ResponModel finalSuccessBean = (ResponModel) GsonUtil.deser(response, paramsBuilder.getType());
                            if (finalSuccessBean.getCode() != 10069) {
                                ToastUtils.showToast(finalSuccessBean.getMessage());
                                return;
                            }

                            EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                @Override
                                public void run() {
                                    netWorkListener.onNetCallBack(paramsBuilder.getCommand(), finalSuccessBean.getData());
                                }
                            });
                        } catch (Exception e) {
                            ToastUtils.showToast("数据解析异常");
                        }
                    }
                });
    }

    /**
     * 联网下载请求（下载APK）
     *
     * @param paramsBuilder    {@link ParamsBuilder}
     * @param onDownloadListen {@link OnDownloadListener}
     */
    public void sendOkHttpDownload(final ParamsBuilder paramsBuilder, final OnDownloadListener onDownloadListen) {

        //--- 若Tag为空，则默认取监听器类名 ---
        String tag = paramsBuilder.getTag();
        // Downloads show no dialog and resolve no context; the listener is handed straight to
        // enqueue as the callback.
        if (TextUtils.isEmpty(tag)) {
            tag = onDownloadListen.getClass().toString();
        }
        EasyOk.download()
                .url(paramsBuilder.getUrl())
                .tag(tag)
                .path(paramsBuilder.getPath())
                .fileName(paramsBuilder.getFileName())
                .resume(paramsBuilder.isResume())
                .build()
                .enqueue(onDownloadListen);
    }

}
