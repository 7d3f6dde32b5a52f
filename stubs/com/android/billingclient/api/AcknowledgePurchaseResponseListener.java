// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener (Play Billing Library 2.x).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
