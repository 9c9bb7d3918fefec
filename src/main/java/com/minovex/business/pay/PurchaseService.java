/*
 * Manages one billing client, keeps the list of purchases the client reports as owned, and fans
 * out billing events to registered listeners. init connects the client and, once setup succeeds,
 * loads all in-app and subscription purchases into that list. Purchases and consumptions then
 * update the list. Subscription and VIP status are answered by searching it. Listeners are called
 * on a copy of the list, so a listener may add or remove itself during a callback.
 */
package com.minovex.business.pay;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.minovex.purchase.model.BillingUpdatesListener2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's billing: purchases through the store's billing client, and the user's VIP state from
 * the purchases the client reports (an active weekly or monthly subscription).
 */
public class PurchaseService implements PurchasesUpdatedListener {
    /**
     * This list decides whether an sku is bought as a subscription or an in-app item, and which
     * owned skus count as a subscription.
     */
    static final List<String> SUBSCRIPTIONS = Arrays.asList(
            "paint.by.number.android.weekly.premium", "paint.by.number.android.monthly.premium");
    /**
     * Set by every constructor call, so the static helpers read the most recently created service,
     * or report false before any exists.
     */
    private static PurchaseService instance;

    private final List<BillingUpdatesListener2> listeners = new ArrayList<>();
    private final List<Purchase> owned = new ArrayList<>();
    private BillingClient client;
    private boolean loading;
    private boolean error;

    public PurchaseService() {
        instance = this;
    }

    public static PurchaseService getInstance() {
        return instance;
    }

    public static boolean isVipStatic() {
        return instance != null && instance.isVip();
    }

    public static boolean isPremiumStatic() {
        return instance != null && instance.isSubscribed();
    }

    public void init(Context context) {
        // init must run before purchase or consume can do anything, since isReady is false while
        // client is null.
        client = BillingClient.newBuilder(context).setListener(this).build();
        loading = true;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                loading = false;
                error = responseCode != BillingClient.BillingResponse.OK;
                // Listeners are told setup has finished even when it failed. Purchases are loaded
                // only after a successful setup.
                for (BillingUpdatesListener2 l : copy()) l.onBillingClientSetupFinished();
                if (!error) queryPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
                error = true;
            }
        });
    }

    /**
     * Both purchase types are queried and owned is replaced with whatever succeeded. For example,
     * if the in-app query returns one purchase and the subscription query fails, owned holds that
     * one purchase and listeners receive false.
     */
    private void queryPurchases() {
        boolean ok = true;
        List<Purchase> all = new ArrayList<>();
        for (String type : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            Purchase.PurchasesResult result = client.queryPurchases(type);
            if (result.getResponseCode() == BillingClient.BillingResponse.OK) all.addAll(result.getPurchasesList());
            else ok = false;
        }
        synchronized (owned) {
            owned.clear();
            owned.addAll(all);
        }
        for (BillingUpdatesListener2 l : copy()) l.onBillingDetailsResponse(ok);
    }

    public void addListener(BillingUpdatesListener2 listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) listeners.add(listener);
        }
    }

    public void removeListener(BillingUpdatesListener2 listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns a snapshot of the listeners taken under the lock, so callbacks run without holding
     * it.
     */
    private List<BillingUpdatesListener2> copy() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    public boolean isReady() {
        return client != null && client.isReady();
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isError() {
        return error;
    }

    /** Opens the store's purchase flow for the sku; false when billing is not ready. */
    public boolean purchase(Activity activity, String sku) {
        if (!isReady()) return false;
        String type = SUBSCRIPTIONS.contains(sku) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        return client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(sku).setType(type).build())
                == BillingClient.BillingResponse.OK;
    }

    /** Consumes the owned purchase of a hint pack; the outcome goes to onConsumeFinished. */
    public boolean consume(String sku) {
        // When billing is not ready or the sku is not owned, listeners are told synchronously,
        // with a null purchase and ITEM_NOT_OWNED, and the call returns false.
        Purchase purchase = find(sku);
        if (!isReady() || purchase == null) {
            for (BillingUpdatesListener2 l : copy()) l.onConsumeFinished(null, sku, BillingClient.BillingResponse.ITEM_NOT_OWNED);
            return false;
        }
        client.consumeAsync(purchase.getPurchaseToken(), (code, token) -> {
            // A purchase leaves the owned list only after a successful consume. Listeners hear the
            // outcome in either case.
            if (code == BillingClient.BillingResponse.OK) {
                synchronized (owned) {
                    owned.remove(purchase);
                }
            }
            for (BillingUpdatesListener2 l : copy()) l.onConsumeFinished(purchase, sku, code);
        });
        return true;
    }

    /**
     * Returns the first owned purchase whose sku matches, or null if there is none.
     */
    private Purchase find(String sku) {
        synchronized (owned) {
            for (Purchase p : owned) {
                if (p.getSku().equals(sku)) return p;
            }
        }
        return null;
    }

    public boolean isSubscribed() {
        for (String sku : SUBSCRIPTIONS) {
            if (find(sku) != null) return true;
        }
        return false;
    }

    /** A subscriber is VIP: no ads, and free hints each day. */
    public boolean isVip() {
        return isSubscribed();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Purchases are added to the owned list only when the code is OK and the list is non-null.
        // Listeners always receive the original code and list.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            synchronized (owned) {
                owned.addAll(purchases);
            }
        }
        for (BillingUpdatesListener2 l : copy()) l.onPurchasesUpdated(responseCode, purchases);
    }
}
