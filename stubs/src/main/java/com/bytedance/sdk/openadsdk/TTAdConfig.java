// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no network, delivers a placeholder ad.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    private String appId;

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
