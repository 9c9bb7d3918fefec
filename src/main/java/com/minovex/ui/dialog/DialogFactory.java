/*
 * Builds the restart and delete confirmation dialogs. Each logs its show, confirm and cancel to
 * Analytics around the caller's action. Both go through confirm, which wires the two buttons.
 */
package com.minovex.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.minovex.analytics.Analytics;
import com.shuzizitianse.R;

/** The confirmations of the picture dialog: restart a picture, delete a work. */
public final class DialogFactory {
    private DialogFactory() {
    }

    /** Asks to restart; a finished picture loses its colouring too. */
    public static Dialog create(Activity activity, boolean finished, String typeName, View.OnClickListener onConfirm) {
        // Logged when the dialog is built, even if it is never shown.
        Analytics.Dialogs.RestartDialog.showRestartDlg(typeName);
        return confirm(activity, finished ? R.string.pbn_dialog_restart_finished : R.string.pbn_dialog_restart,
                R.string.pbn_common_btn_restart, v -> {
                    Analytics.Dialogs.RestartDialog.confirmRestart(typeName);
                    onConfirm.onClick(v);
                }, () -> Analytics.Dialogs.RestartDialog.closeRestartDlg(typeName));
    }

    /** Asks to delete a work. */
    public static Dialog create(Activity activity, String typeName, View.OnClickListener onConfirm) {
        Analytics.Dialogs.DeleteDialog.showDeleteDlg(typeName);
        // Same flow as the restart dialog, with the delete message, button and events.
        return confirm(activity, R.string.pbn_dialog_delete, R.string.pbn_common_btn_delete, v -> {
            Analytics.Dialogs.DeleteDialog.confirmDelete(typeName);
            onConfirm.onClick(v);
        }, () -> Analytics.Dialogs.DeleteDialog.closeDeleteDlg(typeName));
    }

    private static Dialog confirm(Activity activity, int message, int action, View.OnClickListener onConfirm, Runnable onCancel) {
        // Only the cancel button logs a close. Back presses and outside taps dismiss without
        // running onCancel.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, (d, w) -> onCancel.run())
                .setPositiveButton(action, null)
                .create();
        // The positive button gets a null handler at build time, and its listener is set here once
        // the dialog is shown. As a result the dialog is dismissed first and onConfirm runs after.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            dialog.dismiss();
            onConfirm.onClick(v);
        }));
        return dialog;
    }
}
