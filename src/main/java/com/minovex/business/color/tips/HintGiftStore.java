/*
 * Stores whether the hint gift has been received as one boolean preference, read and written
 * through PrefUtil under a single fixed key, defaulting to false.
 */
package com.minovex.business.color.tips;

import com.minovex.library.base.PrefUtil;

public class HintGiftStore {

    public static boolean isHintGiftReceived() {
        return PrefUtil.getBoolean("hint_gift_received", false);
    }

    public static void setHintGiftReceived(boolean isReceived) {
        PrefUtil.putBoolean("hint_gift_received", isReceived);
    }
}
