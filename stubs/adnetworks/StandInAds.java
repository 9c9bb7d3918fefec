/*
 * Shared part of the ad network stand-ins (Facebook Audience Network, GDT, Toutiao, IronSource):
 * no ad server can be had here, so a stand-in ad is a plain view or a full-screen dialog marked
 * "AD" that loads at once. A test can make every load fail with setFailLoads(true).
 */
package adnetworks;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class StandInAds {
    /** How long a rewarded video runs before it earns its reward. */
    public static final long REWARD_AFTER_MS = 3000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile boolean failLoads;
    private static Activity current;
    private static Application tracked;

    private StandInAds() {
    }

    /** With true, every ad load of every network answers that it has no ad. */
    public static void setFailLoads(boolean fail) {
        failLoads = fail;
    }

    public static boolean failLoads() {
        return failLoads;
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    /** A plain ad creative: a coloured box with its network's name. */
    public static TextView creative(Context context, String network) {
        TextView view = new TextView(context);
        view.setText("AD · " + network);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x37, 0x47, 0x4F));
        return view;
    }

    /** Follows the resumed activity, which full-screen ads show over. */
    public static synchronized void track(Activity activity) {
        current = activity;
        if (tracked == activity.getApplication()) return;
        tracked = activity.getApplication();
        tracked.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { current = a; }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { if (current == a) current = null; }
        });
    }

    public interface FullScreenListener {
        void onShown();

        /** completed: a rewarded ad ran its whole time before it was closed. */
        void onClosed(boolean completed);
    }

    /** Shows a full-screen ad over the resumed activity; false when there is none. */
    public static boolean showFullScreen(String title, boolean rewarded, FullScreenListener listener) {
        Activity activity = current;
        if (activity == null || activity.isFinishing()) return false;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(creative(activity, title), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button close = new Button(activity);
        close.setText("Close");
        layout.addView(close);
        dialog.setContentView(layout);
        long shownAt = SystemClock.uptimeMillis();
        close.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> listener.onClosed(!rewarded || SystemClock.uptimeMillis() - shownAt >= REWARD_AFTER_MS));
        dialog.show();
        listener.onShown();
        return true;
    }
}
