/*
 * Gives short haptic and sound feedback, gated by the user's vibrate and sound settings. setup
 * must be called first: it stores the context, sets up the vibrator when the vibrate setting is 1,
 * and creates a 5-stream music SoundPool that preloads two sounds, but only when sound is on and
 * the ringer is in normal mode. Sample ids are cached per raw resource id. A sound that is not
 * loaded yet is loaded on demand and played from the load-complete listener. release frees the
 * pool and clears the cache.
 */
package com.minovex.business.color.feedback;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.SparseIntArray;

import com.minovex.business.setting.SettingPrefs;
import com.shuzizitianse.R;

public class FeedbackPlayer {


    // init
    private Context context;

    // sound
    private SoundPool soundPool;
    /**
     * Maps a raw resource id to its SoundPool sample id. A value of 0, which is also what
     * SparseIntArray returns for a missing key, means not loaded.
     */
    private SparseIntArray soundIds;

    // vibrate
    private Vibrator vibrator;
    /**
     * False when the VIBRATE permission is denied, no Vibrator service exists, or the device has
     * no vibrator.
     */
    private boolean canVibrate;
    /**
     * Can be true only on API 26 and above, where amplitude control can be queried.
     */
    private boolean hasAmplitudeControl;


    public FeedbackPlayer() {
        soundIds = new SparseIntArray();
    }

    /**
     * The context must be stored before the sound check, because isRingerAudible reads it. Returns
     * this so calls can be chained.
     */
    public FeedbackPlayer setup(Context context) {
        this.context = context;
        if(SettingPrefs.getVibrateSetting() == 1) {
            initVibrator(context);
        }
        if(SettingPrefs.getSoundSetting() == 1 && isRingerAudible()) {
            createSoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        return this;
    }

    /**
     * The Vibrator comes from the application context. Each branch sets all three fields, so
     * calling this again fully replaces earlier state.
     */
    public FeedbackPlayer initVibrator(Context context) {
        if (PackageManager.PERMISSION_DENIED != context.checkCallingOrSelfPermission(Manifest.permission.VIBRATE)) {

            vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null) {
                canVibrate = false;
                hasAmplitudeControl = false;
            } else {
                canVibrate = vibrator.hasVibrator();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    hasAmplitudeControl = vibrator.hasAmplitudeControl();
                } else {
                    hasAmplitudeControl = false;
                }
            }
        }else {
            vibrator = null;
            canVibrate = false;
            hasAmplitudeControl = false;
        }
        return this;
    }

    public boolean canVibrate() {
        return canVibrate;
    }

    /**
     * Creates the pool and immediately starts loading both sounds into it.
     */
    private void createSoundPool(
            int maxStreams, int audioStreamType, int srcQuality) {
        try {
            soundPool =
                    new SoundPool(maxStreams, audioStreamType, srcQuality);

        } catch (Exception e) {
        }
        loadSounds(context);
    }

    /**
     * True only in normal ringer mode; silent and vibrate modes count as not audible. It needs the
     * context set by setup.
     */
    public boolean isRingerAudible() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = am.getRingerMode();
        return ringerMode != AudioManager.RINGER_MODE_SILENT &&
                ringerMode != AudioManager.RINGER_MODE_VIBRATE;
    }

    /**
     * The vibrate setting is checked again on every call, so turning it off after setup stops
     * feedback. Each path gives a 30 ms pulse. On API 26+ the amplitude is 50 (on the 1..255
     * scale) when the device supports it, otherwise the default. API 21–25 adds
     * navigation-guidance audio attributes. Errors are only printed.
     */
    public void vibrate() {
        if(!canVibrate() || SettingPrefs.getVibrateSetting() == 0) return;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (hasAmplitudeControl) {
                    VibrationEffect vibrationEffect = VibrationEffect.createOneShot(30, 50);
                    vibrator.vibrate(vibrationEffect);
                } else {
                    VibrationEffect vibrationEffect = VibrationEffect.createOneShot(30,
                            VibrationEffect.DEFAULT_AMPLITUDE);
                    vibrator.vibrate(vibrationEffect);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                        .build();
                vibrator.vibrate(30, audioAttributes);
            } else {
                vibrator.vibrate(30);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playCompleteSound() {
        if(null != soundPool) {
            playSound(context, R.raw.color_complete);
        }
    }

    /**
     * Returns the SoundPool stream id, or 0 when there is no pool or the sound is still loading.
     * stopSound ignores 0, so the result can be passed to it directly.
     */
    public int  playFireworksSound() {
        if(null != soundPool) {
            return playSound(context, R.raw.fireworks);
        }
        return 0;
    }

    public void stopSound(int streamId) {
        if(streamId == 0) return;
        if (null != soundPool) {
            stopStream(streamId);
        }
    }

    /**
     * A cached sample plays at full volume on both channels, priority 1, no loop, normal rate.
     * With no cached id, a load is started and 0 is returned; the sound then plays from the load
     * listener instead.
     */
    private int playSound(Context context, int resId) {
        int sampleId = soundIds.get(resId);
        if (sampleId == 0) {

            loadSoundAsync(context, resId,true);
            return 0;
        } else {
            return soundPool.play(sampleId, 1, 1, 1, 0, 1.0f);
        }
    }

    private void stopStream(int streamId) {
        if(streamId == 0) return;
        if(null != soundPool) {
            soundPool.stop(streamId);
        }
    }

    /**
     * Clears the id cache along with the pool, so no stale sample ids are looked up later.
     */
    public void release() {
        if(null != soundPool) {
            soundPool.release();
            soundIds.clear();
        }
    }


    /**
     * Preloads both sounds so the first play usually finds a sample id. load returns the id at
     * once while decoding continues in the background.
     */
    private void loadSounds(Context context) {
        int [] soundResIds = {R.raw.color_complete, R.raw.fireworks};
        for(int resId : soundResIds) {
            soundIds.put(resId, soundPool.load(context, resId, 1));
        }
    }

    /**
     * The listener replaces any earlier one on the pool, so a completion replays only the most
     * recently requested resource. Status 0 means the load succeeded.
     */
    private void loadSoundAsync(Context context, int resId, boolean playNow) {
        soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
            if (status == 0 && playNow) {
                playSound(context, resId);
            }
        });

        soundIds.put(resId, soundPool.load(context, resId, 1));
    }


}
