/*
 * Drives rendering of a share video through BaseVideoMaker and mirrors each stage in a progress
 * view and status text. A finished video's path is kept, so a later start shares it straight away
 * instead of rendering again. isActive is set by start and onResume and cleared by onStop. It
 * decides whether a completed render is shared at once or only shown as done, waiting for the next
 * tap.
 */
package com.minovex.business.douyin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.minovex.App;
import com.minovex.business.color.video.BaseVideoMaker;
import com.minovex.business.tiktok.widget.TiktokProgressView;
import com.ober.ovideo.task.Input;
import com.shuzizitianse.R;

public class DouyinShareController extends BaseVideoMaker {
    private final TiktokProgressView progressView;
    private final TextView statusText;
    /**
     * Path of the last completed, uncanceled render; cleared when a render is canceled.
     */
    private String videoPath;
    private boolean isActive;

    public DouyinShareController(Activity activity, View shareButton, TiktokProgressView progressView, TextView statusText) {
        super(activity, shareButton);
        this.progressView = progressView;
        this.statusText = statusText;
    }

    /**
     * Only the status text is reset; the progress view state is left as it is.
     */
    @Override
    public void onPause() {
        statusText.setText(R.string.pbn_share_to_douyin_idle);
    }

    @Override
    public boolean start(String imgId, int type, Bitmap bitmap) {
        isActive = true;
        // The base start is skipped when a video already exists.
        if (videoPath != null) {
            // 视频已生成，直接分享
            App.getInstance().getShareHelper().shareVideo(activity, new String[]{videoPath});
            return false;
        }
        return super.start(imgId, type, bitmap);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPermissionGranted(String imgId, int type, Bitmap bitmap) {
        super.onPermissionGranted(imgId, type, bitmap);
    }

    @Override
    protected void onLoadDataStart() {
        super.onLoadDataStart();
        // Shows the video indicator and an empty circular progress while the data is prepared.
        progressView.setVideoIndicator(true);
        progressView.setShowCircleProgress(true);
        progressView.setProgress(0.0f);
        progressView.invalidate();
        statusText.setText(R.string.pbn_share_to_douyin_coding);
    }

    @Override
    protected void onLoadDataError() {
        super.onLoadDataError();
        statusText.setText(R.string.pbn_share_to_douyin_idle);
    }

    @Override
    protected void onLoadDataDone(String imgId, Input input) {
        super.onLoadDataDone(imgId, input);
    }

    @Override
    protected void onVideoMakeStart(boolean startSuccess) {
        super.onVideoMakeStart(startSuccess);
    }

    @Override
    protected void onVideoMakeFailed(int errorCode, String msg) {
        super.onVideoMakeFailed(errorCode, msg);
        progressView.setProgress(0.0f);
        progressView.setShowCircleProgress(false);
        progressView.setVideoIndicator(false);
        progressView.invalidate();
        statusText.setText(R.string.pbn_share_to_douyin_idle);
    }

    @Override
    protected void onVideoMakeProgress(int now, int total) {
        super.onVideoMakeProgress(now, total);
        // Fraction done; for example, now 30 of total 120 gives 0.25.
        progressView.setProgress(now / (float) total);
        progressView.invalidate();
    }

    @Override
    protected void onVideoMakeComplete(boolean isCanceled, String videoPath) {
        super.onVideoMakeComplete(isCanceled, videoPath);
        if (!isCanceled) {
            this.videoPath = videoPath;
            // Still in the foreground: share now. Otherwise show a full, finished progress so the
            // next start shares the stored path.
            if (isActive) {
                publishVideo(videoPath);
            } else {
                progressView.setProgress(1.0f);
                progressView.setShowCircleProgress(true);
                progressView.setVideoIndicator(true);
                progressView.invalidate();
                statusText.setText(R.string.pbn_share_to_douyin_idle);
            }
        } else {
            // A canceled render leaves no reusable video, so the next start renders again; the UI
            // is reset only while active.
            this.videoPath = null;
            if (isActive) {
                resetProgress();
            }
        }
    }

    /**
     * Fills the progress to 1, hands the path to the app's share helper, then resets the status
     * text.
     */
    private void publishVideo(String videoPath) {
        progressView.setProgress(1.0f);
        progressView.setShowCircleProgress(true);
        progressView.setVideoIndicator(true);
        progressView.invalidate();
        App.getInstance().getShareHelper().shareVideo(activity, new String[]{videoPath});
        statusText.setText(R.string.pbn_share_to_douyin_idle);
    }

    private void resetProgress() {
        progressView.setProgress(0.0f);
        progressView.setShowCircleProgress(false);
        progressView.setVideoIndicator(false);
        progressView.invalidate();
        statusText.setText(R.string.pbn_share_to_douyin_idle);
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    public void onStop() {
        // Leaving the foreground makes a later completion wait instead of sharing.
        super.onStop();
        isActive = false;
    }
}
