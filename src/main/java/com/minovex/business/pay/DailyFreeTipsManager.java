package com.minovex.business.pay;

import android.content.Context;
import android.content.DialogInterface;

import com.common.log.LogUtil;

/**
 * Grants a VIP's daily free tips at most once per day, through TipsStorage. When the user has
 * chosen not to be reminded, the tips are granted silently. Otherwise DailyHintsDialog is shown
 * and the listener is told once it is dismissed. The boolean tells whether anything was granted on
 * this call.
 */
public class DailyFreeTipsManager {
    public interface FreeTipsListener {
        void onFreeTipsReceived(boolean showDialog);
    }

    private final Context context;
    private DailyHintsDialog dialog;

    public DailyFreeTipsManager(Context context) {
        this.context = context;
    }

    /**
     * Returns false for non-VIP users and when today's tips were already received. It returns true
     * whenever tips are granted.
     */
    public boolean tryToShowDialog(FreeTipsListener listener) {
        LogUtil.debug("DailyFreeTipsUI", " tryToShowDialog");
        if (!PurchaseService.isVipStatic()) {
            LogUtil.info("DailyFreeTipsUI", "not vip");
            return false;
        }
        if (TipsStorage.isDailyTipsReceived()) {
            LogUtil.info("DailyFreeTipsUI", "already received");
            return false;
        }
        if (TipsStorage.isNotRemind()) {
            LogUtil.info("DailyFreeTipsUI", "not remind is true");
            // With no reminder wanted, the tips are granted and the listener is called at once
            // with false, meaning no dialog was shown.
            TipsStorage.receiveDailyTips();
            if (listener != null) {
                listener.onFreeTipsReceived(false);
            }
            return true;
        }
        // 显示弹窗
        LogUtil.info("DailyFreeTipsUI", "show dialog");
        dialog = new DailyHintsDialog(context);
        dialog.setOnDismissListener(di -> onDialogDismissed(listener, di));
        dialog.show();
        // The tips are marked received as soon as the dialog appears. The listener fires later
        // with true, when the dialog is dismissed by any means.
        TipsStorage.receiveDailyTips();
        return true;
    }

    private static void onDialogDismissed(FreeTipsListener listener, DialogInterface di) {
        if (listener != null) {
            listener.onFreeTipsReceived(true);
        }
    }
}
