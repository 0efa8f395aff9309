/*
 * Describes a font as a name, a style and a size. The style is a single int matching one of NORMAL
 * (0), ITALIC (1) or BOLD (2); no combined value is defined. The no-argument constructor leaves
 * the name null and the style and size at 0 for the setters to fill.
 */
package com.bralevex.calendardc.bean;

public class DCFont {

    public static final int NORMAL = 0;

    public static final int ITALIC = 1;

    public static final int BOLD = 2;

    private String fontName;

    private int fontStyle;

    private float size;

    public DCFont(String fontName, int fontStyle, float size) {
        this.fontName = fontName;
        this.fontStyle = fontStyle;
        this.size = size;
    }

    public DCFont() {
        // do nothing.
    }

    public String getFontName() {
        return fontName;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public float getSize() {
        return size;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setSize(float size) {
        this.size = size;
    }

}
