/*
 * Stand-in for Google Play Billing's BillingFlowParams (3.x API); see BillingClient.
 */
package com.android.billingclient.api;

/**
 * Carries a purchase's SKU and account id; build() takes null SkuDetails, which Play Billing
 * rejects.
 */
public class BillingFlowParams {
    private String obfuscatedAccountId;
    private SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            params.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
