/*
 * Shows the saved account (username, email, code), checks the form, sends a registration request
 * over HTTP, and on success saves the account and offers a data sync. init loads the account
 * through AccountInfor and fills the fields. If a code is stored, it also starts GetImageFromUrl
 * to load the avatar; otherwise it hides the avatar edit button and the show-code box. Saving goes
 * through onTouch: ACTION_UP on btnSave calls btnSave_click, which checks input and network before
 * starting RegAsyncTask. RegAsyncTask reads the form fields and updates the shared account field.
 * Its success dialog's confirm button starts SyncAsyncTask unless GlobalApp reports a sync in
 * progress.
 */
package com.bralevex.calendardc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.bralevex.calendardc.bean.AccountBean;
import com.bralevex.calendardc.business.AccountInfor;
import com.bralevex.calendardc.business.SynchronizingThread;
import com.bralevex.calendardc.ui.DialogButtonStyle;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DESedeEncrypter;
import com.bralevex.calendardc.util.EmailValidator;
import com.bralevex.calendardc.util.ImageUtil;
import com.bralevex.calendardc.util.StreamUtil;
import com.bralevex.calendardc.util.StringUtil;
import com.bralevex.calendardc.util.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements OnTouchListener so that btnSave is driven by raw touch events in onTouch rather than
 * by a click listener.
 */
public class AccountActivity extends RootActivity implements View.OnTouchListener {
    private static final String TAG = "AccountActivity";
    private static final int PICK_FILE_REQUEST = 1;

    private ImageView imvAvatar = null;
    private EditText edtUsername = null;
    private EditText edtEmail = null;
    private EditText edtCode = null;
    private CheckBox chkShowCode = null;
    private Button btnReceiveCode = null;
    private Button btnSave = null;

    private CircleImageView imvEditAvatar = null;

    /**
     * Loaded in init and replaced by a default account when the stored email is empty;
     * RegAsyncTask overwrites its fields with the form values before saving it.
     */
    private AccountBean account = null;
    /**
     * Set only in init; btnReceiveCode_click and checkInput use it to build message arguments, so
     * they rely on init having run.
     */
    private Resources mRes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception while binding views or in init is printed and swallowed, so the screen
        // still appears with whatever was set up before the failure.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.account_activity);

            // Binding controls
            imvAvatar = (ImageView) findViewById(R.id.imvAvatar);
            imvEditAvatar = (CircleImageView) findViewById(R.id.imvEditAvatar);

            edtUsername = (EditText) findViewById(R.id.edtUsername);
            edtEmail = (EditText) findViewById(R.id.edtEmail);
            edtCode = (EditText) findViewById(R.id.edtCode);

            chkShowCode = (CheckBox) findViewById(R.id.chkShowCode);

            btnReceiveCode = (Button) findViewById(R.id.btnReceiveCode);
            btnSave = (Button) findViewById(R.id.btnSave);

            btnReceiveCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnReceiveCode_click();
                }
            });

            chkShowCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    chkShowCode_onCheckedChanged(isChecked);
                }
            });

            imvAvatar.setBackground(null);
            imvEditAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imvEditAvatar_click();
                }
            });

            // Button links
            btnSave.setOnTouchListener(this);

            // Init form
            init();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void init() {
        mRes = getResources();
        AccountInfor accountInfor = new AccountInfor(this);
        account = accountInfor.getAccount();
        // An empty stored email is treated as "no account", and AccountInfor supplies a default
        // one; getEmail is called directly, so it must return a non-null string.
        if (account.getEmail().equals("")) account = accountInfor.initDefaultAccount();
        edtUsername.setText(account.getUsername());
        edtEmail.setText(account.getEmail());
        edtCode.setText(account.getCode());

        setDefaultUserImage();

        // A non-empty code means the account is registered: the code is masked, the server avatar
        // is requested, and avatar editing is offered. With an empty code, the code is shown in
        // clear text and both the edit button and the show-code toggle are hidden.
        if (!account.getCode().equals("")) {
            chkShowCode_onCheckedChanged(false);

            // The avatar URL is built from the account and the Wi-Fi MAC; a null or empty result
            // skips the download, so the default image set just above stays.
            String sURL = AppUtil.getAvatarImageUrl(account, AppUtil.getWifiMAC(this));
            if (sURL != null) {
                try {
                    if (!sURL.isEmpty()) {
                        new GetImageFromUrl(imvAvatar).execute(sURL);
                    }
                } catch (Exception ex) {
                }
            }
            // Image button
            imvEditAvatar.setVisibility(View.VISIBLE);
        } else {
            // Passing true here shows the code as visible text, because the show-code box is
            // hidden in this branch and the user cannot toggle it.
            chkShowCode_onCheckedChanged(true);

            // Image button
            imvEditAvatar.setVisibility(View.GONE);
            // CheckBox
            chkShowCode.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Decodes the anonymous-user drawable and crops it to a circle through ImageUtil, passing red
     * as the colour argument; a later download or picked image replaces it.
     */
    private void setDefaultUserImage() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_anonymous);
        Bitmap param = ImageUtil.getCircleBitmap(bitmap, Color.RED);
        imvAvatar.setImageBitmap(param);
    }

    /**
     * Switches edtCode between visible-password and password input types, which shows or masks the
     * same text without changing its content.
     */
    private void chkShowCode_onCheckedChanged(boolean isChecked) {
        if (isChecked) {
            edtCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            edtCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    /**
     * Runs the same username, email and email-format checks as checkInput, but not the code check,
     * then opens PaymentActivity with the name and email. Exceptions are only logged.
     */
    private void btnReceiveCode_click() {
        try {
            if (edtUsername.getText().toString().trim().equals("")) {
                edtUsername.requestFocus();
                AppUtil.showAlertDialog(this, "CalendarDC", getResources().getString(R.string.error00001, mRes.getString(R.string.account_username)));
                return;
            }
            if (edtEmail.getText().toString().trim().equals("")) {
                edtEmail.requestFocus();
                AppUtil.showAlertDialog(this, "CalendarDC", getResources().getString(R.string.error00001, mRes.getString(R.string.account_email)));
                return;
            }

            EmailValidator emailValidator = new EmailValidator();
            if (!emailValidator.validate(edtEmail.getText().toString())) {
                edtEmail.requestFocus();
                AppUtil.showAlertDialog(this, "CalendarDC", getResources().getString(R.string.error00005));
                return;
            }

            Intent intent = new Intent(this, PaymentActivity.class);
            intent.putExtra("UserName", edtUsername.getText().toString());
            intent.putExtra("Email", edtEmail.getText().toString());
            // Request code 11 has the same value as ActivityManager.PAYMENT_ACTIVITY.
            startActivityForResult(intent, 11);
        } catch (Exception ex) {
            Log.d(TAG, "Buy with error: " + ex);
        }
    }

    /**
     * Opens EditAvatarActivity with request code EDIT_USER_AVATAR_ACTIVITY; the picked image comes
     * back through onActivityResult.
     */
    private void imvEditAvatar_click() {
        Intent intent = new Intent(this, EditAvatarActivity.class);
        startActivityForResult(intent, ActivityManager.EDIT_USER_AVATAR_ACTIVITY);
    }

    /**
     * ACTION_DOWN must return true for the later MOVE and UP events of the gesture to reach this
     * listener. MOVE on btnSave returns onButtonUp, which is always true. UP calls onButtonTouch,
     * which triggers the save. Other actions, such as CANCEL, return false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (v.equals(btnSave)) {
                    return onButtonUp((Button) v);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (v.equals(btnSave)) {
                    onButtonUp((Button) v);
                }
                onButtonTouch(v);
                return true;
        }
        return false;
    }

    /**
     * Has no visual effect and always returns true, so MOVE events on btnSave are simply consumed.
     */
    private boolean onButtonUp(View control) {
        return true;
    }

    private boolean onButtonDown(View control) {
        control.setBackgroundResource(R.drawable.button_bg_selected);
        return true;
    }

    private void onButtonTouch(View control) {
        if (control.equals(btnSave)) {
            btnSave_click();
        }
    }

    /**
     * The window token of edtUsername belongs to the whole window, so the keyboard is hidden
     * whichever field has focus.
     */
    private void hideKeyInput() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getSystemService(AccountActivity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtUsername.getWindowToken(), 0);
    }

    /**
     * Order matters: the keyboard is hidden first, then validation stops on the first bad field,
     * and the network check runs only for valid input before RegAsyncTask starts.
     */
    private void btnSave_click() {
        // Hide key
        hideKeyInput();

        // Check input
        if (!checkInput()) return;

        // Check network connection
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Wi-Fi availability alone passes. Mobile data must be present and available, and
        // AppUtil.checkInternetConnection must succeed; short-circuiting means that check runs
        // only when Wi-Fi is unavailable and mobile data is present and available.
        boolean cnn = wifiInfo.isAvailable() || (netInfo != null && netInfo.isAvailable() && AppUtil.checkInternetConnection(this));
        if (!cnn) {
            AppUtil.showAlertDialog(this, "CalendarDC", getResources().getString(R.string.main_sync_nonetwork));
            return;
        }

        // Register code
        new RegAsyncTask(this).execute();
    }

    /**
     * Returns false at the first failure (username, email, email format, code) after focusing that
     * field and showing its message; blank checks use trimmed text, but the email format is
     * checked on the raw text.
     */
    private boolean checkInput() {
        if (edtUsername.getText().toString().trim().equals("")) {
            edtUsername.requestFocus();
            // The error00001 text has " (*)" removed, so the required-field marker from the label
            // does not appear in this alert.
            AppUtil.showAlertDialog(this, "CalendarDC", StringUtil.replaceAll(getResources().getString(R.string.error00001, mRes.getString(R.string.account_username)), " (*)", ""));
            return false;
        }
        if (edtEmail.getText().toString().trim().equals("")) {
            edtEmail.requestFocus();
            AppUtil.showAlertDialog(this, "CalendarDC", StringUtil.replaceAll(getString(R.string.error00001, mRes.getString(R.string.account_email)), " (*)", ""));
            return false;
        }

        EmailValidator emailValidator = new EmailValidator();
        if (!emailValidator.validate(edtEmail.getText().toString())) {
            edtEmail.requestFocus();
            AppUtil.showAlertDialog(this, "CalendarDC", getResources().getString(R.string.error00005));
            return false;
        }

        if (edtCode.getText().toString().trim().isEmpty()) {
            edtCode.requestFocus();
            AppUtil.showAlertDialog(this, "CalendarDC", getResources().getString(R.string.error00011));
            return false;
        }
        return true;
    }

    /**
     * Every RESULT_OK result is treated as an image pick. The "image_uri" extra is decoded through
     * MediaStore and cropped to a circle in the account menu colour. An IOException is printed and
     * leaves the avatar unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            final Uri imageUri = (Uri) data.getParcelableExtra("image_uri");
            String fileName = data.getStringExtra("file_name");

            try {
                final Bitmap gUserImage = ImageUtil.getCircleBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri), Util.getPredefinedColor(this, R.color.account_menu_background));
                if (gUserImage != null) {
                    imvAvatar.setImageBitmap(gUserImage);
                    imvAvatar.setBackground(null);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers the account in the background. mstrResult carries the outcome to the UI thread:
     * empty means success, otherwise it holds the message to show.
     */
    class RegAsyncTask extends AsyncTask<String, String, Void> {
        private ProgressDialog progressDialog = null;
        private String mstrResult = "";

        private RootActivity mActivity;

        public RegAsyncTask(RootActivity activity) {
            this.mActivity = activity;
            // The dialog is created here so that onPreExecute and onPostExecute work on the same
            // instance.
            progressDialog = new ProgressDialog(mActivity);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(mActivity.myRes.getString(R.string.account_reg_process_title));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.getWindow().setGravity(Gravity.CENTER);

            // setContentView runs after show(), so the progress_dialog layout replaces the default
            // spinner content of the already created dialog window.
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                String strTmpDate = String.valueOf(new Random().nextInt(1000000));


                String strPost = "https://app-register.example/regapp/reg_app.php";

                DESedeEncrypter objEncrypter = DESedeEncrypter.getInstance();
                strPost = objEncrypter.encrypt(strPost);

                // Create a new HttpClient and Post Header
                HttpClient httpclient = new DefaultHttpClient();

                // The POST target is obtained by decrypting a stored string with the
                // DESedeEncrypter instance.
                HttpPost httppost = new HttpPost(objEncrypter.decrypt("Dk1EAAfOjfzejBEtFPlshOSI9pFicGwX7j4gLzEipBS9uMeLgU70YuYXU4O6ixej\n"));

                //Add data to request
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                // Request id in the range 0 to 9,999,999 from SecureRandom; the reply is searched
                // for it to find this request's result. Example: rid 4821 is sent, and the reply
                // is searched for "4821,".
                long longrid = new SecureRandom().nextInt(10000000);
                String strac = String.valueOf(longrid);
                String strrid = strac;
                // Account type is "1" when the username field is disabled and "0" otherwise.
                String strAccountType = !edtUsername.isEnabled() ? "1" : "0";

                nameValuePairs.add(new BasicNameValuePair("rid", strrid));
                nameValuePairs.add(new BasicNameValuePair("c", edtCode.getText().toString()));

                String strMAC = AppUtil.getWifiMAC(mActivity.getApplicationContext());
                nameValuePairs.add(new BasicNameValuePair("m", strMAC));
                nameValuePairs.add(new BasicNameValuePair("n", edtUsername.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("t", strAccountType));
                nameValuePairs.add(new BasicNameValuePair("e", edtEmail.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("v", "4.0.78"));

                Configuration conf = getResources().getConfiguration();
                Locale locale = conf.locale;
                // Only the language part of the current configuration locale is sent, for example
                // "en".
                String l = locale.getLanguage();
                nameValuePairs.add(new BasicNameValuePair("lang", l));
                nameValuePairs.add(new BasicNameValuePair("notification_token", AppProperties.getValue("device_token")));

                // All parameters are sent as a UTF-8 URL-encoded form body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
                //
                // Execute HTTP Post Request
                HttpResponse httpResponse = httpclient.execute(httppost);
                String xmlResult = AppUtil.inputStreamAsString(httpResponse.getEntity().getContent());
                // If the reply lacks "rid," anywhere, the registration counts as failed with the
                // general error message.
                int intFind = xmlResult.indexOf(strrid + ",");

                if (intFind < 0) {
                    edtUsername.requestFocus();
                    mstrResult = mActivity.myRes.getString(R.string.warning_register_error);
                    return null;
                }

                // The search for "rid,0" covers the whole rest of the reply after the first match.
                // Example with rid 4821: "4821,1" has no "4821,0", so the account is saved.
                // "4821,0" gives a wrong-code message, or the general error when the email field
                // is disabled.
                String strSub = xmlResult.substring(intFind);
                String strSearch = strrid + ",0";
                intFind = strSub.indexOf(strSearch);
                if (intFind > -1) {
                    if (!edtEmail.isEnabled()) {
                        mstrResult = mActivity.myRes.getString(R.string.warning_register_error);
                    } else {
                        mstrResult = mActivity.myRes.getString(R.string.warning_register_code_wrong);
                    }
                } else {
                    // Save account to table
                    account.setUsername(edtUsername.getText().toString());
                    account.setEmail(edtEmail.getText().toString());
                    account.setCode(edtCode.getText().toString());
                    // The shared account object is updated from the form first, so the saved
                    // record and the in-memory account match.
                    new AccountInfor(mActivity).save(account);
                }

            } catch (Exception e) {
                // Any failure during the request or parsing maps to the general error message; the
                // inner catch only guards the resource lookup itself.
                try {
                    mstrResult = mActivity.myRes.getString(R.string.warning_register_error);
                } catch (Exception ex) {
                    Log.i("Error with Toast", ex.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            try {
                progressDialog.dismiss();
                if (!mstrResult.equals("")) {
                    AppUtil.showAlertDialog(mActivity, "CalendarDC", mstrResult);
                } else {
                    // Nothing in this class re-enables Save, so after a successful registration it
                    // stays disabled while this activity lives.
                    btnSave.setEnabled(false);

                    AlertDialog.Builder alert = new AlertDialog.Builder(AccountActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    alert.setTitle("CalendarDC");
                    alert.setCancelable(false); //Dismisses dialog on click but doesn't dismiss on back click
                    alert.setPositiveButton(R.string.confirm, (dialog, whichButton) -> { processSyncData(); });

                    // Html.fromHtml with a flags argument (0 is the legacy mode) renders simple
                    // HTML tags in the success text; this overload needs API level 24 or higher.
                    alert.setMessage(Html.fromHtml(getString(R.string.warning_register_success), 0));
                    AlertDialog dialog = alert.create();
                    dialog.setOnShowListener(new DialogButtonStyle(dialog));
                    dialog.show();
                }
            } catch (Exception ex) {
                AppUtil.showAlertDialog(mActivity, "CalendarDC", ex.toString());
            }
        }
    }

    /**
     * If GlobalApp.gblnIsSynchronizing is set, the confirm button does nothing.
     */
    private void processSyncData() {
        if (!GlobalApp.gblnIsSynchronizing) {
            new SyncAsyncTask(this).execute();
        }
    }

    /**
     * Takes a View so it fits the android:onClick method signature; it behaves like pressing Back.
     */
    public void btnCancel_click(View v) {
        onBackPressed();
    }

    /**
     * Uses the same progress dialog setup as RegAsyncTask, runs SynchronizingThread.perform off
     * the UI thread, and shows the sync-done message once perform returns.
     */
    class SyncAsyncTask extends AsyncTask<String, String, Void> {
        private ProgressDialog progressDialog = null;
        private RootActivity mActivity;

        public SyncAsyncTask(RootActivity activity) {
            this.mActivity = activity;
            progressDialog = new ProgressDialog(mActivity);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(mActivity.myRes.getString(R.string.account_reg_process_title));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            // requireNonNull fails with a clear NullPointerException if the dialog has no window
            // yet.
            Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.getWindow().setGravity(Gravity.CENTER);

            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
        }

        @Override
        protected Void doInBackground(String... params) {
            SynchronizingThread syncThread = new SynchronizingThread(AccountActivity.this);
            syncThread.perform();
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            try {
                progressDialog.dismiss();
                AppUtil.showAlertDialog(mActivity, "CalendarDC", R.string.warning_sync_done);
            } catch (Exception ex) {
                AppUtil.showAlertDialog(mActivity, "CalendarDC", ex.toString());
            }
        }
    }

    /**
     * The imvAvatar field shadows the activity's field of the same name, but the fallback still
     * reaches the activity's imvEditAvatar.
     */
    public class GetImageFromUrl extends AsyncTask<String, Void, Bitmap> {
        private ImageView imvAvatar;

        public GetImageFromUrl(ImageView imvAvatar) {
            this.imvAvatar = imvAvatar;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap map = null;
            // Every URL is downloaded, but only the last result is kept; init passes a single URL.
            for (String url : urls) {
                map = downloadImage(url);
            }
            return map;
        }

        // Sets the Bitmap returned by doInBackground
        @Override
        protected void onPostExecute(Bitmap result) {
            // On failure the edit button gets a plus icon and the avatar keeps its default image;
            // on success the downloaded bitmap replaces it.
            if (result == null) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.plus_red_48);
                imvEditAvatar.setImageBitmap(bitmap);
            } else {
                imvAvatar.setImageBitmap(result);
                imvAvatar.setBackground(null);
            }
        }

        /**
         * Returns null when no stream was obtained, on an IOException, or when decodeByteArray
         * cannot decode the bytes. The stream is closed in finally on every path.
         */
        private Bitmap downloadImage(String url) {
            Bitmap bitmap = null;
            InputStream stream = null;

            try {
                stream = getHttpConnection(url);
                if (stream == null) return null;

                byte[] bytes = StreamUtil.readStreamToByteArray(stream);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                StreamUtil.closeQuietly(stream);
            }
            return bitmap;
        }

        // Makes HttpURLConnection and returns InputStream
        private InputStream getHttpConnection(String urlString) throws IOException {
            InputStream stream = null;
            // A malformed URL or a failed openConnection throws an IOException out of this method,
            // outside the try, and downloadImage catches it.
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();

            try {
                if (urlString.startsWith("https://")) {
                    HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                    httpsConnection.setRequestMethod("GET");
                    httpsConnection.connect();
                    if (httpsConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        stream = httpsConnection.getInputStream();
                    }
                } else {
                    HttpURLConnection httpConnection = (HttpURLConnection) connection;
                    httpConnection.setRequestMethod("GET");
                    httpConnection.connect();
                    if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        stream = httpConnection.getInputStream();
                    }
                }
            } catch (Exception ex) {
                // Errors during connect or the status read are printed, and null is returned,
                // which downloadImage treats as no image.
                ex.printStackTrace();
            }
            return stream;
        }
    }
}
