/*
 * Connects one Activity to the app's PurchaseService and turns its listener events into
 * BillingCallback calls. subscribe and purchaseItem remember the sku being bought. Purchase
 * updates or errors then read and clear that sku, so each started purchase yields at most one
 * success or failure callback. Consume results are passed through with their sku. Every service
 * call is skipped when the app has no PurchaseService.
 */
package com.minovex.business.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.minovex.App;
import com.minovex.purchase.model.BillingUpdatesListener2;

import java.util.List;

public class BillingManager {
    public interface BillingCallback {
        void onBillingSuccess(String sku);

        void onBillingFailed(int errorCode, String sku);

        void onConsumeSuccess(String sku);

        void onConsumeFailed(int errorCode, String sku);
    }

    private final Activity activity;
    private BillingUpdatesHandler updatesHandler;
    private BillingCallback callback;

    /**
     * Holds the sku of the purchase currently in progress. It is null when none is pending, or
     * after the first update or error that follows it.
     */
    private String currentSku;

    /**
     * Registers the handler with the service. release must be called to unregister it, or the
     * service keeps this manager reachable.
     */
    public BillingManager(Activity act) {
        activity = act;
        updatesHandler = new BillingUpdatesHandler();
        PurchaseService s = App.getInstance().getPurchaseService();
        if( s != null ) {
            s.addListener(updatesHandler);
        }
    }

    public void release() {
        PurchaseService s = App.getInstance().getPurchaseService();
        if( s != null ) {
            s.removeListener(updatesHandler);
        }
    }

    /**
     * Available only when the service exists and is ready.
     */
    public boolean isBillingAvailable() {
        PurchaseService s = App.getInstance().getPurchaseService();
        if( s == null ) {
            return false;
        }
        return s.isReady();
    }

    public boolean isVip() {
        PurchaseService s = App.getInstance().getPurchaseService();
        return s != null && s.isVip();
    }

    public void setCallback(BillingCallback callback) {
        this.callback = callback;
    }

    /**
     * Hint packs and subscriptions share one path; PurchaseService chooses the billing type from
     * the sku.
     */
    public void purchaseItem(String sku) {
        subscribe(sku);
    }

    public void subscribe(String sku) {
        // currentSku is set even when there is no service, so it stays pending until the next
        // update or error.
        currentSku = sku;
        PurchaseService s = App.getInstance().getPurchaseService();
        if( s != null ) {
            s.purchase(activity, sku);
        }
    }

    public void consumeItem(String sku) {
        PurchaseService s = App.getInstance().getPurchaseService();
        if( s != null ) {
            s.consume(sku);
        }
    }

    /**
     * currentSku is cleared before the comparison, so only the first non-empty purchase in an
     * update is checked. For example, with "iap.1" pending and an update listing ["iap.2",
     * "iap.1"], the first entry clears the pending sku without a match and no callback fires.
     */
    private void handlePurchase(Purchase p) {
        String sku = currentSku;
        currentSku = null;
        if (sku == null || !sku.equals(p.getSku())) {
            return;
        }
        if (callback != null) {
            callback.onBillingSuccess(sku);
        }
    }

    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase p : purchases) {
            // A purchase with an empty sku is skipped and leaves currentSku pending.
            if (TextUtils.isEmpty(p.getSku())) {
                continue;
            }
            handlePurchase(p);
        }
    }

    /**
     * The failure carries whatever sku was pending, which is null when no purchase was started.
     */
    private void handleBillingError(int errorCode) {
        String sku = currentSku;
        currentSku = null;
        if (callback != null) {
            callback.onBillingFailed(errorCode, sku);
        }
    }

    private void handleConsumeResult(int code, String sku) {
        // 0 表示成功
        if (code == 0) {
            if (callback != null) {
                callback.onConsumeSuccess(sku);
            }
        } else {
            if (callback != null) {
                callback.onConsumeFailed(code, sku);
            }
        }
    }

    private class BillingUpdatesHandler implements BillingUpdatesListener2 {
        @Override
        public void onBillingClientSetupFinished() {

        }

        @Override
        public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
            // A null list is reported as a failure with the service's result code. Any non-null
            // list goes to handlePurchases, whatever the code.
            if (purchases != null) {
                handlePurchases(purchases);
            } else {
                handleBillingError(resultCode);
            }
        }

        @Override
        public void onBillingDetailsResponse(boolean success) {

        }

        @Override
        public void onConsumeFinished(Purchase purchase, String s, int code) {
            // Both branches pass the code through; without a purchase the consumed sku s is used.
            if( code == 0 && purchase != null) {
                handleConsumeResult(code, purchase.getSku());
            } else {
                handleConsumeResult(code, purchase == null ? s : purchase.getSku());
            }
        }
    }


}
