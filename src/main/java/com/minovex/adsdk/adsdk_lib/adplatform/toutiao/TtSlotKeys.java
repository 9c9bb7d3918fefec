/*
 * Joins a slot name and material type into a key; for example, banner and 3 give banner-tt-3.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.toutiao;

public class TtSlotKeys {
    public static String buildSlotKey(String slotName, int materialType) {
        return slotName + "-tt-" + materialType;
    }
}
