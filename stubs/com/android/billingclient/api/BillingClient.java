/*
 * Stand-in for the Google Play Billing library 1.x (not served by any registry here) and the Play
 * store behind it: called members only. Every purchase answers unpaid (USER_CANCELED); only a
 * test's own call to BillingClient.approveNextPurchaseForTest() makes the next one go through.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The store's answers come on the main thread. What a user owns (subscriptions, and hint packs not
 * yet consumed) lasts as long as the process.
 */
public class BillingClient {
    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final List<Purchase> OWNED = Collections.synchronizedList(new ArrayList<>());
    private static boolean approveNext;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the next purchase flow is paid. */
    public static void approveNextPurchaseForTest() {
        approveNext = true;
    }

    /**
     * The context is ignored here, while the real client needs it to bind to the Play Store's
     * billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This build has no listener check, while the real build() throws IllegalArgumentException
         * when no PurchasesUpdatedListener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // The stub always answers OK on the next main-looper turn and never calls
        // onBillingServiceDisconnected. The real client can report billing unavailable or lose its
        // service.
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Opens the store's purchase flow; its outcome goes to the PurchasesUpdatedListener. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean paid = approveNext;
        approveNext = false;
        main.post(() -> {
            for (Purchase p : new ArrayList<>(OWNED)) {
                if (p.getSku().equals(params.sku)) {
                    listener.onPurchasesUpdated(BillingResponse.ITEM_ALREADY_OWNED, null);
                    return;
                }
            }
            if (!paid) {
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                return;
            }
            Purchase purchase = new Purchase(params.sku, params.type + ":" + params.sku + ":" + System.nanoTime());
            OWNED.add(purchase);
            listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
        });
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> out = new ArrayList<>();
        for (Purchase p : new ArrayList<>(OWNED)) {
            if (p.getPurchaseToken().startsWith(skuType + ":")) out.add(p);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, out);
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        main.post(() -> {
            boolean owned = false;
            for (Purchase p : new ArrayList<>(OWNED)) {
                if (p.getPurchaseToken().equals(purchaseToken)) owned = OWNED.remove(p);
            }
            consumeListener.onConsumeResponse(owned ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED, purchaseToken);
        });
    }
}
