/*
 * Runs the shop screen, where users buy weekly or monthly subscriptions, buy two sizes of hint
 * packs, or choose a rewarded video. Clicks go through BillingManager, which reports back through
 * the BillingCallback methods. A subscription finishes the screen at once. A hint pack first
 * credits tips, then consumes the purchase behind a loading dialog, and finishes once the consume
 * succeeds. Each outcome is returned to the caller as a result code and extras.
 */
package com.minovex.business.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.log.LogUtil;
import com.minovex.analytics.Analytics;
import com.minovex.business.ads.RewardAd;
import com.minovex.common.base.BaseActivity;
import com.minovex.library.base.ToastUtil;
import com.minovex.ui.widget.TouchFeedbackListener;
import com.shuzizitianse.R;

public class ShopActivity extends BaseActivity implements BillingManager.BillingCallback {
    /**
     * These are the result codes for a subscription, a hint pack and a video request. The first
     * two come with an "sku" extra, and a hint pack also comes with a "count" extra.
     */
    public static final int RESULT_SUB_SUCCESS = 12;
    public static final int RESULT_ITEM_SUCCESS = 13;
    public static final int RESULT_WATCH_VIDEO = 14;

    private ProgressDialog mLoadingDialog;
    private static final String TAG = "ShopActivity";
    private BillingManager mBillingUI;

    private View btnSub0;
    private View btnSub1;
    private View btnBack;
    private View btnHints0;
    private View btnHints1;
    private View btnHints2;

    private ImageView ivHintItem0;
    private ImageView ivHintItem1;
    private ImageView ivHintItem2;

    private boolean isVip;

    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ShopActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.anim_activity_slide_enter_right, R.anim.anim_activity_stay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_2);

        // Creating BillingManager registers it with the purchase service; onDestroy releases it.
        mBillingUI = new BillingManager(this);
        mLoadingDialog = new ProgressDialog(this);
        // The loading dialog cannot be cancelled, so it stays up until a consume result dismisses
        // it.
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setMessage(getString(R.string.pbn_shop_waiting));

        // VIP status is read only once, at creation. It decides whether the subscription card
        // exists and is passed to the hint-pack analytics.
        isVip = mBillingUI.isVip();

        mBillingUI.setCallback(this);

        bindViews();
        subscribeClicks();

        Analytics.PurchaseScreen.showPurchasePage();

    }

    /**
     * When billing is unavailable, the user sees a toast and the screen closes, so the caller gets
     * no result.
     */
    private boolean checkBillingEnable() {
        if (!mBillingUI.isBillingAvailable()) {
            ToastUtil.show(R.string.pbn_shop_billing_not_available);
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        if (mBillingUI != null) {
            mBillingUI.release();
        }
    }

    private void bindViews() {
        ViewGroup card = findViewById(R.id.card_subscription);
        // For VIP users the subscription card is removed from the layout and btnSub0 and btnSub1
        // stay null. subscribeClicks checks the same flag before using them.
        if (isVip) {
            ((ViewGroup) card.getParent()).removeView(card);
        } else {
            btnSub0 = findViewById(R.id.itemSub0);
            btnSub1 = findViewById(R.id.itemSub1);
        }
        btnBack = findViewById(R.id.ivBack);
        btnHints0 = findViewById(R.id.item_hints_0);
        btnHints1 = findViewById(R.id.item_hints_1);
        btnHints2 = findViewById(R.id.item_hints_2);

        ivHintItem0 = findViewById(R.id.iv_item_hints_0);
        ivHintItem1 = findViewById(R.id.iv_item_hints_1);
        ivHintItem2 = findViewById(R.id.iv_item_hints_2);
    }

    private void subscribeClicks() {
        btnBack.setOnClickListener(v -> onBackPressed());
        if (!isVip) {
            btnSub0.setOnClickListener(new SubscriptionClickListener(0));
            btnSub1.setOnClickListener(new SubscriptionClickListener(1));
        }

        btnHints0.setOnClickListener(new HintItemClickListener(0));
        btnHints1.setOnClickListener(new HintItemClickListener(1));
        btnHints2.setOnClickListener(new HintItemClickListener(2));

        // Touch feedback is applied to the hint icons, not to the whole item views.
        btnHints0.setOnTouchListener(new TouchFeedbackListener(ivHintItem0));
        btnHints1.setOnTouchListener(new TouchFeedbackListener(ivHintItem1));
        btnHints2.setOnTouchListener(new TouchFeedbackListener(ivHintItem2));
    }

    @Override
    public void onBackPressed() {
        // Every close that goes through this method logs the page closing and plays the slide-out
        // animation, including the finish helpers below.
        super.onBackPressed();
        Analytics.PurchaseScreen.closePurchasePage();
        overridePendingTransition(0, R.anim.anim_activity_slide_exit_right);
    }

    @Override
    public void onBillingSuccess(String sku) {
        if (sku.equals("paint.by.number.android.monthly.premium")) {
            Analytics.PurchaseResult.monthlyPurchase(true, false);
            finishWithSubSuccess(sku);
        } else if (sku.equals("paint.by.number.android.weekly.premium")) {
            Analytics.PurchaseResult.weeklyPurchase(true, false);
            finishWithSubSuccess(sku);
        } else if (sku.equals("paint.by.number.android.iap.1")) {
            Analytics.PurchaseResult.level1Purchase(isVip, true, false);
            consumeItem(sku, 5);
        } else if (sku.equals("paint.by.number.android.iap.2")) {
            Analytics.PurchaseResult.level2Purchase(isVip, true, false);
            consumeItem(sku, 12);
        }
    }

    @Override
    public void onBillingFailed(int errorCode, String sku) {
        LogUtil.error(TAG, "onBillingFailed", sku, errorCode);
        // A null sku means no purchase was pending, so there is nothing to report.
        if (sku == null) {
            return;
        }
        // 7: 已拥有该商品，按购买成功处理
        if (errorCode == 7) {
            // Because this goes through onBillingSuccess, an owned iap.1 credits 5 tips and is
            // then consumed, just as after a new purchase.
            onBillingSuccess(sku);
            return;
        }

        // A code of 1 is recorded in the analytics as a user cancel, not a plain failure.
        boolean isUserCancel = errorCode == 1;
        if (sku.equals("paint.by.number.android.iap.1")) {
            Analytics.PurchaseResult.level1Purchase(isVip, false, isUserCancel);
        } else if (sku.equals("paint.by.number.android.iap.2")) {
            Analytics.PurchaseResult.level2Purchase(isVip, false, isUserCancel);
        } else if (sku.equals("paint.by.number.android.weekly.premium")) {
            Analytics.PurchaseResult.weeklyPurchase(false, isUserCancel);
        } else if (sku.equals("paint.by.number.android.monthly.premium")) {
            Analytics.PurchaseResult.monthlyPurchase(false, isUserCancel);
        }
    }

    @Override
    public void onConsumeSuccess(String sku) {
        // The counts returned here match the ones consumeItem already credited to TipsStorage for
        // the same sku.
        mLoadingDialog.dismiss();
        if (sku.equals("paint.by.number.android.iap.1")) {
            finishWithPackageSuccess(5, sku);
        } else if (sku.equals("paint.by.number.android.iap.2")) {
            finishWithPackageSuccess(12, sku);
        }
    }

    @Override
    public void onConsumeFailed(int responseCode, String sku) {
        // Only the dialog is dismissed. The screen stays open with no result set, and the tips
        // credited in consumeItem remain.
        mLoadingDialog.dismiss();
    }

    private class SubscriptionClickListener implements View.OnClickListener {
        final int index;

        SubscriptionClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            if (!checkBillingEnable()) {
                return;
            }
            if (index == 0) {
                Analytics.PurchaseScreen.clickWeeklyPlan();
                mBillingUI.subscribe("paint.by.number.android.weekly.premium");
            } else {
                Analytics.PurchaseScreen.clickMonthlyPlan();
                mBillingUI.subscribe("paint.by.number.android.monthly.premium");
            }
        }
    }

    private class HintItemClickListener implements View.OnClickListener {
        final int index;

        HintItemClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            if (index == 0) {
                Analytics.PurchaseScreen.clickHintLevel1();
                if (!checkBillingEnable()) {
                    return;
                }
                mBillingUI.purchaseItem("paint.by.number.android.iap.1");
            } else if (index == 1) {
                Analytics.PurchaseScreen.clickHintLevel2();
                if (!checkBillingEnable()) {
                    return;
                }
                mBillingUI.purchaseItem("paint.by.number.android.iap.2");
            } else if (index == 2) {
                Analytics.PurchaseScreen.clickHintWatchVideo();
                showTipsVideo();
            }
        }
    }

    private void consumeItem(String sku, int count) {
        // Tips are added before the consume request goes out. The loading dialog then blocks the
        // screen until onConsumeSuccess or onConsumeFailed dismisses it.
        TipsStorage.addTips(count);
        mLoadingDialog.show();
        mBillingUI.consumeItem(sku);
    }

    private void finishWithSubSuccess(String sku) {
        Intent intent = new Intent();
        intent.putExtra("sku", sku);
        setResult(RESULT_SUB_SUCCESS, intent);

        // onBackPressed is used instead of finish so the close is logged and animated like a user
        // exit.
        onBackPressed();
    }

    private void finishWithPackageSuccess(int count, String sku) {
        Intent intent = new Intent();
        intent.putExtra("sku", sku);
        intent.putExtra("count", count);
        setResult(RESULT_ITEM_SUCCESS, intent);

        onBackPressed();
    }

    private void showTipsVideo() {
        Analytics.RewardedAd.tryToShow("purchase_page");
        RewardAd rewardAd = new RewardAd("reward01");
        // If the rewarded ad is not ready, the user sees a toast and the screen stays open.
        // Otherwise the screen closes with RESULT_WATCH_VIDEO, and no ad is shown here.
        if (!rewardAd.isReady(true)) {
            ToastUtil.show(R.string.pbn_err_msg_tip_video_not_ready);
            rewardAd.setShown(false);
            return;
        }
        setResult(RESULT_WATCH_VIDEO);
        finish();
    }
}
