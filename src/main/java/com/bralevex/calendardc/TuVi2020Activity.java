/*
 * Shows a yearly horoscope text fetched from a remote API for a chosen gender and birth year. The
 * gender and year wheels both report to onItemSelected, which starts a DataAsyncTask only when the
 * pair differs from the previous request. The task posts gender, birth year, account email and
 * Wi-Fi MAC, keeps the returned data and year_desc strings in activity fields, and on success
 * saves gender and year to AppProperties. On the next launch those saved values preselect the
 * wheels and trigger a fetch at once. onPostExecute renders both strings as HTML, or clears them,
 * and stops the loading animation.
 */
package com.bralevex.calendardc;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.florent37.singledateandtimepicker.widget.WheelPicker;
import com.bralevex.calendardc.bean.VietDate;
import com.bralevex.calendardc.business.AccountInfor;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.widget.TuviLunarYearPicker;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class TuVi2020Activity extends RootActivity implements WheelPicker.OnItemSelectedListener {
    private AnimationDrawable frameAnimation;
    private TuviLunarYearPicker pickerYear;
    private TextView wvContent;
    private ImageView imvLoading;
    private TextView tvInfo;
    private String noidung = "", info, mac, email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tu_vi2020_activity);
        pickerYear = findViewById(R.id.pickerYear);
        wvContent = findViewById(R.id.tvContent);
        tvInfo = findViewById(R.id.tvInfo);
        imvLoading = findViewById(R.id.imvLoading);
        TextView tvHeader = findViewById(R.id.tvHeader);
        pickerYear.getPckGender().setOnItemSelectedListener(this);
        pickerYear.getYearsPicker().setOnItemSelectedListener(this);
        // The 1950–2015 range is set first; the upper bound then moves to ten years before the
        // current year and the default to eleven years before, so a current year Y gives a maximum
        // of Y−10 and a default of Y−11.
        pickerYear.getYearsPicker().setMinYear(1950);
        pickerYear.getYearsPicker().setMaxYear(2015);
        pickerYear.getYearsPicker().updateAdapter();

        Calendar cal = Calendar.getInstance();
        pickerYear.getYearsPicker().setMaxYear(cal.get(Calendar.YEAR) - 10);
        pickerYear.getYearsPicker().setDefaultDate(DateUtil.addYear(cal.getTime(), -11));

        imvLoading.setBackgroundResource(R.drawable.loading);
        frameAnimation = (AnimationDrawable)imvLoading.getBackground();

        mac = AppUtil.getWifiMAC(this);
        //get user information
        AccountInfor accInfor = new AccountInfor(this);
        String username = accInfor.getAccount().getEmail();
        email = username;

        VietDate vd = new VietDate(new Date());
        int yearLunar = vd.getYear(1);
        // The literal "2020" in the header is swapped for the current lunar year from
        // VietDate.getYear(1).
        tvHeader.setText(tvHeader.getText().toString().replace("2020", String.valueOf(yearLunar)));

        String gender = AppProperties.getValue("user_gender");
        String year = AppProperties.getValue("nam_sinh");
        // Both saved values are needed; if either is missing, the default birth year stays and
        // nothing is fetched.
        if (gender.isEmpty() || year.isEmpty()){
            //set default pickerYear
            pickerYear.getYearsPicker().setDefaultDate(DateUtil.addYear(cal.getTime(), -11));
        }else{
            try{
                pickerYear.getYearsPicker().setDefaultDate(DateUtil.toDate("01/01/" + year, "dd/MM/yyyy"));
                // A saved gender of "1" preselects the woman entry, and any other value preselects
                // the man entry.
                pickerYear.getPckGender().setDefault(getString(gender.equals("1") ? R.string.woman : R.string.man));
                // lastQuery is not updated here, so a later wheel selection of the same pair still
                // sends a request.
                new DataAsyncTask().execute(String.valueOf(gender), String.valueOf(year), email, mac);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        wvContent.setMovementMethod(new ScrollingMovementMethod());//scroll textview
    }

    @Override
    public void onCurrentItemOfScroll(WheelPicker picker, int selection) {

    }

    private String lastQuery = "";
    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        int gender = pickerYear.getPckGender().getCurrentItemPosition();
        int year = pickerYear.getYearsPicker().getCurrentYear();
        //chỉ gọi API khi giới tính hoặc năm sinh thay đổi
        if (lastQuery == null || lastQuery.isEmpty() || !lastQuery.equals(gender + "_" + year)) {
            lastQuery = gender + "_" + year;
            new DataAsyncTask().execute(String.valueOf(gender), String.valueOf(year), email, mac);
        }
    }

    class DataAsyncTask extends AsyncTask<String, String, Void>{
        protected void onPreExecute(){
            imvLoading.setVisibility(View.VISIBLE);
            frameAnimation.start();
        }

        protected Void doInBackground(String... params){
            try {
                //Post Data
                HashMap<String,String> object = new HashMap<>();
                // The parameters arrive in execute order: 0 gender, 1 birth year, 2 email, 3 MAC.
                object.put("gender", params[0]);
                object.put("namsinh", params[1]);
                object.put("email", params[2]);
                object.put("mac", params[3]);
                String content = AppUtil.getContent("http://calendar-api.example:6688/api/tuvi/getInfoByYear", object);
                // The reply must be a JSON object with "data" and "year_desc" fields; a missing
                // field throws and lands in the catch below.
                JSONObject json = new JSONObject(content);
                noidung = json.get("data").toString();
                info = json.get("year_desc").toString();
                //save property
                AppProperties.open();
                AppProperties.setValue("user_gender", params[0]);
                AppProperties.setValue("nam_sinh", params[1]);
                AppProperties.commit();
            } catch (Exception e) {
                // Any failure, whether network or JSON, empties both fields so that onPostExecute
                // clears the screen.
                noidung = "";
                info = "";
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            try{
                // Only noidung is tested, and info is rendered alongside it.
                if(noidung != null && !noidung.isEmpty()){
                    tvInfo.setText(Html.fromHtml(info), TextView.BufferType.SPANNABLE);
                    wvContent.setText(Html.fromHtml(noidung), TextView.BufferType.SPANNABLE);
                }else{
                    tvInfo.setText("", TextView.BufferType.SPANNABLE);
                    wvContent.setText("", TextView.BufferType.SPANNABLE);
                }
            }catch (Exception e){
                Log.i("tu_vi_2020", String.valueOf(e.getMessage()));
            }finally{
                // The finally block hides the loading image even when rendering throws.
                imvLoading.setVisibility(View.INVISIBLE);
                frameAnimation.stop();
            }
        }
    }

    public void btnCancel_click(View v)
    {
        this.onBackPressed();
    }
}
