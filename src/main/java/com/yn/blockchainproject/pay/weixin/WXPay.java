/*
 * One WXPay for the whole process, created by init. init registers the given app id on a WeChat
 * API bound to the application context. getInstance returns null until init has run. doPay checks
 * that WeChat is installed and new enough, then builds a PayReq from the JSON order, requiring
 * every field, and sends it. Failures are reported as NO_OR_LOW_WX, ERROR_PAY_PARAM or ERROR_PAY.
 */
package com.yn.blockchainproject.pay.weixin;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a server-signed order to the WeChat app. The payment outcome arrives later through
 * WeChat's own response, so doPay only ever reports errors.
 */
public class WXPay {

    /**
     * Codes that doPay passes to WXPayResultCallBack.onError.
     */
    public static final int NO_OR_LOW_WX = 1;
    public static final int ERROR_PAY_PARAM = 2;
    public static final int ERROR_PAY = 3;

    private static WXPay sWXPay;
    private final IWXAPI mWXApi;

    private WXPay(Context context, String wxAppId) {
        mWXApi = WXAPIFactory.createWXAPI(context, null);
        mWXApi.registerApp(wxAppId);
    }

    public static void init(Context context, String wxAppId) {
        // Later init calls are ignored, even with a different app id.
        if (sWXPay == null) {
            // Uses the application context so the singleton does not hold an activity.
            sWXPay = new WXPay(context.getApplicationContext(), wxAppId);
        }
    }

    public static WXPay getInstance() {
        return sWXPay;
    }

    public void doPay(String payParam, WXPayResultCallBack callback) {
        if (!mWXApi.isWXAppInstalled() || mWXApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            callback.onError(NO_OR_LOW_WX);
            return;
        }
        PayReq req = new PayReq();
        // Any JSONException, from parsing or from a required field, ends in ERROR_PAY_PARAM before
        // anything is sent.
        try {
            JSONObject param = new JSONObject(payParam == null ? "" : payParam);
            req.appId = required(param, "appid");
            req.partnerId = required(param, "partnerid");
            req.prepayId = required(param, "prepayid");
            req.packageValue = required(param, "package");
            req.nonceStr = required(param, "noncestr");
            req.timeStamp = required(param, "timestamp");
            req.sign = required(param, "sign");
        } catch (JSONException e) {
            callback.onError(ERROR_PAY_PARAM);
            return;
        }
        // Only a false return is reported. A true return produces no callback here.
        if (!mWXApi.sendReq(req)) {
            callback.onError(ERROR_PAY);
        }
    }

    private static String required(JSONObject param, String name) throws JSONException {
        // getString throws for a missing key and converts non-string values such as a numeric
        // timestamp to text. The emptiness check also rejects "", so {"appid":""} fails at appid.
        String value = param.getString(name);
        if (TextUtils.isEmpty(value)) {
            throw new JSONException("empty " + name);
        }
        return value;
    }

    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int error_code);

        void onCancel();
    }
}
