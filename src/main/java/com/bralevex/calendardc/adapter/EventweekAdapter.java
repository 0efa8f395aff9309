/*
 * Builds the cells of a one-week calendar page: positions 0 to 6 each show one day with its date,
 * an optional lunar day, a weekday label, a historical note, up to four event rows and an add row,
 * and any later position shows a mini month grid. Per-day data come from EventManager,
 * HisDateEvent and ActionDateEventDao, with the last two cached per Date in maps that live as long
 * as the adapter. Each clickable row carries a CellEvent tag, and onClickEvent reads that tag to
 * open the month event list, the adding screen or the event details. The context must be an
 * Activity, and a MainActivity for the "more" row to work.
 */
package com.bralevex.calendardc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevex.calendardc.AddingEventActivity;
import com.bralevex.calendardc.DateCellWeek;
import com.bralevex.calendardc.EventViewActivity;
import com.bralevex.calendardc.HisDateEvent;
import com.bralevex.calendardc.MainActivity;
import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.ActionDateEvent;
import com.bralevex.calendardc.bean.DateCellBean;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.bean.VietDate;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.db.ActionDateEventDao;
import com.bralevex.calendardc.util.AppMain;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.StringUtil;
import com.bralevex.calendardc.util.Util;
import com.bralevex.calendardc.widget.MyGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class EventweekAdapter extends ArrayAdapter<String> {
	/**
	 * Scratch Calendar shared by both cell builders; each use sets its time before reading fields,
	 * so no value carries over from one cell to the next.
	 */
	Calendar calendar = Calendar.getInstance();
	private Context context;
	private DateCellBean[] date;
	private DateCellBean[] monthDateList;
	private int month;
	private String[] day;
	/**
	 * Pixel width and height given to every cell, day cells and the mini month alike.
	 */
	private int width = 0;
	private int height = 0;
	private ArrayList<String[]> tvevent;
	private ArrayList<String[]> tvtime;
	private ArrayList<DateEvent[]> arrObjEvent;

	public EventweekAdapter(Context context, DateCellBean[] date, String[] day, int height_mday, int width_mday,
			int month, ArrayList<String[]> tvevent, ArrayList<String[]> tvtime, ArrayList<DateEvent[]> arrObjEvent,
			DateCellBean[] monthDateList) {

		super(context, R.layout.eventweekadapter_activity, day);
		this.context = context;

		this.day = day;
		this.date = date;
		this.height = height_mday;
		this.width = width_mday;
		this.month = month;
		this.tvevent = tvevent;
		this.tvtime = tvtime;
		this.arrObjEvent = arrObjEvent;
		this.monthDateList = monthDateList; // for mini month in a cell
		mhasHisEvent = new HashMap<>();
		// The done icon is scaled once to 24 by 24 pixels and reused for every event that
		// viewActionDone marks as done.
		Bitmap img = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.task_done_white)).getBitmap();
		img = Bitmap.createScaledBitmap(img, 24, 24, true);
		drawableDone = new BitmapDrawable(context.getResources(), img);
		mhasActionEvent = new HashMap<>();

	}

	/**
	 * Replaces only the labels read for the weekday text; the adapter's item list, and so its
	 * count, keeps the array given to the constructor.
	 */
	public void setDayOfWeek(String[] day) {
		this.day = day;
	}

	/**
	 * Historical-day data per Date, filled the first time a day's cell is built and reused
	 * afterwards, so each date is looked up once per adapter.
	 */
	private HashMap<Date, HisDateEvent> mhasHisEvent;

	private Drawable drawableDone = null;

	/**
	 * Add row that currently shows "+"; onClickEvent clears it when another empty add row is
	 * tapped, so at most one row shows the marker.
	 */
	private TextView lastClickView = null;

	/**
	 * Tag put on each clickable row: a null event marks the "more" row, an event with empty
	 * content marks the add row, and any other event opens its details.
	 */
	class CellEvent {
		public DateCellBean date;
		public DateEvent event;

		public CellEvent(DateEvent event, DateCellBean date) {
			this.event = event;
			this.date = date;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The cast means the context must be an Activity. Positions 0 to 6 are day cells and every
		// other position is the mini month.
		LayoutInflater inflater = (((Activity) context).getLayoutInflater());
		if (position >= 0 && position < 7)
			return createEventCell(position, convertView, parent, inflater);
		else
			return createMonthCell(position, convertView, parent, inflater);

	}

	private View createMonthCell(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {

		View v = null;
		try {
			// A fresh view is inflated on each call, so convertView is never reused.
			v = inflater.inflate(R.layout.month_calendar_week, null, true);
			v.setLayoutParams(new AbsListView.LayoutParams(width, height));
			MyGridView weekgridCalendar = (MyGridView) v.findViewById(R.id.weekgridCalendar);
			TextView curMonth = (TextView) v.findViewById(R.id.curmonth);
			TextView Sunday = (TextView) v.findViewById(R.id.weksun);
			TextView Sunday2 = (TextView) v.findViewById(R.id.weksun2);
			// Only one of the two Sunday header views stays visible, chosen by whether the week
			// starts on Monday.
			if (AppMain.FIRST_DAY_OF_WEEK == Calendar.MONDAY) // monday
				Sunday.setVisibility(View.GONE);
			else
				Sunday2.setVisibility(View.GONE);

			Date curDate = new Date();
			calendar.setTime(curDate);

			// The mini month is based on the date DateUtil.getFirstDate derives from the week's
			// first day, and both its month label and its grid use that base.
			Date baseDate = DateUtil.getFirstDate(date[0].dtDate);
			calendar.setTime(baseDate);

			// Calendar.MONTH counts from 0, so March gives 2 and is shown as 3.
			curMonth.setText(String.valueOf(calendar.get(Calendar.MONTH) + 1));
			weekgridCalendar.setAdapter(new DateCellWeek(context, baseDate, monthDateList));

			return v;
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the grid gets the partly built cell, or an empty view if inflation failed.
			return v != null ? v : new View(context);
		}
	}

	/**
	 * Writes the star drawable id into every slot of the given array; an empty array is left as it
	 * is.
	 */
	private void initResources(int[] arr_imvCurDay_small_img) throws Exception {
		for (int i = 0; i < arr_imvCurDay_small_img.length; i++) {
			arr_imvCurDay_small_img[i] = R.drawable.star;
		}
	}

	private View createEventCell(final int position, View convertView, ViewGroup parent, LayoutInflater inflater) {

		View v = null;
		try {

			// Each call inflates a new view and attaches new listeners, so convertView is never
			// reused.
			v = inflater.inflate(R.layout.eventweekadapter_activity, null, true);
			v.setLayoutParams(new AbsListView.LayoutParams(width, height));

			TextView tvDayheader = (TextView) v.findViewById(R.id.tvDayheader);
			TextView tvDataday = (TextView) v.findViewById(R.id.tvDataday);
			ImageView imvCurDay = (ImageView) v.findViewById(R.id.weekimgcurday);
			TextView tvHisEvent = (TextView) v.findViewById(R.id.tvHisEvent);

			final TextView weektvContent1 = (TextView) v.findViewById(R.id.weektvContent1);
			final TextView weektvContent2 = (TextView) v.findViewById(R.id.weektvContent2);
			final TextView weektvContent3 = (TextView) v.findViewById(R.id.weektvContent3);
			final TextView weektvContentMore = (TextView) v.findViewById(R.id.weektvContentMore);
			final TextView tvLunar = (TextView) v.findViewById(R.id.tvLunar);

			final TextView tvAddEvent = (TextView) v.findViewById(R.id.tvAddEvent);
			final ImageView imvAddEvent = (ImageView) v.findViewById(R.id.imvAddEvent);
			tvAddEvent.setTextColor(Color.DKGRAY);

			// Slots in display order; the fourth serves as either the fourth event row or the
			// "more" row, depending on the event count.
			final TextView listEvent[] = { weektvContent1, weektvContent2, weektvContent3, weektvContentMore };
			weektvContent1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickEvent(view);
				}
			});
			weektvContent2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickEvent(view);
				}
			});
			weektvContent3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickEvent(view);
				}
			});
			weektvContentMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickEvent(view);
				}
			});

			// Even positions map to days 0..3, odd positions 1, 3, 5 to days 4..6
			int dayIndex = 0;
			// For the default case, position 6 gives 6 / 2 = 3, the last of the first four days,
			// while position 5 gives the last day, 6.
			switch (position) {
			case 1:
				dayIndex = 4;
				break;
			case 3:
				dayIndex = 5;
				break;
			case 5:
				dayIndex = 6;

				break;
			default:
				dayIndex = position / 2;
				break;
			}

			Date curDate = date[dayIndex].dtDate;
			// Only the first four of these events can be shown; the rest are summed up on the last
			// row.
			DateEvent[] arrEvent = EventManager.getDateEvent(context, curDate);

			// The add row's tag holds this default event; onClickEvent treats the tap as an add
			// only while that event's content is empty.
			DateEvent event = AppUtil.initDefaultEvent();

			CellEvent cellEvent = new CellEvent(event, date[dayIndex]);
			tvAddEvent.setTag(cellEvent);

			String sKey = StringUtil.format(curDate, "yyyyMMdd");
			// Action records for a day are loaded from the database on first use and cached by
			// Date for the adapter's life.
			HashMap<String, ActionDateEvent> hashAction = mhasActionEvent.get(curDate);
			if (hashAction == null) {
				hashAction = new ActionDateEventDao(context).getListByDate(curDate);
				mhasActionEvent.put(curDate, hashAction);
			}

			String sDate = "";
			if (curDate != null) {
				calendar.setTime(curDate);
				int iDate = calendar.get(Calendar.DATE);
				int iMonth = calendar.get(Calendar.MONTH) + 1;
				int iYear = calendar.get(Calendar.YEAR);
				int iDayText = calendar.get(Calendar.DAY_OF_WEEK);

				tvDayheader.setText(String.valueOf(iDate));
				if (AppParam.viewWithLunarDate) {
					VietDate lDate = new VietDate(curDate);
					// On the first lunar day the month is added, so lunar day 1 of month 8 shows
					// "1/8", while other days show only the day number, such as "15".
					if (lDate.getLunarDate().iDate == 1) {
						tvLunar.setText(lDate.getLunarDate().iDate + "/" + lDate.getLunarDate().iMonth);
					} else
						tvLunar.setText(String.valueOf(lDate.getLunarDate().iDate));

				}
				// Set SAT AND SUN Text Color
				if (iDayText == Calendar.SATURDAY) { // saturday
					tvDayheader.setTextColor(Util.getPredefinedColor(context, R.color.color_sat_date));
				} else if (iDayText == Calendar.SUNDAY) { // sunday
					tvDayheader.setTextColor(Util.getPredefinedColor(context, R.color.color_sun_date));
				} else
					tvDayheader.setTextColor(Util.getPredefinedColor(context, R.color.black));

				// This is copied before the today check, so the weekday text keeps its weekend or
				// black colour even on today's cell.
				tvDataday.setTextColor(tvDayheader.getTextColors());

				Calendar curCalendar = Calendar.getInstance();
				// Mark today
				if (iDate == curCalendar.get(Calendar.DATE) && iMonth == (curCalendar.get(Calendar.MONTH) + 1)
						&& iYear == curCalendar.get(Calendar.YEAR)) {
					// Today's label starts with the Today string and a dash, and the weekday name
					// is appended to it below.
					sDate = context.getResources().getString(R.string.Today) + " - ";
					tvDayheader.setTextColor(Color.WHITE);
					tvDayheader.setText(tvDayheader.getText());
					tvDayheader.setBackgroundResource(R.drawable.cur_date_bg);
				}

			}

			// Show His Event
			HisDateEvent hisEvent = mhasHisEvent.get(curDate);
			if (hisEvent == null) {
				// A local Calendar leaves the shared calendar field untouched; the year passed is
				// the date's own year.
				Calendar calLocal = Calendar.getInstance();
				calLocal.setTime(curDate);
				hisEvent = new HisDateEvent(context, calLocal, calLocal.get(Calendar.YEAR));
				mhasHisEvent.put(curDate, hisEvent);
			}

			// With Monday first, day needs at least dayIndex + 2 entries, so 8 entries when dayIndex
			// is 6.
			if (AppMain.FIRST_DAY_OF_WEEK == Calendar.MONDAY)
				sDate = sDate + day[dayIndex + 1]; // not to show sunday
			else
				sDate = sDate + day[dayIndex]; // to show sunday

			// A star marks days whose historical entry has type 1 or 2 or a red colour; on other
			// days imvCurDay keeps its layout background.
			if (hisEvent.dayEvent != null) {
				if (hisEvent.dayEvent.EventType == 2 || hisEvent.dayEvent.EventType == 1
						|| hisEvent.dayEvent.EventColor == Color.RED)
					imvCurDay.setBackgroundResource(R.drawable.star);

				// An empty description hides the note; a non-empty one is shown and opens the
				// popup when touched.
				if (!hisEvent.dayEvent.EventDesc.isEmpty()) {
					String eventDesc = hisEvent.dayEvent.EventDesc;
					tvHisEvent.setText(eventDesc);
					tvHisEvent.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							try {
								openHisEventPopup(eventDesc);
							} catch (Exception ex) {
								Log.i("click event", ex.toString());
							}

							// Returning false leaves the touch to the view's own handling; the
							// popup opens for each touch event this listener receives.
							return false;
						}
					});
				} else
					tvHisEvent.setVisibility(View.GONE);
			} else
				tvHisEvent.setVisibility(View.GONE);

			tvDataday.setText(sDate);
			for (int i = 0; i < arrEvent.length && i < 4; i++) {
				// An event at "00:00" shows the whole-day label, " - " and its content instead of
				// a time.
				if (!arrEvent[i].strTime.equals("00:00"))
					listEvent[i].setText(arrEvent[i].strTime + " " + arrEvent[i].strContent);
				else
					listEvent[i].setText(context.getText(R.string.whole_day) + " - " + arrEvent[i].strContent);
				cellEvent = new CellEvent(arrEvent[i], date[dayIndex]);
				listEvent[i].setTag(cellEvent);

				listEvent[i].setVisibility(View.VISIBLE);
				listEvent[i].setBackgroundResource(R.drawable.event_in_week_event);
			}

			// Hides the unused slots: with no events all four are hidden, and with two events the
			// third and fourth are hidden.
			for (int i = arrEvent.length; i < 4; i++) {
				listEvent[i].setVisibility(View.GONE); // invisible
			}

			// With more than four events the fourth slot becomes the "more" row. For six events,
			// rows 1 to 3 show events 0 to 2 and the count is 6 - 3 = 3, the events not shown; the
			// row's null-event tag sends a tap to the month list. With exactly four events the
			// fourth slot stays an ordinary event row.
			if (arrEvent.length > 4) {
				weektvContentMore.setVisibility(View.VISIBLE);
				weektvContentMore
						.setText(context.getString(R.string.more_event, String.valueOf(arrEvent.length - 3)));
				weektvContentMore.setBackgroundResource(R.drawable.event_in_week_event);

				cellEvent = new CellEvent(null, date[dayIndex]);
				weektvContentMore.setTag(cellEvent);
			} else if (arrEvent.length < 4)
				weektvContentMore.setVisibility(View.GONE);

			// The add row reacts to taps only when the day has at most four events.
			if (arrEvent.length < 5) {
				tvAddEvent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onClickEvent(view);
					}
				});
			}
			// The icon beside the add row shows whenever the row has text, which onClickEvent sets
			// to "+" on the first tap and clears when another add row is tapped.
			tvAddEvent.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
					if (tvAddEvent.getText().length() == 0)
						imvAddEvent.setVisibility(View.GONE);
					else
						imvAddEvent.setVisibility(View.VISIBLE);
				}
			});

		} catch (Exception e) {
			// A failure is only logged; the view built so far is returned, which is null if
			// inflation itself failed.
			e.printStackTrace();
		}
		return v;
	}

	private void openHisEventPopup(String strContent) {

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.note_popup_dialog, null);

		final TextView tvNull = (TextView) popupView.findViewById(R.id.tvNull);
		final TextView tvContent = (TextView) popupView.findViewById(R.id.tvContent);

		tvContent.setText(strContent);

		// Both gradient stops are the same colour, so the note gets a flat fill with corners
		// rounded by 10 pixels.
		GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xEF8CB9F3, 0xEF8CB9F3 });
		shape.setCornerRadius(10);
		tvContent.setBackground(shape);

		// The popup fills the window, and any touch on tvNull dismisses it.
		final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		tvNull.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				popupWindow.dismiss();
				return false;
			}
		});

		popupWindow.setAnimationStyle(R.style.AnimationDropDown);
		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
	}

	/**
	 * View action with color in Event
	 * 
	 * @param hashAction
	 * @param tvEvent
	 * @param sKey
	 * @param event
	 */
	private void viewActionDone(HashMap<String, ActionDateEvent> hashAction, TextView tvEvent, String sKey,
			DateEvent event) {
		// Records are keyed by the event ID, a dash and the yyyyMMdd date string, so event 12 is
		// looked up as "12-" followed by that date.
		ActionDateEvent action = hashAction.get(event.ID + "-" + sKey);
		if (action != null) {
			// Action code 1 puts the done icon at the right end of the row and keeps any left, top
			// and bottom drawables.
			if (action.action == 1) {
				Drawable imv[] = tvEvent.getCompoundDrawables();
				tvEvent.setCompoundDrawablesWithIntrinsicBounds(imv[0], imv[1], drawableDone, imv[3]);
			}
		}
	}

	/**
	 * Maps each date to that day's action records; createEventCell fills it.
	 */
	private HashMap<Date, HashMap<String, ActionDateEvent>> mhasActionEvent = null;

	/***
	 * Handles a click on an event cell: opens the month list, the add screen or
	 * the event details.
	 * 
	 * @param view
	 */

	private void onClickEvent(View view) {
		try {

			CellEvent cellEvent = null;
			// Only a TextView can carry a CellEvent tag here; for any other view or a missing tag
			// the method returns without acting.
			if (view instanceof TextView) {
				TextView Textview = (TextView) view;
				cellEvent = (CellEvent) Textview.getTag();
			}

			if (cellEvent == null)
				return;
			// "More" row: switches MainActivity to the month event list and moves it to the cell's
			// date.
			if (cellEvent.event == null && cellEvent.date != null) {
				((MainActivity) context).viewCalendar(context.getString(R.string.menu_event_list_by_month));
				((MainActivity) context).jumpToDate(cellEvent.date.dtDate);
				return;
			} else if (cellEvent.event != null && cellEvent.event.strContent.equals("")) { // add
																							// event?
				if (view instanceof TextView) {
					TextView Textview = (TextView) view;
					// The add row needs two taps. The first shows "+" and clears the marker left
					// on another add row. The second opens the adding screen for that date, with
					// the default event as the selection.
					if (Textview.getText().length() == 0) {
						if (lastClickView != null)
							lastClickView.setText("");
						lastClickView = Textview;
						Textview.setText("+");
					} else {
						Intent addingIntent = new Intent(context, AddingEventActivity.class);
						addingIntent.putExtra("DateEvent", cellEvent.date.dtDate);
						EventManager.setSelectedEvent(cellEvent.event);
						context.startActivity(addingIntent);
					}
				}
			} else {

				// Event rows open the details screen with request code 1; the selected event is
				// passed through EventManager, not through the intent.
				Intent detailsIntent = new Intent(context, EventViewActivity.class);
				detailsIntent.putExtra("DateEvent", cellEvent.date.dtDate);
				EventManager.setSelectedEvent(cellEvent.event);
				((Activity) context).startActivityForResult(detailsIntent, 1);

			}

		} catch (Exception ex) {
			// Any failure, such as a context that is not a MainActivity, ends in a short error
			// toast.
			Toast.makeText(context, "Error" + ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private int icurPosition = -1;

	public void setcurPosition(int position) {
		icurPosition = position;
	}
}
