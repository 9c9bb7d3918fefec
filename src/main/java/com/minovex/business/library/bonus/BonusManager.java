/*
 * Keeps bonus ids in one process-wide map built at class load; put overwrites an earlier id under
 * the same key, and nothing here removes one.
 */
package com.minovex.business.library.bonus;

import java.util.HashMap;
import java.util.Map;

/** Bonus pictures handed in by a deeplink, kept until the library shows them. */
public class BonusManager {
    private static final BonusManager INSTANCE = new BonusManager();
    private final Map<String, String> bonuses = new HashMap<>();

    public static BonusManager getInstance() {
        return INSTANCE;
    }

    public void put(String key, String bonusId) {
        bonuses.put(key, bonusId);
    }

    /** The bonus id kept under the key, or null. */
    public String find(String key) {
        return bonuses.get(key);
    }
}
