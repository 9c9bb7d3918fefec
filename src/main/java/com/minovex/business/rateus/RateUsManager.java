/*
 * Decides when to show the rate-us dialog and handles its outcomes. record arms an in-memory flag
 * after a finished picture, tryCreate consumes it to show the dialog once and counts the showing
 * in preferences, and the dialog's buttons lead to analytics, a delayed Play Store hint toast or
 * the dismiss callback. sendFeedback posts text feedback to the server through an asynchronous
 * call.
 */
package com.minovex.business.rateus;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.common.log.LogUtil;
import com.minovex.analytics.Analytics;
import com.minovex.library.base.NetUtil;
import com.minovex.library.base.PrefUtil;
import com.minovex.library.base.ToastUtil;
import com.minovex.restful.net.RequestFactory;
import com.minovex.common.utils.GooglePlayUtil;
import com.shuzizitianse.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class RateUsManager {
    private RateUsDialog dialog;
    private Handler handler;
    private Runnable dismissCallback;
    private final String content;

    public RateUsManager(Handler handler, String content) {
        this.handler = handler;
        this.content = content;
    }

    /**
     * @param activity 如果之前的dlg已经show过，则activity必须和之前的一致。否则弹窗不刷新 。
     *
     */
    public boolean showDialog(Activity activity) {
        // When the activity is finishing or destroyed nothing is shown and false is returned.
        if(activity.isFinishing() || activity.isDestroyed()) {
            return false;
        } else {
            createDialog(activity);
            dialog.show();
            Analytics.RateDialog.showRateDlg();
            return true;
        }
    }

    public void dismissDialog() {
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void recordWriteViewClick() {
        PrefUtil.putInt("rateus_click_write_view", 1);
    }

    public void cancelPending() {
        this.dismissCallback = null;
        // The dialog is dismissed but the field keeps it, unlike dismissDialog.
        if(dialog != null) {
            dialog.dismiss();
        }

        if(handler != null) {
            handler.removeCallbacks(storeToastTask);
        }
    }

    private void createDialog(Context context) {
        // An existing dialog is only dismissed and kept, so showDialog reshows the same instance
        // bound to its first context.
        if(dialog != null) {
            dialog.dismiss();
            return;
        }

        dialog = new RateUsDialog(context, new RateUsDialog.Listener() {
            @Override
            public void onClosed() {
                Analytics.RateDialog.closeRateDlg();
                runDismissCallback();
            }

            @Override
            public void onNotNow() {
                Analytics.RateDialog.clickNotNow();
                runDismissCallback();
            }

            @Override
            public void onRate() {
                // Storing the write-review click stops record from arming any later prompt.
                recordWriteViewClick();
                Analytics.RateDialog.clickRateWriteReview();
                promptPlayStore(context);
                // dismissDialog drops the reference, so the next showDialog builds a new dialog.
                dismissDialog();
            }
        });
    }
    private Runnable storeToastTask = () -> {
        showStoreToast();
    };

    private static void showStoreToast() {
        ToastUtil.show(R.string.pbn_toast_hint_comment_in_play_store);
    }

    public void promptPlayStore(Context context) {
        if(GooglePlayUtil.isGooglePlayAvailable(context)){
            // 避免重复提示
            handler.removeCallbacks(storeToastTask);
            handler.postDelayed(storeToastTask, 1500);
        } else {
            ToastUtil.show(R.string.pbn_err_msg_google_play_not_available);
        }
    }

    protected void runDismissCallback() {
        if(dismissCallback != null) {
            dismissCallback.run();
        }
    }

    public void sendFeedback(Context context, int selectionIndex, String content) {
        final int type = toEventType(selectionIndex);
        // The request is sent before the network check, and the toast reflects only whether a
        // network was available at the time of the call.
        postFeedback(type, content, null);

        if(NetUtil.isNetworkAvailable(context)) {
            dismissDialog();
            ToastUtil.show(R.string.pbn_common_msg_submit_success);
        } else {
            ToastUtil.show(R.string.pbn_err_msg_network);
        }
    }



    private static void postFeedback(int type, String content, Handler handler) {
        LogUtil.log("Feedback", "sendRequest", type, content);
        // A new client per request, retrying on connection failure; failures are only printed.
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .build();
        final Call call = client.newCall(RequestFactory.createFeedbackRequest(type, content, false));

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    LogUtil.log("Feedback", response.body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closed in finally so the response is released even when reading the body
                    // throws.
                    response.close();
                }
            }
        });
    }


    /**
     * Lives only in memory: it starts false in each process and is set only by record.
     */
    private static boolean canShowAlert;

    /**
     * Records a finished picture. This is what lets tryCreate show the dialog: once, while the
     * user has not been asked yet and has not gone to write a review.
     */
    public static void record(String id) {
        LogUtil.log("RateUs", "finished", id);
        // Example: with an alert count of 0 and no stored write-review click the flag becomes
        // true; after one showing the count is 1 and it stays false.
        canShowAlert = getAlertCount() == 0 && PrefUtil.getInt("rateus_click_write_view", 0) == 0;
    }

    /**
     * canShowAlert 为 false 时不弹出；弹出一次后置为 false，并累加弹出次数。
     */
    public static RateUsManager tryCreate(String content, Handler handler, Fragment fragment) {
        if (!canShowAlert) {
            return null;
        }
        // The flag is cleared and the count raised even if showDialog returns false, so a failed
        // attempt still uses up the single prompt.
        canShowAlert = false;

        RateUsManager rateUsManager = new RateUsManager(handler, content);
        rateUsManager.showDialog(fragment.getActivity());
        incrementAlertCount();
        return rateUsManager;
    }

    private static int getAlertCount() {
        // Stored as a long and narrowed to int.
        return (int) PrefUtil.getLong("rateus_alert_cnt", 0L);
    }

    public static int incrementAlertCount() {
        int count = getAlertCount();
        count++;
        PrefUtil.putLong("rateus_alert_cnt", count);
        return count;
    }



    /**
     * Selection 0 maps to type 1, selection 1 to type 3, anything else to 0.
     */
    private static int toEventType(int index) {
        switch (index) {
            case 0:
                return 1;
            case 1:
                return 3;
            default:
                return 0;
        }
    }
    public static void logEvent(String s) {
    }


}
