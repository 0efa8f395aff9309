/*
 * Holds one piece of text with its typeface, size, colour and width; Lombok supplies the accessors
 * and an all-arguments constructor.
 */
package com.bralevex.calendardc.bean;

import android.graphics.Typeface;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class WordInfo {
    public String text;
    public Typeface typeface;
    public float textSize;
    public int color;
    public float width;
}
