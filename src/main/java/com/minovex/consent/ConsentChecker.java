/*
 * Reads the stored consent choice from preferences.
 */
package com.minovex.consent;

import com.minovex.library.base.PrefUtil;

/** Whether the user accepted the consent screen (the choice GdprHelper stores). */
public final class ConsentChecker {
    private ConsentChecker() {
    }

    public static boolean isGiven() {
        // A value that was never stored reads as -1, so consent counts as given only once the
        // value 1 is saved.
        return PrefUtil.getInt("pref_key_gdpr_user_state", -1) == 1;
    }
}
