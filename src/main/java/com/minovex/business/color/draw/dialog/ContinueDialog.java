/*
 * Dialog for a saved picture that sets up a centre button and one to three bottom buttons from a
 * type code of 1 to 6 (my work, library or daily, each finished or not). Each press goes to the
 * ImageShareManager callback. Finished types offer share and download, unfinished ones offer
 * continue, and restart and delete open a confirmation dialog first. Analytics for show, clicks
 * and dismissal are split by showFillView; actions that leave the dialog clear the dismiss
 * listener first so no close event is logged.
 */
package com.minovex.business.color.draw.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minovex.analytics.Analytics;
import com.minovex.analytics.StatsReporter;
import com.minovex.analytics.tracker.DownloadTracker;
import com.minovex.analytics.tracker.ShareTracker;
import com.minovex.business.color.share.ImageShareManager;
import com.minovex.ui.dialog.DialogFactory;
import com.minovex.ui.widget.TouchFeedbackListener;
import com.shuzizitianse.R;

public class ContinueDialog extends BaseColorImageDialog {

    private ProgressBar progressBar;
    /**
     * Receives the continue, restart, delete, share and save requests.
     */
    private final ImageShareManager callback;
    private final String source;
    private final int typeCode;
    private ViewStub bottomStub;
    private View centerView;
    private TextView centerText;
    private final String typeName;    // my_work library daily

    public ContinueDialog(Activity activity, String id, String typeName, String source,
                          ImageShareManager callback, int type, String imagePath) {
        // The base class gets a mode of 1 or 2 from typeName, while typeCode keeps the 1-6 code.
        // The field typeName then holds the category string derived from that code.
        super(activity, id, nameToType(typeName), imagePath);
        this.callback = callback;
        this.source = source;
        this.typeCode = type;
        this.typeName = typeName(type);
        // Logs a close event unless an action removed this listener before dismissing.
        setOnDismissListener(d -> recordDismiss(d));
    }

    // 集中处理统计代码
    private void recordDismiss(DialogInterface d) {
        // showFillView here only separates finished types from unfinished ones for the event
        // names.
        if (showFillView()) {
            Analytics.Dialogs.FinishPictureDialog.closeFinishPictureDlg(typeName);
        } else {
            Analytics.Dialogs.ColoredPictureDialog.closeColoredDlg(typeName);
        }
    }

    // 1: normal，2: colored
    private static int nameToType(String fromType) {
        // Anything other than "colored" maps to 1, including null and unknown names.
        if ("normal".equals(fromType)) {
            return 1;
        }
        return "colored".equals(fromType) ? 2 : 1;
    }

    @Override
    public void show() {
        super.show();
        // 统计 dialog show
        if (showFillView()) {
            Analytics.Dialogs.FinishPictureDialog.showFinishPictureDlg(typeName);
        } else {
            Analytics.Dialogs.ColoredPictureDialog.showColoredPictureDlg(typeName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_img_continue);
        final View container = findViewById(R.id.container);
        centerView = findViewById(R.id.cv_center);
        centerText = findViewById(R.id.tv_center);
        final View cardContainer = findViewById(R.id.card_container);
        bottomStub = findViewById(R.id.stub_bottom); // for bottom buttons
        progressBar = findViewById(R.id.progressBar);
        // Must be set before loadData, which inflates this stub for either the preview or the fill
        // view.
        setStub((ViewStub) findViewById(R.id.viewStub));

        // Clicks outside the card close the dialog, while the card's no-op listener consumes its
        // own clicks so they do not close it.
        container.setOnClickListener(this::onCloseClick);
        cardContainer.setOnClickListener(ContinueDialog::onNoOpClick);

        // Sets up the buttons for typeCode before the image data starts loading.
        showBitmapPreview();
        loadData();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    @Override
    protected void onImageLoaded() {
        // The bar stays visible if no image source ever loads.
        progressBar.setVisibility(View.GONE);
    }

    private void showBitmapPreview() {
        // Finished my work gets share plus restart, download and delete; unfinished my work gets
        // continue plus restart and delete; library and daily drop delete, and their unfinished
        // form also drops download. Any other code throws.
        if (typeCode == TYPE_MY_WORK_FINISHED) {
            setupCenterButton(SHARE);
            setupBottomThree(new int[]{RESTART, DOWNLOAD, DELETE});
        } else if (typeCode == TYPE_MY_WORK_UNFINISHED) {
            setupCenterButton(CONTINUE);
            setupBottomTwo(new int[]{RESTART, DELETE});
        } else if (typeCode == TYPE_LIBRARY_FINISHED || typeCode == TYPE_DAILY_FINISHED) {
            setupCenterButton(SHARE);
            setupBottomTwo(new int[]{RESTART, DOWNLOAD});
        } else if (typeCode == TYPE_LIBRARY_UNFINISHED || typeCode == TYPE_DAILY_UNFINISHED) {
            setupCenterButton(CONTINUE);
            setupBottomOne(RESTART);
        } else {
            throw new RuntimeException("Unknown type " + typeCode);
        }
    }

    private void setupCenterButton(int operation) {
        // r[0] is the icon and r[1] the label; the centre button uses only the label.
        final int[] r = getOptionResources(operation);
        centerText.setText(r[1]);
        centerView.setOnClickListener(new TypeClickListener(operation));
    }

    private void setupBottomThree(int[] operations) {
        // Each bottom layout is inflated from the same stub, so only one of these three setup
        // methods can run per dialog.
        bottomStub.setLayoutResource(R.layout.layout_dialog_continue_bottom_3);
        View container = bottomStub.inflate();
        setupOption(container, operations[0], R.id.bottom_0, R.id.ic_bottom_0, R.id.tv_bottom_0);
        setupOption(container, operations[1], R.id.bottom_1, R.id.ic_bottom_1, R.id.tv_bottom_1);
        setupOption(container, operations[2], R.id.bottom_2, R.id.ic_bottom_2, R.id.tv_bottom_2);
    }

    private void setupBottomTwo(int[] operations) {
        bottomStub.setLayoutResource(R.layout.layout_dialog_continue_bottom_2);
        View container = bottomStub.inflate();
        setupOption(container, operations[0], R.id.bottom_0, R.id.ic_bottom_0, R.id.tv_bottom_0);
        setupOption(container, operations[1], R.id.bottom_1, R.id.ic_bottom_1, R.id.tv_bottom_1);
    }

    private void setupBottomOne(int operation) {
        bottomStub.setLayoutResource(R.layout.layout_dialog_continue_bottom_1);
        View container = bottomStub.inflate();
        setupOption(container, operation, R.id.bottom_0, R.id.ic_bottom_0, R.id.tv_bottom_0);
    }

    /**
     * vgId, ivId and tvId name the clickable group, its icon and its text in the inflated layout;
     * the touch listener gives feedback on the icon.
     */
    private void setupOption(View container, int operation, int vgId, int ivId, int tvId) {
        final int[] r = getOptionResources(operation);
        View vg = container.findViewById(vgId);
        vg.setOnClickListener(new TypeClickListener(operation));
        ImageView iv = container.findViewById(ivId);
        iv.setImageResource(r[0]);
        TextView tv = container.findViewById(tvId);
        tv.setText(r[1]);
        vg.setOnTouchListener(new TouchFeedbackListener(iv));
    }

    /**
     * True for the three finished types, codes 1, 3 and 5.
     */
    private boolean showFillView() {
        return typeCode == TYPE_LIBRARY_FINISHED
                || typeCode == TYPE_MY_WORK_FINISHED
                || typeCode == TYPE_DAILY_FINISHED;
    }

    private void performAction(int operation) {
        switch (operation) {
            case CONTINUE:
                // Listener cleared so leaving for the coloring screen logs no close event; the
                // callback runs after dismissal.
                setOnDismissListener(null);
                dismiss();
                callback.startColorDraw(id, source);
                Analytics.Dialogs.ColoredPictureDialog.clickContinue(typeName);
                break;
            case RESTART:
                // Restart and delete only open a confirmation dialog. The work itself happens in
                // onRestartClick and onDeleteClick.
                DialogFactory.create(activity, showFillView(), typeName, this::onRestartClick).show();
                if (showFillView()) {
                    Analytics.Dialogs.FinishPictureDialog.clickRestart(typeName);
                } else {
                    Analytics.Dialogs.ColoredPictureDialog.clickRestartColored(typeName);
                }
                break;
            case DOWNLOAD:
                // Download and share leave the dialog open, so the user can pick another action.
                callback.saveImage(id);
                Analytics.Dialogs.FinishPictureDialog.clickDownload(typeName);
                DownloadTracker.track();
                StatsReporter.reportDownload(id);
                break;
            case SHARE:
                callback.shareImage(activity, id);
                Analytics.Dialogs.FinishPictureDialog.clickShare(typeName);
                ShareTracker.track();
                StatsReporter.reportShare(id);
                break;
            case DELETE:
                DialogFactory.create(activity, typeName, this::onDeleteClick).show();
                if (showFillView()) {
                    Analytics.Dialogs.FinishPictureDialog.clickDelete(typeName);
                } else {
                    Analytics.Dialogs.ColoredPictureDialog.clickDeleteColored(typeName);
                }
                break;
            default:
                throw new RuntimeException("unknown operation tag" + operation);
        }

    }

    private void onRestartClick(View view) {
        // Runs from the confirmation dialog; this dialog is dismissed silently before the callback
        // restarts the work.
        setOnDismissListener(null);
        dismiss();
        callback.restartColorDraw(id, source);
    }

    private void onDeleteClick(View view) {
        setOnDismissListener(null);
        dismiss();
        // Same silent dismissal as restart, then the callback deletes the work.
        callback.deleteWork(id);
    }

    private static void onNoOpClick(View view) {

    }

    /**
     * Share and continue return 0 for the icon because they only appear on the centre button,
     * which shows text alone; any unknown operation throws.
     */
    private static int[] getOptionResources(int operation) {
        if (operation == RESTART) {
            return new int[]{R.drawable.ic_restart_new, R.string.pbn_common_btn_restart};
        } else if (operation == DOWNLOAD) {
            return new int[]{R.drawable.ic_download_new, R.string.pbn_common_btn_download};
        } else if (operation == DELETE) {
            return new int[]{R.drawable.ic_del_new, R.string.pbn_common_btn_delete};
        } else if (operation == SHARE) {
            return new int[]{0, R.string.pbn_common_btn_share};
        } else if (operation == CONTINUE) {
            return new int[]{0, R.string.pbn_common_btn_continue};
        }
        throw new RuntimeException();
    }

    /**
     * My work takes precedence over daily, e.g. (true, true, true) gives
     * TYPE_MY_WORK_FINISHED (1).
     */
    public static int getTypeCode(boolean finished, boolean isMyPic, boolean isDailyPic) {
        // My work takes precedence over daily, which takes precedence over library, in both
        // branches.
        if (finished) {
            if (isMyPic) {
                return TYPE_MY_WORK_FINISHED;
            } else if (isDailyPic) {
                return TYPE_DAILY_FINISHED;
            } else {
                return TYPE_LIBRARY_FINISHED;
            }
        } else {
            if (isMyPic) {
                return TYPE_MY_WORK_UNFINISHED;
            } else if (isDailyPic) {
                return TYPE_DAILY_UNFINISHED;
            } else {
                return TYPE_LIBRARY_UNFINISHED;
            }
        }
    }

    /**
     * Pairs of codes share a category, e.g. 3 and 4 both give "library"; codes outside 1 to 6 give
     * "unknown".
     */
    private static String typeName(int type) {
        switch (type) {
            case 1:
            case 2:
                return "my_work";
            case 3:
            case 4:
                return "library";
            case 5:
            case 6:
                return "daily";
            default:
                return "unknown";
        }
    }

    /**
     * Each button gets its own listener that carries the operation to run.
     */
    private class TypeClickListener implements View.OnClickListener {
        private final int operation;

        TypeClickListener(int operation) {
            this.operation = operation;
        }

        @Override
        public void onClick(View v) {
            performAction(operation);
        }
    }

    /**
     * Operation codes, separate from the type codes below even where the numbers match.
     */
    private static final int RESTART = 1;
    private static final int DOWNLOAD = 2;
    private static final int DELETE = 3;
    private static final int SHARE = 4;
    private static final int CONTINUE = 5;

    /**
     * Type codes from getTypeCode; the finished types are the odd ones.
     */
    private static final int TYPE_MY_WORK_FINISHED = 1;
    private static final int TYPE_MY_WORK_UNFINISHED = 2;
    private static final int TYPE_LIBRARY_FINISHED = 3;
    private static final int TYPE_LIBRARY_UNFINISHED = 4;
    private static final int TYPE_DAILY_FINISHED = 5;
    private static final int TYPE_DAILY_UNFINISHED = 6;
}
