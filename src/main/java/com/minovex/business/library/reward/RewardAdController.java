/*
 * Shows a reward ad for an image key, reports integer results to a callback, and supports cancel
 * and teardown.
 */
package com.minovex.business.library.reward;

import android.app.Activity;
import android.support.v4.util.Consumer;

public interface RewardAdController {

    void cancel();

    void setActivity(Activity activity);

    void setCallback(Consumer<Integer> callback);

    void showReward(String imgKey);

    void destroy();

}
