/*
 * Callback pair for an image load: a bitmap on success, a message on failure.
 */
package com.alvenix.gpsmonitor.util;

import android.graphics.Bitmap;

public interface ImageLoadListner {
    public void onLoadCompleted(Bitmap bitmap);
    public void onLoadError(String msg);
}
