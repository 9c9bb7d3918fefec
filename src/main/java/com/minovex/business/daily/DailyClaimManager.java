/*
 * Records in shared preferences whether today's daily claim has been taken, and tells registered
 * listeners when that record changes. The preference holds either an int day value from
 * DateUtils.getToday or the NOTIFY_OFF sentinel. Static methods read and write it. An instance
 * keeps a listener list and one preference-change listener, which exists only while that list is
 * non-empty.
 */
package com.minovex.business.daily;

import android.content.SharedPreferences;

import com.minovex.data.time.DateUtils;
import com.minovex.library.base.PrefUtil;

import java.util.ArrayList;
import java.util.List;

public class DailyClaimManager {
    public static final String KEY_IMAGE_CLAIMED = "last_claimed_daily";
    public static final int NOTIFY_OFF = -9;
    public static final int CLAIMED = 0;

    private List<ClaimChangeListener> listeners = new ArrayList<>();
    /**
     * Kept in a field because each method reference creates a new object, and the same instance
     * must be passed to unregister it later.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    private static boolean claimOverride = false;


    /**
     * True when the stored value is today's value or later; an absent key reads as -1 and is
     * compared instead.
     */
    public static boolean isClaimedToday() {
        int last = PrefUtil.getInt(KEY_IMAGE_CLAIMED, -1);
        return last >= DateUtils.getToday();
    }

    public static void markClaimed(boolean notify){
        PrefUtil.putInt(KEY_IMAGE_CLAIMED, DateUtils.getToday());
    }

    public static boolean isClaimOverride() {
        return claimOverride;
    }

    public static void setClaimOverride(boolean override) {
        claimOverride = override;
    }

    /**
     * With notify true the NOTIFY_OFF sentinel is written. Otherwise today is written only when
     * the stored value is neither the sentinel nor zero or more; for example, an absent key reads
     * -1 and gets today.
     */
    public static void updateClaimState(boolean notify){
        if(notify) {
            PrefUtil.putInt(KEY_IMAGE_CLAIMED, NOTIFY_OFF);
        }else{
            int last = PrefUtil.getInt(KEY_IMAGE_CLAIMED, -1);
            if(last == NOTIFY_OFF){
                return;
            }
            if(last >= CLAIMED){
                return;
            }
            PrefUtil.putInt(KEY_IMAGE_CLAIMED, DateUtils.getToday());
        }
    }

    public void addListener(ClaimChangeListener listener){
        if(listeners.contains(listener)){
            return;
        }
        listeners.add(listener);
        // The preference listener is registered once, on the first listener added, and shared by
        // all listeners after that.
        if(prefsListener == null) {
            prefsListener = this::onPrefChanged;
            PrefUtil.registerListener(prefsListener);
        }
    }

    private void onPrefChanged(SharedPreferences sp, String key) {
        if(!KEY_IMAGE_CLAIMED.equals(key)){
            return;
        }
        if(listeners == null){
            return;
        }
        for (ClaimChangeListener listener : listeners) {
            int last = sp.getInt(KEY_IMAGE_CLAIMED, -1);
            // Every listener receives the same result, read from the preferences instance passed
            // in.
            listener.changed(last>= DateUtils.getToday());
        }
    }

    public void removeListener(ClaimChangeListener listener){
        if(!listeners.contains(listener)){
            return;
        }
        listeners.remove(listener);
        // The preference listener is unregistered only when the last listener leaves.
        if(listeners.size() == 0) {
            if(prefsListener != null) {
                PrefUtil.unregisterListener(prefsListener);
                prefsListener = null;
            }
        }
    }

    public interface ClaimChangeListener{
        void changed(boolean claimed);
    }
}
