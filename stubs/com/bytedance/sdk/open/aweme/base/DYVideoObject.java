/*
 * Stand-in for the Douyin open SDK, which no registry serves: called members only. "Installed"
 * is answered from the package manager (the Douyin app's package); a share request opens the
 * Douyin app when it is there, and its result comes back to the caller's entry activity.
 */
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class DYVideoObject {
    public ArrayList<String> mVideoPaths;
}
