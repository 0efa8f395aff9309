/*
 * Registers an email for widgets in three server steps. A valid email triggers a registration
 * request. On success, a 60-second countdown on a main-thread Handler sends a verification request
 * every other second. Once verification succeeds, the email and the returned widget code are
 * stored through AppParam and a dialog appears. Confirming it sends a completion request, after
 * which the activity returns RESULT_OK and closes. Every request carries a req_id hashed partly
 * from the email field, so the field stays disabled while the flow runs.
 */
package com.bralevex.calendardc;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bralevex.calendardc.db.ApParamDao;
import com.bralevex.calendardc.ui.DialogButtonStyle;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.EmailValidator;
import com.bralevex.calendardc.util.StringUtil;
import com.bralevex.calendardc.util.WidgetUtils;

import java.util.HashMap;
import java.util.Locale;

public class WidgetAccountActivity extends RootActivity {
    private Handler handler;
    private Runnable runnable;
    private TextView emailHintLabel, countLabel;
    private EditText emailField;
    private Button registrationButton;
    /**
     * Seconds left in the verification window. It is reset to 60 only when the window runs out,
     * not after success.
     */
    private int counter = 60;
    private String widgetCode = "", category = "";
    /**
     * Set by a successful verification. The countdown runnable checks it and stops reposting
     * itself.
     */
    private boolean isVerified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.widget_account_activity);

        registrationButton = findViewById(R.id.registrationButton);
        emailField = findViewById(R.id.emailField);
        countLabel = findViewById(R.id.countLabel);
        emailHintLabel = findViewById(R.id.emailHintLabel);

        registrationButton.setBackgroundResource(R.drawable.round_button_red);
        registrationButton.setOnClickListener(v -> registrationButton_click());

        try {
            // A missing extra sets the field to null rather than the empty default. A non-String
            // value throws, is ignored, and skips any later reads.
            widgetCode = (String) getIntent().getSerializableExtra("widget_code");
            category = (String) getIntent().getSerializableExtra("category");
        } catch (Exception ignored) {}

        // Bound to the main looper so the countdown runnable can update views directly.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onDestroy() {
        // Removes every pending countdown tick, so none runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void registrationButton_click() {
        // A blank entry (after trimming) and a malformed one each show their own alert and stop
        // before any request is sent.
        if (emailField.getText().toString().trim().equals("")) {
            emailField.requestFocus();
            AppUtil.showAlertDialog(this, "CalendarDC", getResources().getString(R.string.error00001, getString(R.string.email_reg)));
            return;
        } else {
            EmailValidator emailValidator = new EmailValidator();
            if (!emailValidator.validate(emailField.getText().toString())) {
                emailField.requestFocus();
                AppUtil.showAlertDialog(this, "CalendarDC", getResources().getString(R.string.error00005));
                return;
            }
        }
        // Inputs are locked because every later request rereads the email field to build req_id,
        // and editing it mid-flow would change the id.
        isVerified = false;
        emailField.setEnabled(false);
        registrationButton.setEnabled(false);
        emailHintLabel.setVisibility(View.VISIBLE);
        emailHintLabel.setText(R.string.widget_account_verify);

        RegisteringAsyncTask dataAsyncTask = new RegisteringAsyncTask();
        dataAsyncTask.execute();
    }

    // Ticks once a second, checking the verification every other tick until verified or the countdown ends
    private void startCountdown() {
        countLabel.setVisibility(View.VISIBLE);
        countLabel.setText(String.valueOf(counter));
        runnable = new Runnable() {
            public void run() {
                if (!isVerified) {
                    counter--;
                    // Starting from 60: the first tick shows 59 with no check, and 58 sends one.
                    // Checks go out at 58, 56, …, 0, which is 30 requests. The tick that reaches
                    // -1 unlocks the inputs and does not repost. Each tick reposts before
                    // launching its check, so a slow request never delays the clock.
                    if (counter >= 0) {
                        countLabel.setText(String.valueOf(counter));
                        handler.postDelayed(this, 1000);

                        if (counter % 2 == 0) {
                            VerifyingAsyncTask dataAsyncTask = new VerifyingAsyncTask();
                            dataAsyncTask.execute();
                        }
                    } else {
                        countLabel.setVisibility(View.INVISIBLE);
                        emailField.setEnabled(true);
                        registrationButton.setEnabled(true);
                        counter = 60;
                        emailHintLabel.setText(R.string.widget_account_not_verify);
                    }
                }
            }
        };

        handler.postDelayed(runnable, 1000);
    }

    public void btnCancel_click(View v) {
        onBackPressed();
    }

    private String getReqId(String deviceToken, String email) {
        // The id is the MD5 of "calendardc." joined by dots with the email, MAC and token. All
        // three requests therefore send the same id while those inputs stay unchanged.
        String sReqId = "calendardc." + email + "." + AppUtil.getWifiMAC(getApplicationContext()) + "." + deviceToken;
        return StringUtil.md5(sReqId);
    }

    class RegisteringAsyncTask extends AsyncTask<String, String, Void> {
        /**
         * Starts empty, so a failed request falls into the failure branch of onPostExecute.
         */
        private String result = "";

        protected void onPreExecute() {

        }

        protected Void doInBackground(String... arg) {
            try {
                HashMap<String, String> params = new HashMap<>();
                String deviceToken = AppProperties.getValue("device_token");
                String email = emailField.getText().toString();

                params.put("email", email);
                params.put("notification_token", deviceToken);
                params.put("req_id", getReqId(deviceToken, email));
                // The language comes from the device's default locale, not from the app's
                // resources.
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("p", "calendardc");

                String url = "https://service-host.example/widget/v2.11/widget_registration.php";
                result = AppUtil.postContent(url, params, 10000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void avoid) {
            // Success is a substring match on the raw response. Anything else reports failure and
            // unlocks the inputs so the user can retry.
            if (result.contains("success")) {
                startCountdown();
            } else {
                emailHintLabel.setText(R.string.widget_account_registration_fail);
                registrationButton.setEnabled(true);
                emailField.setEnabled(true);
            }
        }
    }

    class VerifyingAsyncTask extends AsyncTask<String, String, Void> {
        private String result = "";

        protected void onPreExecute() {
        }

        protected Void doInBackground(String... arg) {
            try {
                HashMap<String, String> params = new HashMap<>();
                String deviceToken = AppProperties.getValue("device_token");
                String email = emailField.getText().toString();

                params.put("req_id", getReqId(deviceToken, email));
                params.put("widget_code", widgetCode);
                params.put("email", email);
                params.put("p", "calendardc");

                String url = "https://service-host.example/widget/v2.11/widget_verify_registration.php";
                result = AppUtil.postContent(url, params, 10000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void avoid) {
            // Only a response containing "success" is acted on. Any other result leaves the
            // countdown to try again at its next even tick.
            if (result.contains("success")) {
                try {
                    String email = emailField.getText().toString();
                    // The email is saved before the response is parsed, so it stays stored even if
                    // parsing fails.
                    AppParam.setParam(WidgetAccountActivity.this, "widget", "widget_account", email);

                    HashMap<String, String> resultMap = new Gson().fromJson(result, HashMap.class);
                    String widgetCode = resultMap.get("widget_code");
                    if (widgetCode != null && !widgetCode.isEmpty()) {
                        // The code returned by the server is stored under the intent's category,
                        // keyed "widget_" plus the code; for example, code W7 gives "widget_W7".
                        AppParam.setParam(WidgetAccountActivity.this, category, "widget_" + widgetCode, widgetCode);
                    }
                    AppParam.widgetListRefresh = true;
                    emailHintLabel.setText(R.string.widget_account_registration_success);
                    // Stops the countdown at its next tick. The counter and the visible count stay
                    // where they are.
                    isVerified = true;

                    AlertDialog.Builder alert = new AlertDialog.Builder(WidgetAccountActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    alert.setTitle("CalendarDC");
                    // Only the positive button starts the completion request. A dialog dismissed
                    // any other way leaves the activity open.
                    alert.setPositiveButton(R.string.confirm, (dialog, id) -> {
                        ItemsVerifyingAsyncTask dataAsyncTask = new ItemsVerifyingAsyncTask();
                        dataAsyncTask.execute();
                    });
                    alert.setMessage(getString(R.string.widget_account_registration_success));

                    AlertDialog dialog = alert.create();
                    dialog.setOnShowListener(new DialogButtonStyle((AlertDialog) dialog));
                    dialog.show();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class ItemsVerifyingAsyncTask extends AsyncTask<String, String, Void> {
        private String result = "";

        protected void onPreExecute() {

        }

        protected Void doInBackground(String... arg) {
            try {
                HashMap<String, String> params = new HashMap<>();
                String deviceToken = AppProperties.getValue("device_token");
                String email = emailField.getText().toString();

                params.put("req_id", getReqId(deviceToken, email));
                // The email here comes from WidgetUtils, while req_id is still built from the
                // field text.
                params.put("email", WidgetUtils.getEmail(WidgetAccountActivity.this));
                // Purchased widget transactions are joined with commas; no purchases gives an
                // empty string.
                params.put("trans_list", String.join(",", new ApParamDao(WidgetAccountActivity.this).getPurchasedWidgetTrans()));
                params.put("p", "calendardc");

                String url = "https://service-host.example/widget/v2.11/widget_reg_complete.php";
                result = AppUtil.postContent(url, params, 10000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The response is not inspected. The activity returns RESULT_OK and closes once the
         * request finishes or fails.
         */
        protected void onPostExecute(Void avoid) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            onBackPressed();
        }
    }
}
