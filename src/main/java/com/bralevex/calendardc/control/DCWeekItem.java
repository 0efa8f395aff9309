/*
 * Lays out and draws one week strip inside a parent label: seven columns, each with a weekday name
 * on top, the solar day number below it and, optionally, the lunar day number. createStyle sizes
 * and places the labels from the parent and must run before painting; the constructor calls it.
 * setTime fills the texts for the week containing a given day and skips work when day and language
 * are unchanged. onPaint marks today with a red circle and places each lunar number under its
 * solar number.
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
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DCWeekItem {
	private Context context;
	public GlowLabel parent;
	/**
	 * The three arrays are index-aligned: index i is the same date in each.
	 */
	public GlowLabel[] days = new GlowLabel[NUM_DAYS];
	public GlowLabel[] solars = new GlowLabel[NUM_DAYS];
	public GlowLabel[] lunars = new GlowLabel[NUM_DAYS];
	public Calendar time;
	private String timeLang;
	public boolean includeLunar;
	public static final int NUM_DAYS = 7;
	public static final String FUNC_TEXT_SUBSTR = "substr";

	public DCWeekItem(Context context, GlowLabel parent, boolean includeLunar) {
		this.context = context;
		this.parent = parent;
		this.includeLunar = includeLunar;
		for (int i = 0; i < days.length; i++) {
			days[i] = new GlowLabel(context);
			days[i].setAlignment(32);
			solars[i] = new GlowLabel(context);
			solars[i].setAlignment(2);
			lunars[i] = new GlowLabel(context);
			lunars[i].setAlignment(2);
		}
		createStyle();
	}

	public void setTime(Calendar firstDay) {
		// Day of month, month, year and app language are compared; the labels are rebuilt when
		// any of them changes.
		String lang = parent.getAppLang();
		if (this.time != null && this.time.get(Calendar.DAY_OF_MONTH) == firstDay.get(Calendar.DAY_OF_MONTH)
				&& this.time.get(Calendar.MONTH) == firstDay.get(Calendar.MONTH)
				&& this.time.get(Calendar.YEAR) == firstDay.get(Calendar.YEAR)
				&& lang.equals(this.timeLang)) {
			return;
		}
		this.time = firstDay;
		this.timeLang = lang;
		Calendar calendar = Calendar.getInstance();
		// The week starts on the app's chosen first weekday, so the columns need not begin with
		// the given day.
		Date firstTime = DateUtil.getFirstDateOfWeek(firstDay.getTime(), AppUtil.getFirstDayOfWeek(context));
		calendar.setTime(firstTime);

		Locale locale = new Locale(parent.getAppLang());
		SimpleDateFormat weekFormat = new SimpleDateFormat("EEE", locale);

		for (int i = 0; i < days.length; i++) {
			String weekName = weekFormat.format(calendar.getTime());
			String fullTextDow = weekName.replaceAll(" ", "");
			days[i].setText(fullTextDow);
			// Vietnamese names are kept whole; other languages may be shortened by the parent's
			// substr formula.
			if (!parent.getAppLang().equals("vi")) {
				setDayOfWeekText(days[i]);
			}
			solars[i].setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
			// A copy of the date is stored so onPaint can find today's column without rereading
			// the labels.
			solars[i].setTag(calendar.clone());
			VietDate vietDate = new VietDate(calendar.getTime());
			lunars[i].setText(String.valueOf(vietDate.getLunarDate().iDate));
			calendar.add(Calendar.DATE, 1);
		}
	}

	private void setDayOfWeekText(GlowLabel label) {
		// Nothing is cut unless Func is exactly "substr" and a formula is present; find lets the
		// formula sit inside longer text.
		if (parent.labelStyle.Func != null && parent.labelStyle.Func.equals(FUNC_TEXT_SUBSTR)) {
			if (parent.labelStyle.FuncFormular == null || parent.labelStyle.FuncFormular.isEmpty())
				return;

			// Biểu thức chính quy để phân tích cú pháp "substr(1, 2)"
			Pattern pattern = Pattern.compile("substr\\((\\d+),\\s*(\\d+)\\)");
			// Text is cut only when start+length does not exceed its length: "Mon" with
			// substr(0, 2) gives "Mo", but substr(0, 4) leaves "Mon".
			Matcher matcher = pattern.matcher(parent.labelStyle.FuncFormular);

			if (matcher.find()) {
				try {
					int start = Integer.parseInt(matcher.group(1));
					int length = Integer.parseInt(matcher.group(2));

					String fullText = label.getText();

					if (start >= 0 && start < fullText.length()) {
						int endIndex = start + length;
						if (endIndex <= fullText.length()) {
							label.setText(fullText.substring(start, endIndex));
						}
					}
				} catch (NumberFormatException e) {
				}
			}
		}
	}

	public void createStyle() {
		// Each column gets an equal share of the parent width, e.g. 350 / 7 = 50; integer division
		// drops any remainder at the right edge.
		int w = parent.getWidth() / days.length;
		int h = parent.getHeight() / 2;

		int x = parent.getLeft();
		int y = parent.getTop() + h;

		for (int i = 0; i < days.length; i++) {
			days[i].setForeColor(parent.getForeColor());
			days[i].setFont(parent.getFont());
			days[i].setHeight(h);
			days[i].setWidth(w);
			days[i].setLocation(new Point(x, parent.getTop()));

			solars[i].setForeColor(parent.getForeColor());
			solars[i].setFont(parent.getFont());
			solars[i].setHeight(h);
			solars[i].setWidth(w);
			solars[i].setLocation(new Point(x, y));

			if (includeLunar) {
				lunars[i].setForeColor(parent.getForeColor());
				// All lunar labels share the single font object made for column 0, sized 11 below
				// the parent font, e.g. 20 gives 9, with a floor of 5 for sizes up to 12.
				if (i == 0) {
					DCFont font = new DCFont();
					font.setFontStyle(parent.getFont().getFontStyle());
					font.setFontName(parent.getFont().getFontName());
					lunars[i].setFont(font);
					if (parent.getFont().getSize() > 12) {
						font.setSize(parent.getFont().getSize() - 11);
					} else
						font.setSize(5);
				} else {
					lunars[i].setFont(lunars[0].getFont());
				}
				lunars[i].setHeight(h);
				lunars[i].setWidth(w);
				// The lunar top set here is replaced in onPaint, which moves it below the solar
				// number.
				lunars[i].setLocation(new Point(x, parent.getTop()));
			}
			x += w;
		}

	}

	public void onPaint(Canvas canvas) {
		// Both sides are truncated to midnight so equals matches on the date alone.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0); // Đặt giờ về 00:00
		today.set(Calendar.MINUTE, 0);      // Đặt phút về 00
		today.set(Calendar.SECOND, 0);      // Đặt giây về 00
		today.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < days.length; i++) {
			if (solars[i].getTag() instanceof Calendar) {
				Calendar day = (Calendar) solars[i].getTag();
				day.set(Calendar.HOUR_OF_DAY, 0); // Đặt giờ về 00:00
				day.set(Calendar.MINUTE, 0);      // Đặt phút về 00
				day.set(Calendar.SECOND, 0);      // Đặt giây về 00
				day.set(Calendar.MILLISECOND, 0);
				if (day.equals(today)) {
					// Tạo hình tròn bao quanh ngày hôm nay
					Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					circlePaint.setColor(Color.RED); // Màu đỏ
					circlePaint.setStyle(Paint.Style.FILL);

					// Ước tính chiều rộng ký tự "99" bằng cách đo chuỗi
					Paint textPaint = new Paint();
					textPaint.setTextSize(solars[i].getFont().getSize() * 1.3f);
					textPaint.setTypeface(Typeface.DEFAULT_BOLD); // Font đậm
					Rect bounds = new Rect();
					textPaint.getTextBounds("99", 0, 2, bounds);
					// The circle is sized to fit two bold digits at 1.3 times the label font size,
					// plus 4 pixels of margin.
					float textWidthFor2Digits = bounds.width()+4;

					// Vẽ lên canvas
					float radius = textWidthFor2Digits / 2; // Bán kính cho 2 chữ số
					// The circle is centered on the column and its top touches the solar label's
					// top.
					canvas.drawCircle(solars[i].getLeft() + solars[i].getWidth() / 2.0f, solars[i].getTop() + radius,
							radius, circlePaint);
				}
			}
			days[i].onPaint(canvas);
			solars[i].onPaint(canvas);
			if (includeLunar) {
				// Đặt ngày âm lịch ngay dưới ngày dương lịch
				Paint paint = new Paint();
				paint.setTextSize(solars[i].getFont().getSize() * 1.3f);
				paint.setTypeface(Typeface.DEFAULT_BOLD); // Font đậm
				Rect bounds = new Rect();
				paint.getTextBounds("99", 0, 2, bounds);
				float textWidthFor2Digits = bounds.width()+4;
				// Using the same width as the today circle's diameter puts the lunar number just
				// below it, e.g. a 20-pixel "99" gives 24, so the lunar top is 24 below the solar
				// top.
				lunars[i].setTop((int)(solars[i].getTop()+textWidthFor2Digits));
				lunars[i].onPaint(canvas);
			}

		}
	}
}
