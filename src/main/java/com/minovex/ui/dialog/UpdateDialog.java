/*
 * Shows the update layout with the version's description. The update button runs the caller's
 * action and the close icon dismisses. Both clicks and the first show are logged.
 */
package com.minovex.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.minovex.analytics.Analytics;
import com.shuzizitianse.R;

/** Offers the new version: its description, update and close. */
public class UpdateDialog extends BaseDialog {
    private final String description;
    private final Runnable onUpdate;

    public UpdateDialog(Activity activity, String description, Runnable onUpdate) {
        super(activity, R.style.ColorImgPrepareDialog);
        this.description = description;
        this.onUpdate = onUpdate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        ((TextView) findViewById(R.id.tv_desc)).setText(description);
        // The update button does not dismiss the dialog. Whether it closes is up to onUpdate.
        findViewById(R.id.btn_update).setOnClickListener(v -> {
            Analytics.NewVersionDialog.clickUpdate();
            onUpdate.run();
        });
        findViewById(R.id.iv_close).setOnClickListener(v -> {
            Analytics.NewVersionDialog.clickNewVersionClose();
            dismiss();
        });
        // onCreate runs once per dialog, so this logs only the first show.
        Analytics.NewVersionDialog.showNewVersion();
    }
}
