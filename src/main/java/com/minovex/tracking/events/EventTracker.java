/*
 * An eagerly created singleton that forwards picture events to Analytics.
 */
package com.minovex.tracking.events;

import com.minovex.analytics.Analytics;

/** Reports what the user did to a picture. */
public final class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void onImageReset(String id) {
        // Sends the picture id with the label reset.
        Analytics.trackLabeledEvent(id, "reset");
    }
}
