/*
 * Shows a scrollable calendar grid with a fixed corner cell, a row of date headers that scrolls
 * horizontally, a column of 24 hour labels that scrolls vertically, and a body with one event cell
 * per hour and date that scrolls both ways. Four TableLayouts (A corner, B headers, C hour labels,
 * D body) stay aligned because two scroll-view subclasses mirror each other's offsets and because
 * header widths and row heights are measured and copied. The headers list, dataTable, the header
 * row of tableB, the rows of tableD and the minDate/maxDate bounds must change together whenever
 * columns are added or rebuilt. Horizontal swipes near either edge of the loaded range add more
 * date columns, and jumpToDate rebuilds the whole range around a chosen date.
 */
package com.bralevex.calendardc.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevex.calendardc.ActivityManager;
import com.bralevex.calendardc.MainActivity;
import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.bean.VietDate;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * RelativeLayout rules keep the scrolling parts attached to the fixed corner cell.
 */
public class FixedTableLayout extends RelativeLayout {
	/**
	 * Number of body rows; the row counts of dataTable, tableC and tableD all come from this.
	 */
	public static final int HOUR_OF_DAY = 24;
	/**
	 * tableA holds only the corner cell, tableB one header row, tableC one hour label per row and
	 * tableD the event cells; row r of C and row r of D describe the same hour.
	 */
	TableLayout tableA, tableB, tableC, tableD;
	/**
	 * horizontalScrollViewD sits inside scrollViewD, so the body scrolls both ways while B scrolls
	 * only horizontally and C only vertically.
	 */
	HorizontalScrollView horizontalScrollViewB, horizontalScrollViewD;
	ScrollView scrollViewC, scrollViewD;

	/**
	 * Played by setVisibility; they are loaded at the end of init and are null until then.
	 */
	private Animation inAnimation;
	private Animation outAnimation;

	/**
	 * updateCalendarTitle casts this to MainActivity, so the view must be created with that
	 * activity as its context.
	 */
	Context context;

	// touch positions used to detect swipes
	private float x1, x2, y1, y2;

	// column headers: first the time label, then one VietDate per column
	public ArrayList<Object> headers = new ArrayList<Object>();

	// one list per hour: time label followed by the event lists of each column
	List<Object> dataTable = new ArrayList<Object>();

	// widths of the header cells
	int[] headerCellsWidth = new int[headers.size()];

	// screen width
	private int iScreenWidth = 0;

	// number of event columns visible on screen
	private int iColEventNum = 3;

	/**
	 * One day before the first loaded column; init, insertColumnPrevious and jumpToDate each move
	 * it in step with the columns they add.
	 */
	private Date minDate;
	/**
	 * One day after the last loaded column; init, insertColumnNext and jumpToDate each advance it
	 * past every column they add.
	 */
	private Date maxDate;
	/**
	 * Body row height in pixels, set by resizeBodyTableRowHeight and passed to cells created
	 * later; it stays 0 until that method runs.
	 */
	private float cell_height = 0;

	public final String TAG = "FixedTableLayout.java";

	/**
	 * Each is built on first use and then reused, paramsHeader by every header cell and paramsCell
	 * by every event cell, including cells inserted at the front.
	 */
	private TableRow.LayoutParams paramsHeader = null;
	private TableRow.LayoutParams paramsCell = null;

	/**
	 * Two-digit hour labels filled in init.
	 */
	private String[] timeOfDay = new String[HOUR_OF_DAY];

	// minimum distance for a swipe
	private int MIN_SWIPE_DISTANCE = 70;

	/**
	 * Layout-inflation constructor; keeps the default of three visible columns.
	 */
	public FixedTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs);

	}

	/**
	 * Lets the caller choose how many event columns fit on screen; the field is set before init
	 * because every width and column count is derived from it.
	 */
	public FixedTableLayout(Context context, AttributeSet attrs,
			int iColEventNum) {
		super(context, attrs);
		this.iColEventNum = iColEventNum;
		this.init(context, attrs);
	}

	/**
	 * Builds the tables, scroll views and animations.
	 */
	private void init(Context context, AttributeSet attrs) {

		// hour labels "01" .. "24"
		for (int i = 0; i < timeOfDay.length; i++) {
			// Hour index i is labelled i + 1, so the labels run "01" to "24".
			timeOfDay[i] = StringUtil.lpad((i + 1) + "", 2, '0');
		}
		this.context = context;
		// Every column width is derived from this screen width.
		iScreenWidth = ActivityManager.ScreenSize[0];
		// The order matters: headers must exist before initTableData sizes its loop, and the views
		// need ids before addComponentToMainLayout uses them in RelativeLayout rules.
		this.initTableColumnEvent();

		this.initTableData();

		this.initComponents();

		this.setComponentsId();

		this.setScrollViewAndHorizontalScrollViewTag();

		// Placing D in its own horizontal scroll view inside a vertical one gives the body two-way
		// scrolling.
		this.horizontalScrollViewB.addView(this.tableB);
		this.scrollViewC.addView(this.tableC);
		this.scrollViewD.addView(this.horizontalScrollViewD);
		this.horizontalScrollViewD.addView(this.tableD);

		this.addComponentToMainLayout();

		// The corner cell must be added first, because componentBTableRow measures it to size the
		// header columns.
		this.addTableRowToTableA();
		this.addTableRowToTableB();

		// match the header heights of Table A and Table B
		this.resizeHeaderHeight();

		// Must run before generateTableC_AndTableD, which reads headerCellsWidth[0] and [1] for
		// cell widths.
		this.getTableRowHeaderCellWidth();

		this.generateTableC_AndTableD();

		// Runs after the body rows exist so it can measure them; it also sets cell_height for
		// later column inserts.
		this.resizeBodyTableRowHeight();

		this.updateCalendarTitle();

		this.inAnimation = AnimationUtils.loadAnimation(context,
				R.anim.anim_slide_in_right);
		inAnimation.setDuration(500);
		this.outAnimation = AnimationUtils.loadAnimation(context,
				R.anim.anim_slide_out_right);
		outAnimation.setDuration(500);

		// Starts a delayed background scroll to the current hour.
		this.scrollToNextEvent();

	}

	/**
	 * Called on a left-to-right swipe to load columns before minDate; any exception is shown as a
	 * short Toast instead of reaching the touch handling.
	 */
	private void leftToRight() {
		try {
			this.insertColumnPrevious(new VietDate(this.minDate));
		} catch (Exception e) {
			Toast.makeText(this.context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Called on a right-to-left swipe to append columns from maxDate onward, with the same Toast
	 * handling.
	 */
	private void rightToLeft() {
		try {
			this.insertColumnNext(new VietDate(this.maxDate));

		} catch (Exception e) {
			Toast.makeText(this.context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	/******************************** column headers of tableB ********************************/
	private void initTableColumnEvent() {
		// Builds 3 × iColEventNum date columns starting today; with iColEventNum 3 that gives 9
		// columns and a headers size of 10.
		Calendar cal = Calendar.getInstance();
		// Index 0 is the time-column label, so dates begin at index 1.
		this.headers.add("00:00");
		// minDate comes from today truncated, while maxDate below keeps the Calendar's time of
		// day.
		this.minDate = DateUtil.trunc(cal.getTime());
		for (int i = 0; i < (iColEventNum * 3); i++) {
			Date d = cal.getTime();
			this.headers.add(new VietDate(d));
			cal.add(Calendar.DATE, 1);
		}
		// After the loop cal has moved one day past the last column, so maxDate is that following
		// day.
		this.maxDate = cal.getTime();
		// Moves minDate to yesterday, one day before the first column.
		this.minDate = DateUtil.addDay(this.minDate, -1);

		// One width slot per headers entry, including the label at 0.
		this.headerCellsWidth = new int[this.headers.size()];

	}

	/**
	 * initialize both "tableC" and "tableD"
	 */
	private void initTableData() {
		// time label of each row

		for (int i = 0; i < HOUR_OF_DAY; i++) {
			// Each row starts with its label, from "01:00" for row 0 to "24:00" for row 23; one
			// event list per date column is appended after it.
			ArrayList<Object> timetable = new ArrayList<Object>();
			timetable.add(((String) this.timeOfDay[i]) + ":00");
			dataTable.add(timetable);

		}
		// events of each date column
		for (int c = 1; c < this.headerCellsWidth.length; c++) {

			VietDate evDate = (VietDate) headers.get(c);
			// The whole day's events are fetched once per column and then spread over the 24 rows.
			DateEvent[] arr_dateEvent = EventManager.getDateEvent(context,
					evDate.getSolarDate());

			int nEventIndex = 0;
			for (int r = 0; r < HOUR_OF_DAY; r++) {
				ArrayList<Object> timetable = (ArrayList<Object>) this.dataTable
						.get(r);
				ArrayList<DateEvent> listDateEvent = new ArrayList<DateEvent>();

				// nEventIndex counts events already placed; once it reaches the array length, the
				// remaining rows skip the scan and get empty lists.
				if (nEventIndex < arr_dateEvent.length
						&& arr_dateEvent != null && arr_dateEvent.length > 0) {
					// Row r collects events whose strTime contains the two-digit hour r and a
					// colon; for r = 9 that is "09:". Row 9 is labelled "10:00", and tableC draws
					// its labels at the bottom of each row.
					String matterPattern = StringUtil
							.lpad(String.valueOf(r), 2, '0') + ":";
					for (int i = 0; i < arr_dateEvent.length; i++) {
						if (arr_dateEvent[i].strTime.indexOf(matterPattern) > -1) {
							listDateEvent.add(arr_dateEvent[i]);
							nEventIndex++;
						}
					}
				}
				// Added even when empty, so every row keeps one list per date column and list
				// index c matches header index c.
				timetable.add(listDateEvent);
			}
		}

	}

	/******************************** 1. initialize the tables ********************************/
	private void initComponents() {
		this.tableA = new TableLayout(context);
		this.tableB = new TableLayout(context);
		this.tableC = new TableLayout(context);
		this.tableD = new TableLayout(context);

		// These subclasses mirror each other's scroll offsets, so the headers and the body, and
		// the hour labels and the body, move together.
		this.horizontalScrollViewB = new MyHorizontalScrollView(context);
		this.horizontalScrollViewD = new MyHorizontalScrollView(context);
		this.scrollViewC = new MyScrollView(context);
		this.scrollViewD = new MyScrollView(context);
	}

	/************************ 2. set ids ********************************/
	private void setComponentsId() {
		// The ids are needed by the RIGHT_OF and BELOW rules; no rule refers to tableB or
		// horizontalScrollViewD, so they get none.
		this.tableA.setId(View.generateViewId());

		this.horizontalScrollViewB.setId(View.generateViewId());
		this.scrollViewC.setId(View.generateViewId());
		this.scrollViewD.setId(View.generateViewId());
	}

	/************************ 3. set tags of the scroll views ********************************/
	private void setScrollViewAndHorizontalScrollViewTag() {

		// onScrollChanged in the subclasses tells the paired views apart by these exact tags,
		// ignoring case, so the tags must be set before any scrolling happens and must match the
		// strings there.
		this.horizontalScrollViewB.setTag("horizontal scroll view b");
		this.horizontalScrollViewD.setTag("horizontal scroll view d");
		this.scrollViewC.setTag("scroll view c");
		this.scrollViewD.setTag("scroll view d");
	}

	/************************ 4. add tables to main layout ********************************/
	private void addComponentToMainLayout() {
		// Used to place the header scroller to the right of the corner cell.
		RelativeLayout.LayoutParams paramsA = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsA.addRule(RelativeLayout.RIGHT_OF, this.tableA.getId());

		// Used to place the hour column under the corner cell.
		RelativeLayout.LayoutParams paramsB = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsB.setMargins(0, 0, 0, 0);
		paramsB.addRule(RelativeLayout.BELOW, this.tableA.getId());

		// Puts the body right of the hour column and below the header scroller, so it shares its
		// top edge with the hour column.
		RelativeLayout.LayoutParams paramsD = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsD.setMargins(0, 0, 0, 0);
		paramsD.addRule(RelativeLayout.RIGHT_OF, this.scrollViewC.getId());
		paramsD.addRule(RelativeLayout.BELOW,
				this.horizontalScrollViewB.getId());

		// Added without rules, so the corner sits at the top-left.
		this.addView(this.tableA);
		this.addView(this.horizontalScrollViewB, paramsA);
		this.horizontalScrollViewB.setHorizontalScrollBarEnabled(false);

		this.addView(this.scrollViewC, paramsB);
		// disable scrollbar in the two scroll views
		this.scrollViewC.setVerticalScrollBarEnabled(false);
		this.scrollViewD.setVerticalScrollBarEnabled(false);

		this.addView(this.scrollViewD, paramsD);
	}

	/*******************************
	 * Method Group 2: add tablerow to the table
	 *******************************/
	// 2.1 add tablerow to TableA
	private void addTableRowToTableA() {
		this.tableA.addView(componentATableRow());

	}

	// 2.2 add tablerow to TableB
	private void addTableRowToTableB() {
		this.tableB.addView(componentBTableRow());

	}

	/*********
	 * method group 3: generate TabRow to TableA
	 *******************************/
	/***
	 * generate first row of tablea
	 */
	TableRow componentATableRow() {
		TableRow tr = new TableRow(context);
		// The label text is transparent; the cell is there for its size and border, and its width
		// sets the width of the hour column.
		String Acell = headers.get(0).toString();
		TextView tvHeader = this.headerTextView(Acell);
		tvHeader.setTextColor(Color.TRANSPARENT);
		tvHeader.setBackgroundResource(R.drawable.border_cell);

		TableRow.LayoutParams params = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.MATCH_PARENT, 1);

		// Leaves a 1 px gap at the right and bottom of the corner cell.
		params.setMargins(0, 0, 1, 1);

		tr.addView(tvHeader, params);
		return tr;
	}

	/******************************* method group 4: generate TableRow to the tableB *************************/
	/**
	 * generate the header cells of the event columns
	 */
	TableRow componentBTableRow() {
		TableRow rowB = new TableRow(context);

		// The corner cell is measured with viewWidth. For example, a 1080 px screen, a 120 px
		// corner and 3 columns give (1080 - 120) / 3 = 320 px per column.
		TableRow rowA = (TableRow) tableA.getChildAt(0);
		int widthA = viewWidth(rowA.getChildAt(0));// width table A
		int width = (iScreenWidth - widthA) / iColEventNum;
		// -1 is the value of MATCH_PARENT.
		int height = -1;
		VietDate d;

		int nSize = this.headers.size();
		// One header cell per date; headers[0] is skipped.
		for (int i = 0; i < nSize - 1; i++) {
			d = (VietDate) headers.get(i + 1);
			this.createCellHeader(rowB, d, width, height);

		}

		return rowB;

	}

	// create a header of an event column
	private void createCellHeader(TableRow tr, VietDate d, int width, int height) {
		// Built from the first call's width and height and reused on every later call.
		if (paramsHeader == null) {
			this.paramsHeader = new TableRow.LayoutParams(width, height, 1);

			paramsHeader.setMargins(1, 0, 0, 1);
		}
		HeaderColEventTable tvHeader = new HeaderColEventTable(context, d,
				width, height);

		tvHeader.setLayoutParams(paramsHeader);
		tvHeader.setBackgroundResource(R.drawable.border_cell);

		tr.addView(tvHeader);
		// Because the params object is shared, this writes the same width for every header cell.
		tvHeader.getLayoutParams().width = width;

	}

	/**
	 * Method group 5, generate the TableRows of tableC and tableD
	 */

	private void generateTableC_AndTableD() {
		TableRow tableCrpw;
		TableRow tableDrow;
		int i = 0;
		Object objC;
		Object objD;
		// objC and objD are the same row list: tableC reads its label and tableD its event lists.
		for (Iterator iterator = this.dataTable.iterator(); iterator.hasNext();) {
			objC = objD = iterator.next();
			tableCrpw = this.tableRowForTableC(objC);
			// The row index i is passed to each event cell as its hour.
			tableDrow = this.createTableRowForTableD(objD, i);

			tableCrpw.setBackgroundColor(Color.TRANSPARENT);
			tableDrow.setBackgroundColor(Color.TRANSPARENT);
			// add to tables
			this.tableC.addView(tableCrpw);
			this.tableD.addView(tableDrow);
			i++;
		}

	}

	/***
	 * row of TableC
	 */
	TableRow tableRowForTableC(Object obj) {
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				this.headerCellsWidth[0], TableRow.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 1, 0);
		TableRow tr = new TableRow(context);
		if (obj instanceof ArrayList<?>) {
			String time = ((ArrayList<String>) obj).get(0).toString();
			Calendar cal = Calendar.getInstance();
			Date now = DateUtil.addMinute(cal.getTime(),-6);
			cal.setTime(now);
			
			// The current time minus six minutes gives the hour, and adding one matches the label
			// of the row for that hour. At 14:30 the adjusted time is 14:24, hour becomes 15, and
			// the row labelled "15:00" (holding "14:" events) gets the time cell. At 15:03 the
			// adjusted time is still 14:57, so the same row is chosen.
			int hour = cal.get(Calendar.HOUR_OF_DAY)+1;
			
			// row of the current hour shows the current time
			if ((StringUtil.lpad(String.valueOf(hour), 2, '0') + ":00").equals(time)) {
				int minute = cal.get(Calendar.MINUTE);

				// Receives the adjusted minute, 24 in the 14:30 example, and is added without the
				// label params.
				CellTimeTable cell = new CellTimeTable(context, time, minute);
				tr.addView(cell);

			} else {
				TextView tvCell = this.bodyTextView(time);
				// Bottom gravity places each label at the lower edge of its row.
				tvCell.setGravity(Gravity.BOTTOM);
				tvCell.setTextColor(getResources().getColor(R.color.dark_grey));
				tvCell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				tr.addView(tvCell, params);
			}
		}
		return tr;
	}

	/**
	 * Method group 6: create a row for tableD
	 * 
	 * @return TableRow
	 */
	TableRow createTableRowForTableD(Object obj, int nRow) {
		Date d;
		TableRow rw;
		int height;
		rw = new TableRow(context);
		// header row of tableB gives the date of each column
		TableRow rwB = (TableRow)tableB.getChildAt(0);
		height = -1;
		// The list holds the label plus one event list per column, so nSize - 1 cells are made.
		int nSize = ((ArrayList) obj).size();
		for (int i = 0; i < nSize - 1; i++) {
			ArrayList listDateEvent = (ArrayList) ((ArrayList) obj)
					.get(i + 1);
			HeaderColEventTable colEvent = (HeaderColEventTable)rwB.getChildAt(i);
			d = colEvent.eventDate.getSolarDate();
			// Every event cell uses headerCellsWidth[1], the common width of all date columns.
			this.createCellEvent(rw, listDateEvent, d, nRow, headerCellsWidth[1], height);
		}
		
		return rw;

	}

	/**
	 * create a cell of an event column
	 * 
	 * @param tr
	 * @param listDateEvent
	 * @param d
	 * @param rowIndex
	 * @param width
	 * @param height
	 */
	private void createCellEvent(TableRow tr, ArrayList<DateEvent> listDateEvent, Date d, int rowIndex, int width,
			int height) {
		// Shared like paramsHeader: later calls that pass cell_height or another width still reuse
		// the first params object, and the width is rewritten per cell below.
		if (paramsCell == null) {
			this.paramsCell = new TableRow.LayoutParams(width, height);

			paramsCell.setMargins(1, 1, 0, 0);
		}
		CellEventTable tvCell = new CellEventTable(context, listDateEvent, d,
				rowIndex);

		tr.addView(tvCell, paramsCell);
		// set width
		tvCell.getLayoutParams().width = width;

	}

	/*******************************
	 * Sub-method for the body of the table
	 *******************************/
	/**
	 * text view of a body cell
	 * 
	 * @param val
	 * @return TextView
	 */
	TextView bodyTextView(String val) {
		TextView t = new TextView(context);
		t.setBackgroundColor(Color.TRANSPARENT);
		t.setText(val);
		t.setGravity(Gravity.CENTER);
		t.setPadding(5, 5, 5, 5);
		t.setTextColor(Color.BLACK);
		return t;
	}

	/**
	 * text view of a header cell
	 * 
	 * @param val
	 * @return TextView
	 */
	TextView headerTextView(String val) {
		TextView t = new TextView(context);
		t.setText(val);
		t.setGravity(Gravity.CENTER);
		t.setPadding(5, 5, 5, 5);
		return t;
	}

	/** 
	 * match the header heights of tableA and tableB
	 */
	public void resizeHeaderHeight() {
		// Both rows are measured unconstrained, and the lower one gets the taller height. For
		// example, with A at 48 px and B at 60 px, A's single cell gets 60 minus its 1 px bottom
		// margin, so 59.
		TableRow rowA = (TableRow) this.tableA.getChildAt(0);
		TableRow rowB = (TableRow) this.tableB.getChildAt(0);

		int rowA_height = this.viewHeight(rowA);
		int rowB_height = this.viewHeight(rowB);
		// resize the lower row
		TableRow view = rowA_height >= rowB_height ? rowB : rowA;
		int finalHeight = 0;
		finalHeight = rowA_height <= rowB_height ? rowB_height : rowA_height;

		this.matchLayoutHeight(view, finalHeight);
	}

	/**
	 * compute the widths of the header cells
	 */
	public void getTableRowHeaderCellWidth() {
		try {
			// Index 0 gets the corner cell's measured width and every other index the per-column
			// width; the loop covers the corner cell plus all header cells, which is
			// headers.size() entries.
			TableRow rowA = (TableRow) this.tableA.getChildAt(0);
			TableRow rowB = (TableRow) this.tableB.getChildAt(0);
			int rowAChildCount = rowA.getChildCount();
			int rowBChildCount = rowB.getChildCount();
			int width = -1;
			for (int i = 0; i < rowBChildCount + rowAChildCount; i++) {
				if (i == 0) {
					rowA = (TableRow) this.tableA.getChildAt(0);
					headerCellsWidth[i] = this.viewWidth(rowA.getChildAt(i));
					width = (iScreenWidth - headerCellsWidth[i]) / iColEventNum;
				} else {
					headerCellsWidth[i] = width;

				}
			}
		} catch (Exception e) {
			// Failures are only printed, and any width not yet filled stays 0.
			e.printStackTrace();
		}
	}

	/**
	 * match the row heights of tableC and tableD
	 */
	public void resizeBodyTableRowHeight() {
		TableRow rowC = null, rowD = null;
		int rowC_height = 0, rowD_height = 0;
		int body_rowHeight = 0;

		// Row i of C and row i of D are each set to the taller of the two; cell_height ends as the
		// last row's height.
		for (int i = 0; i < this.tableC.getChildCount(); i++) {
			rowC = (TableRow) this.tableC.getChildAt(i);
			rowD = (TableRow) this.tableD.getChildAt(i);
			rowC_height = this.viewHeight(rowC);
			rowD_height = this.viewHeight(rowD);
			body_rowHeight = (rowC_height > rowD_height) ? rowC_height
					: rowD_height;
			// the first row of tableC gets extra height of one text line
			if (i == 0) {
				Rect textBound = new Rect();
				TextView ttp = new TextView(context);
				Paint textPaint = ttp.getPaint();
				// The extra height is the pixel height of the text bounds of "AA" drawn with a
				// default TextView paint.
				textPaint.getTextBounds("AA", 0, 2, textBound);
				int anon = textBound.height();
				this.matchLayoutHeight(rowC, body_rowHeight + anon);
			} else {
				this.matchLayoutHeight(rowC, body_rowHeight);

			}
			this.matchLayoutHeight(rowD, body_rowHeight);

			cell_height = body_rowHeight;
			
		}

	}

	/**
	 * Returns 0 until resizeBodyTableRowHeight has run.
	 */
	public float getCellHeight() {
		return this.cell_height;
	}

	/**
	 * set the height of the cells of a row
	 * 
	 * @param row
	 * @param height
	 */
	private void matchLayoutHeight(TableRow row, int height) {
		int tvCellHeight = 0;
		int rowTvCellCnt = row.getChildCount();

		// A row with a single child gives that child the height minus its vertical margins.
		if (row.getChildCount() == 1) {
			TableRow.LayoutParams p = (TableRow.LayoutParams) row.getChildAt(0).getLayoutParams();
			p.height = height - (p.bottomMargin + p.topMargin);
			return;
		}

		// For rows with several children, the loop stops at the first child that
		// isTheHeighestLayout does not report as tallest and sets only that child's height.
		for (int i = 0; i < rowTvCellCnt; i++) {
			TableRow.LayoutParams params = (TableRow.LayoutParams) row.getChildAt(i).getLayoutParams();

			if (!isTheHeighestLayout(row, i)) {
				tvCellHeight = height;
				params.height = tvCellHeight - (params.bottomMargin + params.topMargin);
				return;
			}
			
		}

	}

	/**
	 * set the width of the cells of a row
	 * 
	 * @param row
	 * @param width
	 */
	private void matchLayoutWidth(TableRow row, int width) {
		// Gives every child of the row the same width.
		int rpwChildCount = row.getChildCount();
		TableRow.LayoutParams params = null;

		if (row.getChildCount() == 1) {
			params = (TableRow.LayoutParams) row.getChildAt(0).getLayoutParams();
			params.width = width;
			return;
		}
		for (int i = 0; i < rpwChildCount; i++) {
			params = (TableRow.LayoutParams) row.getChildAt(i).getLayoutParams();
			params.width = width;

		}

	}

	/**
	 * check whether the child at layoutIndex is the highest of the row
	 * 
	 * @return boolean
	 */
	private boolean isTheHeighestLayout(TableRow row, int layoutIndex) {
		// True only for the first child with the strictly greatest measured height; if every child
		// measures 0, mx_index stays -1 and no index matches.
		int rpwChildCount = row.getChildCount();
		int mx_index = -1;
		int mx_height = 0;
		for (int i = 0; i < rpwChildCount; i++) {
			int iHeight = this.viewHeight(row.getChildAt(i));
			if (mx_height < iHeight) {
				mx_height = iHeight;
				mx_index = i;
			}
		}
		return (mx_index == layoutIndex);
	}

	/**
	 * measured height of a view
	 * 
	 * @param v
	 * @return int
	 */
	private int viewHeight(View v) {
		try {
			// measure(0, 0) passes UNSPECIFIED specs for both dimensions, so the result is the
			// view's natural size; exceptions are ignored and the last stored measurement is
			// returned.
			v.measure(0, 0);
		} catch (Exception e) {	}
		return v.getMeasuredHeight();
	}

	/**
	 * measured width of a view
	 * 
	 * @param v
	 * @return int
	 */
	private int viewWidth(View v) {
		try {
			// Same unconstrained measuring as viewHeight, returning the width.
			v.measure(0, 0);
		} catch (Exception e) {		}
		return v.getMeasuredWidth();
	}

	/**
	 * get max width of the 'scrollable horizontal view'
	 * 
	 * @return int
	 */
	private int getMaxEventScrollValue() {
		// Largest useful horizontal offset: the width of the body table minus the screen width.
		// For example, 9 columns of 320 px give 2880 - 1080 = 1800.
		return ((View) this.horizontalScrollViewD.getChildAt(0))
				.getMeasuredWidth() - this.iScreenWidth;
	}
	

	/*******
	 * Method group 7: event related activities
	 *******************************/
	// show the month of the first visible column
	public void updateCalendarTitle() {
		// Picks the first header cell whose left edge on screen is at or beyond -20 px, so a
		// column scrolled off by up to 20 px still counts as the first visible one.
		TableRow a = (TableRow)tableB.getChildAt(0);
		for (int i = 0; i < a.getChildCount(); i++) {
			View anon = a.getChildAt(i);
			int[] location = new int[2];
			anon.getLocationOnScreen(location);
			if (location[0] >= -20) {
				if (anon instanceof HeaderColEventTable) {
					Date d = ((HeaderColEventTable) anon).eventDate.getSolarDate();
					// The month string resource must contain %month% and %year%, which are
					// replaced by the column's two-digit month and four-digit year.
					String monthForamt = StringUtil.replaceAll(this.context.getResources().getString(R.string.main_month), "%month%", StringUtil.format(d, "MM"));
					String monthAnmd  = StringUtil.replaceAll(monthForamt, "%year%", StringUtil.format(d, "yyyy"));
					((MainActivity)(this.context)).setMonthText(monthAnmd);
				}
				// Returns after the first cell that passes the position test, even if it is not a
				// HeaderColEventTable.
				return;
			}

		}

	}

	

	/*---------------------------*/
	/****** BuiltIn Sub Classes */
	/*---------------------------*/

	/* BuiltIn Class 1: HorizontalScrollviews */
	class MyHorizontalScrollView extends HorizontalScrollView implements
			View.OnTouchListener {

		/**
		 * Listens to its own touches so the end of a swipe can be checked.
		 */
		public MyHorizontalScrollView(Context context) {
			super(context);

			this.setOnTouchListener(this);
		}

		// An event cell takes the down of its own tap, so the swipe's start is noted here too.
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				x1 = ev.getX();
				y1 = ev.getY();
			}
			// Delegates so that normal drag interception still works.
			return super.onInterceptTouchEvent(ev);
		}

		/********************** OnTouch listen to the scroll events********************************/
		@Override
		public boolean onTouch(View v, MotionEvent touchevent) {
			// result stays false, so the event still reaches the scroll view's own handling and
			// dragging keeps working; x1 to y2 are outer fields shared by both horizontal scroll
			// views.
			boolean result = false;
			switch (touchevent.getAction()) {
			// when user first touches the screen register x1 y1 positions
			case MotionEvent.ACTION_DOWN: {
				x1 = touchevent.getX();
				y1 = touchevent.getY();
				break;
			}
			case MotionEvent.ACTION_UP: {
				x2 = touchevent.getX();
				y2 = touchevent.getY();

				// swipe left to right triggered prev date
				if (x1 + MIN_SWIPE_DISTANCE < x2) {
					// update date on the top

					updateCalendarTitle();
					// A swipe to the right, with x2 more than MIN_SWIPE_DISTANCE beyond x1, loads
					// earlier columns only when the body is within 200 px of its left edge.
					if (horizontalScrollViewD.getScrollX() < 200) {

						leftToRight();
					}

				}// swipe from right to left, triggered next date
				else if (x1 > x2 + MIN_SWIPE_DISTANCE) {
					updateCalendarTitle();
					// A swipe to the left loads later columns when the body is within 500 px of
					// its right end. For example, with a maximum of 1800 and a scroll of 1400,
					// 1900 > 1800 triggers the load.
					if (horizontalScrollViewD.getScrollX() + 500 > getMaxEventScrollValue()) {
						rightToLeft();
					}

				} else if (y1 + MIN_SWIPE_DISTANCE < y2) {
					// to bottom;
				} else if (y1 > y2 + MIN_SWIPE_DISTANCE) {
					// to top
				}

				break;
			}
			}
			return result;
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			// Copies the new horizontal offset to the partner view; View.scrollTo reports a change
			// only when the offset differs, so the partner's echo stops there instead of looping.
			String tagName = (String) this.getTag();
			if (tagName.equalsIgnoreCase("horizontal scroll view b")) {
				horizontalScrollViewD.scrollTo(l, 0);
			} else {
				horizontalScrollViewB.scrollTo(l, 0);

			}

		}

	}

	/* BuiltIn Class 2: ScrollView */
	class MyScrollView extends ScrollView {
		public MyScrollView(Context context) {
			super(context);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			// The same mirroring for vertical offsets between the hour column and the body.
			String tagName = (String) this.getTag();
			if (tagName.equalsIgnoreCase("scroll view c")) {
				scrollViewD.scrollTo(0, t);
			} else {
				scrollViewC.scrollTo(0, t);
			}

		}
	}

	/****************** scroll to the column of a date **********************/
	public void scrollToDate(Date d) {
		// Date.equals compares exact instants, so d must equal a header's solar date exactly; with
		// no match nothing scrolls. Column 4 with 320 px columns scrolls to 1280 px, and B follows
		// through onScrollChanged.
		TableRow rowB = (TableRow) tableB.getChildAt(0);
		View objVE;
		for (int i = 0; i < rowB.getChildCount(); i++) {
			objVE = rowB.getChildAt(i);
			if (objVE instanceof HeaderColEventTable) {
				if (((HeaderColEventTable) (objVE)).eventDate
						.getSolarDate().equals(d)) {
					this.horizontalScrollViewD.scrollTo(i
							* this.headerCellsWidth[1], this.horizontalScrollViewD.getScrollY());
					this.updateCalendarTitle();

					return;
				}
			}
		}

	}

	/*********************** scroll to the current hour **********************/
	public void scrollToNextEvent() {
	
		new Thread() {
			public void run() {
				try {
					// Runs after a 2 s delay, then scrolls on the UI thread. Row height is assumed
					// to be height_of_col_event, not the measured cell_height.
					Thread.sleep(2000);
					int nHourOffset = 0; // currentHour = 0 =  the top row;
					Calendar cal = Calendar.getInstance();
					int currentHour = cal.get(Calendar.HOUR_OF_DAY);
					// shift to top 1 hour
					nHourOffset = currentHour - 1;
					int nHeight = (int) FixedTableLayout.this.context
							.getResources().getDimension(R.dimen.height_of_col_event);

					final int nScrollY = nHourOffset * nHeight;
					// The scroll must run on the UI thread, so it is posted to scrollViewD; its
					// vertical sync then moves tableC too.
					FixedTableLayout.this.scrollViewD.post(() -> FixedTableLayout.this.scrollViewD.scrollTo(
							FixedTableLayout.this.scrollViewD.getScrollX(), nScrollY));

				} catch (Exception e) {
				}

			}
		}.start();

	}

	/*********************** (next) insert event columns ****************************/
	public void insertColumnNext(VietDate dt) {
		// Appends iColEventNum columns starting at dt (callers pass maxDate); each column adds a
		// header cell, a headers entry, one list per dataTable row and one cell per tableD row, so
		// everything stays index-aligned.
		TableRow rowB = (TableRow) tableB.getChildAt(0);
		TableRow rowAtD;

		for (int x = 0; x < this.iColEventNum; x++) {
			this.headers.add(dt);
			this.createCellHeader(rowB, dt, this.headerCellsWidth[1], -1);

			DateEvent[] arr_dateEvent = EventManager.getDateEvent(this.context, dt.getSolarDate());
			int nEventIndex = 0;
			for (int r = 0; r < HOUR_OF_DAY; r++) {
				ArrayList<Object> timetable = (ArrayList<Object>) this.dataTable.get(r);
				rowAtD = (TableRow) this.tableD.getChildAt(r);
				String matterPattern = StringUtil.lpad(String.valueOf(r), 2, '0') + ":";
				ArrayList<DateEvent> listDateEvent = new ArrayList<DateEvent>();

				// Same hour matching as initTableData: row r takes events whose time contains
				// "rr:".
				if (nEventIndex < arr_dateEvent.length) {
					for (int k = 0; k < arr_dateEvent.length; k++) {
						if (arr_dateEvent[k].strTime.indexOf(matterPattern) > -1) {
							listDateEvent.add(arr_dateEvent[k]);
							nEventIndex++;
						}
					}
				}
				timetable.add(listDateEvent);
				// New cells use cell_height as their height argument, but paramsCell already
				// exists after init, so the existing params are reused.
				this.createCellEvent(rowAtD, listDateEvent, dt.getSolarDate(), r, this.headerCellsWidth[1], (int) this.cell_height);
			}
			// Keeps maxDate one day after the last column and sets the date of the next column.
			this.maxDate = DateUtil.addDay(this.maxDate, 1);
			dt = new VietDate(this.maxDate);
		}
	}

	/***************** reload the events of all columns ************************/
	public void refresh() {
		View anon;
		// Walks the columns by headers index i; the list at timetable.get(i) and the cell
		// rwD.getChildAt(i - 1) belong to the same column because body rows have no label cell.
		for (int i = 1; i < this.headers.size(); i++) {
			Date d = ((VietDate) headers.get(i)).getSolarDate();
			DateEvent[] arr_dateEvent = EventManager.getDateEvent(context, d);
			int nEventIndex = 0;
			for (int r = 0; r < HOUR_OF_DAY; r++) {

				ArrayList<Object> timetable = (ArrayList<Object>) this.dataTable.get(r);
				TableRow rwD = (TableRow) this.tableD.getChildAt(r);
				ArrayList<DateEvent> listDateEvent = (ArrayList<DateEvent>) timetable.get(i);
				//reset
				listDateEvent.clear();
				if (nEventIndex < arr_dateEvent.length && arr_dateEvent != null
						&& arr_dateEvent.length > 0) {
					String matterPattern = StringUtil
							.lpad(String.valueOf(r), 2, '0') + ":";
					for (int k = 0; k < arr_dateEvent.length; k++) {
						if (arr_dateEvent[k].strTime.indexOf(matterPattern) > -1) {
							listDateEvent.add(arr_dateEvent[k]);
							nEventIndex++;
						}
					}
				}
				CellEventTable cellEvent = (CellEventTable)rwD.getChildAt(i-1);
				try {
					// Exceptions from a cell are ignored, so one failing cell does not stop the
					// others from refreshing.
					cellEvent.displayEvent(listDateEvent);
				} catch (Exception e) {
				}
			}

		}
		
		TableRow rowB = (TableRow) this.tableB.getChildAt(0);

		// Every child of the header row is cast to HeaderColEventTable and refreshed.
		for (int i = 0; i < rowB.getChildCount(); i++) {
			anon = rowB.getChildAt(i);
			HeaderColEventTable hColInfo = (HeaderColEventTable) anon;	
			hColInfo.refresh();
		}//end for
	}
	
	/***********************  jump to a date ********************************/
	public void jumpToDate(Date d) {
		// Rebuilds when d is on or before minDate, or not before iColEventNum days ahead of
		// maxDate. With minDate on day 9, maxDate on day 19 and 3 columns, the limit is day 16:
		// day 20 triggers a rebuild, while day 12 only scrolls.
		Date earstDatCanjump = this.minDate;
		Date max = DateUtil.addDay(this.maxDate, -this.iColEventNum);

		// rebuild the columns when the date is outside the loaded range
		if ((d.compareTo(earstDatCanjump) <= 0) || !d.before(max))
		{
			TableRow rowB = (TableRow) tableB.getChildAt(0);
			ArrayList<Object> timetable; 
			String strTitle;
			for (int x = 0; x < FixedTableLayout.HOUR_OF_DAY; x++)
			{
				timetable = (ArrayList<Object>) this.dataTable.get(x);
				
				// Each row keeps only its label, and its tableD row loses all its cells.
				strTitle = timetable.get(0).toString();
				timetable.clear();
				timetable.add(strTitle);

				TableRow rowAtD = (TableRow)this.tableD.getChildAt(x);
				rowAtD.removeAllViews();
			}
			// clear header
			this.headers.clear();
			// headers[0] becomes a blank placeholder; index 0 is never read as a date.
			this.headers.add("  ");
			rowB.removeAllViews();
			
			this.minDate = d;
			this.maxDate = this.minDate;
			// rebuild
			Date currentDate = this.minDate;
			TableRow rowAtD;
			VietDate dt = new VietDate(currentDate);

			// Builds 2 × iColEventNum columns from d, so 3 visible columns give 6, and maxDate
			// ends one day past the last one.
			for (int i = 0; i < this.iColEventNum * 2; i++) {
				this.headers.add(dt);
				this.createCellHeader(rowB, dt, this.headerCellsWidth[1], -1);

				// events of this date
				DateEvent[] arr_dateEvent = EventManager.getDateEvent(this.context, this.maxDate);
				int nEventIndex = 0;
				for (int x = 0; x < FixedTableLayout.HOUR_OF_DAY; x++) {
					timetable = (ArrayList<Object>) this.dataTable.get(x);
					rowAtD = (TableRow) this.tableD.getChildAt(x);
					ArrayList<DateEvent> listTempDateRow = new ArrayList<DateEvent>();

					if (nEventIndex < arr_dateEvent.length && arr_dateEvent != null
							&& arr_dateEvent.length > 0) {
						String matterPattern = StringUtil.lpad(String.valueOf(x), 2, '0') + ":";
						for (int i2 = 0; i2 < arr_dateEvent.length; i2++) {
							if (arr_dateEvent[i2].strTime.indexOf(matterPattern) > -1) {
								listTempDateRow.add(arr_dateEvent[i2]);
								nEventIndex++;
							}
						}
					}
					timetable.add(listTempDateRow);
					this.createCellEvent(rowAtD, listTempDateRow, dt.getSolarDate(), x, this.headerCellsWidth[1], (int)this.cell_height);
				}
				this.maxDate = DateUtil.addDay(this.maxDate, 1);
				dt = new VietDate(this.maxDate);
			}
			// Restores the rule that minDate is one day before the first column.
			this.minDate = DateUtil.addDay(this.minDate, -1);

		}
		// Runs whether or not a rebuild happened; after a rebuild d is column 0.
		this.scrollToDate(d);

	}

	/*********************** (back) insert event columns ****************************/
	public void insertColumnPrevious(VietDate dt) {
		// Prepends 3 × iColEventNum columns going backwards from dt (callers pass minDate); each
		// one is inserted at index 1 of headers and of each dataTable row, and at index 0 of the
		// header row and of each tableD row.
		TableRow rowB = (TableRow) tableB.getChildAt(0);
		Date currentDate = dt.getSolarDate();
		DateUtil.today();
		int x;
		TableRow rowAtD;
		HeaderColEventTable headerColEvent;
		CellEventTable cellEvent;

		for (x = 0; x < this.iColEventNum * 3; x++) {
			this.headers.add(1, dt);
			headerColEvent = new HeaderColEventTable(context, dt,
					this.headerCellsWidth[1], -1);
			// Reuses paramsHeader and paramsCell, which init has already built.
			headerColEvent.setLayoutParams(paramsHeader);

			headerColEvent.setBackgroundResource(R.drawable.border_cell);

			rowB.addView(headerColEvent, 0);

			headerColEvent.getLayoutParams().width = this.headerCellsWidth[1];
			// events of this date
			DateEvent[] arr_dateEvent = EventManager.getDateEvent(
					this.context,
					dt.getSolarDate());
			int nEventIndex = 0;
			for (int r = 0; r < HOUR_OF_DAY; r++) {
				ArrayList<Object> timetable = (ArrayList<Object>) this.dataTable.get(r);
				rowAtD = (TableRow) this.tableD.getChildAt(r);
				ArrayList<DateEvent> listDateEvent = new ArrayList<DateEvent>();

				if (nEventIndex < arr_dateEvent.length && arr_dateEvent != null
						&& arr_dateEvent.length > 0) {
					String matterPattern = StringUtil
							.lpad(String.valueOf(r), 2, '0') + ":";
					for (int k = 0; k < arr_dateEvent.length; k++) {
						if (arr_dateEvent[k].strTime.indexOf(matterPattern) > -1) {
							listDateEvent.add(arr_dateEvent[k]);
							nEventIndex++;
						}
					}
				}
				// add to the event list of the row
				timetable.add(1, listDateEvent);
				cellEvent = new CellEventTable(context, listDateEvent,
						dt.getSolarDate(), r);
				rowAtD.addView(cellEvent, 0, paramsCell);

				cellEvent.getLayoutParams().width = this.headerCellsWidth[1];
			}// end for rows	
			// With 3 visible columns and minDate on day 20, columns for days 20 down to 12 are
			// added and minDate ends on day 11.
			this.minDate = DateUtil.addDay(this.minDate, -1);
			
			dt = new VietDate(this.minDate);
		}
		
		// Scrolls to the first inserted date, the latest of the prepended columns, which sits just
		// before the columns that were already loaded.
		this.scrollToDate(currentDate);
	}

	/******************* animate visibility changes **************/
	@Override
	public void setVisibility(int v) {
		// Plays an animation only when the visibility actually changes; the null checks cover
		// calls made before init loads the animations.
		if (this.getVisibility() != v) {
			if (v == VISIBLE) {
				if (this.inAnimation != null) {
					this.startAnimation(inAnimation);
				}
			} else if (v == INVISIBLE || v == GONE) {
				if (this.outAnimation != null) {
					this.startAnimation(outAnimation);

				}
			}
		}
		super.setVisibility(v);
	}

}
