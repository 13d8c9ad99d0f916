// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no network, delivers a placeholder ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
