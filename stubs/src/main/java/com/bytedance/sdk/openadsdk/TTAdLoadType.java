// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no network, delivers a placeholder ad.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
