/*
 * Builds a fade-in then fade-out on a view's alpha, as a list or as one sequential AnimatorSet. A
 * message set on the shared instance is read when the animators are built. When it is not empty,
 * it is announced for accessibility as the fade-in starts.
 */
package com.minovex.business.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A flash: the view fades in and out again; a set message is announced with it. */
public final class FlashAnimator {
    private static final FlashAnimator INSTANCE = new FlashAnimator();
    /**
     * Held by the single instance and read by the static factories, so it applies to every flash
     * built after it is set.
     */
    private String message;

    public static FlashAnimator getInstance() {
        return INSTANCE;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The fade in and the fade out, half of the duration each, to be played in order. */
    public static List<Animator> createAnimators(Context context, View view, long duration) {
        List<Animator> list = new ArrayList<>();
        // Integer halving: a duration of 301 ms gives 150 ms per fade, 300 ms in all.
        Animator in = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(duration / 2);
        // The message is copied now, so a later setMessage does not change animators already
        // built.
        String message = INSTANCE.message;
        if (!TextUtils.isEmpty(message)) {
            in.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.announceForAccessibility(message);
                }
            });
        }
        list.add(in);
        list.add(ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f).setDuration(duration / 2));
        return list;
    }

    public static Animator create(Context context, View view, long duration) {
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(createAnimators(context, view, duration));
        return set;
    }
}
