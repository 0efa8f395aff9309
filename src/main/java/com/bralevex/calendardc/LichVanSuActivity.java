/*
 * Shows information for a chosen date. A day/month/year picker limited to 2007-2030 selects the
 * date, and DataAsyncTask sends it as dd/MM/yyyy with the account email and AppUtil.getWifiMAC
 * value to a web service, then renders the returned HTML. Today's date is fetched on open for
 * every user, but changing the date needs a registered account; others get a dialog whose confirm
 * button opens AccountActivity. notGettingData is false while a request runs, and back is ignored
 * during that time.
 */
package com.bralevex.calendardc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.gson.Gson;
import com.bralevex.calendardc.business.AccountInfor;
import com.bralevex.calendardc.ui.DialogButtonStyle;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class LichVanSuActivity extends RootActivity {
    private SingleDateAndTimePicker pickerSolar;
    /**
     * noidung is written by the background task and read in onPostExecute. mac and email are set
     * once in onCreate and sent with every request.
     */
    private String noidung, mac, email, info;
    private TextView tvContent;
    private ImageView imgUpgrade, imvLoading;
    /**
     * Date of the last picker-driven fetch. The change listener skips callbacks that report this
     * same date again.
     */
    private Date viewDate;
    private AnimationDrawable frameAnimation;
    private boolean notGettingData = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.lich_van_su_layout);
            pickerSolar = (SingleDateAndTimePicker) findViewById(R.id.pckSolar);
            tvContent = (TextView) findViewById(R.id.tvContent);
            imgUpgrade = (ImageView) findViewById(R.id.imgUpgrade);
            imvLoading = (ImageView) findViewById(R.id.imvLoading);

            /*
             * Init picker solar
             * */
            pickerSolar.setDisplayDays(false);
            // Only the day-of-month, numeric month and year wheels stay visible, so the picker
            // selects a calendar date.
            pickerSolar.setDisplayMonths(true);
            pickerSolar.setDisplayYears(true);
            pickerSolar.setDisplayDaysOfMonth(true);
            pickerSolar.setDisplayMonthNumbers(true);
            pickerSolar.setDisplayHours(false);
            pickerSolar.setDisplayMinutes(false);
            pickerSolar.setCurtainColor(getResources().getColor(R.color.button_selected));
            //init
            mac = AppUtil.getWifiMAC(this);
            email = new AccountInfor(this).getAccount().getEmail();
            SingleDateAndTimePicker.OnDateChangedListener dateChangedListener = new SingleDateAndTimePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(String displayed, Date date) {
                    if (viewDate != null && viewDate.compareTo(pickerSolar.getDate()) == 0)
                        return;
                    pickerSolar_onDateChanged();
                }
            };
            pickerSolar.addOnDateChangedListener(dateChangedListener);
            // The year bounds are applied before updateAdapter() rebuilds the year list, and today
            // becomes the default afterwards.
            pickerSolar.getYearsPicker().setItemAlign(0);
            pickerSolar.getMonthPicker().setItemAlign(0);
            pickerSolar.getYearsPicker().setMinYear(2007);
            pickerSolar.getYearsPicker().setMaxYear(2030);
            pickerSolar.getYearsPicker().updateAdapter();
            pickerSolar.setDefaultDate(new Date());
            //create from AnimationDrawable XML file
            imvLoading.setBackgroundResource(R.drawable.loading);
            // getBackground() is cast because R.drawable.loading is set as an animation. The same
            // frameAnimation is restarted and stopped by every task.
            frameAnimation = (AnimationDrawable) imvLoading.getBackground();
            frameAnimation.start();
            // set current date
            Calendar calendar = Calendar.getInstance();
            // The opening fetch for today skips the registration check that
            // pickerSolar_onDateChanged applies, and it leaves viewDate null.
            new DataAsyncTask().execute(StringUtil.format(calendar.getTime(), "dd/MM/yyyy"), email, mac);
            imgUpgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    upgrade();
                }
            });
            if (AccountInfor.checkRegistered(this)) {
                imgUpgrade.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    private void pickerSolar_onDateChanged() {
        // Unregistered users get the dialog instead of a fetch, the year wheel goes back to the
        // current year, and viewDate stays as it was. Registered users store the picked date in
        // viewDate before fetching it.
        if (!AccountInfor.checkRegistered(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LichVanSuActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle("CalendarDC");
            String content = myRes.getString(R.string.lichvansu_upgrade_warning);
            builder.setMessage(content);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int paramInt) {
                            //open
                            AppUtil.openActivity(LichVanSuActivity.this,
                                    AccountActivity.class);
                        }

                    });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();

            //style the dialog buttons when shown
            alert.setOnShowListener( new DialogButtonStyle(alert) );

            alert.show();
            pickerSolar.getYearsPicker().setDefaultDate(new Date());
            return;
        }
        viewDate = pickerSolar.getDate();
        new DataAsyncTask().execute(StringUtil.format(pickerSolar.getDate(), "dd/MM/yyyy"), email, mac);
    }

    private void upgrade() {
        AppUtil.openActivity(LichVanSuActivity.this,
                AccountActivity.class);
    }

    /**
     * Data
     */
    class DataAsyncTask extends AsyncTask<String, String, Void> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request. It marks a request as in progress and
            // shows the loading animation.
            notGettingData = false;
            imvLoading.setVisibility(View.VISIBLE);
            frameAnimation.start();
        }
        @Override
        protected Void doInBackground(String... params) {
            // Arguments are positional: date, email, MAC. The response's data field holds HTML,
            // which is kept in noidung. Any failure, such as no response, bad JSON or a missing
            // field, sets it to empty instead.
            try {
                HashMap<String, String> map = new HashMap<>();
                map.put("ngay", params[0]);
                map.put("email", params[1]);
                map.put("mac", params[2]);
                String url = "http://calendar-api.example:6688/api/tuvi/getInfoByDate";
                String ret = AppUtil.getContent(url, map, 4000);

                JSONObject jsonInfor = new JSONObject(ret);
                Gson gson = new Gson();
                //get info
                noidung = jsonInfor.getString("data");
            } catch (Exception e) {
                e.printStackTrace();
                noidung = "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void a) {
            // Empty content is replaced by the can_not_get_data text wrapped in centered HTML. The
            // finally block hides the animation and re-enables back even when rendering throws.
            try {
                if (noidung == null || noidung.isEmpty()) {
                    String replaceWith = "<html><body><br><div style='text-align:center;'>"
                            + "" + getText(R.string.can_not_get_data)
                            + "<br></div><body></html>";
                    tvContent.setText(Html.fromHtml(replaceWith),
                            TextView.BufferType.SPANNABLE);
                } else {
                    tvContent.setText(Html.fromHtml(noidung),
                            TextView.BufferType.SPANNABLE);
                }
            } catch (Exception e) {
                Log.i("lich_van_su", String.valueOf(e.getMessage()));
            } finally {
                imvLoading.setVisibility(View.INVISIBLE);
                frameAnimation.stop();
                notGettingData = true;
            }
        }
    }

    /**
     * Ignored while a request runs, so the screen cannot be left until the task's onPostExecute
     * finishes.
     */
    public void btnCancel_click(View v) {
        if (notGettingData)
            onBackPressed();
    }
}
