package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's PurchaseHistoryRecord: one past purchase in the answer to
 * queryPurchaseHistoryAsync. The project reads nothing from it.
 */
public class PurchaseHistoryRecord {

    PurchaseHistoryRecord() {
    }
}
