/*
 * The view has no zoom, rotation, flip, aspect-ratio lock or oval shape, unlike the library's crop
 * view: the whole bitmap is fitted into the view, and the window can only be moved and resized
 * over it.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for CropImageView of the Android Image Cropper library
 * (com.theartofdev.edmodo.cropper), which no registry here serves. Written from the app's
 * callers: shows a bitmap with a crop window over it (outside dimmed, thirds guidelines when
 * Guidelines.ON). Dragging inside the window moves it; dragging an edge or corner resizes it.
 * getCroppedImage returns the part of the bitmap under the window.
 */
public class CropImageView extends View {

    /**
     * Only ON exists here, while the library's enum also has OFF and ON_TOUCH; a null value draws
     * no guidelines.
     */
    public enum Guidelines {
        ON
    }

    private static final int LEFT = 1;
    private static final int TOP = 2;
    private static final int RIGHT = 4;
    private static final int BOTTOM = 8;
    private static final int MOVE = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Bitmap bitmap;
    private Guidelines guidelines;
    /** The crop window, in bitmap pixels. */
    private final RectF cropRect = new RectF();
    private int handle;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
    }

    /** Shows the bitmap with the crop window at its middle, a tenth in from each side. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        float insetX = bitmap.getWidth() / 10f;
        float insetY = bitmap.getHeight() / 10f;
        cropRect.set(insetX, insetY, bitmap.getWidth() - insetX, bitmap.getHeight() - insetY);
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public Bitmap getCroppedImage() {
        int x = Math.max(0, Math.round(cropRect.left));
        int y = Math.max(0, Math.round(cropRect.top));
        int width = Math.max(1, Math.min(Math.round(cropRect.width()), bitmap.getWidth() - x));
        int height = Math.max(1, Math.min(Math.round(cropRect.height()), bitmap.getHeight() - y));
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    /** View pixels per bitmap pixel, the bitmap fitted to the view and centred. */
    private float scale() {
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    private float offsetX() {
        return (getWidth() - bitmap.getWidth() * scale()) / 2;
    }

    private float offsetY() {
        return (getHeight() - bitmap.getHeight() * scale()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = scale();
        float left = offsetX();
        float top = offsetY();
        RectF image = new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        RectF window = new RectF(left + cropRect.left * scale, top + cropRect.top * scale,
                left + cropRect.right * scale, top + cropRect.bottom * scale);
        canvas.drawBitmap(bitmap, null, image, null);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xAA000000);
        canvas.drawRect(image.left, image.top, image.right, window.top, paint);
        canvas.drawRect(image.left, window.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, window.top, window.left, window.bottom, paint);
        canvas.drawRect(window.right, window.top, image.right, window.bottom, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        if (guidelines == Guidelines.ON) {
            paint.setStrokeWidth(density);
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3;
                float y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, paint);
                canvas.drawLine(window.left, y, window.right, y, paint);
            }
        }
        paint.setStrokeWidth(2 * density);
        canvas.drawRect(window, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float scale = scale();
        // touch point in bitmap pixels
        float x = (event.getX() - offsetX()) / scale;
        float y = (event.getY() - offsetY()) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handle = handleAt(x, y, 24 * density / scale);
                lastX = x;
                lastY = y;
                if (handle != 0 && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return handle != 0;
            case MotionEvent.ACTION_MOVE:
                moveWindow(x - lastX, y - lastY, Math.min(40 * density / scale,
                        Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f));
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                handle = 0;
                return true;
        }
    }

    /** Which edges (or the whole window) a touch at x, y takes hold of. */
    private int handleAt(float x, float y, float radius) {
        if (x < cropRect.left - radius || x > cropRect.right + radius
                || y < cropRect.top - radius || y > cropRect.bottom + radius) {
            return 0;
        }
        int edges = 0;
        if (Math.abs(x - cropRect.left) < radius) {
            edges |= LEFT;
        } else if (Math.abs(x - cropRect.right) < radius) {
            edges |= RIGHT;
        }
        if (Math.abs(y - cropRect.top) < radius) {
            edges |= TOP;
        } else if (Math.abs(y - cropRect.bottom) < radius) {
            edges |= BOTTOM;
        }
        return edges != 0 ? edges : MOVE;
    }

    private void moveWindow(float dx, float dy, float minSize) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (handle == MOVE) {
            dx = Math.max(-cropRect.left, Math.min(dx, width - cropRect.right));
            dy = Math.max(-cropRect.top, Math.min(dy, height - cropRect.bottom));
            cropRect.offset(dx, dy);
            return;
        }
        if ((handle & LEFT) != 0) {
            cropRect.left = Math.max(0, Math.min(cropRect.left + dx, cropRect.right - minSize));
        }
        if ((handle & RIGHT) != 0) {
            cropRect.right = Math.min(width, Math.max(cropRect.right + dx, cropRect.left + minSize));
        }
        if ((handle & TOP) != 0) {
            cropRect.top = Math.max(0, Math.min(cropRect.top + dy, cropRect.bottom - minSize));
        }
        if ((handle & BOTTOM) != 0) {
            cropRect.bottom = Math.min(height, Math.max(cropRect.bottom + dy, cropRect.top + minSize));
        }
    }
}
