/*
 * Shows zodiac details for a birth date chosen on a wheel date picker. The picker starts ten years
 * before today. The first display and each date change start a DataAsyncTask that sends the date
 * as dd/MM/yyyy to a web API. The background step stores the returned strings in noidung and a
 * heading in info. onPostExecute then renders info as HTML into tvInfo and the strings as rows of
 * a RoundedCell list. noidung and info are fields shared between the two steps of each task.
 */
package com.bralevex.calendardc;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.gson.Gson;
import com.bralevex.calendardc.adapter.RoundedCell;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class CungHoangDaoActivity extends RootActivity {
    /**
     * Written by doInBackground and read by onPostExecute, which runs on the UI thread.
     */
    private String[] noidung;

    private SingleDateAndTimePicker pickerSolar;
    private ListView lvContent;

    private TextView tvInfo;
    private String info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Set content view
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.cung_hoang_dao_layout);

            // Get control
            this.pickerSolar = (SingleDateAndTimePicker) this.findViewById(R.id.pckSolar);
            this.lvContent = (ListView) this.findViewById(R.id.lvContent);
            this.tvInfo = (TextView) this.findViewById(R.id.tvInfo);

            // Only the month (as numbers), day-of-month and year wheels are shown; the weekday and
            // time wheels are hidden.
            this.pickerSolar.setDisplayDays(false);
            this.pickerSolar.setDisplayMonths(true);
            this.pickerSolar.setDisplayYears(true);
            this.pickerSolar.setDisplayDaysOfMonth(true);
            this.pickerSolar.setDisplayMonthNumbers(true);
            this.pickerSolar.setDisplayHours(false);
            this.pickerSolar.setDisplayMinutes(false);

            this.pickerSolar.setCurtainColor(getResources().getColor(R.color.button_selected));

            SingleDateAndTimePicker.OnDateChangedListener dialog = new SingleDateAndTimePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(String s, Date date) {
                    // Reads the picker's current date rather than the callback arguments, and
                    // sends the email and mac as empty strings.
                    new DataAsyncTask().execute(StringUtil.format(pickerSolar.getDate(),
                            "dd/MM/yyyy"), "", "");
                }
            };

            this.pickerSolar.addOnDateChangedListener(dialog);
            this.pickerSolar.getYearsPicker().setItemAlign(0);
            this.pickerSolar.getMonthPicker().setItemAlign(0);

            Calendar cal = Calendar.getInstance();
            // The default date is the current date moved back ten years.
            Date date = DateUtil.addYear(cal.getTime(), -10);

            this.pickerSolar.setDefaultDate(date);
            // The first load starts without waiting for a date change, so the screen opens with
            // content.
            new DataAsyncTask().execute(StringUtil.format(pickerSolar.getDate(), "dd/MM/yyyy"), "", "");

        } catch (Exception ignored) {
        }
    }

    class DataAsyncTask extends AsyncTask<String, String, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... parameter) {
            try {
                HashMap<String, String> map = new HashMap<>();
                // The parameters are read in the order date, email, mac, matching the three
                // execute arguments.
                map.put("ngaysinh",parameter[0]);
                map.put("email", parameter[1]);
                map.put("mac", parameter[2]);

                //Get api content
                String url= "http://zodiac-service.example:6688/api/zodiac/getInfo";
                // The three arguments are passed to AppUtil.getContent as a map along with the
                // endpoint.
                String result = AppUtil.getContent(url, map);

                JSONObject obj = new JSONObject(result);
                Gson gson = new Gson();
                // "data" holds a JSON array of strings, which Gson turns into a String[].
                noidung = gson.fromJson(obj.get("data").toString(), String[].class);
                info = obj.getString("zodiac");

            } catch (Exception ex) {
                // On any failure the list shows one empty row and the heading is blank, replacing
                // the earlier results.
                noidung = new String[] { "" };
                info ="";
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            try {
                // Both branches give RoundedCell the same noidung; they differ only in whether
                // info is shown.
                if (noidung != null && noidung.length > 0) {
                    tvInfo.setText(Html.fromHtml(info), TextView.BufferType.SPANNABLE);
                    RoundedCell celldapan = new RoundedCell(CungHoangDaoActivity.this, noidung);
                    lvContent.setAdapter(celldapan);
                } else {
                    tvInfo.setText("", TextView.BufferType.SPANNABLE);
                    RoundedCell celldapan = new RoundedCell(CungHoangDaoActivity.this, noidung);
                    lvContent.setAdapter(celldapan);
                }
            }catch (Exception e) {
                Log.i("cung_hoang_dao",String.valueOf(e.getMessage()));
            }

        }
    }

    /**
     * Its public signature taking a View fits a handler bound from a layout's onClick attribute.
     */
    public void btnCancel_click(View v) {
        // Go back previous activity
        onBackPressed();
    }
}
