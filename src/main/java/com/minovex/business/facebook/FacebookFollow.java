/*
 * Offers a one-time dialog asking the user to follow a Facebook page. showIfDue checks a
 * preference flag, sets it before the dialog appears so the offer is not repeated, then shows the
 * dialog; a close by the user logs an analytics event and runs the optional dismiss callback.
 * dismissDialog closes it from code without either of those.
 */
package com.minovex.business.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.minovex.analytics.Analytics;
import com.minovex.common.utils.FacebookHelper;
import com.minovex.library.base.PrefUtil;
import com.minovex.ui.dialog.BaseDialog;
import com.shuzizitianse.R;

import java.lang.ref.WeakReference;

/**
 * description：facebook的关注类
 */
public class FacebookFollow {
    private FollowDialog dialog;
    private Runnable dismissCallback;

    public FacebookFollow() {
    }

    public void setDismissCallback(Runnable dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * 尚未弹出过时记录状态并弹出关注的对话框
     */
    public boolean showIfDue(Activity activity, String pageId) {
        // The flag is written and "key_complete_pics" removed before showing, so the offer is used
        // up even when the activity is already finishing and nothing is displayed.
        boolean due = isDialogDue(pageId);
        if(due) {
            PrefUtil.putBoolean("key_facebook_follow",true);
            PrefUtil.remove("key_complete_pics");
            showDialog(activity);
        }
        return due;
    }

    /**
     * 弹出关注的对话框
     */
    private void showDialog(Activity activity) {
        // The dialog is built before the activity checks, so the field holds an instance even when
        // the method returns without showing it.
        dialog = new FollowDialog(activity);
        if(activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        dialog.setOnDismissListener(this::onDialogDismiss);
        dialog.show();
    }

    private void onDialogDismiss(DialogInterface dialogInterface) {
        Analytics.JoinFacebookDialog.closeJoinFacebookDlg();
        runDismissCallback();
    }

    private void runDismissCallback() {
        if (dismissCallback != null) {
            dismissCallback.run();
        }
    }

    public void dismissDialog() {
        if(dialog != null) {
            // 避免编程关闭弹窗时触发 callback
            this.dismissCallback = null;
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Whether the follow dialog is still to be offered: until it has been shown once.
     */
    public boolean isDialogDue(String pageId) {
        // pageId does not affect the result; only the stored flag does.
        return !PrefUtil.getBoolean("key_facebook_follow", false);
    }


    /**
     * 关注 的 dialog
     */
    class FollowDialog extends BaseDialog {
        /**
         * A weak reference keeps the dialog from holding the context alive; the action handler
         * checks it before use.
         */
        private WeakReference<Context> contextRef;

        FollowDialog(Context context) {
            super(context, R.style.ColorImgPrepareDialog);
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void show() {
            super.show();
            Analytics.JoinFacebookDialog.showJoinFacebookDlg();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_alert_facebook_follow);
            setCanceledOnTouchOutside(false);
            ImageView closeView = findViewById(R.id.iv_close);
            closeView.setOnClickListener(this::onCloseClicked);
            bindActionButton();
        }

        private void onCloseClicked(View view) {
            dismiss();
        }

        private void bindActionButton() {
            View actionView = findViewById(R.id.tv_action);
            actionView.setOnClickListener(this::onActionClicked);
        }

        /**
         * When the context is gone the dialog just closes; otherwise the page opens and then the
         * dialog closes, and either way the dismiss listener fires.
         */
        private void onActionClicked(View view) {
            Analytics.JoinFacebookDialog.clickJoinNow();
            if(contextRef.get() == null){
                dismiss();
                return;
            }
            FacebookHelper.openFacebookPage(contextRef.get());
            dismiss();
        }
    }
}
