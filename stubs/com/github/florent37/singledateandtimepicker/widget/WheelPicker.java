/*
 * Draws a bare View five rows high that moves only as far as the finger drags, where the library's
 * wheel reads its look from XML attributes and keeps turning with momentum after a fling.
 */
package com.github.florent37.singledateandtimepicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the WheelPicker of the singledateandtimepicker library (com.github.florent37),
 * which no registry here serves. Written from the app's callers: a vertical wheel of values;
 * dragging it or tapping a row above or below the centre moves the selection, and the listener
 * hears the new item when the finger lifts. Values set by code (setDefault, setDefaultDate) are
 * selected without telling the listener.
 */
public abstract class WheelPicker<V> extends View {

    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;

    private static final int VISIBLE_ITEMS = 5;

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);

        void onCurrentItemOfScroll(WheelPicker picker, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    private final int itemHeight;
    private final int padding;
    private final int touchSlop;

    private List<V> values = new ArrayList<>();
    private int currentPosition;
    private boolean cyclic;
    private boolean curved;
    private int itemAlign = ALIGN_CENTER;
    private int curtainColor = Color.TRANSPARENT;
    private int textColor = Color.GRAY;
    private int selectedTextColor = Color.BLACK;
    private OnItemSelectedListener onItemSelectedListener;

    private float scrollOffset;
    private float downY;
    private float lastY;
    private int positionAtDown;
    private boolean dragging;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text size is fixed at 18sp and attrs is only handed to View, whereas the library
        // reads the wheel's text size, colours and other settings from those attributes.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        itemHeight = Math.round(textSize * 2.2f);
        padding = Math.round(textSize * 0.6f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        init();
        updateAdapter();
        setDefault(initDefault());
    }

    /** Sets up the subclass before its values are generated. */
    protected abstract void init();

    /** The value selected at first. */
    protected abstract V initDefault();

    /** The values the wheel shows, top to bottom. */
    protected abstract List<V> generateAdapterValues();

    /** The position of the value that stands for the date, or -1. */
    public abstract int findIndexOfDate(Date date);

    protected String getFormattedValue(Object value) {
        return String.valueOf(value);
    }

    /** Regenerates the values, keeping the selected value where it is still among them. */
    public void updateAdapter() {
        V current = getCurrentItem();
        values = generateAdapterValues();
        int index = current == null ? -1 : values.indexOf(current);
        currentPosition = index >= 0 ? index : Math.max(0, Math.min(currentPosition, values.size() - 1));
        requestLayout();
        invalidate();
    }

    public void setDefault(V value) {
        int index = values.indexOf(value);
        if (index >= 0) {
            setCurrentPosition(index);
        }
    }

    public void setDefaultDate(Date date) {
        int index = findIndexOfDate(date);
        if (index >= 0 && index < values.size()) {
            setCurrentPosition(index);
        }
    }

    private void setCurrentPosition(int position) {
        currentPosition = position;
        scrollOffset = 0;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return currentPosition;
    }

    public V getCurrentItem() {
        return values.isEmpty() ? null : values.get(currentPosition);
    }

    public String getCurrentFormattedValue() {
        return getFormattedValue(getCurrentItem());
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    /** ALIGN_CENTER, ALIGN_LEFT or ALIGN_RIGHT. */
    public void setItemAlign(int itemAlign) {
        this.itemAlign = itemAlign;
        invalidate();
    }

    /** The band behind the selected row; drawn translucent so the selected text stays readable. */
    public void setCurtainColor(int color) {
        int alpha = Math.min(Color.alpha(color), 0x60);
        this.curtainColor = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(textSize);
        float widest = 0;
        for (V value : values) {
            widest = Math.max(widest, paint.measureText(getFormattedValue(value)));
        }
        int width = (int) Math.ceil(widest) + 2 * padding + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        if (Color.alpha(curtainColor) > 0) {
            paint.setColor(curtainColor);
            canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        }
        int size = values.size();
        if (size == 0) {
            return;
        }
        float x;
        if (itemAlign == ALIGN_LEFT) {
            paint.setTextAlign(Paint.Align.LEFT);
            x = padding;
        } else if (itemAlign == ALIGN_RIGHT) {
            paint.setTextAlign(Paint.Align.RIGHT);
            x = getWidth() - padding;
        } else {
            paint.setTextAlign(Paint.Align.CENTER);
            x = getWidth() / 2f;
        }
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int row = -half; row <= half; row++) {
            int position = currentPosition + row;
            if (cyclic) {
                position = Math.floorMod(position, size);
            } else if (position < 0 || position >= size) {
                continue;
            }
            float y = centerY + row * itemHeight + scrollOffset;
            float rowsFromCenter = Math.abs(y - centerY) / itemHeight;
            // Curved only shrinks the text of rows away from the centre here, while the library's
            // wheel tilts its rows in 3D.
            float scale = curved ? Math.max(0.5f, 1f - 0.15f * rowsFromCenter) : 1f;
            paint.setTextSize(textSize * scale);
            paint.setColor(rowsFromCenter < 0.5f ? selectedTextColor : textColor);
            canvas.drawText(getFormattedValue(values.get(position)), x,
                    y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || values.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downY = lastY = event.getY();
                positionAtDown = currentPosition;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollBy(event.getY() - lastY);
                }
                lastY = event.getY();
                return true;
            // The wheel stops on whichever row is at the centre when the finger lifts, with no
            // fling or settling animation as in the library.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    int position = currentPosition + rows;
                    currentPosition = cyclic ? Math.floorMod(position, values.size())
                            : Math.max(0, Math.min(position, values.size() - 1));
                    performClick();
                }
                scrollOffset = 0;
                invalidate();
                if (currentPosition != positionAtDown && onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(this, getCurrentItem(), currentPosition);
                }
                return true;
            default:
                return true;
        }
    }

    /** Moves the wheel by dy pixels: a finger going down brings the earlier values to the centre. */
    private void scrollBy(float dy) {
        int size = values.size();
        int before = currentPosition;
        scrollOffset += dy;
        while (scrollOffset > itemHeight / 2f && (cyclic || currentPosition > 0)) {
            currentPosition = Math.floorMod(currentPosition - 1, size);
            scrollOffset -= itemHeight;
        }
        while (scrollOffset < -itemHeight / 2f && (cyclic || currentPosition < size - 1)) {
            currentPosition = Math.floorMod(currentPosition + 1, size);
            scrollOffset += itemHeight;
        }
        if (!cyclic && ((currentPosition == 0 && scrollOffset > 0)
                || (currentPosition == size - 1 && scrollOffset < 0))) {
            scrollOffset = 0;
        }
        if (currentPosition != before && onItemSelectedListener != null) {
            onItemSelectedListener.onCurrentItemOfScroll(this, currentPosition);
        }
        invalidate();
    }
}
