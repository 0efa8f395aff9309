package com.bralevex.calendardc;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bralevex.calendardc.adapter.EventDateCell;
import com.bralevex.calendardc.bean.DateCellBean;
import com.bralevex.calendardc.util.AppMain;
import com.bralevex.calendardc.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Month page of a 6 x 7 grid that always holds 42 consecutive days, built around the month of the
 * date passed in the arguments.
 */
public class SlideEventFullMonthGridFragment extends Fragment {
	private int width = 0;
	private int height = 0;
	private Calendar calendar = Calendar.getInstance();

	private DateCellBean[] adtList = new DateCellBean[42]; // do rong bang lich hien thi tu 1 - 42 ngay

	private Date mdtCurDate = null; // ngay hien tai
	private Date mdtTapDateTime = null; // ngay vua duoc dieu khien

	private GridView gridCalendar;

	private EventDateCell dateCells = null;
	private View lastView = null;
	private int miCurDatePosition = -1, miLastPosition = -1;

	private int miRealDate = 1, miRealMonth = 1, miRealYear = 1;

	private Date today = null;

	private int mPageNumber; // so trang (so nguyen)
	private Context mContext = null;

	private boolean isDisplayPage = false;

	public SlideEventFullMonthGridFragment() {
		mContext = ActivityManager.get(0);
		width = ActivityManager.ScreenSize[0];
		height = ActivityManager.ScreenSize[1];

		final Resources res = mContext.getResources();
		int headerActivityHeight = res
				.getDimensionPixelSize(R.dimen.header_activity_height);

		// Cell height is the screen height less the header and status bar, divided by 6 rows. For
		// example, (1920 - 150 - 60) / 6 = 285.
		height = height - headerActivityHeight
				- ActivityManager.get(0).getStatusBarHeight();

		// kich thuoc mot o: 7 cot, 6 hang
		width = width / 7;
		// One pixel is taken off each cell width. For example, 1080 px gives 1080 / 7 = 154, then
		// 153.
		width = width - 1;
		height = height / 6;

	}

	public void setArguments(final Bundle args) {
		super.setArguments(args);
		mPageNumber = args.getInt("position");
		mdtCurDate = (Date) args.getSerializable("date");
		isDisplayPage = args.getBoolean("displayPage");
	}

	// Tao doi tuong cho bo dieu khien pagerview (Calendar grid)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Today's day, month and year are read from a fresh calendar because initCalendar steps
		// this fragment's calendar through the grid dates.
		final Calendar now = Calendar.getInstance();
		miRealDate = now.get(Calendar.DAY_OF_MONTH);
		miRealMonth = now.get(Calendar.MONTH) + 1;
		miRealYear = now.get(Calendar.YEAR);
		final ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.event_fullmonth_grid, container, false);

		gridCalendar = (GridView) rootView.findViewById(R.id.gridFullMonth);
		// The weekday header takes the grid's first seven positions, so a date's index is 7 less.
		gridCalendar.setOnItemClickListener((adapterView, view, position, id) ->
				gridCalendar_onItemClick(adapterView, view, position - 7, id));
		if (mdtCurDate == null) {
			mdtCurDate = new Date();
		}

		initCalendar(mdtCurDate);
		return rootView;
	}

	public int getPageNumber() {
		return mPageNumber;
	}

	/**
	 * Places day 1 of value's month in its weekday column of the first row and fills the remaining
	 * cells with the following days. Cells before it get the previous month's last days.
	 */
	public void initCalendar(final Date value) {
		final Date firstDate = DateUtil.getFirstDate(value);
		final Date dt = firstDate;
		calendar.setTime(dt);

		// vi tri (1 - 7) cua ngay dau thang trong hang dau tien cua luoi
		int intFirstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		// With Monday first, Sunday (DAY_OF_WEEK 1) becomes 0 and is moved to 7 below, so the
		// column stays in 1..7.
		if (AppMain.FIRST_DAY_OF_WEEK == Calendar.MONDAY)
			--intFirstDayOfWeek;

		if (intFirstDayOfWeek == 0)
			intFirstDayOfWeek = 7;

		miCurDatePosition = -1;

		int iSelectedPosition = -1;
		Date targetDate;
		int intIndex = intFirstDayOfWeek - 1;
		// Example with Sunday first and a month starting on Wednesday: DAY_OF_WEEK is 4, so
		// intIndex is 3. Cells 3..41 then hold day 1 onward.
		for (int i = intIndex; i < adtList.length; i++) {

			targetDate = calendar.getTime();
			adtList[i] = initDateCell(targetDate);

			if (miCurDatePosition == -1) {

				if (calendar.get(Calendar.DAY_OF_MONTH) == miRealDate
						&& calendar.get(Calendar.MONTH) + 1 == miRealMonth
						&& calendar.get(Calendar.YEAR) == miRealYear)
					miCurDatePosition = i;
			}

			if (iSelectedPosition == -1) {
				// Date.compareTo matches only equal milliseconds. If value's time of day differs
				// from the cell dates, no cell is selected and the position stays -1.
				if (targetDate.compareTo(value) == 0)
					iSelectedPosition = i;
			}

			targetDate = DateUtil.addDay(targetDate, 1);
			calendar.setTime(targetDate);

		}

		// cac ngay cua thang truoc trong hang dau tien
		Date prevDate = firstDate;
		// Walks back from day 1. Cell intIndex is written again with the same date, and cells
		// below it get the previous days.
		for (int i = intIndex; i >= 0; i--) {
			adtList[i] = initDateCell(prevDate);
			prevDate = DateUtil.addDay(prevDate, -1);
		}

		if (dateCells == null) {
			dateCells = new EventDateCell(mContext, height, width, value,
					adtList, isDisplayPage);
		} else {
			dateCells.setCurrentDate(value);
			dateCells.setDateCellBeanList(adtList);
		}

		// On the first fill with today in the grid, the last position becomes today's cell. After
		// that it follows the selected cell, which may be -1.
		if (miLastPosition == -1 && miCurDatePosition != -1) {
			miLastPosition = miCurDatePosition;
		} else {
			miLastPosition = iSelectedPosition;
		}

		dateCells.setSelectedPosition(iSelectedPosition);

		// The adapter is created only on the first call. It is attached whenever the grid does
		// not hold it yet; otherwise the grid just redraws.
		if (gridCalendar.getAdapter() == dateCells)
			gridCalendar.invalidateViews();
		else
			gridCalendar.setAdapter(dateCells);

	}

	/**
	 * lastView is dropped because the redrawn cells may replace the saved view.
	 */
	public void refresh() {
		dateCells.setAllowDisplayingEvent(false);
		dateCells.notifyDataSetChanged();
		dateCells.viewEventNodes();
		lastView = null;
	}

	public void viewEventNodes() {
		((MainActivity) ActivityManager.get(0))
		.runOnUiThread(new Runnable() {

			public void run() {

				// Event nodes are drawn 400 ms after the post reaches the UI thread.
				gridCalendar.postDelayed(new Runnable() {
					public void run() {
						dateCells.viewEventNodes();
					}
				}, 400);

			}
		});

	}

	public void gridCalendar_onItemClick(AdapterView<?> adapterView,
			final View view, final int position, long id) {
		MainActivity mActivity = (MainActivity) (ActivityManager.get(0));
		mActivity.dismissPopupMenu();
		if (position < 0)
			return;
		if (miLastPosition != position) {

			if (today == null)
				today = DateUtil.today();
			Date targetDate = adtList[position].dtDate;

			RelativeLayout rev = (RelativeLayout) view;
			TextView txtSolar = (TextView) rev.findViewById(R.id.solar);
			// Today's cell keeps its own background. Only other dates get the selected background.
			if (!targetDate.equals(today))
				txtSolar.setBackgroundResource(R.drawable.selected_date_bg); // gan mau sang cho ngay duoc chon

			// Lay vi tri do khi khoi tao hoac nhan vao roi duoc chon sang vi
			// tri moi
			if (miLastPosition > -1) {
				if (dateCells.getSelectedPosition() > -1)
					miLastPosition = dateCells.getSelectedPosition();
				targetDate = adtList[miLastPosition].dtDate;

				if (lastView == null)
					lastView = dateCells.getSelectedView();

				if (!targetDate.equals(today) && (lastView != null)) {
					// Cac ngay khong phai hom nay: xoa nen cua o cu
					final TextView txtSolar2 = (TextView) ((RelativeLayout) lastView)
							.findViewById(R.id.solar);

					// Posted, so the old cell turns white on a later pass of the UI thread's
					// queue.
					txtSolar2.post(new Runnable() {
						public void run() {

							txtSolar2.setBackgroundColor(
									Color.WHITE);
						}
					});
				}
			}
			lastView = view; // luu lai vi tri hien hanh de phuc hoi len.

			dateCells.setSelectedPosition(position);

			miLastPosition = position;
			targetDate = adtList[miLastPosition].dtDate;
			GlobalApp.setSelectedDate(mdtCurDate = targetDate);

			mActivity.sendResult(1);

			mdtTapDateTime = new Date();
		} else {
			// Repeat tap on the selected cell. The first tap stores the time. On the second, with
			// a Vietnamese locale, the detail popup opens if the tap comes within 1.5 s of the
			// stored time. In every case the stored time is then cleared.
			if (mdtTapDateTime == null) {
				mdtTapDateTime = new Date();
			} else{
				Calendar c = Calendar.getInstance();
				c.setTime(mdtTapDateTime);
				c.setTimeInMillis(c.getTimeInMillis() + (1500));
				mdtTapDateTime = c.getTime();
				String lang = getResources().getConfiguration().locale.getLanguage();
				if(lang.equals("vi")) {
					Date dtNow = new Date();
					if (mdtTapDateTime.after(dtNow)) {
						mActivity.btnDetail_onPopupButtonUp(mdtCurDate);
					}
				}
				mdtTapDateTime = null;
			}
		}
	}

	public Date getSelectedDate() {
		return mdtCurDate;
	}

	public void showLunar(boolean show){
		dateCells.showLunar(show);
	}
	/**
	 * Khoi tao doi tuong DateCellBean de su dung cho Grid
	 * 
	 * @param targetDate
	 *            Ngay cua o
	 * @return doi tuong DateCellBean cua o trong Grid
	 */
	private DateCellBean initDateCell(Date targetDate) {

		final DateCellBean dateCell = new DateCellBean();

		dateCell.dtDate = targetDate;

		final HisDateEvent hisDateEvent = new HisDateEvent(mContext, targetDate);

		// With no event for the day the bean keeps only its date. EventType 2 marks it special and
		// 1 marks it a holiday. Any other type leaves all three flags false.
		if (hisDateEvent.dayEvent == null)
			return dateCell;

		// Lay them event trong ngay
		if (hisDateEvent.dayEvent.EventType == 2) {
			dateCell.blnHasEvent = true;
			dateCell.blnSpecial = true;
		} else if (hisDateEvent.dayEvent.EventType == 1) {
			dateCell.blnHasEvent = true;
			dateCell.blnHoliday = true;
		} else {
			dateCell.blnHasEvent = false;
			dateCell.blnSpecial = false;
			dateCell.blnHoliday = false;
		}

		return dateCell;
	}

}
