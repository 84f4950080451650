package com.alvenix.gpsmonitor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image as soon as it is made, so callers make it off the main thread.
 */
public class MyImageLoader {

    /**
     * Exactly one of the two callbacks runs, once, before the constructor returns, on the caller's
     * thread.
     */
    public MyImageLoader(String url, ImageLoadListner listener) {
        Bitmap bitmap;
        try (InputStream in = new URL(url).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException ex) {
            listener.onLoadError(ex.toString());
            return;
        }
        // decodeStream returns null for data that is not an image, such as an HTML error page.
        if (bitmap == null) {
            listener.onLoadError("Not an image: " + url);
        } else {
            listener.onLoadCompleted(bitmap);
        }
    }
}
