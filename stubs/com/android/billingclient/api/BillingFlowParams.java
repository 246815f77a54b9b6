/*
 * Stand-in for Google Play Billing (its service is the Play Store, which cannot run here): the
 * called members only. There is no store on this device, so every call answers
 * BILLING_UNAVAILABLE and nothing is ever paid.
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
