// Stand-in for com.android.billingclient.api.AcknowledgePurchaseParams (Play Billing Library 2.x).
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {

    public static class Builder {
        private String developerPayload;
        private String purchaseToken;

        private Builder() {
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Builds even when no purchase token was set; the Play Billing Library throws
         * IllegalArgumentException there.
         */
        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(developerPayload, purchaseToken);
        }
    }

    private final String developerPayload;
    private final String purchaseToken;

    private AcknowledgePurchaseParams(String developerPayload, String purchaseToken) {
        this.developerPayload = developerPayload;
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
