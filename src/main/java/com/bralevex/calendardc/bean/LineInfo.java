/*
 * One laid-out line: its WordInfo list plus its width and height, starting empty at zero size.
 */
package com.bralevex.calendardc.bean;

import java.util.ArrayList;
import java.util.List;

public class LineInfo {
    public List<WordInfo> words = new ArrayList<>();
    public float width = 0.0f;
    public float height = 0.0f;
}
