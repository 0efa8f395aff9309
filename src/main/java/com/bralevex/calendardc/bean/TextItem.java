/*
 * Describes one styled piece of text: its text, a colour string and a font name, plus a typeface,
 * a size and a fallback colour set at runtime. getColor turns the colour string into an Android
 * colour int and falls back to the default colour on bad input; clone copies every field into a
 * new item.
 */
package com.bralevex.calendardc.bean;

import android.graphics.Typeface;

public class TextItem {
    public String Text;
    /**
     * This field's name hides the android.graphics.Color class inside TextItem, which is why
     * getColor calls that class by its full name.
     */
    public String Color;
    public String Font;
    private Typeface typeface;
    private int textSize;
    private int defaultColor;
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    /**
     * Expects "R,G,B" with decimal parts, each one trimmed: " 255, 0 ,128" gives Color.rgb(255, 0,
     * 128). A null or empty string, a part count other than three, or a part that is not a number
     * all return defaultColor, which is 0 unless setDefaultColor was called.
     */
    public int getColor() {
        // Kiểm tra nếu color null hoặc chuỗi rỗng
        if (Color == null || Color.isEmpty()) {
            return defaultColor; // Trả về màu mặc định
        }

        try {
            // Tách chuỗi màu thành các thành phần R, G, B
            String[] colorParts = Color.split(",");

            if (colorParts.length == 3) {
                // Parse các giá trị RGB
                int r = Integer.parseInt(colorParts[0].trim());
                int g = Integer.parseInt(colorParts[1].trim());
                int b = Integer.parseInt(colorParts[2].trim());

                // Chuyển đổi đến int màu Android
                return android.graphics.Color.rgb(r, g, b);
            } else {
                // Nếu định dạng không đúng
                System.err.println("Invalid color format: " + Color);
                return defaultColor;
            }
        } catch (NumberFormatException e) {
            // Nếu có lỗi parsing
            System.err.println("Error parsing color values: " + e.getMessage());
            return defaultColor;
        }
    }

    public String getFont() {
        return Font;
    }

    @Override
    public String toString() {
        return "SubTypeValue{" +
                "Text='" + Text + '\'' +
                ", Font='" + Font + '\'' +
                ", Color='" + Color + '\'' +
                '}';
    }

    @Override
    public TextItem clone() {
        TextItem textItem = new TextItem();
        textItem.Text = this.Text;
        textItem.Color = this.Color;
        // Copies the typeface reference, so the clone and the original share the same Typeface
        // object.
        textItem.typeface = this.typeface;
        textItem.textSize = this.textSize;
        textItem.defaultColor = this.defaultColor;
        textItem.Font = this.getFont();
        return textItem;
    }
}
