// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no network, delivers a placeholder ad.
package com.bytedance.sdk.openadsdk;

/**
 * Builder fills the single AdSlot it holds, and build returns that same object; nothing in this
 * stub reads the stored settings back.
 */
public class AdSlot {

    private String codeId;
    private TTAdLoadType adLoadType;
    private float expressWidth;
    private float expressHeight;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType adLoadType) {
            slot.adLoadType = adLoadType;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
