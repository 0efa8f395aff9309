/*
 * Draws one clock hand as a filled bar or as a stretched bitmap on a Canvas. Callers first set the
 * pivot center, the time value with its per-turn denominator, and the bar's tail, width and head
 * length. They then call drawHand, which rotates the canvas about the center and draws the bar
 * along the rotated x axis. A null center makes drawHand print an error and draw nothing.
 */
package com.bralevex.calendardc.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public class ClockHand {
    private int color = Color.WHITE;
    private PointF center;
    private float timeValue;
    private int denom;
    private float tail;
    private float width;
    private float headLength;
    private Paint paint = new Paint();
    private Bitmap image;

    public ClockHand() {
        paint.setAntiAlias(true);
    }

    // Getters and setters
    public int getColor() {
        return color;
    }
    /**
     * Unpacks a color whose lowest byte is red, the next green and the next blue, ignores the top
     * byte, and returns the color fully opaque. Example: 0x00FF8000 gives r=0x00, g=0x80, b=0xFF.
     */
    public static int windowsColorToAndroid(final int color) {
        int r = color & 0x000000ff;
        int g = (color >> 8) & 0x000000ff;
        int b = (color >> 16) & 0x000000ff;
        // Android requires bits be organized as ARGB
        return Color.rgb(r, g, b);
    }
    public void setColor(int newColor) {
        color = newColor;
    }
    public PointF getCenter() {
        return center;
    }
    public void setCenter(PointF point) {
        center = point;
    }
    public float getTimeValue() {
        return timeValue;
    }
    public void setTimeValue(float value) {
        timeValue = value;
    }
    public int getDenom() {
        return denom;
    }
    public void setDenom(int denomValue) {
        denom = denomValue;
    }
    public float getTail() {
        return tail;
    }
    public void setTail(float tailLength) {
        tail = tailLength;
    }
    public float getWidth() {
        return width;
    }
    public void setWidth(float newWidth) {
        width = newWidth;
    }
    public float getHeadLength() {
        return headLength;
    }
    public void setHeadLength(float length) {
        headLength = length;
    }
    public Bitmap getImage() {
        return image;
    }
    public void setImage(Bitmap img) {
        image = img;
    }

    public void drawHand(Canvas context) {
        if (center == null) {
            System.err.println("ClockHand: Center point is not set. Cannot draw hand.");
            return;
        }
        // Saving here and restoring at the end keeps the rotation from applying to anything drawn
        // on this canvas after the hand.
        context.save();
        float rotateAngle = getAngle(timeValue, denom);
        if (rotateAngle != 0) {
            context.rotate(rotateAngle, center.x, center.y);
        }
        // The rectangle runs along the x axis from tail pixels behind the center to headLength
        // pixels past it, because the tail terms cancel on the right edge. It is width pixels tall
        // and centered on the center's y.
        float halfWidth = width / 2;
        RectF rc = new RectF(center.x - tail,
                             center.y - halfWidth,
                             center.x - tail + headLength + tail,
                             center.y - halfWidth + width);
        if (image == null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            context.drawRect(rc, paint);
        } else {
            // A null source rect stretches the whole bitmap into the bar's rectangle.
            context.drawBitmap(image, null, rc, paint);
        }
        context.restore();
    }

    /**
     * Maps the value to degrees, and the -90 makes a value of zero point straight up. Example: 3
     * with denom 12 gives 3*360/12-90 = 0, which points right at three o'clock. A zero denom
     * produces an infinite or NaN angle instead of an exception.
     */
    private float getAngle(float timeValue, int denom) {
        return (float)(timeValue * 360 / denom + (-90));
    }
}
