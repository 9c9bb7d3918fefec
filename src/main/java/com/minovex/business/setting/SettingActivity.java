/*
 * Shows two switches, each checked when its stored setting equals 1. Each change writes 1 or 0
 * back and logs an on or off event.
 */
package com.minovex.business.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.minovex.analytics.Analytics;
import com.minovex.common.base.BaseActivity;
import com.shuzizitianse.R;

/** The settings: vibration and sound while colouring. */
public class SettingActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Analytics.SettingScreen.showSetting();
        CompoundButton vibrate = findViewById(R.id.sw_vibrate);
        // The state is set before the listener is attached, so opening the screen neither writes
        // the setting nor logs a click.
        vibrate.setChecked(SettingPrefs.getVibrateSetting() == 1);
        vibrate.setOnCheckedChangeListener((v, on) -> {
            SettingPrefs.setVibrateSetting(on ? 1 : 0);
            Analytics.SettingScreen.clickVibration(on ? "on" : "off");
        });
        CompoundButton sound = findViewById(R.id.sw_sound);
        sound.setChecked(SettingPrefs.getSoundSetting() == 1);
        sound.setOnCheckedChangeListener((v, on) -> {
            SettingPrefs.setSoundSetting(on ? 1 : 0);
            Analytics.SettingScreen.clickSounds(on ? "on" : "off");
        });
    }
}
