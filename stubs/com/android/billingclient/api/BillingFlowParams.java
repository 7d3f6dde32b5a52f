// Stand-in for com.android.billingclient.api.BillingFlowParams (Play Billing Library 2.x).
package com.android.billingclient.api;

/**
 * Carries the SkuDetails given to its builder; the stub BillingClient reads the sku from it when
 * launching a billing flow.
 */
public class BillingFlowParams {

    public static class Builder {
        private SkuDetails skuDetails;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails);
        }
    }

    private final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    SkuDetails getSkuDetails() {
        return skuDetails;
    }
}
