/*
 * Builds the drawable items of one model from rows of dc_model_param, in z_order. Each row is
 * turned into a GlowLabel or a DCRectangle by its type column. Fixed columns give position, size,
 * colours, font and flags, and a JSON text in column 24 adds optional extras such as angle,
 * gradient and style. Columns are read by number, so the table's column order is part of the
 * contract. getItems uses the database that is already open and closes it when it finishes.
 */
package com.bralevex.calendardc.db;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;

import com.google.gson.Gson;
import com.bralevex.calendardc.bean.DCFont;
import com.bralevex.calendardc.bean.GlowEffect;
import com.bralevex.calendardc.bean.GradientColor;
import com.bralevex.calendardc.bean.LabelStyle;
import com.bralevex.calendardc.bean.ShapeStyle;
import com.bralevex.calendardc.bean.TextItem;
import com.bralevex.calendardc.control.DCRectangle;
import com.bralevex.calendardc.control.Dimension;
import com.bralevex.calendardc.control.DrawItem;
import com.bralevex.calendardc.control.GlowLabel;
import com.bralevex.calendardc.control.Point;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.ImageUtil;
import com.bralevex.calendardc.util.NumberUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class ItemParamDao extends DBUtil {
    private static final String TABLE = "dc_model_param";
    private final Gson gson;


    /**
     * Context for get data from Activity or database
     */
    public ItemParamDao(Context context) {
        super(context);
        gson = new Gson();
    }

    // Alignment flags indexed by the stored alignment value
    private final int[] ALIGNMENTS = {1, 2, 4, 16, 32, 64, 256, 512, 1024};


    public ArrayList<DrawItem> getItems(int modelId) throws Exception {
        ArrayList<DrawItem> items = new ArrayList<DrawItem>();
        try {
            // The query returns all columns, so the numbers used in cursorToLabel and
            // cursorToDCRect depend on the table's column order. The :model_id placeholder is
            // bound by position to modelId.
            Cursor cursor = database.query(TABLE, null,
                    "model_id=:model_id", new String[]{String.valueOf(modelId)}, null, null, "z_order");

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                try {
                    DrawItem item = cursorToBean(cursor);
                    items.add(item);
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
                cursor.moveToNext();
            }
            // Close the cursor
            cursor.close();
        } finally {
            close();
        }
        return items;
    }

    /**
     * Create DrawItem object from cursor data.
     *
     * @param cursor data from database.
     * @return a label or rectangle item, or null for other item types
     * @throws SQLException
     */
    private DrawItem cursorToBean(Cursor cursor) throws SQLException {
        DrawItem item = null;
        // An empty or null type, or "label", gives a label, and "rec" gives a rectangle. Any other
        // type returns null, and getItems adds that null to the list.
        String type = cursor.getString(19) == null ? "" : cursor.getString(19);
        if (type.isEmpty() || type.equals("label")) {
            item = cursorToLabel(cursor);
        } else if (type.equals("rec")) {
            item = cursorToDCRect(cursor);
        }
        return item;
    }

    private GlowLabel cursorToLabel(Cursor cursor) throws SQLException {
        GlowLabel gl = new GlowLabel(context);
        gl.setGlowable(false);
        gl.setTag(cursor.getInt(0));
        gl.setName(StringUtil.nvl(cursor.getString(2), ""));
        gl.setText(StringUtil.nvl(cursor.getString(3), ""));
        gl.setLocation(new Point(cursor.getInt(4), cursor.getInt(5)));
        gl.setSize(new Dimension(cursor.getInt(6), cursor.getInt(7)));
        // Column 8 holds "name,size,style". For example, "Serif,12.5,1" gives the name Serif, size
        // 12.5 (cast to 12 for DCFont) and style 1. A value with fewer than three parts throws
        // here, and getItems then skips the row.
        String str = cursor.getString(8);
        String[] strArr = str.split(",");
        String fontname = strArr[0];
        float size = Float.parseFloat(strArr[1]);
        int style = Integer.parseInt(strArr[2]);
        gl.setFont(new DCFont(fontname, style, (int) size));
        gl.setForeColor(cursor.getInt(9));

        int align = cursor.getInt(10);
        try {
            // The stored value is an index into ALIGNMENTS, not a flag itself: 3 gives 16. An
            // index outside 0 to 8 throws, and the catch falls back to 1.
            gl.setAlignment(ALIGNMENTS[align]);
        } catch (Exception e) {
            gl.setAlignment(1);
        }
        int out = cursor.getInt(11);
        if (out == 1) {
            gl.setOutlinable(true);
        }
        gl.setOutLineWidth(cursor.getInt(12));
        gl.setOutLineColor(cursor.getInt(13));

        int shadow = cursor.getInt(14);
        if (shadow == 1) {
            gl.setShadow(true);
        }
        gl.setShadowColor(cursor.getInt(15));
        gl.setShadowAngle(cursor.getInt(16));
        gl.setShadowWidth(cursor.getInt(17));
        gl.setValue(StringUtil.nvl(cursor.getString(18), ""));
        gl.setZOrder(cursor.getInt(22));

        str = cursor.getString(24);
        // Column 24 is a JSON object whose keys are optional. When it parses to nothing, the null
        // check skips all the extras and the label keeps only its column values.
        HashMap<String, Object> hmap = gson.fromJson(str, HashMap.class);
        if (hmap != null) {
            if (hmap.containsKey("angle")) {
                gl.setAngle(NumberUtil.parseInt(hmap.get("angle").toString(), 0));
            }
            if (hmap.containsKey("gradient_color")) {
                try {
                    gl.setGradientColor(gson.fromJson(hmap.get("gradient_color").toString(), GradientColor.class));
                } catch (Exception e) {
                }
            }
            if (hmap.containsKey("letter_space")) {
            }
            if (hmap.containsKey("Type")) {
                gl.setType(hmap.get("Type").toString());
            }
            if (hmap.containsKey("Style")) {
                LabelStyle labelStyle = gson.fromJson(hmap.get("Style").toString(), LabelStyle.class);
                if (labelStyle.getSubTypeValues() != null) {
                    // Each sub-item takes the label's fore colour as its default colour. It then
                    // gets a typeface and a text size, either from its own font string or from the
                    // label's font.
                    for (TextItem item : labelStyle.getSubTypeValues()) {
                        item.setDefaultColor(gl.getForeColor());
                        if (item.getFont() != null && !item.getFont().isEmpty()) {
                            Typeface typeface = Typeface.DEFAULT;
                            String fontStyle = item.getFont();
                            String[] arr = fontStyle.split(",");
                            fontname = arr[0];
                            if (AppUtil.fontList.containsKey(fontname)) {
                                typeface = AppUtil.fontList.get(fontname);
                            }
                            if (arr.length > 2) {
                                // The order matters: "Bold, Italic" does not end with "Bold", so
                                // the first test passes it on. It must be checked before plain
                                // "Italic", because it also ends with "Italic". Style suffixes are
                                // only tried when the font string has at least three
                                // comma-separated parts.
                                if (fontStyle.endsWith("Bold")) {
                                    typeface = Typeface.create(typeface, Typeface.BOLD);
                                } else if (fontStyle.endsWith("Bold, Italic")) {
                                    typeface = Typeface.create(typeface, Typeface.BOLD_ITALIC);
                                } else if (fontStyle.endsWith("Italic")) {
                                    typeface = Typeface.create(typeface, Typeface.ITALIC);
                                }
                            }
                            // The size is the second part with "pt" removed, defaulting to 12. It
                            // is scaled by 1.35 and rounded, so "Serif,10pt,Bold" gives 13.5,
                            // rounded to 14.
                            size = NumberUtil.parseFloat(arr[1].replaceAll("pt", ""), 12.0F);
                            item.setTextSize(Math.round(size * 1.35F));
                            item.setTypeface(typeface);
                        } else {
                            // With no font of its own, the item uses fontname and size. These
                            // start as the label's column 8 values, but an earlier sub-item in
                            // this loop that had its own font string has already reassigned them.
                            Typeface typeface = Typeface.DEFAULT;
                            if (AppUtil.fontList.containsKey(fontname)) {
                                typeface = AppUtil.fontList.get(fontname);
                            }
                            item.setTextSize(Math.round(size * 1.35F));
                            item.setTypeface(typeface);
                        }
                    }
                }
                gl.setStyle(labelStyle);
                if (labelStyle.getDisplaySingleLine() == 1) {
                    gl.setDisplaySingleLine(true);
                }
            }
        }
        return gl;
    }

    private DCRectangle cursorToDCRect(Cursor cursor) throws SQLException {
        DCRectangle rec = new DCRectangle(context);
        rec.setTag(cursor.getInt(0));
        rec.setName(StringUtil.nvl(cursor.getString(2), ""));
        rec.setLocation(new Point(cursor.getInt(4), cursor.getInt(5)));
        rec.setSize(new Dimension(cursor.getInt(6), cursor.getInt(7)));
        // For rectangles, columns 8, 9 and 12 hold the fill flag, fill colour and border
        // thickness, not the font, fore colour and outline width they hold for labels. The fill
        // flag is on only for the exact text "1".
        rec.setFilled(StringUtil.nvl(cursor.getString(8), "").equals("1"));
        rec.setFilledColor(cursor.getInt(9));
        float thickness = cursor.getFloat(12);
        rec.setBorderThickness(thickness);
        rec.setBorderColor(cursor.getInt(13));
        rec.setZOrder(cursor.getInt(22));
        // Failures while reading the background flag or decoding the image blob are swallowed, so
        // the rectangle still loads without an image.
        try {
            rec.setHasBackgroundImage(StringUtil.nvl(cursor.getString(20), "").equals("1"));
            byte[] dataImg = cursor.getBlob(21);
            if (dataImg != null) {
                rec.setBackgroundImage(ImageUtil.getImage(dataImg));
            }
        } catch (Exception e) {
            e.getMessage();
        }

        String str = cursor.getString(24);
        HashMap<String, Object> hmap = gson.fromJson(str, HashMap.class);
        if (hmap != null) {
            if (hmap.containsKey("radius")) {
                rec.setRadius(NumberUtil.parseInt(hmap.get("radius").toString(), 0));
            }
            if (hmap.containsKey("angle")) {
                rec.setAngle(NumberUtil.parseInt(hmap.get("angle").toString(), 0));
            }
            if (hmap.containsKey("opacity")) {
                try {
                    rec.setOpacity(NumberUtil.parseFloat(hmap.get("opacity").toString(), 0));
                    // Opacity must lie between 0 and 1: a stored 1.5 or -0.2 is reset to 1.
                    if (rec.getOpacity() < 0 || rec.getOpacity() > 1) {
                        rec.setOpacity(1);
                    }
                } catch (Exception e) {
                }
            }
            if (hmap.containsKey("glow_effect")) {
                try {
                    rec.setGlowEffect(gson.fromJson(hmap.get("glow_effect").toString(), GlowEffect.class));
                } catch (Exception e) {
                }
            }

            if (hmap.containsKey("gradient_color")) {
                try {
                    rec.setGradientFilledColor(gson.fromJson(hmap.get("gradient_color").toString(), GradientColor.class));
                } catch (Exception e) {
                }
            }

            if (hmap.containsKey("shear")) {
                try {
                    rec.setShear(NumberUtil.parseFloat(hmap.get("shear").toString(), 0));
                } catch (Exception e) {
                }
            }

            // Without this key, all four corners are rounded. The default only applies when the
            // JSON parsed, because a null map skips this whole block.
            if (hmap.containsKey("rounded_corner")) {
                rec.setRoundedCorner(hmap.get("rounded_corner").toString());
            } else {
                rec.setRoundedCorner("TL;TR;BL;BR");
            }

            if (hmap.containsKey("Type")) {
                rec.setType(hmap.get("Type").toString());
            }

            if (hmap.containsKey("Style")) {
                rec.setStyle(gson.fromJson(hmap.get("Style").toString(), ShapeStyle.class));
            }
        }
        return rec;
    }
}
