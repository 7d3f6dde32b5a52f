// Stand-in store behind the com.android.billingclient.api stand-in (no such class in the real library).
// It holds the purchases of this process. Only tests call its public methods; no app code does.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class BillingStore {

    private static final List<Purchase> purchases = new ArrayList<>();
    private static final List<AcknowledgePurchaseParams> acknowledgements = new ArrayList<>();
    private static boolean purchaseQueued;

    private BillingStore() {
    }

    /** Test hook: the store now holds a purchased, unacknowledged purchase of this sku. */
    public static synchronized Purchase addPurchase(String sku) {
        Purchase purchase = new Purchase(sku, UUID.randomUUID().toString());
        purchases.add(purchase);
        return purchase;
    }

    /** Test hook: the next billing flow is paid, for the sku it was launched with. */
    public static synchronized void queuePurchase() {
        purchaseQueued = true;
    }

    /** Test hook: the purchases the store holds. */
    public static synchronized List<Purchase> getPurchases() {
        return new ArrayList<>(purchases);
    }

    /** Test hook: every acknowledgement received, in order (developer payload and purchase token). */
    public static synchronized List<AcknowledgePurchaseParams> getAcknowledgements() {
        return new ArrayList<>(acknowledgements);
    }

    /** Test hook: empties the store. */
    public static synchronized void reset() {
        purchases.clear();
        acknowledgements.clear();
        purchaseQueued = false;
    }

    static synchronized boolean holds(String sku) {
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    /** The queued purchase for this sku, now held by the store; null when none was queued. */
    static synchronized Purchase completeQueuedPurchase(String sku) {
        if (!purchaseQueued) {
            return null;
        }
        purchaseQueued = false;
        return addPurchase(sku);
    }

    static synchronized void acknowledge(AcknowledgePurchaseParams params) {
        acknowledgements.add(params);
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                purchase.acknowledged = true;
            }
        }
    }
}
