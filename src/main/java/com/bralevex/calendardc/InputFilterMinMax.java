/*
 * Limits an integer text field to a range whose bounds may come in either order. It refuses any
 * edit whose result is outside the range and cannot reach it by typing more digits.
 */
package com.bralevex.calendardc;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {
    private int min, max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /**
     *
     * @param minStr: "60"
     * @param maxStr: "100"
     */
    public InputFilterMinMax(String minStr, String maxStr) {
        //cast string to int
        this.min = Integer.parseInt(minStr);
        this.max = Integer.parseInt(maxStr);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Builds the text as it would read after the edit. Returning null keeps the edit and
        // returning an empty string drops it. In 60..100, typing 6 is kept because it can grow to
        // 60, typing 5 is dropped, and clearing the field fails parsing and is dropped.
        try {
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length()).toString();
            int input = Integer.parseInt(result);
            if (isInRange(min, max, input) || canGrowIntoRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) { }
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

    /**
     * After k more digits, c spans c*10^k to c*10^k + 10^k - 1. The loop checks each span until
     * its low end passes hi, using long to avoid int overflow. A non-positive c never qualifies.
     */
    private boolean canGrowIntoRange(int a, int b, int c) {
        long lo = Math.min(a, b), hi = Math.max(a, b);
        if (c <= 0) return false;
        long from = c, to = c;
        while (from <= hi) {
            if (to >= lo) return true;
            from = from * 10;
            to = to * 10 + 9;
        }
        return false;
    }
}
