/*
 * Callbacks that PurchaseService sends to listening screens about billing client setup, purchase
 * outcomes, the owned-purchase query and consumption.
 */
package com.minovex.purchase.model;

import com.android.billingclient.api.Purchase;

import java.util.List;

/** What PurchaseService tells the screens that listen to it. */
public interface BillingUpdatesListener2 {
    void onBillingClientSetupFinished();

    /** The outcome of a purchase; purchases is null when it failed with resultCode. */
    void onPurchasesUpdated(int resultCode, List<Purchase> purchases);

    /** The user's purchases were read from the store, or could not be. */
    void onBillingDetailsResponse(boolean success);

    /** A consumed purchase (null when none was owned) of sku, with the store's code. */
    void onConsumeFinished(Purchase purchase, String sku, int code);
}
