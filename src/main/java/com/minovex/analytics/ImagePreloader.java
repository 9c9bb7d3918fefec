/*
 * Keeps a shared set of the ids now on screen. onVisible reports only when the id was not already
 * in the set, and onInvisible removes it so the next showing reports again. For example, the calls
 * visible, visible, invisible, visible report twice.
 */
package com.minovex.analytics;

import java.util.HashSet;
import java.util.Set;

/** Reports each picture shown on screen once, while it stays on screen. */
public class ImagePreloader {
    private static final ImagePreloader INSTANCE = new ImagePreloader();
    private final Set<String> visible = new HashSet<>();

    public static ImagePreloader getInstance() {
        return INSTANCE;
    }

    public void onVisible(String imageId) {
        if (visible.add(imageId)) {
            Analytics.PictureShow.show(imageId);
        }
    }

    public void onInvisible(String imageId) {
        visible.remove(imageId);
    }
}
