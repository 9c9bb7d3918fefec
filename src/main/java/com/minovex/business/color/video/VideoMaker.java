/*
 * Contract for video makers: start one for a work, ask whether it is loading, forward lifecycle
 * events, then destroy.
 */
package com.minovex.business.color.video;

import android.graphics.Bitmap;

public interface VideoMaker {
    
    boolean start(String workId, int type, Bitmap bitmap);
    
    boolean isLoading();
    
    void onResume();
    
    void onPause();
    
    void onStop();
    
    void destroy();
}
