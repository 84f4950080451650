/*
 * Loads images from the app's assets and enlarges them for use as map icons. init must run before
 * any load, because the AssetManager is kept in a static field. A missing file raises an
 * IOException, which is printed, and the method then returns null.
 */
package com.alvenix.gpsmonitor.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetHelper {
	
	private static AssetManager assetManager;
	
	public static void init(Context context) {
		assetManager = context.getAssets();
	}
	
	public static Bitmap getBitmap(String fileName) {
		Bitmap bitmap = null;
		try (InputStream ims = assetManager.open(fileName)) {
			Bitmap b = BitmapFactory.decodeStream(ims);
			// Scales both sides by 2.5 with truncation and no filtering, so a 15x20 image becomes
			// 37x50.
			bitmap = Bitmap.createScaledBitmap(b, (int)(b.getWidth() * 2.5), (int)(b.getHeight() * 2.5), false);
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }
		
		return bitmap;
	}

    public static Bitmap getSmallBitmap(String fileName) {
        Bitmap bitmap = null;
        try (InputStream ims = assetManager.open(fileName)) {
            Bitmap b = BitmapFactory.decodeStream(ims);
            // Doubles each side: a 15x20 image becomes 30x40.
            bitmap = Bitmap.createScaledBitmap(b, b.getWidth() * 2, b.getHeight() * 2, false);
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }

        return bitmap;
    }
}
