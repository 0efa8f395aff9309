/*
 * Lets the user choose days of the week, days of the month and months, plus two extra options, and
 * returns these choices to the caller as a result. Each load method turns one incoming extra into
 * a list of DateItemBean entries. An entry is checked when its standardized value occurs in that
 * extra's string. Each list is stored in mapDateList under a key from "0" to "3". TabsPagerAdapter
 * receives the map for the ViewPager. Later, btnAccept_click reads the same bean objects, rebuilds
 * the three strings from the checked entries, and finishes with RESULT_OK only when none of the
 * three is empty.
 */
package com.bralevex.calendardc;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.bralevex.calendardc.adapter.TabsPagerAdapter;
import com.bralevex.calendardc.bean.DateItemBean;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.EventUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdvanceDateActivity extends FragmentActivity implements View.OnTouchListener {
    private ViewPager viewPager = null;
    private Button btnAccept = null;

    private TabsPagerAdapter tabOptions = null;
    /**
     * A LinkedHashMap keeps insertion order, so entries are ordered "1", "0", "2", "3", following
     * the load calls below.
     */
    private Map<String, ArrayList<DateItemBean>> mapDateList;

    private Resources res = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.advancedate_activity);
        res = this.getResources();

        viewPager = (ViewPager) this.findViewById(R.id.pager);
        btnAccept = (Button) this.findViewById(R.id.btnAccept);

        btnAccept.setOnTouchListener(this);

        mapDateList = new LinkedHashMap<>();

        //Dates
        this.loadDates();
        //Day value
        this.loadDays();
        //Month
        this.loadMonths();
        //More options
        this.loadMoreOptions();

        tabOptions = new TabsPagerAdapter(this, getSupportFragmentManager(), mapDateList);
        viewPager.setAdapter(tabOptions);
        viewPager.setPageMargin(100);
    }

    /**
     * Builds 31 day-of-month entries of type "1"; the dateList extra must be present, since it is
     * searched for every entry.
     */
    private void loadDates() {
        getIntent().getSerializableExtra("DateEvent");
        ArrayList<DateItemBean> lstTemp = new ArrayList<>();
        DateItemBean obj = null;
        String dateList = (String) getIntent().getSerializableExtra("dateList");
        for (int i = 1; i < 32; i++) {
            obj = new DateItemBean();
            obj.strType = "1";
            String date = EventUtil.standardDateValues(i);
            obj.objValue = date;
            obj.strName = Integer.toString(i);

            // A substring test: the entry is checked whenever its standardized value appears
            // anywhere in the incoming string.
            if (dateList.indexOf(date) > -1) {
                obj.blnCheck = true;
            }
            lstTemp.add(obj);
        }
        mapDateList.put("1", lstTemp);
    }

    /**
     * Builds seven weekday entries of type "0" named from the dayofweek array in order, with
     * values from standardDateValues(1..7).
     */
    private void loadDays() {
        ArrayList<DateItemBean> lstTemp = new ArrayList<>();
        DateItemBean obj = null;
        String[] dayOfWeek = getResources().getStringArray(R.array.dayofweek);
        String dayList = (String) getIntent().getSerializableExtra("dayList");
        for (int i = 1; i < 8; i++) {
            obj = new DateItemBean();
            obj.strType = "0";
            obj.strName = dayOfWeek[i - 1];
            String date = EventUtil.standardDateValues(i);
            obj.objValue = date;
            if (dayList.indexOf(date) > -1) {
                obj.blnCheck = true;
            }
            lstTemp.add(obj);
        }
        mapDateList.put("0", lstTemp);
    }

    /**
     * Builds one type "2" entry per month_in_year label, but names them with 1-based numbers
     * rather than those labels.
     */
    private void loadMonths() {
        ArrayList<DateItemBean> lstTemp = new ArrayList<>();
        DateItemBean obj = null;
        String monthList = (String) getIntent().getSerializableExtra("monthList");
        String[] monthInYear = getResources().getStringArray(R.array.month_in_year);
        for (int i = 0; i < monthInYear.length; i++) {
            obj = new DateItemBean();
            obj.strType = "2";
            obj.strName = Integer.toString(i + 1);
            String date = EventUtil.standardDateValues(i + 1);
            obj.objValue = date;
            if (monthList.indexOf(date) > -1) {
                obj.blnCheck = true;
            }
            lstTemp.add(obj);
        }
        mapDateList.put("2", lstTemp);
    }

    /**
     * A single bean carries both extra options; either one is null if the caller did not send it.
     */
    private void loadMoreOptions() {
        ArrayList<DateItemBean> lstTemp = new ArrayList<>();
        DateItemBean obj = new DateItemBean();

        Integer dateMinus = (Integer) getIntent().getSerializableExtra("dateMinus");
        obj.dateMinus = dateMinus;

        Integer recurringTimes = (Integer) getIntent().getSerializableExtra("recurringTimes");
        obj.recurringTimes = recurringTimes;

        lstTemp.add(obj);
        mapDateList.put("3", lstTemp);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true on ACTION_DOWN keeps the gesture delivered to this listener so that
        // ACTION_UP arrives; moves are consumed too, and other actions return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                if (v.equals(btnAccept)) {
                    // Restores the normal button background before running the accept action.
                    this.onButtonUp((Button) v);
                }
                this.onButtonTouch(v);
                return true;
            case MotionEvent.ACTION_MOVE:
                return true;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private boolean onButtonDown(View v) {
        v.setBackgroundResource(R.drawable.button_bg_selected);
        return true;
    }

    @SuppressWarnings("deprecation")
    private boolean onButtonUp(View v) {
        v.setBackgroundResource(R.drawable.button_bg);
        return true;
    }

    private void onButtonTouch(View v) {
        if (v.equals(btnAccept)) {
            this.btnAccept_click();
        }
    }

    /**
     * Validation runs in order: dates, then weekdays, then months. The first empty group shows an
     * alert and returns with no result set.
     */
    private void btnAccept_click() {
        //Check validate
        List<DateItemBean> datesList = mapDateList.get("1");
        StringBuffer strbList = new StringBuffer();
        for (DateItemBean item : datesList) {
            // Entries with a null value are skipped even when checked.
            if (item.objValue != null && item.blnCheck) {
                strbList.append(item.objValue);
            }
        }
        // The values are joined with no separator of their own, and any ",," in the joined text is
        // reduced to one comma before the emptiness check.
        String strDates = StringUtil.replaceAll(strbList.toString(), ",,", ",");
        if (strDates.equals("")) {
            AppUtil.showAlertDialog(this, "CalendarDC", res.getString(R.string.AdvanceDateActivity_must_choose_date));
            return;
        }

        List<DateItemBean> dayList = mapDateList.get("0");
        StringBuffer strbWeek = new StringBuffer();
        for (DateItemBean item : dayList) {
            if (item.objValue != null && item.blnCheck) {
                strbWeek.append(item.objValue);
            }
        }
        String strWeeks = StringUtil.replaceAll(strbWeek.toString(), ",,", ",");
        if (strWeeks.equals("")) {
            AppUtil.showAlertDialog(this, "CalendarDC", res.getString(R.string.AdvanceDateActivity_must_choose_day));
            return;
        }

        List<DateItemBean> monthList = mapDateList.get("2");
        StringBuffer strbMonth = new StringBuffer();
        for (DateItemBean item : monthList) {
            if (item.objValue != null && item.blnCheck) {
                strbMonth.append(item.objValue);
            }
        }
        String strMoths = StringUtil.replaceAll(strbMonth.toString(), ",,", ",");
        if (strMoths.equals("")) {
            AppUtil.showAlertDialog(this, "CalendarDC", res.getString(R.string.AdvanceDateActivity_must_choose_month));
            return;
        }
        // The result uses the same extra names that onCreate reads, so a caller can pass these
        // values back in to reopen the screen with the same entries checked.
        Intent intent = new Intent();
        intent.putExtra("dayList", strWeeks);
        intent.putExtra("dateList", strDates);
        intent.putExtra("monthList", strMoths);
        // The options bean is the one built in loadMoreOptions, so its current dateMinus and
        // recurringTimes values are returned, null included.
        DateItemBean moreOptObj = this.mapDateList.get("3").get(0);
        intent.putExtra("dateMinus", moreOptObj.dateMinus);
        intent.putExtra("recurringTimes", moreOptObj.recurringTimes);

        // The result is set before the screen closes so that the caller receives it.
        setResult(RESULT_OK, intent);
        this.onBackPressed();
    }

    public void btnCancel_click(View view) {
        this.onBackPressed();
    }

}
