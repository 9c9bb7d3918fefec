/*
 * Finds a view under a root, giving null when the root itself is null.
 */
package com.minovex.library.base;

import android.view.View;

public final class ViewUtil {
    private ViewUtil() {
    }

    public static View findView(View root, int id) {
        return root == null ? null : root.findViewById(id);
    }
}
