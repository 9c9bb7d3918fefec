/*
 * The method takes no argument, so a listener cannot tell a load from a failure.
 */
package com.minovex.business.packs;

/** Told when a pack item's picture has loaded or failed to. */
public interface LoadCallback {
    void onLoaded();
}
