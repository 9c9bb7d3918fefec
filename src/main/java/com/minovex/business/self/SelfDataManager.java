/*
 * Holds one process-wide list of listeners. update tells each of them the changed work's id, in
 * the order they were added.
 */
package com.minovex.business.self;

import java.util.ArrayList;
import java.util.List;

/** Tells the My works page that a work changed, so that it loads its list again. */
public final class SelfDataManager {
    public interface Listener {
        void onWorkChanged(String id);
    }

    private static final SelfDataManager INSTANCE = new SelfDataManager();
    private final List<Listener> listeners = new ArrayList<>();

    public static SelfDataManager getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        // Adding the same listener twice gets it called twice per update, and remove drops only
        // one entry.
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void update(String id) {
        // Iterates over a copy, so a listener can add or remove listeners while it is being told
        // without breaking the loop.
        for (Listener l : new ArrayList<>(listeners)) l.onWorkChanged(id);
    }
}
