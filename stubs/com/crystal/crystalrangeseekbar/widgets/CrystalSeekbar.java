package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;

/**
 * Stand-in for CrystalSeekbar of the CrystalRangeSeekbar library (com.crystal.crystalrangeseekbar),
 * which no registry here serves. Written from the app's callers: a seek bar from 0 to 100 whose
 * value is set with setMinStartValue and shown at apply(); the listener hears each value the user
 * moves it to.
 */
public class CrystalSeekbar extends SeekBar {

    private int minStartValue;
    private OnSeekbarChangeListener onSeekbarChangeListener;

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && onSeekbarChangeListener != null) {
                    onSeekbarChangeListener.valueChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** Takes effect at apply(). */
    public CrystalSeekbar setMinStartValue(float minStartValue) {
        this.minStartValue = Math.round(minStartValue);
        return this;
    }

    public void apply() {
        setProgress(minStartValue);
    }

    public Number getSelectedMinValue() {
        return getProgress();
    }

    public void setOnSeekbarChangeListener(OnSeekbarChangeListener listener) {
        this.onSeekbarChangeListener = listener;
    }
}
