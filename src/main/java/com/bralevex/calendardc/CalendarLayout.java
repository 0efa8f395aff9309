/*
 * Provides a LinearLayout that slides in from the right when it is made visible and slides out
 * when it is hidden. Both animations run for 500 ms, which replaces the duration set in the
 * animation resources.
 */
package com.bralevex.calendardc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    private Animation outAnimation;
    private Animation inAnimation;

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_slide_in_right);
        inAnimation.setDuration(500);
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_slide_out_right);
        outAnimation.setDuration(500);
    }


    @Override
    public void setVisibility(int visibility) {
        // Animations start only on an actual change, so setting the current visibility again never
        // replays them; the new visibility is still applied afterwards.
        if (getVisibility() != visibility) {
            if (visibility == VISIBLE) {
                if (inAnimation != null) startAnimation(inAnimation);
            } else if (visibility == INVISIBLE || visibility == GONE) {
                if (outAnimation != null) startAnimation(outAnimation);
            }
        }
        super.setVisibility(visibility);
    }
}
