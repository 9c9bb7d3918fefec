/*
 * Stand-in for the Google Play Billing library 1.x (not served by any registry here) and the Play
 * store behind it: called members only. Every purchase answers unpaid (USER_CANCELED); only a
 * test's own call to BillingClient.approveNextPurchaseForTest() makes the next one go through.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
