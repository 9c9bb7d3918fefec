/*
 * Covers the consent screen's links and back button, analytics events queued before
 * initialization, the rate-us dialog after a finished picture, and feedback posted to the content
 * server. Each test starts the local server and resets the shared singletons first. Main-screen
 * tests open MainActivity through TestSupport.startMain.
 */
package com.minovex.business;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minovex.App;
import com.minovex.AppConfig;
import com.minovex.TestSupport;
import com.minovex.analytics.Analytics;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.gdpr.GdprActivity;
import com.minovex.business.gdpr.GdprHelper;
import com.minovex.business.main.MainActivity;
import com.minovex.business.rateus.RateUsDialog;
import com.minovex.business.rateus.RateUsManager;
import com.minovex.common.analyze.AnalyticsSdk;
import com.minovex.library.base.PrefUtil;
import com.shuzizitianse.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The consent screen, the analytics behind it, the rate-us dialog and the feedback request. */
@RunWith(RobolectricTestRunner.class)
public class ConsentAndRateTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startContentServer();
        TestSupport.resetSingletons();
    }

    @Test
    public void backOnTheConsentScreenStoresADenialAndALinkOpensItsPage() {
        GdprActivity consent = Robolectric.buildActivity(GdprActivity.class).setup().get();
        Intent privacy = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-policies.example/privacy.html"));
        // Registering a browser for exactly this link lets the span's activity start resolve.
        TestSupport.registerBrowser(consent, privacy.getDataString());
        TextView title = consent.findViewById(R.id.tv_title);
        Spanned text = (Spanned) title.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The title carries two clickable links, and the first opens the privacy page.
        assertEquals(2, links.length);
        links[0].onClick(title);
        assertEquals(privacy.getData(), shadowOf(consent).getNextStartedActivity().getData());

        // Leaving by back counts as a refusal: analytics stays off, the consent-shown flag stays
        // false and the screen finishes.
        consent.onBackPressed();
        assertEquals(GdprHelper.STATE_DENIED, GdprHelper.getUserState());
        assertFalse(AnalyticsSdk.isEnabled());
        assertFalse(PrefUtil.getBoolean("pref_key_gdpr_showed", false));
        assertTrue(consent.isFinishing());
    }

    @Test
    public void eventsTrackedBeforeInitAreSentOnceAfterIt() throws Exception {
        // Puts Analytics back in its uninitialized state with an empty queue.
        TestSupport.setStatic(Analytics.class, "initialized", false);
        TestSupport.clearStatic(Analytics.class, "pendingTasks");
        GdprHelper.setUserState(GdprHelper.STATE_ACCEPTED);
        // Clears earlier log lines so the counts start from zero.
        ShadowLog.clear();
        Analytics.LaunchApp.loadConfigDeferred("early");
        // Before init the event is held and not logged.
        assertEquals(0, count("load_config early"));
        Analytics.init(App.getInstance());
        // Init sends the held event exactly once.
        assertEquals(1, count("load_config early"));
        Analytics.LaunchApp.loadConfigDeferred("late");
        // After init an event logs at once, and the queue is not replayed, so "early" stays at 1.
        assertEquals(1, count("load_config late"));
        assertEquals(1, count("load_config early"));
    }

    private static int count(String text) {
        int n = 0;
        // Counts log lines under the Analytics tag whose message ends with the text, so whatever
        // precedes "load_config early" still matches.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) if (item.msg.endsWith(text)) n++;
        return n;
    }

    /** Back on the main screen from a finished picture, as FinishColoringActivity returns. */
    private static void finishPicture(MainActivity main) {
        RateUsManager.record("p1");
        ColorDrawActivity.startForResult(main, "p1", 1, "animals", 13, false);
        // Takes the started intent off the queue and feeds RESULT_OK back for it, as if the
        // drawing screen had returned.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
    }

    @Test
    public void rateDialogShowsOnceAfterAFinishedPictureAndRateSendsToTheStore() throws Exception {
        MainActivity main = TestSupport.startMain().get();
        finishPicture(main);
        RateUsDialog dialog = (RateUsDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Rate closes the dialog and counts one click on the write action.
        dialog.findViewById(R.id.cv_rateus).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, PrefUtil.getInt("rateus_click_write_view", 0));
        // The store cannot be opened in the test environment, so this error toast appears.
        assertEquals(main.getString(R.string.pbn_err_msg_google_play_not_available), ShadowToast.getTextOfLatestToast());

        ShadowDialog.reset();
        finishPicture(main);
        // The dialog appears only once, so a second finished picture shows nothing.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void notNowClosesTheDialogAndFeedbackReachesTheServer() throws Exception {
        MainActivity main = TestSupport.startMain().get();
        // Built directly, with null as its second argument, to reach showDialog and sendFeedback
        // without finishing a picture.
        RateUsManager manager = new RateUsManager(new Handler(), null);
        manager.showDialog(main);
        RateUsDialog dialog = (RateUsDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_not_now).performClick();
        assertFalse(dialog.isShowing());

        // nanoTime makes the content unique, so an entry left by an earlier run on the same server
        // cannot match.
        String content = "feedback " + System.nanoTime();
        manager.sendFeedback(main, 1, content);
        // The success toast appears at once, before the upload is seen on the server.
        assertEquals(main.getString(R.string.pbn_common_msg_submit_success), ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> received(content) != null);
        // The server records type 3 for this feedback, though sendFeedback was given 1.
        assertEquals(3, received(content).get("type").getAsInt());
    }

    private static JsonObject received(String content) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.baseUrl + "api/feedback").openConnection();
            // Reads the server's whole feedback list on each call; with \A as the delimiter,
            // next() returns the entire body.
            try (Scanner in = new Scanner(c.getInputStream(), StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
                JsonArray all = JsonParser.parseString(in.next()).getAsJsonObject().getAsJsonArray("data");
                for (int i = 0; i < all.size(); i++) {
                    JsonObject f = all.get(i).getAsJsonObject();
                    // Returns the first entry whose content matches, or null when there is none
                    // yet, so waitFor keeps polling.
                    if (content.equals(f.get("content").getAsString())) return f;
                }
            }
        } catch (Exception e) {
            // Any network or parsing error fails the test at once instead of being retried by
            // waitFor.
            throw new AssertionError(e);
        }
        return null;
    }
}
