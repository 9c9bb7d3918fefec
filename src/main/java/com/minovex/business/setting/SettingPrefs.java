/*
 * Stores each setting as an int under its own preference key. A missing key reads as 1, and the
 * setters write whatever int they are given.
 */
package com.minovex.business.setting;

import com.minovex.library.base.PrefUtil;

/** The user's settings: vibration and sound while colouring, 1 on (the default) or 0 off. */
public final class SettingPrefs {
    private SettingPrefs() {
    }

    public static int getVibrateSetting() {
        return PrefUtil.getInt("setting_vibrate", 1);
    }

    public static void setVibrateSetting(int value) {
        PrefUtil.putInt("setting_vibrate", value);
    }

    public static int getSoundSetting() {
        return PrefUtil.getInt("setting_sound", 1);
    }

    public static void setSoundSetting(int value) {
        PrefUtil.putInt("setting_sound", value);
    }
}
