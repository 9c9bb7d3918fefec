/*
 * Shows the daily free hints dialog, which has a claim button, a close icon and a "don't remind
 * me" toggle. The toggle writes to TipsStorage as soon as it is tapped, and both buttons only
 * dismiss the dialog. Showing the dialog logs an analytics event, and clicking claim logs another.
 */
package com.minovex.business.pay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.minovex.analytics.Analytics;
import com.minovex.ui.dialog.BaseDialog;
import com.minovex.ui.widget.TouchFeedbackListener;
import com.shuzizitianse.R;

public class DailyHintsDialog extends BaseDialog {
    private CheckBox notRemindCheckBox;


    public DailyHintsDialog(Context context) {
        super(context, R.style.ColorImgPrepareDialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_daily_hints);
        notRemindCheckBox = findViewById(R.id.cb_not_remind);
        findViewById(R.id.btn_ok).setOnClickListener(this::onOkClicked);
        findViewById(R.id.container_not_remind).setOnClickListener(this::onNotRemindClicked);

        ImageView iconClose = findViewById(R.id.iv_close);
        iconClose.setOnClickListener(this::onCloseClicked);
        iconClose.setOnTouchListener(new TouchFeedbackListener(iconClose));

        Analytics.DailyHintsGiftDialog.showDailyHintsDlg();
    }

    private void onOkClicked(View view) {
        Analytics.DailyHintsGiftDialog.clickClaim();
        dismiss();
    }

    /**
     * The whole container toggles the checkbox. The new value is stored immediately, so it holds
     * even if the dialog is then closed with the close icon.
     */
    private void onNotRemindClicked(View view) {
        boolean old = notRemindCheckBox.isChecked();
        notRemindCheckBox.setChecked(!old);
        TipsStorage.setNotRemind(!old);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    @Override
    public void show() {
        // The window background is made transparent after super.show, so only the layout's own
        // background is visible.
        super.show();
        Window w = getWindow();
        if (w != null) {
            w.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

}
