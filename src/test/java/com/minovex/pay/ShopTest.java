/*
 * Drives the shop screen and the daily free hints through PurchaseService against the billing
 * stub, which answers a purchase unpaid unless approveNextPurchaseForTest() was called just before
 * it. The stub posts its answers to the main looper, so each click is followed by idleMainLooper()
 * before the hint count, the VIP state or the activity's result is checked.
 */
package com.minovex.pay;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.minovex.TestSupport;
import com.minovex.business.pay.DailyFreeTipsManager;
import com.minovex.business.pay.PurchaseService;
import com.minovex.business.pay.ShopActivity;
import com.minovex.business.pay.TipsStorage;
import com.shuzizitianse.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // Runs whatever is still queued on the main looper so that it cannot land inside the test.
        ShadowLooper.idleMainLooper();
    }

    private ShopActivity openShop() {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // The billing stub completes its connection in a posted task, so the looper is idled
        // before any item is clicked.
        ShadowLooper.idleMainLooper();
        return shop;
    }

    @Test
    public void purchasesAnswerUnpaidAndTheShopStaysOpen() {
        ShopActivity shop = openShop();
        assertNotNull(shop.findViewById(R.id.card_subscription));
        assertEquals(R.drawable.ic_back, shadowOf(((ImageView) shop.findViewById(R.id.ivBack)).getDrawable()).getCreatedFromResId());
        // Neither purchase is approved, so the stub answers each one unpaid and nothing is
        // granted.
        shop.findViewById(R.id.itemSub0).performClick();
        shop.findViewById(R.id.item_hints_0).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(shop.isFinishing());
        assertFalse(PurchaseService.isVipStatic());
        assertEquals(0, TipsStorage.getTips());
    }

    @Test
    public void aPaidHintPackCreditsItsHintsOnceAndIsConsumed() {
        ShopActivity shop = openShop();
        BillingClient.approveNextPurchaseForTest();
        shop.findViewById(R.id.item_hints_1).performClick();
        ShadowLooper.idleMainLooper();
        // A single approved purchase of pack 1 credits the hints and also finishes the shop with
        // the count and the SKU in its result intent.
        assertEquals(12, TipsStorage.getTips());
        assertTrue(shop.isFinishing());
        assertEquals(ShopActivity.RESULT_ITEM_SUCCESS, shadowOf(shop).getResultCode());
        Intent result = shadowOf(shop).getResultIntent();
        assertEquals(12, result.getIntExtra("count", 0));
        assertEquals("paint.by.number.android.iap.2", result.getStringExtra("sku"));

        // The pack was consumed, so the stub no longer counts it as owned. The second attempt is
        // not approved, is answered unpaid and credits nothing.
        ShopActivity again = openShop();
        again.findViewById(R.id.item_hints_1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(12, TipsStorage.getTips());
        assertFalse(again.isFinishing());
    }

    @Test
    public void aSubscriptionMakesTheUserVipAndHidesTheSubscriptionCard() {
        ShopActivity shop = openShop();
        BillingClient.approveNextPurchaseForTest();
        shop.findViewById(R.id.itemSub1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ShopActivity.RESULT_SUB_SUCCESS, shadowOf(shop).getResultCode());
        assertTrue(PurchaseService.isVipStatic());
        // A fresh shop opened for a VIP user leaves the subscription card out.
        assertNull(openShop().findViewById(R.id.card_subscription));
    }

    @Test
    public void dailyFreeHintsComeOnceADayForVipOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> received = new ArrayList<>();
        // Without VIP the dialog is not offered and the callback receives nothing.
        assertFalse(new DailyFreeTipsManager(activity).tryToShowDialog(received::add));

        BillingClient.approveNextPurchaseForTest();
        // The subscription is bought straight through PurchaseService, with no shop on screen.
        PurchaseService.getInstance().purchase(activity, "paint.by.number.android.weekly.premium");
        ShadowLooper.idleMainLooper();
        assertTrue(new DailyFreeTipsManager(activity).tryToShowDialog(received::add));
        // The daily hints are stored as soon as the dialog is shown, before its OK button is
        // pressed.
        assertEquals(TipsStorage.DAILY_FREE_TIPS, TipsStorage.getTips());
        ImageView close = ShadowDialog.getLatestDialog().findViewById(R.id.iv_close);
        assertEquals(R.drawable.ic_close, shadowOf(close.getDrawable()).getCreatedFromResId());
        // Pressing OK delivers exactly one value to the callback.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, received.size());
        // A second try on the same day is refused and adds no hints.
        assertFalse(new DailyFreeTipsManager(activity).tryToShowDialog(received::add));
        assertEquals(TipsStorage.DAILY_FREE_TIPS, TipsStorage.getTips());
    }
}
