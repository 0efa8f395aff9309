/*
 * Converts bitmaps to and from PNG bytes and derives new bitmaps by scaling, masking to a circle
 * or rounded rectangle, flipping or filling. The masking methods draw an opaque shape first and
 * then the image with SRC_IN, so only pixels inside the shape survive.
 */
package com.bralevex.calendardc.util;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtil {

    /**
     * Decodes image bytes as stored in dc_image; null when they are no image.
     */
    public static Bitmap getImage(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Like getImage, but the bitmap can be drawn on.
     */
    public static Bitmap getMutableImage(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without inMutable the decoder may hand back an immutable bitmap, and a Canvas built on
        // it would throw.
        options.inMutable = true;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * PNG bytes of the bitmap, the form dc_image stores.
     */
    public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 is ignored and transparency is kept.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static byte[] getBytes(Bitmap bitmap) {
        return convertBitmapToByteArray(bitmap);
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        // Width and height are set independently, so a different aspect ratio stretches the image;
        // true turns on bilinear filtering.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Cuts the largest centred circle out of the bitmap; color fills the circle where the image is
     * transparent (0 leaves it transparent).
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap, int color) {
        // The output square's side is the shorter edge: a 200x100 bitmap gives a 100x100 result.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This first disk is only the mask: its alpha decides where the next draw keeps pixels.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Negative offsets centre the longer side; for 200x100 the image is drawn at x = -50, so
        // its middle 100 columns land in the square.
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        // DST_OVER paints the colour under the existing pixels, so it shows only where the disk is
        // still transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        paint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radiusX, int radiusY) {
        // Same size as the input; everything outside the rounded rectangle stays transparent
        // because of the SRC_IN draw below.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radiusX, radiusY, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * Rounds the corners with the given radius.
     */
    public static Bitmap createBorderToRoundedBitmap(Bitmap bitmap, int radius) {
        return getRoundedCornerBitmap(bitmap, radius, radius);
    }

    public static Bitmap createSolidImage(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * The bitmap upside down, as a reflection under the original.
     */
    public static Bitmap flipImageVertically(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Scaling y by -1 mirrors top to bottom; createBitmap shifts the result back so the size
        // stays the same.
        matrix.preScale(1, -1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Adds the bitmap to the device's pictures as a PNG named fileName.
     */
    public static void saveImageToGallery(Activity activity, Bitmap bitmap, String fileName) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // try-with-resources closes the stream even if compress throws.
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
