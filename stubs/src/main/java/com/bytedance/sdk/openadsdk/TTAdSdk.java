// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no network, delivers a placeholder ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    private static TTAdManager sAdManager;

    /**
     * Context and config go unused, unlike the real SDK.
     */
    public static synchronized void init(Context context, TTAdConfig config) {
        if (sAdManager == null) {
            sAdManager = new TTAdManager();
        }
    }

    public static TTAdManager getAdManager() {
        return sAdManager;
    }
}
