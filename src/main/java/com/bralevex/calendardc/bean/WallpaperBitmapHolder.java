/*
 * Static single slot for one Bitmap; each set replaces the reference, which starts null.
 */
package com.bralevex.calendardc.bean;

import android.graphics.Bitmap;

public class WallpaperBitmapHolder {
    private static Bitmap bitmap;

    public static Bitmap getBitmap() {
        return bitmap;
    }

    public static void setBitmap(Bitmap gbitmap) {
        bitmap = gbitmap;
    }
}
