// Stand-in for com.android.billingclient.api.SkuDetails (Play Billing Library 2.x).
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    /** The formatted price, e.g. "$29.99". */
    public String getPrice() {
        return price;
    }
}
