/*
 * Shows a gender and birth-year wheel picker and fetches HTML content from a server for the chosen
 * pair, rendering it in a text view. onCreate restores the last saved pair from AppProperties and
 * fetches at once; otherwise it only presets the year. Each selection builds a gender_year key and
 * skips the request when it matches the previous one. A successful fetch writes the pair back to
 * AppProperties for the next launch, and a frame animation runs while a request is in flight.
 */
package com.bralevex.calendardc;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.florent37.singledateandtimepicker.widget.WheelPicker;
import com.bralevex.calendardc.business.AccountInfor;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.widget.TuviLunarYearPicker;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class TuViActivity extends RootActivity implements WheelPicker.OnItemSelectedListener {
    private TextView tvContent;
    private TuviLunarYearPicker pickerYear;
    private ImageView imvLoading;
    private AnimationDrawable frameAnimation;
    /**
     * Key of the last requested selection, formatted gender_year; it starts empty, so the first
     * selection event always fetches.
     */
    private String lastQuery = "";
    private String email, mac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tu_vi_activity);

        pickerYear = findViewById(R.id.pickerYear);
        tvContent = findViewById(R.id.tvContent);
        imvLoading = findViewById(R.id.imvLoading);

        pickerYear.getPckGender().setOnItemSelectedListener(this);
        pickerYear.getYearsPicker().setOnItemSelectedListener(this);

        mac = AppUtil.getWifiMAC(this);
        email = new AccountInfor(this).getAccount().getEmail();

        Calendar currentCal = Calendar.getInstance();
        String gender = AppProperties.getValue("user_gender");
        String year = AppProperties.getValue("nam_sinh");

        imvLoading.setBackgroundResource(R.drawable.loading);
        frameAnimation = (AnimationDrawable) imvLoading.getBackground();

        // Both stored values must be non-empty to restore. Otherwise the year wheel is preset to
        // the current date minus 11 years, and nothing is fetched until the user picks.
        if (!gender.isEmpty() && !year.isEmpty()) {
            try {
            // The stored year becomes 1 January of that year. A parse failure jumps to the catch,
            // which skips the fetch below.
            pickerYear.getYearsPicker().setDefaultDate(DateUtil.toDate("01/01/" + year,"dd/MM/yyyy"));
            // A stored gender of "1" selects the woman label; any other value selects the man
            // label.
            pickerYear.getPckGender().setDefault(getString(gender.equals("1") ? R.string.woman : R.string.man));
            new DataAsyncTask().execute(String.valueOf(gender), String.valueOf(year), email, mac);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            pickerYear.getYearsPicker().setDefaultDate(DateUtil.addYear(currentCal.getTime(), -11));
        }

        pickerYear.getYearsPicker().setMinYear(1930);
        pickerYear.getYearsPicker().setMaxYear(2015);
        pickerYear.getYearsPicker().updateAdapter();
    }

    public void btnCancel_click(View v) {
        onBackPressed();
    }

    class DataAsyncTask extends AsyncTask<String, String, Void> {
        private String noidung = "";

        protected void onPreExecute() {
            imvLoading.setVisibility(View.VISIBLE);
            frameAnimation.start();
        }

        protected Void doInBackground(String...arg) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("gender", arg[0]);
                params.put("namsinh", arg[1]);
                params.put("email", arg[2]);
                params.put("mac", arg[3]);

                // The response must be JSON with a "data" field. Any failure leaves noidung empty
                // and skips the save below.
                String rs = AppUtil.getContent("http://app-host.example:6688/api/tuvi/getInfo", params);
                JSONObject jObj = new JSONObject(rs);

                noidung = jObj.get("data").toString();

                // The pair is saved only after the response has parsed, so a failed request never
                // overwrites the stored selection. Both writes go through a single open and
                // commit.
                AppProperties.open();
                AppProperties.setValue("user_gender", arg[0]);
                AppProperties.setValue("nam_sinh", arg[1]);
                AppProperties.commit();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void avoid) {
            try {
                // Empty content clears the view rather than keeping the previous result. The
                // finally block hides the loader even if HTML parsing throws.
                if (noidung != null && !noidung.isEmpty()) {
                    tvContent.setText(Html.fromHtml(noidung), TextView.BufferType.SPANNABLE);
                } else {
                    tvContent.setText("", TextView.BufferType.SPANNABLE);
                }
            } catch (Exception e) {
                Log.i("tu_vi", String.valueOf(e.getMessage()));
            } finally {
                imvLoading.setVisibility(View.INVISIBLE);
                frameAnimation.stop();
            }
        }
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {

        // Gender is the wheel's position index, not its label, and this index is what gets sent
        // and saved.
        int gender = pickerYear.getPckGender().getCurrentItemPosition();
        int year = pickerYear.getYearsPicker().getCurrentYear();
        if (lastQuery != null && !lastQuery.isEmpty() && lastQuery.equals(gender + "_" + year)) {
            return;
        }

        // The key is recorded before the request starts, so repeated events for the same pair do
        // not start duplicate tasks. For example, "1_1990" arriving twice fetches only once.
        lastQuery = gender + "_" + year;

        new DataAsyncTask().execute(String.valueOf(gender), String.valueOf(year), email, mac);
    }

    @Override
    public void onCurrentItemOfScroll(WheelPicker picker, int position) {
    }
}
