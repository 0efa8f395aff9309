/*
 * Draws a month calendar grid: a row of weekday names, then up to six week rows of day numbers.
 * Today is circled in red, and a lunar day can optionally appear under each number. setTime caches
 * the date and builds the weekday names in the app language. createStyle copies the parent label's
 * bounds, colors and font into three reusable GlowLabel objects. onPaint lays them out cell by
 * cell, and both setTime and createStyle must run before it. Each cell is drawn by moving and
 * repainting the same label rather than creating new ones.
 */
package com.bralevex.calendardc.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.bralevex.calendardc.bean.DCFont;
import com.bralevex.calendardc.bean.VietDate;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DCMonthItem {
	public DCMonthItem (Context context, GlowLabel parent, boolean includeLunar) {
		this.context = context;
		this.parent = parent;
		this.includeLunar = includeLunar;
		dayOfWeekLabel = new GlowLabel(context);
		dayOfWeekLabel.setAlignment(32);
		dateLabel = new GlowLabel(context);
		dateLabel.setAlignment(2);
		lunarDateLabel = new GlowLabel(context);
		lunarDateLabel.setAlignment(2);
	}

	private Context context;
	public GlowLabel parent;
	public boolean includeLunar;
	private Rect bounds;
    private Calendar monthToDraw = null;
    private String monthLang;
    private GlowLabel dayOfWeekLabel;
    private GlowLabel dateLabel;
    private GlowLabel lunarDateLabel;
    private int cellWidth = 0;
	private String[] dayNames = new String[7];
	private final String MAIN_APP_SOLAR = "SOLAR";
	public static final String FUNC_TEXT_SUBSTR = "substr";

    /**
     * bounds and cellWidth are captured here, so changes to the parent's size or font take effect
     * only after this is called again. Each column gets width/7 pixels, and any remainder stays
     * unused at the right; for example, 703 gives 100-pixel cells and 3 spare pixels.
     */
    public void createStyle() {
    	bounds = new Rect(parent.getLeft(),
				parent.getTop(), 
				parent.getLeft() + parent.getWidth(), 
				parent.getTop() + parent.getHeight());
    	cellWidth = parent.getWidth() / 7;

		// Label to draw day number
		dateLabel.setForeColor(parent.getForeColor());
		dateLabel.setFont(parent.getFont());
		dateLabel.setWidth(cellWidth);
		// Label to draw day of week
		dayOfWeekLabel.setForeColor(parent.getForeColor());
		dayOfWeekLabel.setFont(parent.getFont());
		dayOfWeekLabel.setWidth(cellWidth);
		// Create lunar date label
		if (includeLunar) {
			lunarDateLabel.setForeColor(parent.getForeColor());
			DCFont lunarFont = new DCFont();
			lunarFont.setFontStyle(parent.getFont().getFontStyle());
			lunarFont.setFontName(parent.getFont().getFontName());
			// Lunar numbers use 0.6 of the parent font size, so 12 becomes 7.2. At size 6 or
			// below, a size of 1 is used instead.
			if (parent.getFont().getSize() > 6) { 
				lunarFont.setSize(parent.getFont().getSize() * 1.8f / 3);
			} else {
				lunarFont.setSize(1);
			}
			lunarDateLabel.setFont(lunarFont);
			lunarDateLabel.setWidth(cellWidth);
		}
    }

	/**
	 * Rebuilds state only when the day, month, year or app language differs from the cached
	 * values, so repeated calls for the same day do no work. monthToDraw holds a clone, so later
	 * changes to the caller's Calendar don't reach it.
	 */
	public void setTime(Calendar date) {
    	if (monthToDraw == null || 
    			monthToDraw.get(Calendar.DAY_OF_MONTH) != date.get(Calendar.DAY_OF_MONTH) ||
				monthToDraw.get(Calendar.MONTH) != date.get(Calendar.MONTH) ||
				monthToDraw.get(Calendar.YEAR) != date.get(Calendar.YEAR) ||
				!parent.getAppLang().equals(monthLang)) {
            monthToDraw = (Calendar) date.clone();
            monthLang = parent.getAppLang();

			Calendar cals = Calendar.getInstance();
			int firstDayOfWeek = AppUtil.getFirstDayOfWeek(context);
			// Starts at the first day of the week that contains date, so the seven names come out
			// in column order for the configured first weekday.
			cals.setTime(DateUtil.getFirstDateOfWeek(date.getTime(), firstDayOfWeek));
			Locale currentLocale = new Locale(parent.getAppLang());
            SimpleDateFormat format = new SimpleDateFormat("EEE", currentLocale);
            for (int i = 0; i < 7; i++) {
                String weekday = format.format(cals.getTime());
				// Vietnamese names skip the substr formula. Spaces are stripped from the names in
				// every language.
				if(!parent.getAppLang().equals("vi")){
					weekday = getDayOfWeekText(weekday);
				}
				dayNames[i] = weekday.replaceAll(" ", "");
				cals.add(Calendar.DAY_OF_MONTH, 1); //Go to next day
            }
		}
	}

	/**
	 * Requires setTime and createStyle to have run first, since it reads monthToDraw and bounds.
	 */
	public void onPaint(Canvas canvas) {
        int firstNday;
        int oddStart = 6;

		int numberOfWeekInCurrentMonth = DateUtil.getWeeksInMonth(
				monthToDraw.get(Calendar.YEAR), monthToDraw.get(Calendar.MONTH) + 1);
		// The height is split into the week rows plus one header row. Example: 350 pixels with 5
		// weeks gives rows of 58 pixels.
		int histogramHeight = bounds.height() / (numberOfWeekInCurrentMonth + 1);
			
		int left = bounds.left;
		for (int i = 0; i < dayNames.length; i++) {
			dayOfWeekLabel.setText(dayNames[i]);
			dayOfWeekLabel.setLeft(left);
			dayOfWeekLabel.setTop(bounds.top);
			dayOfWeekLabel.setHeight(histogramHeight);
			dayOfWeekLabel.onPaint(canvas);
			left += cellWidth;
		}

		Calendar cal = (Calendar) monthToDraw.clone();
		cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        int DCDayOfMonth = cal.getActualMaximum(Calendar.DATE);
        // Column of the first day of the month
        firstNday = cal.get(Calendar.DAY_OF_WEEK) - 2;

		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7. In a Sunday-first layout, the month's
		// first day goes in column DAY_OF_WEEK-1 and column 0 is red. Otherwise Monday is column
		// 0, Sunday wraps from -1 to 6, and column 6 is the red one. Example: a month that starts
		// on a Wednesday begins in column 3 Sunday-first, or column 2 otherwise.
		if (AppUtil.getFirstDayOfWeek(context) == Calendar.SUNDAY) {
			firstNday = cal.get(Calendar.DAY_OF_WEEK) - 1;
			oddStart = 0;
		} else {
			if (firstNday < 0) {
				//SUNDAY => position = 6
				firstNday = 6;
				oddStart = 6;
			}
		}

        int top = bounds.top + histogramHeight;
		// currCal advances in step with dayNum. It supplies the date for the lunar conversion and
		// the year and month for the today check.
		Calendar currCal = (Calendar) cal.clone();
       	currCal.set(Calendar.DATE, 1);//1st Date

       	//calculate padding text
		Paint pnt = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The bold width of "99" at 1.3 times the date font size, plus 4 pixels, is used twice: as
		// the diameter of today's circle, and as how far below the date the lunar number is drawn.
		pnt.setTextSize(dateLabel.getFont().getSize() * 1.3f);
		pnt.setTypeface(Typeface.DEFAULT_BOLD);
		Rect rect = new Rect();
		String s = "99";
		pnt.getTextBounds(s, 0, s.length(), rect);
		float padding = rect.width() + 4;
       	
        // At most six rows are walked. The first row skips the columns before firstNday. The inner
        // loop stops once the last day is drawn, and the outer loop stops after that row.
        for (int i = 0, dayNum = 1; i < 6; i++) {
            int leftc = bounds.left - cellWidth;
            for (int j = 0; j < 7; j++) {
            	leftc += cellWidth;
				if (i != 0 || j >= firstNday) {
                	if(dayNum > DCDayOfMonth){
                		break;
                	}
                    String dayLabel = String.valueOf(dayNum);
                    dateLabel.setText(dayLabel);
                    dateLabel.setHeight(histogramHeight);
                    dateLabel.setLeft(leftc);
                    dateLabel.setTop(top);

					// Today's cell gets a red filled circle, centered horizontally in the cell and
					// touching the label's top, with white text. Other cells are white, except in
					// the oddStart column, which is red.
					if (dayNum == monthToDraw.get(Calendar.DATE) && 
                			monthToDraw.get(Calendar.YEAR) == currCal.get(Calendar.YEAR) && 
							monthToDraw.get(Calendar.MONTH) == currCal.get(Calendar.MONTH)) {
						Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
						//set the color
						circlePaint.setColor(Color.RED);
						//set the style
						circlePaint.setStyle(Paint.Style.FILL);
						dateLabel.setForeColor(Color.WHITE);
						canvas.drawCircle(dateLabel.getLeft() + dateLabel.getWidth() / 2.0f,
								dateLabel.getTop() + padding/2,
								padding/2,
								circlePaint);
					} else {
						if (j == oddStart) {
							dateLabel.setForeColor(Color.RED);
						} else {
							dateLabel.setForeColor(Color.WHITE);
						}
					}
                    dateLabel.onPaint(canvas);

                    // Paint Lunar date
                    if (includeLunar) {
                        // VietDate converts the cell's solar date. Its lunar day number is drawn
                        // at the same left edge, padding pixels lower.
                        VietDate vdt = new VietDate(currCal.getTime());
						lunarDateLabel.setText(String.valueOf(vdt.getLunarDate().iDate));
						lunarDateLabel.setLeft(dateLabel.getLeft());
						lunarDateLabel.setTop((int)(dateLabel.getTop() + padding));
						lunarDateLabel.setHeight(dateLabel.getHeight());
						lunarDateLabel.onPaint(canvas);
                    }
                	//Next Date after painted current Date
                    ++dayNum;
                    currCal.add(Calendar.DATE, 1);
                }
            }
            top += histogramHeight;

            if (dayNum > DCDayOfMonth) {
            	break;
            }
        }
	}

	/**
	 * Applies the parent label style's substr function only when Func is exactly "substr" and a
	 * formula is present. In every other case the name is returned unchanged.
	 */
	private String getDayOfWeekText(String weekday) {
		if (parent.labelStyle.Func != null && parent.labelStyle.Func.equals(FUNC_TEXT_SUBSTR) &&
				parent.labelStyle.FuncFormular != null && !parent.labelStyle.FuncFormular.isEmpty()) {
			// Expects "substr(start, length)". The cut only applies when it does not run past the
			// last character. Example: "Mon" with substr(0,2) gives "Mo", but substr(0,4) leaves "Mon".
			// The digits-only match means parsing fails only on overflow.
			Pattern p = Pattern.compile("substr\\((\\d+),\\s*(\\d+)\\)");
			Matcher m = p.matcher(parent.labelStyle.FuncFormular);
			// find locates the first substr(...) anywhere in the formula and ignores any text
			// around it. A length of 0 passes the bounds check and yields an empty name.
			if (m.find()) {
				try {
					int start = Integer.parseInt(m.group(1));
					int length = Integer.parseInt(m.group(2));
					if (start >= 0 && start < weekday.length() &&
							(start + length) <= weekday.length()) {
						weekday = weekday.substring(start, start + length);
					}
				} catch (NumberFormatException e) {

				}
			}
		}
		return weekday;
	}
}
