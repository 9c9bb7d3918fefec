/*
 * Looks up layouts in a static table filled once when the class loads. Both keys in the table map
 * to the same layout, and any other key, such as "feed-tt-4", answers -1.
 */
package com.minovex.adsdk.adsdk_lib;

import com.shuzizitianse.R;

import java.util.HashMap;
import java.util.Map;

/** The layout of a native ad slot, by "slot-network-mode" key; -1 when there is none. */
public final class ResourceResolver {
    private static final Map<String, Integer> LAYOUTS = new HashMap<>();

    static {
        LAYOUTS.put("feed-tt-2", R.layout.ad_native_tt);
        LAYOUTS.put("feed-tt-3", R.layout.ad_native_tt);
    }

    private ResourceResolver() {
    }

    public static int getLayoutId(String key) {
        Integer id = LAYOUTS.get(key);
        return id == null ? -1 : id;
    }
}
