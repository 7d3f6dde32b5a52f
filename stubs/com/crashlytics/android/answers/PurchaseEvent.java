// Stand-in for com.crashlytics.android.answers.PurchaseEvent (Fabric Answers, not served here).
package com.crashlytics.android.answers;

public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {

    public PurchaseEvent putItemId(String itemId) {
        return put("itemId", itemId);
    }

    public PurchaseEvent putItemName(String itemName) {
        return put("itemName", itemName);
    }

    public PurchaseEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
