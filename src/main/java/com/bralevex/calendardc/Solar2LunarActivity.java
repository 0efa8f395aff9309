/*
 * Shows two date pickers, one for the solar calendar and one for the lunar calendar, kept on the
 * same date, plus a text block describing the lunar day, month and year. When either picker
 * changes, its listener moves the other picker to the same date and refreshes the text. The other
 * picker's listener is detached during that move and reattached afterwards, so the change does not
 * bounce back and forth between the two pickers. displayDateDetail converts the date with
 * CalConverterVN, works out whether the lunar month reaches day 30, and looks up the solar term
 * for the following day.
 */
package com.bralevex.calendardc;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.vietnam.CalConverterVN;
import com.bralevex.calendardc.vietnam.CalUtil;
import com.bralevex.calendardc.vietnam.Global;
import com.bralevex.calendardc.vietnam.LunarDate;
import com.bralevex.calendardc.vietnam.MonthModel;
import com.bralevex.calendardc.vietnam.astro.Location;

import java.util.Calendar;
import java.util.Date;

public class Solar2LunarActivity extends RootActivity implements View.OnClickListener {

    private static final String TAG = "Solar2LunarActivity";
    private Global calc = Global.getSingleton();

    private Button btnCancel;
    private SingleDateAndTimePicker pickerSolar;
    private SingleDateAndTimePicker pickerLunar;
    private TextView tvDetail;
    private SingleDateAndTimePicker.OnDateChangedListener solarListener;
    private SingleDateAndTimePicker.OnDateChangedListener lunarListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solar_2_lunar);

        btnCancel = findViewById(R.id.btnCancel);
        pickerSolar = findViewById(R.id.pickerSolar);
        pickerLunar = findViewById(R.id.pickerLunar);
        tvDetail = findViewById(R.id.tvDetail);

        pickerSolar.setDisplayDays(false);
        pickerSolar.setDisplayMonths(true);
        pickerSolar.setDisplayYears(true);
        pickerSolar.setDisplayDaysOfMonth(true);
        pickerSolar.setDisplayMonthNumbers(true);
        pickerSolar.setDisplayHours(false);
        pickerSolar.setDisplayMinutes(false);
        pickerSolar.setCurtainColor(getResources().getColor(R.color.button_selected));
        solarListener = new SingleDateAndTimePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(String displayed, Date date) {
                pickerLunar.removeOnDateChangedListener(lunarListener);

                Calendar cal = Calendar.getInstance();
                // Reads the date from the picker itself rather than from the callback's date
                // argument.
                cal.setTime(pickerSolar.getDate());

                pickerLunar.selectDate(cal);
                displayDateDetail(cal);

                pickerLunar.addOnDateChangedListener(lunarListener);
            }
        };
        pickerSolar.addOnDateChangedListener(solarListener);
        pickerSolar.getYearsPicker().setItemAlign(0);
        pickerSolar.getMonthPicker().setItemAlign(0);
        pickerSolar.setDefaultDate(new Date());

        pickerLunar.setDisplayDays(false);
        pickerLunar.setDisplayMonths(true);
        pickerLunar.setDisplayYears(true);
        pickerLunar.setDisplayDaysOfMonth(true);
        pickerLunar.setDisplayMonthNumbers(true);
        pickerLunar.setDisplayHours(false);
        pickerLunar.setDisplayMinutes(false);
        pickerLunar.setDisplayLunarCalendar(true);
        pickerLunar.getYearsPicker().setItemAlign(0);
        pickerLunar.getMonthPicker().setItemAlign(0);

        lunarListener = new SingleDateAndTimePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(String displayed, Date date) {
                pickerSolar.removeOnDateChangedListener(solarListener);

                Calendar cal = Calendar.getInstance();
                cal.setTime(pickerLunar.getDate());

                pickerSolar.selectDate(cal);
                displayDateDetail(cal);

                pickerSolar.addOnDateChangedListener(solarListener);
            }
        };
        pickerLunar.addOnDateChangedListener(lunarListener);

        btnCancel.setOnClickListener(this);

        // The text starts at today and afterwards changes only through the two listeners.
        displayDateDetail(Calendar.getInstance());
    }

    private void displayDateDetail(Calendar c) {
        CalConverterVN converter = new CalConverterVN();
        LunarDate ld = converter.computeLunarDate(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));

        StringBuffer sb = new StringBuffer();
        //tháng đủ/thiếu
        String dutu = "Thiếu";
        // The scan starts at the given date itself (i = 0). For example, from lunar day 20,
        // offsets 0 to 10 cover lunar days 20 to 30 if the month has a day 30.
        Calendar time = Calendar.getInstance();
        //dò các ngày tiếp theo, gặp ngày 30 âm lịch thì tháng đủ
        for (int i = 0; i < 30; i++) {
            time.setTime(DateUtil.addDay(c.getTime(), i));
            LunarDate lunarDate = converter.computeLunarDate(time.get(Calendar.DAY_OF_MONTH), time.get(Calendar.MONTH) + 1, time.get(Calendar.YEAR));
            if (lunarDate.getDay() == 30) {
                dutu = "Đủ";
                break;
            }
        }
        // The Julian day number comes from the shared Global converter, and the solar term is
        // taken for the following day, jdFrom + 1, at the Hanoi location.
        int jdFrom = calc.getConverterVN().computeLunarDate(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR)).getJd();
        int jdNextDay = jdFrom + 1;
        String[] canChi = ld.getCanChi();
        int iTiet = CalUtil.getTiet(jdNextDay, Location.HANOI);
        String tiet = MonthModel.TIETKHI[iTiet];
        // An empty TIETKHI entry adds no term suffix to the day line.
        if (tiet.length() > 0)
            tiet = " - Tiết: " + tiet;

        String canChiNgay = canChi[0];
        // canChi holds the day, month and year labels at indices 0, 1 and 2, giving three lines:
        // the day with its term, the month with its full or short status, and the year.
        sb.append("Ngày "+ ld.getDay() + " (" + canChiNgay + tiet + ")\n");
        sb.append("Tháng "+ ld.getMonth() + " (" + canChi[1] + " - " + dutu + ")\n");
        sb.append("Năm "+ ld.getYear()+ " (" + canChi[2] + ")");

        tvDetail.setText(sb.toString());
    }

    @Override
    public void onClick(View v) {
        if(v.equals(btnCancel))
            onBackPressed();
    }

}
