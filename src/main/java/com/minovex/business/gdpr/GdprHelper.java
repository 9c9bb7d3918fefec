/*
 * Static consent helpers. They store the user's choice and a shown flag in preferences, switch
 * analytics on or off, report consent from ConsentChecker, and open the policy pages in an
 * external viewer.
 */
package com.minovex.business.gdpr;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.common.log.LogUtil;
import com.minovex.analytics.Analytics;
import com.minovex.consent.ConsentChecker;
import com.minovex.library.base.PrefUtil;

public class GdprHelper {
    public static final int STATE_ACCEPTED = 1;
    public static final int STATE_DENIED = 0;
    private static final String PREF_KEY_GDPR_USER_STATE = "pref_key_gdpr_user_state";
    private static final String PREF_KEY_GDPR_SHOWED = "pref_key_gdpr_showed";

    public static void setUserState(int state) {
        PrefUtil.putInt(PREF_KEY_GDPR_USER_STATE, state);
    }

    public static int getUserState() {
        // -1 means no choice has been stored yet, which keeps it apart from STATE_ACCEPTED (1) and
        // STATE_DENIED (0).
        return PrefUtil.getInt(PREF_KEY_GDPR_USER_STATE, -1);
    }

    /**
     * This flag is kept apart from the user state, so a denied choice can exist while the shown
     * flag is still unset.
     */
    public static void markGdprShown() {
        PrefUtil.putBoolean(PREF_KEY_GDPR_SHOWED, true);
    }

    public static void setAnalyticsEnabled(boolean enable) {
        LogUtil.error("Analyze", "set enable=" + enable);
        Analytics.setDebugMode(enable);
    }

    public static boolean isConsentGiven() {
        return ConsentChecker.isGiven();
    }

    public static void openPrivacyPolicy(Context context) {
        openUrl(context, "http://www.app-policies.example/privacy.html");
    }

    public static void openTermsOfUse(Context context) {
        openUrl(context, "http://www.app-policies.example/terms.html");
    }

    private static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent();
        it.setAction(Intent.ACTION_VIEW);
        it.setData(uri);
        // When no installed app handles ACTION_VIEW for the URI, the method returns without
        // launching, which avoids ActivityNotFoundException.
        if (it.resolveActivity(context.getPackageManager()) == null) {
            return;
        }
        context.startActivity(it);
    }
}
