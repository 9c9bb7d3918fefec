/*
 * Stand-in for the Google Play Billing library 1.x (not served by any registry here) and the Play
 * store behind it: called members only. Every purchase answers unpaid (USER_CANCELED); only a
 * test's own call to BillingClient.approveNextPurchaseForTest() makes the next one go through.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    final String sku;
    final String type;

    private BillingFlowParams(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String sku;
        private String type;

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku, type);
        }
    }
}
