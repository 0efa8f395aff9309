/*
 * Renders the hands of an analog clock for the current time into an off-screen square bitmap, then
 * scales that bitmap onto the parent rectangle's area. The constructor builds three ClockHand
 * objects with fixed tails, widths and denominators. updateHandSizes gives them their shared
 * center and head lengths, and it must run before onPaint, because a hand without a center draws
 * nothing. onPaint reads the clock on each call, sets the time values, draws the hour and minute
 * hands, draws the second hand for FULL, and finishes with a center dot.
 */
package com.bralevex.calendardc.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.Calendar;

public class DCClockShape {

    /**
     * Gap between the bitmap edge and the tip of the second hand; only updateHandSizes uses it.
     */
    private float padding = 10;
    private ClockHand hourHand;
    private ClockHand minuteHand;
    private ClockHand secondHand;
    private Paint centerPaint;
    private Paint bitmapPaint;
    public DCRectangle parent;

    /**
     * In onPaint, any clock type other than FULL, such as SHORT, leaves out the second hand.
     */
    public static final int SHORT = 0;
    public static final int FULL = 1;
    private int clockType = FULL;
    private int handColor = Color.BLACK;

    public void setClockType(int clockType) {
        this.clockType = clockType;
    }
    public void setHandColor(int handColor) {
        this.handColor = handColor;
    }

    public DCClockShape(DCRectangle shape) {
        parent = shape;
        createStyle();
    }
    /**
     * Runs from the constructor, while handColor still holds its default of black. Later color
     * changes still reach the hour and minute hands because onPaint reapplies handColor on every
     * paint; the second hand stays red.
     */
    public void createStyle() {
        hourHand = new ClockHand();
        minuteHand = new ClockHand();
        secondHand = new ClockHand();

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(Color.WHITE);
        centerPaint.setStyle(Paint.Style.FILL);

        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        bitmapPaint.setAntiAlias(true);

        hourHand.setDenom(12);
        hourHand.setColor(handColor);
        hourHand.setTail(63);
        hourHand.setWidth(10);

        minuteHand.setDenom(60);
        minuteHand.setColor(handColor);
        minuteHand.setTail(60);
        minuteHand.setWidth(8);

        // The second hand counts tenths of a second, so 600 units make one turn and the hand
        // sweeps smoothly instead of jumping once per second.
        secondHand.setDenom(600);
        secondHand.setColor(Color.RED);
        secondHand.setTail(60);
        secondHand.setWidth(3);

    }

    /**
     * Uses the same 500-pixel floor as onPaint, so the center computed here lands in the middle of
     * the bitmap that onPaint draws on. Example: a width of 800 gives a center at (400, 400) and a
     * second-hand head of 390.
     */
    public void updateHandSizes() {
        int widgetSize = parent.getWidth();
        if (widgetSize < 500) widgetSize = 500;

        float widgetRadius = (float)widgetSize / 2;
        PointF widgetCenter = new PointF(widgetRadius, widgetRadius);

        float minHandLength = widgetRadius - padding;
        hourHand.setHeadLength(134);
        hourHand.setCenter(widgetCenter);

        minuteHand.setHeadLength(195);
        minuteHand.setCenter(widgetCenter);

        secondHand.setHeadLength(minHandLength);
        secondHand.setCenter(widgetCenter);
    }

    public void onPaint(Canvas canvas) {
        int alignWidth = parent.getWidth();
        int alignHeight = parent.getHeight();
        // Draw on a canvas of at least 500 px, then scale to the real size
        int drawSize = 500;
        if (alignWidth >= 500) drawSize = alignWidth;
        // A new square bitmap is allocated on every paint and recycled at the end.
        Bitmap bm = Bitmap.createBitmap(drawSize, drawSize, Bitmap.Config.ARGB_8888);
        Canvas baseDbContext = new Canvas(bm);
        float widgetRadius = (float)drawSize / 2;
        PointF widgetCenter = new PointF(widgetRadius, widgetRadius);
        float standardSize = 300;
        // radScale is the bitmap size relative to 300 pixels and sets the size of the center dot.
        // Example: 600 gives 2, which makes a dot of radius 6.
        float radScale = drawSize / standardSize;
        // Calculate time
        Calendar cal = Calendar.getInstance();
        // HOUR is the 12-hour field, 0 to 11, which matches the hour hand's denominator of 12.
        int hour = cal.get(Calendar.HOUR);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        int milisecond = cal.get(Calendar.MILLISECOND);
        // draw time to style
        hourHand.setColor(handColor);
        // The fractional parts let the hour and minute hands move between marks. Example: 3:30
        // gives 3.5, an angle of 3.5*30-90 = 15 degrees.
        hourHand.setTimeValue((float)hour + (float) minute / 60);
        minuteHand.setTimeValue((float) minute + (float) second / 60);
        hourHand.drawHand(baseDbContext);
        minuteHand.setColor(handColor);
        minuteHand.drawHand(baseDbContext);
        if (clockType == FULL) {
            // Example: 15 s 500 ms gives 150+5 = 155 tenths, so the angle is 155*360/600-90 = 3
            // degrees.
            secondHand.setTimeValue((float)second * 10 + (float) milisecond / 100);
            secondHand.drawHand(baseDbContext);
        }
        // draw hand center
        drawCenter(baseDbContext, widgetCenter, radScale);
        // The square drawing is stretched to the parent's width and height, so a non-square parent
        // distorts the face. The result is placed at the parent's top-left corner.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, alignWidth, alignHeight, true);
        canvas.drawBitmap(scaledBitmap, parent.getLeft(), parent.getTop(), bitmapPaint);
        bm.recycle();
        scaledBitmap.recycle();
    }

    /**
     * The radius argument is radScale, so the dot grows with the drawing size, plus a fixed 4
     * pixels.
     */
    private void drawCenter(Canvas canvas, PointF center, float radius) {
        canvas.drawCircle(center.x, center.y, radius + 4, centerPaint);
    }
}
