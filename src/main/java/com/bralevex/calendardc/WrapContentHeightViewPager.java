/*
 * Extends ViewPager to set its own height from its children. It measures each child with unlimited
 * height and sets itself to rowNum child heights plus a quarter of one, taking the largest result
 * over all children.
 */
package com.bralevex.calendardc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class WrapContentHeightViewPager extends ViewPager {
    private int mCurrentPagePosition = 0;
    private int rowNum = 6;

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int height = 0;
            int childCount = this.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = this.getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int childHeight = child.getMeasuredHeight();

                // Integer division truncates before rounding, so a 90-pixel child gives 22 and,
                // with six rows, a height of 562.
                int div = Math.round(childHeight / 4);

                if ((childHeight * rowNum) + div > height) { // room for rowNum rows plus a quarter row
                    height = (childHeight * rowNum) + div;
                }
            }

            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }




    /**
     * The new row count is used from the next measure pass onward.
     */
    public void setRowNum(int rowNum) {
        this.rowNum = rowNum;
    }

    public int getRowNum() {
        return this.rowNum;
    }
}
