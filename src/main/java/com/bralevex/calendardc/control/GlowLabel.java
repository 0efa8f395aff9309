/*
 * Draws one configurable text label on a Canvas and fills its text from a chosen data source.
 * formatText picks the source by the inherited type (time, weather, greeting, quote, event,
 * battery, week or month calendar), then applies the style's substring or trim function and then
 * its letter case, in that order. onPaint lazily builds a TextPaint from the font and caches a
 * StaticLayout keyed on the last drawn text. When custom subtype items are present it word-wraps
 * and draws those instead; otherwise it draws shadow, outline and fill of the layout with
 * rotation, alignment and optional stretch. Week and month calendar items created by formatText
 * are kept in advanceObj and painted after the label.
 */
package com.bralevex.calendardc.control;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.DCFont;
import com.bralevex.calendardc.bean.ExtendedAppointment;
import com.bralevex.calendardc.bean.GradientColor;
import com.bralevex.calendardc.bean.LabelStyle;
import com.bralevex.calendardc.bean.LineInfo;
import com.bralevex.calendardc.bean.TextItem;
import com.bralevex.calendardc.bean.VietDate;
import com.bralevex.calendardc.bean.WeatherForecast;
import com.bralevex.calendardc.bean.WeatherInfo;
import com.bralevex.calendardc.bean.WordInfo;
import com.bralevex.calendardc.db.ApParamDao;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.NumberUtil;
import com.bralevex.calendardc.util.StringUtil;
import com.bralevex.calendardc.vietnam.CalConverterVN;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most fields are plain settings that onPaint reads. textPaint, outlinePaint, staticLayout,
 * outlineLayout and linearGradientColor are caches that onPaint fills only when they are null; the
 * two layouts also rebuild when text changes. Changing a setting one of them was built from after
 * the first paint has no effect until that cache is set back to null.
 */
public class GlowLabel extends DrawItem {
    /**
     * Set by getTimeValue to either a Date or a VietDate; formatTimeText chooses its formatting by
     * which of the two it finds here.
     */
    private Object value;
    private boolean changed = false;
    private Object objValue = null;
    /**
     * The string drawn through the StaticLayout; the value helpers overwrite it, and applyFunc and
     * applyTextStyle then transform it in place.
     */
    private String text = "";
    private DCFont font;
    private int outLineColor = Color.WHITE;
    private boolean shadow = false;
    private int shadowColor = Color.GRAY;
    private int shadowAngle;
    private int shadowWidth = 1;
    private int zOrder;
    private int colorAlpha = 255;

    private boolean glowable = false;
    private boolean outlinable = false;
    private boolean displaySingleLine = false;
    private boolean ellipsisable = false;
    private boolean isEllipsis = false;
    private boolean isBorderable = false;
    private int orgOutLineWidth;
    /**
     * Stroke width for the outline paint and for outlined rich text; drawContinuousText strokes an
     * outline only when this is above 0.
     */
    private int outLineWidth = 0;
    private Point besideLocation;
    private int outLineOpacity = 32;
    /**
     * Codes 16, 32 and 64 give the same left, center and right placement centred vertically, and
     * 256, 512 and 1024 place it at the bottom; getTextAlignment reads the horizontal part and
     * getTextTopPos the vertical part.
     */
    private int alignment = 1;// 1 - left, 2 - center, 4 -: right
    private int angle = 0;
    private int foreColor = Color.WHITE;
    private GradientColor gradientColor = null;
    /**
     * Shader for gradient text: setGradientColor uses a preset one as it is, otherwise computes
     * one from gradientColor and stores it here.
     */
    private LinearGradient linearGradientColor;
    private Color glowColor;
    ArrayList<String> displayLines = null;
    private TextPaint textPaint = null;
    private TextPaint outlinePaint = null;
    public LabelStyle labelStyle;
    /**
     * When non-empty, onPaint draws these styled items word-wrapped in place of text;
     * processCustomValue fills it with clones of the style's templates, and only setSubTypeValues
     * clears it again.
     */
    public List<TextItem> subTypeValues;
    private List<Object> weatherList = new ArrayList<>();
    private List<ExtendedAppointment> eventList = new ArrayList<>();
    public boolean allowBorder;
    /**
     * The text the cached layouts were built from; onPaint rebuilds them when text no longer
     * equals it.
     */
    private String lastDrawnText = "";
    private StaticLayout staticLayout = null;
    private StaticLayout outlineLayout = null;

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setAllowBorder(boolean allowBorder) {
        this.allowBorder = allowBorder;
    }

    @Override
    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setBesideLocation(Point besideLocation) {
        this.besideLocation = besideLocation;
    }

    public void setBorderable(boolean borderable) {
        isBorderable = borderable;
    }

    @Override
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setColorAlpha(int colorAlpha) {
        this.colorAlpha = colorAlpha;
    }

    public void setDisplayLines(ArrayList<String> displayLines) {
        this.displayLines = displayLines;
    }

    public void setDisplaySingleLine(boolean displaySingleLine) {
        this.displaySingleLine = displaySingleLine;
    }

    public void setEllipsis(boolean ellipsis) {
        isEllipsis = ellipsis;
    }

    public void setEllipsisable(boolean ellipsisable) {
        this.ellipsisable = ellipsisable;
    }

    public void setEventList(List<ExtendedAppointment> eventList) {
        this.eventList = eventList;
    }

    public void setGlowColor(Color glowColor) {
        this.glowColor = glowColor;
    }

    public void setGlowable(boolean glowable) {
        this.glowable = glowable;
    }

    public void setGradientColor(GradientColor gradientColor) {
        this.gradientColor = gradientColor;
    }

    public void setLastDrawnText(String lastDrawnText) {
        this.lastDrawnText = lastDrawnText;
    }

    public void setLinearGradientColor(LinearGradient linearGradientColor) {
        this.linearGradientColor = linearGradientColor;
    }

    public void setObjValue(Object objValue) {
        this.objValue = objValue;
    }

    public void setOrgOutLineWidth(int orgOutLineWidth) {
        this.orgOutLineWidth = orgOutLineWidth;
    }

    public void setOutLineColor(int outLineColor) {
        this.outLineColor = outLineColor;
    }

    public void setOutLineOpacity(int outLineOpacity) {
        this.outLineOpacity = outLineOpacity;
    }

    public void setOutLineWidth(int outLineWidth) {
        this.outLineWidth = outLineWidth;
    }

    public void setOutlinable(boolean outlinable) {
        this.outlinable = outlinable;
    }

    public void setOutlineLayout(StaticLayout outlineLayout) {
        this.outlineLayout = outlineLayout;
    }

    public void setOutlinePaint(TextPaint outlinePaint) {
        this.outlinePaint = outlinePaint;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public void setShadowAngle(int shadowAngle) {
        this.shadowAngle = shadowAngle;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setShadowWidth(int shadowWidth) {
        this.shadowWidth = shadowWidth;
    }

    public void setStaticLayout(StaticLayout staticLayout) {
        this.staticLayout = staticLayout;
    }

    public void setStyle(LabelStyle labelStyle) {
        this.labelStyle = labelStyle;
    }

    public void setSubTypeValues(List<TextItem> subTypeValues) {
        this.subTypeValues = subTypeValues;
    }

    public void setTextPaint(TextPaint textPaint) {
        this.textPaint = textPaint;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }

    public void setWeatherList(List<Object> weatherList) {
        this.weatherList = weatherList;
    }

    @Override
    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    public GlowLabel(Context context) {
        super(context);
        displaySingleLine = false;
    }

    @Override
    public boolean isChanged() {
        return changed;
    }

    public boolean isAllowBorder() {
        return allowBorder;
    }

    public Object getObjValue() {
        return objValue;
    }

    public String getText() {
        return text;
    }

    public int getOutLineColor() {
        return outLineColor;
    }

    public boolean isShadow() {
        return shadow;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getShadowAngle() {
        return shadowAngle;
    }

    public int getShadowWidth() {
        return shadowWidth;
    }

    @Override
    public int getZOrder() {
        return zOrder;
    }

    public int getColorAlpha() {
        return colorAlpha;
    }

    public DCFont getFont() {
        return font;
    }

    public boolean isGlowable() {
        return glowable;
    }

    public boolean isOutlinable() {
        return outlinable;
    }

    public boolean isDisplaySingleLine() {
        return displaySingleLine;
    }

    public boolean isEllipsisable() {
        return ellipsisable;
    }

    public boolean isEllipsis() {
        return isEllipsis;
    }

    public boolean isBorderable() {
        return isBorderable;
    }

    public int getOutLineWidth() {
        return outLineWidth;
    }

    public int getOutLineOpacity() {
        return outLineOpacity;
    }

    public int getAlignment() {
        return alignment;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public int getAngle() {
        return angle;
    }

    public Point getBesideLocation() {
        return besideLocation;
    }

    public int getOrgOutLineWidth() {
        return orgOutLineWidth;
    }

    public int getForeColor() {
        return foreColor;
    }

    public GradientColor getGradientColor() {
        return gradientColor;
    }

    public LinearGradient getLinearGradientColor() {
        return linearGradientColor;
    }

    public Color getGlowColor() {
        return glowColor;
    }

    public ArrayList<String> getDisplayLines() {
        return displayLines;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    public TextPaint getOutlinePaint() {
        return outlinePaint;
    }

    public LabelStyle getStyle() {
        return labelStyle;
    }

    public List<TextItem> getSubTypeValues() {
        return subTypeValues;
    }

    public List<Object> getWeatherList() {
        return weatherList;
    }

    public List<ExtendedAppointment> getEventList() {
        return eventList;
    }

    public String getLastDrawnText() {
        return lastDrawnText;
    }

    public StaticLayout getStaticLayout() {
        return staticLayout;
    }

    public StaticLayout getOutlineLayout() {
        return outlineLayout;
    }

    /**
     * Only displayLines is cleared; the TextPaint built on the first onPaint keeps the old font,
     * so a new font reaches drawing only after setTextPaint(null).
     */
    public void setFont(DCFont value) {
        this.displayLines = null;
        this.font = value;
    }

    @Override
    public void setWidth(int value) {
        this.displayLines = null;
        super.setWidth(value);
    }

    @Override
    public void setSize(Dimension value) {
        this.displayLines = null;
        super.setSize(value);
    }

    @Override
    public void zoom(float rate) {
        this.displayLines = null;
        // Location and size are scaled and truncated by the int casts, so a width of 101 at rate
        // 1.5 becomes 151; the font size, the built paint and the cached layouts are not touched
        // here.
        this.setLocation(new Point((int) (this.getLocation().x * rate), (int) (this.getLocation().y * rate)));
        this.setSize(new Dimension((int) (this.getSize().width * rate), (int) (this.getSize().height * rate)));
        this.setZoomRate(rate);
    }

    public void setText(String value) {
        this.displayLines = null;
        this.text = value;
    }

    @Override
    public void onPaint(Canvas canvas) {
        // Built once, on the first paint, with a text size of 1.35 times the font size, so a
        // 20-point font draws at 27.
        if (textPaint == null) {
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(font.getSize() * 1.35f);
            String fontName = font.getFontName();
            if (AppUtil.fontList.containsKey(fontName)) {
                Typeface typeface = AppUtil.fontList.get(fontName);
                // Style code 1 is bold, 2 italic, 3 underline and 4 bold italic; any other code
                // keeps the registered typeface as it is.
                switch (font.getFontStyle()) {
                    case 1:
                        typeface = Typeface.create(typeface, Typeface.BOLD);
                        break;
                    case 2:
                        typeface = Typeface.create(typeface, Typeface.ITALIC);
                        break;
                    case 3:
                        textPaint.setUnderlineText(true);
                        break;
                    case 4:
                        typeface = Typeface.create(typeface, Typeface.BOLD | Typeface.ITALIC);
                        break;
                }
                textPaint.setTypeface(typeface);
            } else {
                switch (font.getFontStyle()) {
                    case 1:
                        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                        break;
                    case 2:
                        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
                        break;
                    case 3:
                        textPaint.setUnderlineText(true);
                        break;
                    case 4:
                        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD | Typeface.ITALIC));
                        break;
                }
            }

            // A gradient installs a shader on the paint instead of the plain fore colour.
            if (gradientColor == null) {
                textPaint.setColor(foreColor);
            } else {
                setGradientColor();
            }
        }

        if (outlinable) {
            if (outlinePaint == null) {
                // The outline paint starts as a copy of the text paint, so it shares typeface and
                // size, and is switched to a rounded stroke in the outline colour; being built
                // once, later outline width or colour changes do not reach it.
                outlinePaint = new TextPaint(textPaint);
                outlinePaint.setAntiAlias(true);
                outlinePaint.setStyle(Paint.Style.STROKE);
                outlinePaint.setStrokeWidth(outLineWidth);
                outlinePaint.setStrokeJoin(Paint.Join.ROUND);
                outlinePaint.setStrokeCap(Paint.Cap.ROUND);
                outlinePaint.setColor(outLineColor);
            }
        }
        Layout.Alignment alignment = getTextAlignment();
        // Both layouts are rebuilt only when none exists yet or text changed since the last build,
        // so a width or alignment change alone keeps the old layout. They use the label width,
        // ellipsize at the end, and allow 1 line in single-line mode or up to 100 lines otherwise.
        if (staticLayout == null || !lastDrawnText.equals(text)) {
            lastDrawnText = text;
            staticLayout = StaticLayout.Builder
                    .obtain(text, 0, text.length(), textPaint, getWidth())
                    .setAlignment(alignment)
                    .setLineSpacing(0f, 1f)
                    .setIncludePad(false)
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .setMaxLines(isDisplaySingleLine() ? 1 : 100)
                    .build();
            if (outlinable) {
                // The outline layout mirrors the fill layout line for line, so the stroke lines up
                // under the glyphs drawn over it.
                outlineLayout = StaticLayout.Builder
                        .obtain(text, 0, text.length(), outlinePaint, getWidth())
                        .setAlignment(alignment)
                        .setLineSpacing(0f, 1f)
                        .setIncludePad(false)
                        .setEllipsize(TextUtils.TruncateAt.END)
                        .setMaxLines(isDisplaySingleLine() ? 1 : 100)
                        .build();
            }
        }

        // Tracks whether a canvas.save is outstanding, so the single restore at the end matches
        // it.
        boolean shouldRestore = false;
        int textLeftPos = getLeft();
        int textTopPos = getTop();

        if (subTypeValues != null && !subTypeValues.isEmpty()) {
            // Rich text rotates about the centre of the label rectangle: the centre is moved to
            // the origin, the canvas rotated, and the centre moved back.
            if (getAngle() != 0) {
                shouldRestore = true;
                canvas.save();
                int rectCenterX_ = textLeftPos + getWidth() / 2;
                int rectCenterY_ = textTopPos + getHeight() / 2;
                canvas.translate(rectCenterX_, rectCenterY_);
                canvas.rotate(getAngle());
                canvas.translate(-rectCenterX_, -rectCenterY_);
            }
            // The stretch applies on top of the rotation and reuses its save when there is one.
            shouldRestore = applyStretchEffect(canvas, shouldRestore);
            // Only the horizontal part of the alignment code is used for rich text; its lines
            // always start at the top of the bounds.
            Layout.Alignment alignmentItem = Layout.Alignment.ALIGN_NORMAL;;
            if (this.alignment == 2 || this.alignment == 32 || this.alignment == 512){
                alignmentItem = Layout.Alignment.ALIGN_CENTER;
            }
            else if (this.alignment == 4 || this.alignment == 64 || this.alignment == 1024){
                alignmentItem = Layout.Alignment.ALIGN_OPPOSITE;
            }
            RectF bounds = new RectF(getLeft(), getTop(), getLeft() + getWidth(), getTop() + getHeight());
            // Any exception while drawing the items is swallowed, leaving whatever was drawn up to
            // that point.
            try {
                drawContinuousText(canvas, textPaint, subTypeValues, bounds, alignmentItem);
            }
            catch (Exception ex){

            }
        } else {
            // This branch always saves, and applyStretchEffect below is passed true so it adds no
            // second save; the restore at the end then matches this one.
            canvas.save();
            textLeftPos = getTextLeftPos(staticLayout);
            textTopPos = getTextTopPos(staticLayout);

            // The canvas moves to the rectangle centre, rotates there, then moves to the text
            // position relative to that centre, so the text turns about the label's centre. With
            // left 10, width 100 and the text at x 10, the centre is 60 and the second translate
            // is -50.
            int rectCenterX = getLeft() + getWidth() / 2;
            int rectCenterY = getTop() + getHeight() / 2;
            canvas.translate(rectCenterX, rectCenterY);

            if (getAngle() != 0) {
                canvas.rotate(getAngle());
            }

            int adjustedLeft = textLeftPos - rectCenterX;
            int adjustedTop = textTopPos - rectCenterY;
            canvas.translate(adjustedLeft, adjustedTop);

            shouldRestore = applyStretchEffect(canvas, true);
            // Shadow, outline and fill are drawn in that order, so each later pass sits on top of
            // the earlier ones.
            drawTextShadow(canvas, staticLayout);

            if (outlineLayout != null) {
                outlineLayout.draw(canvas);
            }
            staticLayout.draw(canvas);
        }
        if (shouldRestore)
            canvas.restore();

        // Week and month grids made by getWeekValue or getMonthValue are painted after the
        // restore, so the label's rotation and stretch do not apply to them; their failures are
        // swallowed.
        if (advanceObj != null){
            try {
                if(advanceObj instanceof DCWeekItem) {
                    ((DCWeekItem) advanceObj).onPaint(canvas);
                }
                else if(advanceObj instanceof DCMonthItem) {
                    ((DCMonthItem) advanceObj).onPaint(canvas);
                }
            }
            catch (Exception ex){

            }
        }
    }

    /**
     * Scales the canvas so the measured glyph bounds of text fill the label: StretchW sets the x
     * scale to label width over glyph width, so 200 over 80 gives 2.5, and StretchH does the same
     * for height. Returns whether a save is outstanding, saving only when the caller had not.
     */
    private boolean applyStretchEffect(Canvas canvas, boolean shouldRestore) {
        if (labelStyle != null && (labelStyle.StretchW == 1 || labelStyle.StretchH == 1)) {
            if (!shouldRestore) {
                canvas.save();
                shouldRestore = true;
            }

            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

            float scaleX = 1f;
            float scaleY = 1f;
            if (labelStyle.StretchW == 1) {
                float textWidth = bounds.width();
                scaleX = (float) getWidth() / textWidth;
            }

            if (labelStyle.StretchH == 1) {
                float textHeight = bounds.height();
                scaleY = (float) getHeight() / textHeight;

                // Before the height scale the canvas shifts by half of the glyph top plus the font
                // ascent, both below zero for glyphs above the baseline, which moves the text up
                // ahead of scaling.
                float translateY = (bounds.top + fontMetrics.ascent) / 2f;
                canvas.translate(0, translateY);
            }

            canvas.scale(scaleX, scaleY);

        }
        return shouldRestore;
    }

    /**
     * The existing paint is updated too, because onPaint builds it only once and would otherwise
     * keep the old colour.
     */
    public void setForeColor(int foreColor) {
        this.foreColor = foreColor;
        if(this.textPaint != null){
            this.textPaint.setColor(foreColor);
        }
    }

    /**
     * Draws the shadow as shadowWidth times 2 copies of the text outline, each shifted one step
     * further along shadowAngle in degrees and fainter than the last. With shadowWidth 3 there are
     * 6 copies, alphaStep is floor(100 / 6) = 16 and the alphas run 84, 68, 52, 36, 20 and 4, so
     * only the RGB of shadowColor is used and alpha never passes 100 of 255.
     */
    private void drawTextShadow(Canvas canvas, StaticLayout staticLayout) {
        Path path = null;
        try {
            if (!shadow) {
                return;
            }
            path = convertStaticLayoutToPath(staticLayout);
            double angleRad = shadowAngle * Math.PI / 180;
            int maxAlpha = 100;
            int steps = shadowWidth * 2;
            int alphaStep = (int) Math.floor((double) maxAlpha * 1 / steps);
            double dx = Math.cos(angleRad);
            double dy = Math.sin(angleRad);

            Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shadowPaint.setStyle(Paint.Style.FILL);

            for (int i = 0; i < steps; i++) {
                // Each offset is i steps along the angle plus one pixel on both axes, so even the
                // first copy sits one pixel right and down; at angle 0 the later copies then move
                // right only.
                float offsetX = (float) (dx * i + 1);
                float offsetY = (float) (dy * i + 1);
                int alpha = maxAlpha - (i + 1) * alphaStep;
                if (alpha < 0) {
                    alpha = 0;
                }
                shadowPaint.setColor(Color.argb(alpha, Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor)));
                Path shadowPath = new Path(path);
                Matrix matrix = new Matrix();
                matrix.setTranslate(offsetX, offsetY);
                shadowPath.transform(matrix);
                canvas.drawPath(shadowPath, shadowPaint);
            }
        } catch (Exception ex) {
            if (path != null) {
                path.close();
            }
        }
    }

    /**
     * Rebuilds the layout's glyphs as one Path, character by character: each character's outline
     * is placed at the line's left edge plus the measured width of the characters before it on
     * that line, on that line's baseline. It measures with textPaint, the paint the layout was
     * built with, so the copies match the drawn text.
     */
    private Path convertStaticLayoutToPath(StaticLayout staticLayout) {
        Path path = new Path();
        for (int line = 0; line < staticLayout.getLineCount(); line++) {
            int lineStart = staticLayout.getLineStart(line);
            int lineEnd = staticLayout.getLineEnd(line);
            float lineLeft = staticLayout.getLineLeft(line);
            String lineText = staticLayout.getText().subSequence(lineStart, lineEnd).toString();
            for (int i = 0; i < lineText.length(); i++) {
                char ch = lineText.charAt(i);
                CharSequence chars = String.valueOf(ch);
                Path charPath = new Path();
                textPaint.getTextPath(chars.toString(), 0, chars.length(), 0, 0, charPath);
                float charLeft = lineLeft + textPaint.measureText(lineText.substring(0, i));
                float charTop = staticLayout.getLineBaseline(line);
                Matrix matrix = new Matrix();
                matrix.postTranslate(charLeft, charTop);
                charPath.transform(matrix);
                path.addPath(charPath);
            }
        }
        return path;
    }

    /**
     * Without a preset shader, builds a three-stop gradient: the start colour at positions 0 and
     * trend and the end colour at 1, so the start colour stays solid up to trend and then blends.
     * The gradient line runs through the centre of a w by h box along the style angle, half a
     * diagonal each way; the angle is negated because canvas y grows downwards.
     */
    private void setGradientColor() {
        if (this.linearGradientColor != null) {
            textPaint.setShader(this.linearGradientColor);
        } else {
            int[] colors = new int[3];
            colors[0] = colors[1] = gradientColor.getStartColor();
            colors[2] = gradientColor.getEndColor();
            int w = getWidth();
            int h = getHeight();

            double angleRadians = Math.toRadians(-gradientColor.getAngle());
            double diagonal = Math.sqrt(w * w + h * h);
            double maxDistance = diagonal / 2;
            // For w 300 and h 400 the half diagonal is 250: at angle 0 the line runs from (-100,
            // 200) to (400, 200), and at angle 90 from (150, -50) to (150, 450), top to bottom.
            float startArea = (float) (w / 2f - maxDistance * Math.cos(angleRadians));
            float startAreaY = (float) (h / 2f + maxDistance * Math.sin(angleRadians));
            float endArea = (float) (w / 2f + maxDistance * Math.cos(angleRadians));
            float endAreaY = (float) (h / 2f - maxDistance * Math.sin(angleRadians));

            float trend = gradientColor.getTrend();
            float[] positions = new float[]{
                    0, trend, 1
            };
            // CLAMP keeps the end colours past the ends of the line; the shader is kept in
            // linearGradientColor and reused if the paint is ever built again.
            linearGradientColor = new LinearGradient(startArea, startAreaY, endArea, endAreaY, colors, positions, Shader.TileMode.CLAMP);
            textPaint.setShader(linearGradientColor);
        }
    }

    /**
     * Maps the horizontal part of the alignment code to the layout's alignment: 1, 16 and 256 give
     * normal, 2, 32 and 512 centre, 4, 64 and 1024 opposite; any other code falls back to normal.
     */
    private Layout.Alignment getTextAlignment() {
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        if (this.alignment == 1 || this.alignment == 16 || this.alignment == 256) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (this.alignment == 2 || this.alignment == 32 || this.alignment == 512) {
            alignment = Layout.Alignment.ALIGN_CENTER;
        } else if (this.alignment == 4 || this.alignment == 64 || this.alignment == 1024) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
        return alignment;
    }

    /**
     * Places the layout horizontally inside the label. Because the layout is built with the
     * label's width, the centre and right offsets are zero unless the width changed after the
     * layout was built; the StaticLayout aligns each line itself.
     */
    private int getTextLeftPos(StaticLayout staticLayout) {
        int x;
        if (alignment == 1 || alignment == 16 || alignment == 256) {
            x = getLeft();
        } else if (alignment == 2 || alignment == 32 || alignment == 512) {
            x = getLeft() + (int) ((getWidth() - staticLayout.getWidth()) / 2f);
        } else if (alignment == 4 || alignment == 64 || alignment == 1024) {
            x = getLeft() + getWidth() - staticLayout.getWidth();
        } else {
            x = getLeft();
        }
        return x;
    }

    /**
     * Places the layout vertically from the row of the alignment code: 1, 2 and 4 at the top, 16,
     * 32 and 64 centred, 256, 512 and 1024 at the bottom. With height 100 and a 40-pixel layout,
     * centring gives top plus 30 and bottom gives top plus 60; a layout taller than the label
     * gives a negative offset.
     */
    private int getTextTopPos(StaticLayout staticLayout) {
        int y;
        if (alignment == 1 || alignment == 2 || alignment == 4) {
            y = getTop();
        } else if (alignment == 16 || alignment == 32 || alignment == 64) {
            y = getTop() + (int) ((getHeight() - staticLayout.getHeight()) / 2f);
        } else if (alignment == 256 || alignment == 512 || alignment == 1024) {
            y = getTop() + getHeight() - staticLayout.getHeight();
        } else {
            y = getTop();
        }
        return y;
    }

    /**
     * Refreshes text for the current data source, then applies the style function and then the
     * letter case, so case changes act on text that was already cut or trimmed. A null type
     * returns before either pass; the week and month types only prepare advanceObj, and any other
     * type leaves text as it was before the two passes run.
     */
    public void formatText(Date time) {
        if (this.type == null) {
            return;
        }
        switch (this.type) {
            case "weather":
                getWeatherValue();
                break;
            case "time":
                // getTimeValue stores the shifted date in value, and formatTimeText then turns
                // that into text.
                getTimeValue(time);
                formatTimeText();
                break;
            case "greeting":
                getGreetingValue();
                break;
            case "quote":
                getQuoteValue();
                break;
            case "event":
                getEventValue();
                break;
            case "battery":
                getBatteryValue();
                break;
            case "week_calendar":
                getWeekValue();
                break;
            case "month_calendar":
                getMonthValue();
                break;
        }
        applyFunc();
        applyTextStyle();
    }

    /**
     * Rewrites text by labelStyle.TextStyle; a missing style or an unknown name leaves it
     * unchanged.
     */
    private void applyTextStyle() {
        if (labelStyle != null && labelStyle.TextStyle != null) {
            String textStyle = labelStyle.TextStyle;
            switch (textStyle) {
                case "upper":
                    this.text = this.text.toUpperCase();
                    break;
                case "lower":
                    this.text = this.text.toLowerCase();
                    break;
                case "reverse":
                    if (this.text != null && !this.text.isEmpty()) {
                        StringBuilder reverse = new StringBuilder(this.text);
                        this.text = reverse.reverse().toString();
                    }
                    break;
                // Lower-cases everything, then upper-cases the first letter of each
                // space-separated word; runs of spaces collapse to one because empty pieces are
                // skipped, so 'hELLO  world' becomes 'Hello World'.
                case "capital":
                    if (this.text != null && !this.text.isEmpty()) {
                        String[] words = this.text.toLowerCase().split(" ");
                        StringBuilder capitalized = new StringBuilder();

                        for (String word : words) {
                            if (word.length() > 0) {
                                capitalized.append(Character.toUpperCase(word.charAt(0)))
                                        .append(word.substring(1))
                                        .append(" ");
                            }
                        }
                        this.text = capitalized.toString().trim();
                    }
                    break;
                // Upper-cases only the first character of each line and leaves the rest as it is;
                // empty lines are dropped, so the lines 'ab', '' and 'cd' become 'Ab' and 'Cd'
                // joined by a single line break.
                case "capital_first_line":
                    if (this.text != null && !this.text.isEmpty()) {
                        String[] lines = this.text.split("\n");
                        StringBuilder capitalized = new StringBuilder();

                        for (String line : lines) {
                            if (!line.isEmpty()) {
                                if (capitalized.length() != 0) capitalized.append("\n");
                                capitalized.append(Character.toUpperCase(line.charAt(0)))
                                        .append(line.substring(1));
                            }
                        }
                        this.text = capitalized.toString().trim();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Applies the style function named by labelStyle.Func, reading its arguments from
     * FuncFormular. Any exception is swallowed and leaves text as it was, because each branch
     * assigns text only as its final step.
     */
    private void applyFunc() {
        try {
            if (labelStyle != null) {
                if (labelStyle.Func != null && !labelStyle.Func.isEmpty()) {
                    String func = labelStyle.Func;
                    if (func.equals("substr")) {
                        // substr(start, length) keeps length characters from start: with text
                        // 'Monday', substr(2, 3) gives 'nda'. When start plus length passes the
                        // end of text, text is left unchanged.
                        Pattern pattern = Pattern.compile("substr\\((\\d+),\\s*(\\d+)\\)");
                        Matcher matcher = pattern.matcher(labelStyle.FuncFormular);
                        if (matcher.find()) {
                            int start = Integer.parseInt(matcher.group(1)); // Lấy tham số thứ nhất
                            int length = Integer.parseInt(matcher.group(2)); // Lấy tham số thứ hai
                            int end = start + length;

                            if (end <= text.length()) {
                                text = text.substring(start, end); // Lấy chuỗi con từ start đến end
                            }
                        }
                    } else if (func.equals("trim")) {
                        // The quoted argument is exactly one character, and the trimming itself is
                        // left to StringUtil.trim.
                        Pattern pattern = Pattern.compile("trim\\(['\"](.)['\"]\\)");
                        Matcher matcher = pattern.matcher(labelStyle.FuncFormular);
                        if (matcher.find()) {
                            String chars = matcher.group(1).toString();
                            text = StringUtil.trim(text, chars);
                        }
                    } else if (func.equals("ltrim")) {
                        // Removes the whole run of that character at the start; Pattern.quote
                        // makes regex symbols such as '.' literal, and ltrim('0') turns '007' into
                        // '7'.
                        Pattern pattern = Pattern.compile("ltrim\\(['\"](.)['\"]\\)");
                        Matcher matcher = pattern.matcher(labelStyle.FuncFormular);
                        if (matcher.find()) {
                            char ch = Objects.requireNonNull(matcher.group(1)).charAt(0);
                            String regex = "^" + Pattern.quote(String.valueOf(ch)) + "+";
                            text =  text.replaceAll(regex, "");
                        }
                    } else if (func.equals("rtrim")) {
                        // Same for the end of text, so rtrim('0') turns '1200' into '12'.
                        Pattern pattern = Pattern.compile("rtrim\\(['\"](.)['\"]\\)");
                        Matcher matcher = pattern.matcher(labelStyle.FuncFormular);
                        if (matcher.find()) {
                            char ch = Objects.requireNonNull(matcher.group(1)).charAt(0);
                            String regex = Pattern.quote(String.valueOf(ch)) + "+$";
                            text =  text.replaceAll(regex, "");
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Turns value into text by labelStyle.Format. A Date is formatted in the app language's
     * locale, either through brace placeholders or as one whole pattern; a VietDate goes through a
     * fixed list of formats. Any exception prints its trace and blanks the text, which is also the
     * result of a null Format for a VietDate.
     */
    private void formatTimeText() {
        try {
            if (getValue() instanceof Date) {
                if (labelStyle.Format != null && !labelStyle.Format.isEmpty()) {
                    String format = labelStyle.Format;
                    // Day-name and AM/PM tokens become Java pattern letters: dddd to EEEE, then
                    // ddd to EEE, then tt to a. The longer token goes first and its result has no
                    // d left, so 'dddd dd/MM' becomes 'EEEE dd/MM' rather than a mix.
                    if (format.contains("dddd")) {
                        format = format.replaceAll("dddd", "EEEE");
                    }
                    if (format.contains("ddd")) {
                        format = format.replaceAll("ddd", "EEE");
                    }
                    if (format.contains("tt")) {
                        format = format.replaceAll("tt", "a");
                    }
                    Locale locale = new Locale(getAppLang());
                    // A format holding both braces is treated as a template of {token}
                    // placeholders rather than as a pattern.
                    if (format.contains("{") && format.contains("}")) {
                        setText(formatSolarText(format, (Date) value));
                    } else {
                        setText(StringUtil.format((Date) value, format, locale));
                    }
                } else {
                    setText(getValue().toString());
                }
            } else if (getValue() instanceof VietDate) {
                VietDate date = (VietDate) getValue();
                // The VietDate accessors are called with argument 1 to print numbers; several
                // padded spellings such as MM/dd and dd/MM/yy share a branch with the unpadded
                // form and print unpadded numbers.
                if ("d".equals(labelStyle.Format)) {
                    setText(String.valueOf(date.getDate(1)));
                } else if ("dd".equals(labelStyle.Format)) {
                    setText(String.format(Locale.US, "%02d", date.getDate(1)));
                } else if ("M".equals(labelStyle.Format)) {
                    setText(String.valueOf(date.getMonth(1)));
                } else if ("MM".equals(labelStyle.Format)) {
                    setText(String.format(Locale.US, "%02d", date.getMonth(1)));
                } else if ("d/M".equals(labelStyle.Format)) {
                    setText(date.getDate(1) + "/" + date.getMonth(1));
                } else if ("dd/MM".equals(labelStyle.Format)) {
                    setText(String.format(Locale.US, "%02d", date.getDate(1)) + "/" + String.format(Locale.US, "%02d", date.getMonth(1)));
                } else if ("M/d".equals(labelStyle.Format) || "MM/dd".equals(labelStyle.Format)) {
                    setText(date.getMonth(1) + "/" + date.getDate(1));
                } else if ("d/M/yyyy".equals(labelStyle.Format)) {
                    setText(date.getDate(1) + "/" + date.getMonth(1) + "/" + date.getYear(1));
                } else if ("M/yyyy".equals(labelStyle.Format)) {
                    setText(date.getMonth(1) + "/" + date.getYear(1));
                } else if ("yyyy/M".equals(labelStyle.Format) || "yyyy/MM".equals(labelStyle.Format)) {
                    setText(date.getYear(1) + "/" + date.getMonth(1));
                } else if ("yyyy/M/d".equals(labelStyle.Format) || "yyyy/MM/dd".equals(labelStyle.Format)) {
                    setText(date.getYear(1) + "/" + date.getMonth(1) + "/" + date.getDate(1));
                } else if ("d/M/yy".equals(labelStyle.Format) || "dd/MM/yy".equals(labelStyle.Format)) {
                    setText(date.getDate(1) + "/" + date.getMonth(1) + "/" + date.getShortYear(1));
                } else if ("M/yy".equals(labelStyle.Format) || "MM/yy".equals(labelStyle.Format)) {
                    setText(date.getMonth(1) + "/" + date.getShortYear(1));
                } else if ("yy/M".equals(labelStyle.Format) || "yy/MM".equals(labelStyle.Format)) {
                    setText(date.getShortYear(1) + "/" + date.getMonth(1));
                } else if ("yy/M/d".equals(labelStyle.Format)) {
                    setText(date.getShortYear(1) + "/" + date.getMonth(1) + "/" + date.getDate(1));
                } else if ("yy".equals(labelStyle.Format)) {
                    setText(date.getShortYear(1));
                } else if ("yyyy".equals(labelStyle.Format)) {
                    setText(String.valueOf(date.getYear(1)));
                } else if (labelStyle.Format.toLowerCase().contains("l")){
                    String[] canChi = new CalConverterVN()
                            .computeLunarDate(date.getDate(0), date.getMonth(0), date.getYear(0)).getCanChi();
                    if("ld".equals(labelStyle.Format)){
                        setText(getLastWord(canChi[0]));
                    } else if("ldd".equals(labelStyle.Format)){
                        setText(canChi[0]);
                    } else if("LM".equals(labelStyle.Format)){
                        setText(getLastWord(canChi[1]));
                    } else if("LMM".equals(labelStyle.Format)){
                        setText(canChi[1]);
                    } else if("lyy".equals(labelStyle.Format)){
                        setText(getLastWord(canChi[2]));
                    } else if("lyyyy".equals(labelStyle.Format)){
                        setText(canChi[2]);
                    } else {
                        setText(formatLunarText(labelStyle.Format, date));
                    }
                } else {
                    // Formats matching none of the above print day/month/year from the argument-1
                    // accessors.
                    setText(date.getDate(1) + "/" + date.getMonth(1) + "/" + date.getYear(1));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            setText("");
        }
    }

    /**
     * Replaces each {token} with that token formatted alone from the label's current value in the
     * app-language locale, keeping text outside braces. Each token includes its braces, so {d}
     * never matches inside {dd} and the order of replacements does not matter; '{EEEE} {d}/{M}'
     * yields the weekday name followed by the day and month numbers.
     */
    public String formatSolarText(String format, Date dateTime) {
        if (format == null || format.isEmpty()) return "";
        Locale locale = new Locale(getAppLang());
        return format.replace("{dd}", StringUtil.format((Date) value, "dd", locale))
                .replace("{d}", StringUtil.format((Date) value, "d", locale))
                .replace("{EEE}", StringUtil.format((Date) value, "EEE", locale))
                .replace("{EEEE}", StringUtil.format((Date) value, "EEEE", locale))
                .replace("{MMM}", StringUtil.format((Date) value, "MMM", locale))
                .replace("{MM}", StringUtil.format((Date) value, "MM", locale))
                .replace("{M}", StringUtil.format((Date) value, "M", locale))
                .replace("{yyyy}", StringUtil.format((Date) value, "yyyy", locale))
                .replace("{yy}", StringUtil.format((Date) value, "yy", locale));
    }

    /**
     * Same template scheme for a VietDate: {ld}, {LM}, {ly} and {lyy} print numbers from the
     * argument-1 accessors, {ldd}, {LMM} and {lyyy} print the last word of the day, month and year
     * getCanChi strings, and {lddd}, {LMMM} and {lyyyy} print those strings whole.
     */
    public String formatLunarText(String format, VietDate date) {
        if (format == null || format.isEmpty()) return "";
        String[] canChi = new CalConverterVN()
                .computeLunarDate(date.getDate(0), date.getMonth(0), date.getYear(0)).getCanChi();
        return format.replace("{ld}", String.valueOf(date.getDate(1)))
                .replace("{ldd}", getLastWord(canChi[0]))
                .replace("{lddd}", canChi[0])
                .replace("{LM}", String.valueOf(date.getMonth(1)))
                .replace("{LMM}", getLastWord(canChi[1]))
                .replace("{LMMM}", canChi[1])
                .replace("{ly}", date.getShortYear(1))
                .replace("{lyy}", String.valueOf(date.getYear(1)))
                .replace("{lyyy}", getLastWord(canChi[2]))
                .replace("{lyyyy}", canChi[2]);
    }

    /**
     * Returns the last whitespace-separated word, so 'A B' gives 'B'; null or blank input gives an
     * empty string.
     */
    private String getLastWord(String input) {
        if (input == null || input.trim().isEmpty()) {
            return "";
        }
        input = input.trim();
        String[] words = input.split("\\s+");
        return words[words.length - 1];
    }

    /**
     * Shifts the given time by labelStyle.FuncValue and stores it in value. The fixed names move
     * one or two days; the before_ and next_ forms take a count from ValueOfFuncValue, so
     * before_week with '2' moves back 14 days and next_hour with '3' forward 3 hours, while an
     * empty or null count leaves the time as is. Without labelStyle nothing is stored and value
     * keeps its earlier contents.
     */
    private void getTimeValue(Date time) {
        if (labelStyle == null) return;

        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        if (labelStyle.FuncValue != null && !labelStyle.getFuncValue().isEmpty()) {
            String funcValue = labelStyle.FuncValue;
            switch (funcValue) {
                case "yesterday":
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                    break;
                case "before_yesterday":
                    cal.add(Calendar.DAY_OF_MONTH, -2);
                    break;
                case "tomorrow":
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                    break;
                case "after_tomorrow":
                    cal.add(Calendar.DAY_OF_MONTH, 2);
                    break;
                case "before_hour":
                    if (labelStyle.ValueOfFuncValue != null && !labelStyle.ValueOfFuncValue.isEmpty()) {
                        Integer n = NumberUtil.parseInt(labelStyle.ValueOfFuncValue, 0);
                        cal.add(Calendar.HOUR, -n);
                    }
                    break;
                case "next_hour":
                    if (labelStyle.ValueOfFuncValue != null && !labelStyle.ValueOfFuncValue.isEmpty()) {
                        cal.add(Calendar.HOUR, NumberUtil.parseInt(labelStyle.ValueOfFuncValue, 0));
                    }
                    break;
                case "before_date":
                    if (labelStyle.ValueOfFuncValue != null && !labelStyle.ValueOfFuncValue.isEmpty()) {
                        Integer n = NumberUtil.parseInt(labelStyle.ValueOfFuncValue, 0);
                        cal.add(Calendar.DAY_OF_MONTH, -n);
                    }
                    break;
                case "next_date":
                    if (labelStyle.ValueOfFuncValue != null && !labelStyle.ValueOfFuncValue.isEmpty()) {
                        cal.add(Calendar.DAY_OF_MONTH, NumberUtil.parseInt(labelStyle.ValueOfFuncValue, 0));
                    }
                    break;
                case "before_week":
                    if (labelStyle.ValueOfFuncValue != null && !labelStyle.ValueOfFuncValue.isEmpty()) {
                        Integer n = NumberUtil.parseInt(labelStyle.ValueOfFuncValue, 0);
                        cal.add(Calendar.DAY_OF_MONTH, -7 * n);
                    }
                    break;
                case "next_week":
                    if (labelStyle.ValueOfFuncValue != null && !labelStyle.ValueOfFuncValue.isEmpty()) {
                        Integer n = NumberUtil.parseInt(labelStyle.ValueOfFuncValue, 0);
                        cal.add(Calendar.DAY_OF_MONTH, 7 * n);
                    }
                    break;
                case "before_month":
                    if (labelStyle.ValueOfFuncValue != null && !labelStyle.ValueOfFuncValue.isEmpty()) {
                        Integer n = NumberUtil.parseInt(labelStyle.ValueOfFuncValue, 0);
                        cal.add(Calendar.MONTH, -n);
                    }
                    break;
                case "next_month":
                    if (labelStyle.ValueOfFuncValue != null && !labelStyle.ValueOfFuncValue.isEmpty()) {
                        cal.add(Calendar.MONTH, NumberUtil.parseInt(labelStyle.ValueOfFuncValue, 0));
                    }
                    break;
                case "before_year":
                    if (labelStyle.ValueOfFuncValue != null && !labelStyle.ValueOfFuncValue.isEmpty()) {
                        Integer n = NumberUtil.parseInt(labelStyle.ValueOfFuncValue, 0);
                        cal.add(Calendar.YEAR, -n);
                    }
                    break;
                case "next_year":
                    if (labelStyle.ValueOfFuncValue != null && !labelStyle.ValueOfFuncValue.isEmpty()) {
                        cal.add(Calendar.YEAR, NumberUtil.parseInt(labelStyle.ValueOfFuncValue, 0));
                    }
                    break;
            }
        }
        // A subtype other than null or solar wraps the result in a VietDate; otherwise the plain
        // Date is stored, and formatTimeText branches on which one it finds.
        if (labelStyle.getSubType() != null && !"solar".equals(labelStyle.getSubType())) {
            Date calNew = cal.getTime();
            setValue(new VietDate(calNew));
        } else {
            setValue(cal.getTime());
        }
    }

    /**
     * Shows one idiom per day: the key joins the app language and the day of the month, an idiom
     * already stored under it is reused, and otherwise a random entry of R.array.idioms is picked
     * and saved. The key holds only the day of the month, so a day number seen in an earlier month
     * finds the idiom stored then. Failures are ignored.
     */
    private void getQuoteValue() {
        ApParamDao dao = new ApParamDao(context);
        try {
            String day = StringUtil.format(Calendar.getInstance().getTime(), "d");
            String key = "Idiom_" + getAppLang() + "_" + day;
            String oldIdiomKey = dao.getParam("Widget", key);
            if (!oldIdiomKey.isEmpty()) {
                text = oldIdiomKey;
            } else {
                String[] arr = context.getResources().getStringArray(R.array.idioms);
                String newIdiom;
                Random random = new Random();
                int randomIndex = random.nextInt(arr.length);
                newIdiom = arr[randomIndex];
                text = newIdiom;
                dao.updateParam("Widget", key, newIdiom);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Fills text by the style subtype: percentage shows the capacity reading, remain shows 100
     * minus it (80 gives '20%'), and charging shows the charging string when the status is
     * charging or full. Registering a null receiver only reads the last sticky battery broadcast,
     * used here for the status. Other subtypes leave text empty.
     */
    private void getBatteryValue() {
        text = "";
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        if ("percentage".equals(getStyle().getSubType())) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (batteryManager != null) {
                int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                text = batteryLevel + "%";
            }
        } else if ("remain".equals(getStyle().getSubType())) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (batteryManager != null) {
                int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                text = (100 - batteryLevel) + "%";
            }
        } else if ("charging".equals(getStyle().getSubType())) {
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;

            if (isCharging) {
                text = context.getString(R.string.battery_charging);
            } else {
                text = context.getString(R.string.battery_not_charging);
            }
        }
    }

    /**
     * Creates the month grid on first use and keeps it in advanceObj, then restyles it and sets it
     * to the current time on every call; onPaint draws it after the label. advanceObj is cast, so
     * when it is not null it must already hold a DCMonthItem.
     */
    private void getMonthValue() {
        DCMonthItem dcItem;
        if (advanceObj == null) {
            dcItem = new DCMonthItem(context, this, AppParam.viewWithLunarDate);
            advanceObj = dcItem;
        } else {
            dcItem = (DCMonthItem) advanceObj;
        }
        dcItem.createStyle();
        Calendar now = Calendar.getInstance();
        dcItem.setTime(now);
    }

    /**
     * Same as getMonthValue for the week grid; when advanceObj is not null it must already hold a
     * DCWeekItem.
     */
    private void getWeekValue() {
        DCWeekItem dcItem;
        if (advanceObj == null) {
            dcItem = new DCWeekItem(context, this, AppParam.viewWithLunarDate);
            advanceObj = dcItem;
        } else {
            dcItem = (DCWeekItem) advanceObj;
        }
        dcItem.createStyle();
        Calendar now = Calendar.getInstance();
        dcItem.setTime(now);
    }

    private void getGreetingValue() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // The ranges overlap at hour 12 but the first match wins, so hours 0 to 12 give the
        // morning string, 13 to 18 afternoon, 19 to 22 evening and 23 night.
        if (hour > -1 && hour < 13) {
            text = context.getString(R.string.good_morning);
        }
        else if (hour > 11 && hour < 19) {
            text = context.getString(R.string.good_afternoon);
        }
        else if (hour > 18 && hour < 23) {
            text = context.getString(R.string.good_evening);
        } else {
            text = context.getString(R.string.good_night);
        }
    }

    /**
     * Builds weather text from AppParam's current weather and forecast. FuncValue '0' means the
     * current weather and any number selects the forecast day with that dayTh; since '0' is also a
     * number, day 0 goes through both parts. SubType picks the field, and 'custom' fills
     * subTypeValues from a key map instead of setting text.
     */
    private void getWeatherValue() {
        text = "";

        if (labelStyle.FuncValue == null || labelStyle.SubType == null) return;

        String subType = labelStyle.SubType;
        int includeUnit = labelStyle.IncludeUnit;
        String minTempValue = "";
        String maxTempValue = "";
        // Current-weather fields are copied as given; only temp adds a degree sign and, when
        // IncludeUnit is 1, the unit.
        if (AppParam.currentWeatherInfo != null && "0".equals(labelStyle.FuncValue)) {
            switch (subType) {
                case "description":
                    text = AppParam.currentWeatherInfo.getDescription();
                    break;
                case "location":
                    text = AppParam.currentWeatherInfo.getLocation();
                    break;
                case "temp":
                    text = AppParam.currentWeatherInfo.getTemp() + "°";
                    if (includeUnit == 1) {
                        text += AppParam.currentWeatherInfo.getUnit();
                    }
                    break;
                case "sunrise":
                    text = AppParam.currentWeatherInfo.getSunrise();
                    break;
                case "sunset":
                    text = AppParam.currentWeatherInfo.getSunset();
                    break;
                case "humidity":
                    text = AppParam.currentWeatherInfo.getHumidity();
                    break;
            }
        }
        if (AppParam.weatherForecastInfo != null && labelStyle.FuncValue != null && NumberUtil.isNumber(labelStyle.FuncValue)) {
            int dayTh = NumberUtil.parseInt(labelStyle.FuncValue, 0);

            for (WeatherForecast.WeatherDay weatherDay : AppParam.weatherForecastInfo.getWeatherDays()) {
                if (weatherDay.getDayTh() == dayTh) {
                    // Day 0 only prepares min and max strings; other days set the text directly.
                    // Adding the unit reads currentWeatherInfo, which must be non-null when
                    // includeUnit is 1, except in the custom text, which goes without it.
                    if (weatherDay.getDayTh() > 0) {
                        if ("description".equals(subType)) {
                            text = weatherDay.getDescription();
                        } else if ("temp".equals(subType)) {
                            text = StringUtil.format(weatherDay.getTemp(), "#") + "°";
                            if (includeUnit == 1) {
                                text += AppParam.currentWeatherInfo.getUnit();
                            }
                        } else if ("custom".equals(subType)) {
                            HashMap<String, String> data = new HashMap<>();
                            data.put("description", weatherDay.getDescription());
                            data.put("location", AppParam.currentWeatherInfo != null ? AppParam.currentWeatherInfo.getLocation() : "");
                            String tempValue = weatherDay.getTemp() + "°";
                            if (includeUnit == 1 && AppParam.currentWeatherInfo != null) {
                                tempValue += AppParam.currentWeatherInfo.getUnit();
                            }
                            data.put("temp", tempValue);
                            tempValue = StringUtil.format(weatherDay.getMinTemp(), "#") + "°";
                            if (includeUnit == 1 && AppParam.currentWeatherInfo != null) {
                                tempValue += AppParam.currentWeatherInfo.getUnit();
                            }
                            minTempValue = tempValue;
                            tempValue = StringUtil.format(weatherDay.getMaxTemp(), "#") + "°";
                            if (includeUnit == 1 && AppParam.currentWeatherInfo != null) {
                                tempValue += AppParam.currentWeatherInfo.getUnit();
                            }
                            maxTempValue = tempValue;
                            data.put("min_temp", minTempValue);
                            data.put("max_temp", maxTempValue);
                            processCustomValue(getStyle(), data);
                        }
                    } else {
                        minTempValue = StringUtil.format(weatherDay.getMinTemp(), "#") + "°";
                        if (includeUnit == 1) {
                            minTempValue += AppParam.currentWeatherInfo.getUnit();
                        }
                        maxTempValue = StringUtil.format(weatherDay.getMaxTemp(), "#") + "°";
                        if (includeUnit == 1) {
                            maxTempValue += AppParam.currentWeatherInfo.getUnit();
                        }
                    }
                    // min_temp and max_temp are set for any matched forecast day, including day 0.
                    if ("min_temp".equals(subType)) {
                        text = StringUtil.format(weatherDay.getMinTemp(), "#") + "°";
                        if (includeUnit == 1) {
                            text += AppParam.currentWeatherInfo.getUnit();
                        }
                    } else if ("max_temp".equals(subType)) {
                        text = StringUtil.format(weatherDay.getMaxTemp(), "#") + "°";
                        if (includeUnit == 1) {
                            text += AppParam.currentWeatherInfo.getUnit();
                        }
                    }
                    break;
                }
            }
        }
        // The current-weather custom map also carries sunrise, sunset and humidity; its min_temp
        // and max_temp come from forecast day 0 when the loop above found that day, and are empty
        // strings otherwise.
        if ("0".equals(labelStyle.FuncValue) && AppParam.currentWeatherInfo != null) {
            WeatherInfo weatherInfo = AppParam.currentWeatherInfo;
            if ("custom".equals(subType) && weatherInfo != null) {
                HashMap<String, String> data = new HashMap<>();
                data.put("description", weatherInfo.getDescription());
                data.put("location", weatherInfo.getLocation());
                String tempValue = weatherInfo.getTemp() + "°";
                if (includeUnit == 1) {
                    tempValue += weatherInfo.getUnit();
                }
                data.put("temp", tempValue);
                tempValue = weatherInfo.getSunrise();
                data.put("sunrise", tempValue);
                tempValue = weatherInfo.getSunset();
                data.put("sunset", tempValue);
                tempValue = weatherInfo.getHumidity();
                data.put("humidity", tempValue);
                data.put("min_temp", minTempValue);
                data.put("max_temp", maxTempValue);

                processCustomValue(getStyle(), data);
            }
        }
    }

    /**
     * Clones the style's template items, so the templates themselves stay unchanged, and replaces
     * each item whose whole text is a {{key}} placeholder with that key's value from data. Items
     * with other text, or with a key absent from data, keep their text, so a '{{wind}}' item still
     * shows '{{wind}}'. An empty template list returns without touching subTypeValues.
     */
    public void processCustomValue(LabelStyle labelStyle, HashMap<String, String> data) {
        if (labelStyle.SubTypeValues == null || labelStyle.SubTypeValues.isEmpty()) {
            return;
        }
        subTypeValues = new ArrayList<>();
        for (int i = 0; i < labelStyle.SubTypeValues.size(); i++) {
            subTypeValues.add(labelStyle.SubTypeValues.get(i).clone());
        }
        for (TextItem textItem : subTypeValues) {
            String text = textItem.getText();
            if (text.startsWith("{{") && text.endsWith("}}")) {
                if (data != null) {
                    String key = text.replace("{{", "").replace("}}", "");
                    if (data.containsKey(key)) {
                        textItem.setText(data.get(key));
                    }
                }
            }
        }
    }

    /**
     * FuncValue is a 1-based position in eventList; a null value, a position below 1 or one past
     * the end of the list leaves text empty.
     */
    private void getEventValue() {
        text = "";
        if (labelStyle.FuncValue == null) return;
        if (eventList == null || eventList.size() < 1) return;
        int dayTh = NumberUtil.parseInt(labelStyle.FuncValue, -1);
        if (dayTh < 1) return;
        if (dayTh > eventList.size()) return;
        ExtendedAppointment appointment = eventList.get(dayTh - 1); //number from 1 to n

        String subType = labelStyle.SubType;
        // A null subtype shows the subject, like content. The date puts the day first for
        // languages starting with vi and the month first otherwise; times use the HH:mm a pattern.
        if ("content".equals(subType) || subType == null) {
            text = appointment.getSubject();
        } else if ("date".equals(subType)) {
            if (!getAppLang().startsWith("vi")) {
                text = StringUtil.format(appointment.getDateStart(), "M/d");
            } else {
                text = StringUtil.format(appointment.getDateStart(), "d/M");
            }
        } else if ("start_time".equals(subType)) {
            text = StringUtil.format(appointment.getDateStart(), "HH:mm a");
        } else if ("end_time".equals(subType)) {
            text = StringUtil.format(appointment.getDateEnd(), "HH:mm a");
        } else if ("startend_time".equals(subType)) {
            text = StringUtil.format(appointment.getDateStart(), "HH:mm a") + " - " +
                    StringUtil.format(appointment.getDateEnd(), "HH:mm a");
        } else if ("date_startend_time".equals(subType)) {
            text = StringUtil.format(appointment.getDateStart(), "dd/MM") + " " +
                    StringUtil.format(appointment.getDateStart(), "HH:mm a") + " - " +
                    StringUtil.format(appointment.getDateEnd(), "HH:mm a");
        } else if ("custom".equals(subType)) {
            HashMap<String, String> data = new HashMap<>();
            data.put("content", appointment.getSubject());

            String date = "";
            if (!getAppLang().startsWith("vi")) {
                date = StringUtil.format(appointment.getDateStart(), "M/d");
            } else {
                date = StringUtil.format(appointment.getDateStart(), "d/M");
            }
            data.put("date", date);
            data.put("start_time", StringUtil.format(appointment.getDateStart(), "HH:mm a"));
            data.put("end_time", StringUtil.format(appointment.getDateEnd(), "HH:mm a"));

            processCustomValue(getStyle(), data);
        }
    }

    /**
     * Draws the wrapped lines top-down from bounds.top and stops at the first line whose bottom
     * would pass bounds.bottom, so later lines are dropped rather than clipped. Each word is drawn
     * at the line's bottom minus the descent, so descenders stay inside the line.
     */
    private void drawContinuousText(Canvas canvas, Paint paint, List<TextItem> textItems, RectF bounds, Layout.Alignment alignment) {
        if (textItems == null || textItems.isEmpty()) return;
        List<LineInfo> lines = buildLines(paint, textItems, bounds);
        float y = bounds.top;
        for (LineInfo line : lines) {
            if (y + line.height > bounds.bottom) break;
            float startX = calculateLineStartX(bounds, line, alignment);
            float baseline = y + line.height;
            for (WordInfo word : line.words) {
                paint.setTypeface(word.typeface);
                paint.setTextSize(word.textSize);
                // The outline is stroked first and the fill drawn over it in the word's colour.
                // The paint passed in is onPaint's textPaint, and the typeface, size, colour and
                // stroke width set here stay on it after drawing.
                if(outlinable && outLineWidth > 0){
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(outLineWidth);
                    paint.setColor(outLineColor);
                    canvas.drawText(word.text, startX, baseline - paint.descent(), paint);
                    paint.setStyle(Paint.Style.FILL);
                }
                paint.setColor(word.color);
                canvas.drawText(word.text, startX, baseline - paint.descent(), paint);
                // Words advance by their measured width, which includes the trailing space added
                // in buildLines.
                startX += word.width;
            }
            y += line.height;
        }
    }

    /**
     * Wraps the items' words greedily into lines that fit bounds.width(). Each word is measured
     * with a trailing space in its own item's typeface and size, and starts a new line when it
     * would overflow a non-empty line, so a word wider than the bounds gets a line of its own.
     * With a width of 100 and three words 40 wide, the first line holds two (80) and the third
     * starts line two.
     */
    private List<LineInfo> buildLines(Paint paint, List<TextItem> textItems, RectF bounds) {
        List<LineInfo> lines = new ArrayList<>();
        LineInfo currentLine = new LineInfo();
        float currentLineWidth = 0;
        for (TextItem item : textItems) {
            if (item.getText() == null || item.getText().isEmpty()) continue;
            paint.setTypeface(item.getTypeface());
            paint.setTextSize(item.getTextSize());
            String[] words = item.getText().split(" ");
            for (String word : words) {
                if (word.isEmpty()) continue;
                float wordWidth = paint.measureText(word + " ");
                if (currentLineWidth + wordWidth > bounds.width() && !currentLine.words.isEmpty()) {
                    lines.add(currentLine);
                    currentLine = new LineInfo();
                    currentLineWidth = 0;
                }
                Paint.FontMetrics metrics = paint.getFontMetrics();
                // A line is as tall as its tallest font, measured from the top to the bottom of
                // the font metrics.
                float lineHeight = metrics.bottom - metrics.top;
                WordInfo wordInfo = new WordInfo(word + " ", item.getTypeface(), item.getTextSize(), item.getColor(), wordWidth);
                currentLine.words.add(wordInfo);
                currentLine.width += wordWidth;
                currentLine.height = Math.max(currentLine.height, lineHeight);
                currentLineWidth += wordWidth;
            }
        }
        // The last, partly filled line is added here, since inside the loop only an overflow adds
        // a line.
        if (!currentLine.words.isEmpty()) {
            lines.add(currentLine);
        }
        return lines;
    }

    /**
     * Line widths include the trailing space of the last word, so a centred line sits half a space
     * left of true centre and a right-aligned one a full space left of the edge.
     */
    private float calculateLineStartX(RectF bounds, LineInfo line,
                                      Layout.Alignment alignment) {
        float startX;
        if (Layout.Alignment.ALIGN_NORMAL.equals(alignment)) {
            startX = bounds.left;
        } else if (Layout.Alignment.ALIGN_CENTER.equals(alignment)) {
            startX = bounds.left + (bounds.width() - line.width) / 2;
        } else if (Layout.Alignment.ALIGN_OPPOSITE.equals(alignment)) {
            startX = bounds.right - line.width;
        } else {
            startX = bounds.left;
        }

        return startX;
    }

    /**
     * Returns null, after printing the trace, if the superclass refuses to clone.
     */
    @Override
    public GlowLabel clone(){
        try {
            return (GlowLabel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;

    }


}
