package com.bralevex.calendardc;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bralevex.calendardc.adapter.DateCell;
import com.bralevex.calendardc.bean.DateCellBean;
import com.bralevex.calendardc.util.AppMain;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar page showing either one week (7 cells) or a whole month (42 cells), chosen by
 * AppMain.viewFullMonth.
 */
public class SlideEventMonthGridFragment extends Fragment {

	private final Calendar calendar = Calendar.getInstance();

	private DateCellBean[] adtList = new DateCellBean[7]; // 7 ngay (1 tuan) hoac 42 ngay (ca thang)

	public GridView gridCalendar = null;
	private Date mdtCurDate = null; // ngay hien tai

	private Date mdtTapDateTime = null; // ngay vua duoc dieu khien

	private Context mContext = null;
	public DateCell dateCells = null;
	private View lastView = null;
	private boolean isDisplayPage = false;

	private int miCurDatePosition = -1, miLastPosition = -1;
	private int miRealDate = 1, miRealMonth = 1, miRealYear = 1;

	private Date today = null;

	/**
	 * Sized from the flag at construction. initCalendar sizes the array again on every call, so a
	 * later change of the flag takes effect there.
	 */
	public SlideEventMonthGridFragment() {

		if (AppMain.viewFullMonth == false)
			adtList = new DateCellBean[7];
		else
			adtList = new DateCellBean[42]; // do rong bang lich hien thi tu 1 - 42 ngay
	}

	/**
	 * mContext is set only while attached. initDateCell skips the event lookup when it is null.
	 */
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mContext = null;
	}

	public void setArguments(final Bundle args) {
		super.setArguments(args);
		// tim ngay hien tai theo lich
		mdtCurDate = (Date) args.getSerializable("date");
		if (mdtCurDate == null)
			mdtCurDate = DateUtil.today();
		isDisplayPage = args.getBoolean("displayPage");
	}

	// Tao doi tuong cho bo dieu khien pagerview (Calendar grid)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final Calendar now = Calendar.getInstance();
		miRealDate = now.get(Calendar.DAY_OF_MONTH);
		miRealMonth = now.get(Calendar.MONTH) + 1;
		miRealYear = now.get(Calendar.YEAR);

		final ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.eventmonth_grid, container, false);

		gridCalendar = rootView.findViewById(R.id.gridCalendar);// gan GridView de hien thi
		gridCalendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				gridCalendar_onItemClick(adapterView, view, position, id);
			}
		});

		if (mdtCurDate == null)
			mdtCurDate = DateUtil.today();

		initCalendar(mdtCurDate);

		ViewTreeObserver vto = gridCalendar.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver obs = gridCalendar.getViewTreeObserver();
				// The listener removes itself on the first layout, so the cell height reaches the
				// activity once per created view.
				obs.removeOnGlobalLayoutListener(this);

				if(dateCells != null)
					((MainActivity) ActivityManager.get(0)).setCalendarHeight(DateCell.getCellHeight());
			}
		});

		return rootView;
	}

	/**
	 * The flag is read only when the adapter is first created. A reused adapter keeps the flag it
	 * was built with.
	 */
	public void initCalendar(final Date value, boolean isDisplayPage) {
		this.isDisplayPage = isDisplayPage;
		initCalendar(value);
	}

	public void initCalendar(final Date value) {
		final MainActivity activity = (MainActivity) (ActivityManager
				.get(0));
		// With Monday first, txtSun2 is shown in place of txtSun.
		if (AppMain.FIRST_DAY_OF_WEEK == Calendar.MONDAY) {
			activity.txtSun.setVisibility(View.GONE);
			activity.txtSun2.setVisibility(View.VISIBLE);
		} else {
			activity.txtSun.setVisibility(View.VISIBLE);
			activity.txtSun2.setVisibility(View.GONE);
		}

		if (AppMain.EVENT_ON_CALENDAR)
			activity.txtIdiom.setVisibility(View.GONE);

		// In week mode the row starts from value itself, not from day 1. Example with Sunday first
		// and value on a Thursday: DAY_OF_WEEK is 5, so intIndex is 4. Cells 4..6 hold Thursday to
		// Saturday, and the back-fill puts Sunday to Wednesday in 0..3.
		final Date firstDate = (AppMain.viewFullMonth == true) ? DateUtil
				.getFirstDate(value) : value;
		Date dt = firstDate;

		if (AppMain.viewFullMonth == true)
			adtList = new DateCellBean[42];
		else
			adtList = new DateCellBean[7];

		calendar.setTime(dt);

		// vi tri (1 - 7) cua ngay bat dau trong hang dau tien cua luoi
		int intFirstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		if (AppMain.FIRST_DAY_OF_WEEK == Calendar.MONDAY)
			--intFirstDayOfWeek;

		if (intFirstDayOfWeek == 0)
			intFirstDayOfWeek = 7;

		miCurDatePosition = -1;

		int iSelectedPosition = -1;

		int intIndex = intFirstDayOfWeek - 1;
		for (int i = intIndex; i < adtList.length; i++) {

			adtList[i] = initDateCell(calendar.getTime());

			if (miCurDatePosition == -1) {

				if (calendar.get(Calendar.DAY_OF_MONTH) == miRealDate
						&& calendar.get(Calendar.MONTH) + 1 == miRealMonth
						&& calendar.get(Calendar.YEAR) == miRealYear)
					miCurDatePosition = i;
			}

			if (iSelectedPosition == -1) {
				// The comparison is exact to the millisecond. In week mode it always matches at
				// intIndex, because the first cell is value itself.
				if (calendar.getTime().compareTo(value) == 0)
					iSelectedPosition = i;
			}
			calendar.add(Calendar.DATE, 1);
		}

		// cac ngay truoc ngay bat dau trong hang dau tien
		Date prevDate = firstDate;
		// The back-fill writes cell intIndex again with the same date and fills the earlier cells
		// with the preceding days.
		for (int i = intIndex; i >= 0; i--) {
			adtList[i] = initDateCell(prevDate);
			prevDate = DateUtil.addDay(prevDate, -1);
		}

		if (dateCells == null)//Tao moi doi tuong bang
		{
			dateCells = new DateCell(mContext, value, adtList, isDisplayPage);
		} else {
			dateCells.setCurrentDate(value);
			dateCells.setDateCellBeanList(adtList);
		}

		// The last position is the selected cell. On the first fill with no selected cell but
		// today in the grid, it is today's cell; otherwise it may be -1.
		if (miLastPosition == -1 && miCurDatePosition != -1 && iSelectedPosition == -1) {
			miLastPosition = miCurDatePosition;
		} else {
			miLastPosition = iSelectedPosition;
		}

		dateCells.setSelectedPosition(iSelectedPosition);

		if (gridCalendar.getAdapter() == dateCells)
			gridCalendar.invalidateViews(); //Di chuyen qua 1 tuan hoac thang
		else
			gridCalendar.setAdapter(dateCells); //Adapter moi

	}

	/**
	 * The flag reaches the adapter at once, but cells are redrawn 400 ms later. lastView is
	 * dropped because redrawn cells replace it.
	 */
	public void isDisplayPage(boolean allowDisplayingEvent) {
		dateCells.setAllowDisplayingEvent(allowDisplayingEvent);

		((MainActivity) ActivityManager.get(0))
		.runOnUiThread(new Runnable() {
			public void run() {

				gridCalendar.postDelayed(new Runnable() {
					public void run() {
						dateCells.notifyDataSetChanged();
					}
				}, 400);

			}
		});
		lastView = null;
	}

	public DateCell getCellAdapter(){
		return dateCells;
	}

	public void viewEventNodes() {
		((MainActivity) ActivityManager.get(0))
		.runOnUiThread(new Runnable() {

			public void run() {

				gridCalendar.postDelayed(new Runnable() {
					public void run() {
						dateCells.viewEventNodes();
					}
				}, 400);
			}
		});
	}

	/*
	 * tim vi tri cua ngay trong grid
	 */
	public boolean onSelectDate(Date date){
		// A negative position means the date is not on this page. The method returns false with
		// nothing changed.
		int pos = dateCells.getCellPosition(date);
		if(pos < 0)
			return false;
		// Simulated click. The handler never reads adapterView, so null is passed.
		gridCalendar_onItemClick(null, dateCells.getCellLayout(pos), pos, 0);
		return true;
	}

	public void gridCalendar_onItemClick(AdapterView<?> adapterView,
			final View view, final int position, long id) {
		// Any exception during the click is caught and shown as a generic alert.
		try{
			final MainActivity mActivity = (MainActivity) (ActivityManager.get(0));
			mActivity.dismissPopupMenu();
			if (position < 0)
				return;

			if (miLastPosition != position) {

				if (today == null)
					today = DateUtil.today();
				Date targetDate = adtList[position].dtDate;

				RelativeLayout rev = (RelativeLayout) view;
				TextView txtSolar = (TextView) rev.findViewById(R.id.solar);
				if (!targetDate.equals(today))
					txtSolar.setBackgroundResource(R.drawable.selected_date_bg); // gan mau sang cho ngay duoc chon

				// Lay vi tri do khi khoi tao hoac nhan vao roi duoc chon sang vi
				// tri moi
				if (miLastPosition > -1 && dateCells.getSelectedPosition() > -1) {
					miLastPosition = dateCells.getSelectedPosition();
					// With no selection in the adapter this block is skipped, and the tapped cell
					// is still recorded as selected below.
					targetDate = adtList[miLastPosition].dtDate;
					// The previous cell's view is looked up by position first, then falls back to
					// the adapter's selected view.
					if (lastView == null)
						lastView = dateCells.getViewAt(miLastPosition);

					if(lastView == null)
						lastView = dateCells.getSelectedView();

					if (!targetDate.equals(today) && (lastView != null)) {
						// Cac ngay khong phai hom nay: xoa nen cua o cu
						rev = (RelativeLayout) lastView;
						TextView txtSolar2 = (TextView) rev.findViewById(R.id.solar);
						txtSolar2.setBackgroundColor(Color.TRANSPARENT);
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
				// Repeat tap on the selected cell. The first tap stores the time and the second
				// only clears it, so the next tap starts over.
				if (mdtTapDateTime == null) {
					mdtTapDateTime = new Date();
				} else{
					Calendar c = Calendar.getInstance();
					c.setTime(mdtTapDateTime);
					c.setTimeInMillis(c.getTimeInMillis() + (1500));
					mdtTapDateTime = c.getTime();
					mdtTapDateTime = null;
				}
			}

		} catch (Exception e) {
			AppUtil.showAlertDialog(getContext(), "CalendarDC",
					"Unknown error");
		}
	}

	public void resetLastView(){
		lastView = null;
	}

	public Date getSelectedDate() {
		return mdtCurDate;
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

		// When detached, the bean carries only its date.
		if (mContext == null)
			return dateCell;

		final HisDateEvent hisDateEvent = new HisDateEvent(mContext, targetDate);

		// EventType 2 marks the day special and 1 marks it a holiday. Any other type leaves all
		// three flags false.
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
