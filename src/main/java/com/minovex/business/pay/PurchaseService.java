package com.minovex.business.pay;

import android.app.Activity;
import android.content.Context;

/**
 * Every method returns a fixed value: no instance, never VIP, premium or subscribed, and purchase
 * and consume return false.
 */
public class PurchaseService {

    public static PurchaseService getInstance() { return null; }
    public static boolean isVipStatic() { return false; }
    public static boolean isPremiumStatic() { return false; }
    public void init(Context context) { }
    public void addListener(Object listener) { }
    public boolean isReady() { return true; }
    public boolean purchase(Activity activity, String sku) { return false; }
    public boolean consume(String sku) { return false; }
    public void removeListener(Object listener) { }
    public boolean isSubscribed() {return false;}
    public boolean isVip() { return false; }
    public boolean isLoading() { return false; }
    public boolean isError() { return false; }
}
