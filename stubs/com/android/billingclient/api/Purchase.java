/*
 * Stand-in for the Google Play Billing library 1.x (not served by any registry here) and the Play
 * store behind it: called members only. Every purchase answers unpaid (USER_CANCELED); only a
 * test's own call to BillingClient.approveNextPurchaseForTest() makes the next one go through.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku;
    private final String purchaseToken;

    /**
     * The SKU and token are taken directly, while the real Purchase constructor parses the Play
     * Store's purchase JSON and takes a signature.
     */
    Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
