/*
 * Shows a locked-picture alert with a shop button. A static field holds the alert on screen, so
 * showing a new one first dismisses the old.
 */
package com.minovex.ui.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.minovex.business.pay.ShopActivity;
import com.shuzizitianse.R;

/** Tells that a picture is locked and offers the shop. One shows at a time. */
public class UpgradeDialog {
    /**
     * The request code the activity gets back in onActivityResult when the shop returns.
     */
    private static final int REQUEST_SHOP = 15;
    /**
     * Shared by all instances. show sets it and dismissIfShowing clears it.
     */
    private static AlertDialog showing;

    public static UpgradeDialog create(Activity activity) {
        return new UpgradeDialog();
    }

    public void show(Activity activity) {
        // Nothing is shown for a missing or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismissIfShowing();
        showing = new AlertDialog.Builder(activity)
                .setMessage(R.string.pbn_upgrade_locked)
                .setPositiveButton(R.string.pbn_upgrade_go_shop, (d, w) -> ShopActivity.startForResult(activity, REQUEST_SHOP))
                .setNegativeButton(R.string.pbn_rateus_not_now, null)
                .show();
    }

    public static void dismissIfShowing() {
        if (showing != null && showing.isShowing()) {
            showing.dismiss();
        }
        // Cleared even when the alert was already gone, so the static field keeps no dismissed
        // alert.
        showing = null;
    }
}
