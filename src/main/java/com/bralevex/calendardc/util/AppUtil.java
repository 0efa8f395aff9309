/*
 * Static helpers for the calendar app: localized text lookup, locale switching, dialogs,
 * form-encoded HTTP requests, widget refresh broadcasts, alarm scheduling and small formatting and
 * unit conversions. Dictionary text comes from mDic, which initAppResource must build before any
 * getValue overload is called. Persistent settings are read and written through AppProperties, and
 * the first-day-of-week choice is cached in AppMain.FIRST_DAY_OF_WEEK so it is computed only once.
 * The network helpers return the response body on success and an empty string on most failures, so
 * callers test for "" rather than catching exceptions.
 */
package com.bralevex.calendardc.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bralevex.calendardc.AccountActivity;
import com.bralevex.calendardc.AlarmEventReceiver;
import com.bralevex.calendardc.GlobalApp;
import com.bralevex.calendardc.R;
import com.bralevex.calendardc.RootActivity;
import com.bralevex.calendardc.WidgetAccountActivity;
import com.bralevex.calendardc.activity.WeatherSettingActivity;
import com.bralevex.calendardc.bean.AccountBean;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.business.AccountInfor;
import com.bralevex.calendardc.business.LangManager;
import com.bralevex.calendardc.business.SynchronizingThread;
import com.bralevex.calendardc.db.ImageTable;
import com.bralevex.calendardc.resource.AppDictionary;
import com.bralevex.calendardc.task.LogAsyncTask;
import com.bralevex.calendardc.ui.DialogButtonStyle;
import com.bralevex.calendardc.widget.DCWidgetProvider;
import com.bralevex.calendardc.widget.FullMonthWidgetProvider;
import com.bralevex.calendardc.widget.WeekWidgetProvider;
import com.bralevex.calendardc.widget.WidgetDCProvider;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class AppUtil {
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    /**
     * Dictionary loaded from the assets text file; it stays null until initAppResource runs, and
     * every getValue overload dereferences it, so calling them earlier throws
     * NullPointerException.
     */
    private static AppDictionary mDic;
    /**
     * Locale last applied by setLocale; setLocaleLang declares a local variable of the same name,
     * so it does not touch this field.
     */
    static Locale myLocale = null;
    private static String uniqueID = null;
    /**
     * Shared map from a key to a Typeface, public so other classes fill and read it directly; it
     * is a plain HashMap with no synchronization.
     */
    public static HashMap<String, Typeface> fontList = new HashMap<>();

    /**
     * Builds the dictionary only once; later calls are ignored, even when they pass a different
     * AssetManager.
     */
    public static void initAppResource(AssetManager assets) {
        if (mDic == null) {
            mDic = new AppDictionary(assets,"text/appdictionary.txt");
        }
    }

    /**
     * Reads the "last_alert_time" property and parses it with the day/month/year
     * hour:minute:second pattern; returns null when the value is missing or empty, or when parsing
     * throws.
     */
    public static Date getLastAlarmTime() {
        Date result = null;
        try {
            String strTime = AppProperties.getValue("last_alert_time");
            if (strTime != null && !strTime.equals("")) {
                result = DateUtil.toDate(strTime,"dd/MM/yyyy HH:mm:ss");
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Returns the versionName from the package manifest, or "" when the package lookup fails.
     */
    public static String getAppVersion(Activity activity) {
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String version = pInfo.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return "";
    }

    /**
     * Language code of the activity's current configuration locale, such as "vi" or "en", without
     * the country part.
     */
    public static String getAppLang(Activity activity) {
        return activity.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Plain lookup in the asset dictionary; requires initAppResource to have run first.
     */
    public static String getValue(String key) {
        return mDic.getValue(key);
    }

    /**
     * Passes one substitution value to the dictionary along with the key.
     */
    public static String getValue(String key, String param) {
        return mDic.getValue(key, param);
    }

    /**
     * Passes two substitution values to the dictionary along with the key.
     */
    public static String getValue(String key, String param1, String param2) {
        return mDic.getValue(key, param1, param2);
    }

    /**
     * Lấy resource string ở ngôn ngữ bất kỳ
     */
    public static String getResStringLanguage(Context context, int string_id, String language) {
        // Works by switching the context's configuration to the requested language, building a
        // temporary Resources object from it, reading the string, and then putting the saved
        // locale back.
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        Locale oldLocale = config.locale;

        Configuration configuration = context.getResources().getConfiguration();
        configuration.locale = new Locale(language);
        DisplayMetrics metrics = new DisplayMetrics();
        // The DisplayMetrics object is left empty because only text is read from this Resources
        // instance.
        Resources langResources = new Resources(context.getAssets(), metrics, configuration);
        String text = langResources.getString(string_id);
        // Restores the saved locale and pushes the configuration back, so the app's own Resources
        // are left as they were once the string has been read.
        config.locale = oldLocale;
        resources.updateConfiguration(config,null);
        return text;
    }

    /**
     * Lấy resource string array ở ngôn ngữ bất kỳ
     */
    public static String[] getResArrayStringLanguage(Context context, int string_id, String language) {
        // Same steps as getResStringLanguage, but it returns a whole string array resource in the
        // requested language.
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        Locale oldLocale = config.locale;

        Configuration configuration = context.getResources().getConfiguration();
        configuration.locale = new Locale(language);
        DisplayMetrics metrics = new DisplayMetrics();
        Resources langResources = new Resources(context.getAssets(), metrics, configuration);
        String[] text = langResources.getStringArray(string_id);
        // Puts the original locale back after the array has been read, just as the single-string
        // version does.
        config.locale = oldLocale;
        resources.updateConfiguration(config,null);
        return text;
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Writable only when the state is exactly MEDIA_MOUNTED.
        if (Environment.MEDIA_MOUNTED.equals(state)) return true;
        return false;
    }

    /* Checks if external storage is available to at least read */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Readable when the storage is mounted either read-write or read-only.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Sync is allowed when the "SyncWithGCalendar" setting is empty, which is the default-on case,
     * or "1", and WRITE_CALENDAR has been granted; any other stored value disables it.
     */
    public static boolean isAllowSyncGGCalendar(Context context) {
        String strSyncGCalendar = AppProperties.getValue("SyncWithGCalendar");
        if((strSyncGCalendar.isEmpty() || strSyncGCalendar.equals("1")) && context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public static void showAlertDialog(Context context, String title, String message) {
        // Skips the dialog when the activity is finishing or destroyed, because a window cannot be
        // attached to it then; BadTokenException from show() is also swallowed below.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
            //Device is API17+ and the activity is destroyed.
            else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed()) {
                return;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title);
        // A message containing a closing tag such as "</b>" is rendered as HTML, so "<b>Note</b>"
        // shows in bold; anything else is shown as literal text.
        if (message.contains("</"))
            builder.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        else
            builder.setMessage(message);
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.close,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });


        AlertDialog alert = builder.create();
        // DialogButtonStyle receives the dialog and runs as its show listener, after the buttons
        // exist.
        alert.setOnShowListener(new DialogButtonStyle(alert));
        try {
            alert.show();
        } catch (WindowManager.BadTokenException wbe) {

        }
    }

    /**
     * Resolves the message resource id with the activity's Resources and delegates to the String
     * version.
     */
    public static void showAlertDialog(Activity actThis, String title, int message) {
        showAlertDialog(actThis, title, actThis.getResources().getString(message));
    }

    /**
     * Starts a background sync thread unless GlobalApp.gblnIsSynchronizing is already set, in
     * which case it returns at once.
     */
    public static void synAllEvent(Context context) {
        if (GlobalApp.gblnIsSynchronizing) return;
        SynchronizingThread threadSyn = new SynchronizingThread(context);
        threadSyn.start();
    }

    /**
     * Returns the persisted "app_token" value; on the first call, when it is empty, a random UUID
     * is generated and committed, so later calls return the same value. Any exception yields the
     * fixed MAC-formatted string instead.
     */
    public static String getWifiMAC(Context context) {
        try {
            String androidId = AppProperties.getValue("app_token");
            if(androidId.isEmpty()) {
                androidId = UUID.randomUUID().toString();
                AppProperties.open();
                AppProperties.setValue("app_token", androidId);
                AppProperties.commit();
            }
            return androidId;
        } catch (Exception ex) {

        }
        return "02:00:00:00:00:00";
    }

    /**
     * Returns a new random UUID on every call; nothing is stored, and the context argument is not
     * read.
     */
    public synchronized static String getUUID(Context context) {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns false for a null context, when there is no active network, or when the lookup
     * throws; otherwise it reports whether the active network is connected.
     */
    public static boolean checkInternetConnection(Context context) {
        if (context == null)
            return false;
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // if connected
            if (networkInfo != null)
                return networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Tạo ảnh bitmap từ ảnh trong thư mục assets.
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        // Returns null when the asset cannot be opened; BitmapFactory itself returns null for data
        // it cannot decode.
        Bitmap bitmap = null;
        AssetManager assetManager = context.getAssets();
        InputStream is;
        try {
            is = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            return null;
        }
        return bitmap;
    }

    /**
     * Starts the given activity class from the calling activity with an explicit intent.
     */
    public static void openActivity(Activity activity, Class myClass) {

        Intent myIntent = new Intent(activity, myClass);
        activity.startActivity(myIntent);
    }
    /**
     * Opens the weather settings screen from the calling activity.
     */
    public static void openWeatherScreen(Activity activity) {

        Intent myIntent = new Intent(activity, WeatherSettingActivity.class);
        activity.startActivity(myIntent);
    }

    /**
     * Kiểm tra xem user đã đăng ký tài khoản chưa
     */
    public static boolean checkRegistered(final RootActivity activity) {
        // When the account is not registered, a dialog offers to open AccountActivity, and false
        // is returned at once without waiting for the user's choice; true means the account is
        // already registered.
        if (!AccountInfor.checkRegistered(activity)) {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder2
                    .setTitle("CalendarDC");
            builder2.setMessage(activity.myRes.getString(R.string.accnotexist));
            builder2.setCancelable(true);

            builder2.setPositiveButton(R.string.confirm,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialogInterface, int i) {
                            openActivity(activity, AccountActivity.class);
                        }
                    });

            builder2.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });


            AlertDialog alert2 = builder2.create();
            alert2.setOnShowListener(new DialogButtonStyle(alert2));
            alert2.show();

            return false;
        }
        return true;
    }

    public static void gotoHomeDevice(RootActivity activity) {
        // Sends an ACTION_MAIN intent with CATEGORY_HOME so the device home screen comes to the
        // front; FLAG_ACTIVITY_NEW_TASK launches it in its own task.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(startMain);
    }

    /**
     * Hàm thay đổi ngôn ngữ của App
     */
    public static void setLocaleLang(Activity activity, String lang) {
        // Sets the JVM default locale, applies it to the base context's Resources with the current
        // display metrics, and stores the language under the "Lang" property; any failure is shown
        // to the user as a long toast.
        try {
            Locale myLocale = new Locale(lang);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
            AppProperties.setValue("Lang", lang);
        } catch (Exception e) {
            Toast.makeText(activity, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public static void setLocale(String lang, Context context) {
        // Applies the locale to the context's Resources, then starts AppMain and finishes the
        // current screen so the UI is rebuilt in the new language; the context must be an
        // Activity, or the cast at the end throws.
        myLocale = new Locale(lang);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        Intent refresh = new Intent(context, AppMain.class);
        context.startActivity(refresh);
        ((Activity)context).finish();
    }

    /**
     * Looks up a string resource by its name instead of its id; returns "" when no resource has
     * that name (getIdentifier gives 0) or the lookup throws NotFoundException.
     */
    public static String getString(Context context, String name) {
        String value = "";
        int id;
        try {
            id = context.getResources().getIdentifier(name, "string", context.getPackageName());
            if(id != 0)
                value = (String) context.getResources().getText(id);
        } catch(Resources.NotFoundException nex) {
        }
        return value;
    }

    /*Lấy resource string value, có tham số*/
    public static String getString(Context context, String key, Object... params) {
        // Formats the named string with the given arguments, so a resource "%1$d events" with
        // argument 3 gives "3 events"; returns "" when the name is unknown.
        String value = "";
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if(id == 0)
            return value;
        else
            value = context.getString(id, params);

        return value;
    }
    /**
     * Lấy background user chụp dưới DB
     */
    public static BitmapDrawable getDBBackgroundImage(Context context) {
        // Loads the image stored under the "BackgroundImage" key in ImageTable, turns it into a
        // Bitmap with ImageUtil, and wraps it as a drawable using the context's Resources.
        ImageTable localImageTable = new ImageTable(context);
        Bitmap localBitmap = ImageUtil.getImage(localImageTable.getImage("BackgroundImage"));
        return new BitmapDrawable(context.getResources(), localBitmap);
    }

    public static void notifyWidgetToChange(Context context) {
        try {
            // LangManager.firstLoaded is cleared before the broadcasts are sent.
            LangManager.firstLoaded = false;
            Intent intentWeek = new Intent(context, WeekWidgetProvider.class);
            // The week widget also receives today's date formatted day/month/year as an extra.
            intentWeek.putExtra("com.bralevex.calendardc.widget.WIDGET_DATE_DATA", StringUtil.format(DateUtil.today(),"dd/MM/yyyy"));
            intentWeek.setAction(WeekWidgetProvider.MY_WIDGET_UPDATE);
            context.sendBroadcast(intentWeek);

            Intent intentDC = new Intent(context, DCWidgetProvider.class);
            intentDC.setAction(DCWidgetProvider.MY_WIDGET_UPDATE);
            context.sendBroadcast(intentDC);

            Intent intentFullMonth = new Intent(context, FullMonthWidgetProvider.class);
            intentFullMonth.setAction(FullMonthWidgetProvider.MY_WIDGET_UPDATE);
            context.sendBroadcast(intentFullMonth);

            // The fourth broadcast targets WidgetDCProvider with a custom update action and a
            // "reset" extra.
            intentDC = new Intent(context, WidgetDCProvider.class);
            intentDC.putExtra("com.bralevex.calendardc.widget.ACTION_WIDGET_RESET", "reset");
            intentDC.setAction("com.bralevex.calendardc.widget.ACTION_UPDATE_WIDGET");
            context.sendBroadcast(intentDC);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Thuc hien lenh http post
     *
     * @param url
     *            url cu the
     * @param params
     *            map cac parameter cua lenh http post
     *
     * @return chuoi raw-content ve
     */
    public static String postContent(String url, HashMap<String, String> params, int timeout) throws Exception {
        String response = "";
        InputStream inputStream = null;
        OutputStream out = null;
        try {
            URL object = new URL(url);

            URLConnection con = object.openConnection();
            con.setDoOutput(true);
            // The cast works for http and https URLs; any other scheme throws ClassCastException,
            // which the catch below turns into "".
            HttpURLConnection httpUrlConnection = (HttpURLConnection) con;
            httpUrlConnection.setConnectTimeout(timeout);
            httpUrlConnection.setRequestMethod("POST");

            httpUrlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
            httpUrlConnection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
            httpUrlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            httpUrlConnection.connect();

            StringBuffer postData = new StringBuffer();

            // A null map sends an empty body.
            if (params != null) {
                Iterator<Entry<String, String>> it;
                it = params.entrySet().iterator();
                int count = 0;
                while (it.hasNext()) {
                    Entry<String, String> pairs = it.next();
                    String paramName = pairs.getKey();
                    String paramValue = pairs.getValue();

                    // Puts a '&' before every pair except the first.
                    if (count != 0) {
                        postData.append("&");
                    }

                    postData.append(paramName);
                    postData.append("=");
                    postData.append(paramValue);

                    count++;
                }
            }

            out = con.getOutputStream();
            out.write(postData.toString().getBytes("UTF-8"));
            out.flush();
            out.close();

            // Only status 200 counts as success; any other code, including other 2xx codes,
            // returns "".
            int status = httpUrlConnection.getResponseCode();
            if (status == 200) {
                inputStream = new BufferedInputStream(httpUrlConnection.getInputStream());

                BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                StringBuilder sb = new StringBuilder();
                // readLine drops the line breaks, so a multi-line body comes back joined into a
                // single line.
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }

                response = sb.toString();
            } else {
                if(out!= null)
                    out.close();
                return "";
            }
        } catch (Exception ex) {
            Log.i("postContent", ex.toString());
            if (inputStream != null)
                inputStream.close();
            if (out != null)
                out.close();
            return "";
        } finally {
            if (inputStream != null)
                inputStream.close();
            if (out != null)
                out.close();
        }

        return response;
    }

    /**
     * Thuc hien lenh http post
     *
     * @param url
     *            url cu the
     *
     * @param params
     *            map cac parameter cua lenh http post
     *
     * @return chuoi raw-content ve
     */
    public static String postContent(String url, HashMap<String, String> params) throws Exception {
        String response = "";
        InputStream inputStream = null;
        OutputStream out = null;
        try {
            URL object = new URL(url);

            URLConnection con = object.openConnection();
            con.setDoOutput(true);
            HttpsURLConnection httpUrlConnection = (HttpsURLConnection) con;
            // Fixed 10-second connect timeout, in milliseconds.
            httpUrlConnection.setConnectTimeout(10000);
            httpUrlConnection.setRequestMethod("POST");

            httpUrlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
            httpUrlConnection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
            httpUrlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpUrlConnection.setRequestProperty("Connection", "close");

            httpUrlConnection.connect();

            StringBuffer postData = new StringBuffer();


            Iterator<Entry<String, String>> it;
            // A null params map throws NullPointerException here, which the catch turns into an
            // empty result.
            it = params.entrySet().iterator();
            int count = 0;
            while (it.hasNext()) {
                Entry<String, String> pairs = it.next();
                String paramName = pairs.getKey();
                String paramValue = pairs.getValue();

                // Entries with a null value are dropped entirely, and count is not advanced, so
                // the '&' separators stay correct.
                if(paramValue == null) {
                    continue;
                }

                if (count != 0) {
                    postData.append("&");
                }

                postData.append(URLEncoder.encode(paramName, "UTF-8"));
                postData.append("=");
                postData.append(URLEncoder.encode(paramValue, "UTF-8"));

                count++;
            }


            out = con.getOutputStream();
            out.write(postData.toString().getBytes("UTF-8"));
            out.flush();
            out.close();

            int status = httpUrlConnection.getResponseCode();
            if (status == 200) {
                inputStream = new BufferedInputStream(httpUrlConnection.getInputStream());

                BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                StringBuilder sb = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }



                JSONObject res = new JSONObject(sb.toString());
                // getPropertyJsonValue returns "" for a missing key, so a response with only
                // "status": 200 passes the status check and one with neither key fails.
                if (!getPropertyJsonValue(res, "code").equals("100") && !getPropertyJsonValue(res, "code").equals("200") && !getPropertyJsonValue(res, "status").equals("200")) {
                    throw new Exception("Having error when signin!");
                }

                response = sb.toString();
            }
        } catch (Exception ex) {
            Log.i("postContent", ex.toString());
        } finally {
            if (inputStream != null)
                inputStream.close();
            if (out != null)
                out.close();
        }

        return response;
    }

    /**
     * Returns the value as a string, or "" when the key is missing or the read throws; org.json's
     * getString converts a number, so {"code":200} yields "200".
     */
    public static String getPropertyJsonValue(JSONObject obj, String name) {
        try {
            return obj.getString(name);
        }
        catch(Exception ex) {

        }
        return "";
    }

    /**
     * Sends a POST despite the method name, with the same unencoded body as the timeout version of
     * postContent. Success needs HTTP 200 and a JSON "code" of "100" or "200"; a missing "code"
     * makes getString throw, so that case also returns "". The status key is not consulted.
     */
    public static String getContent(String url, HashMap<String, String> params, int timeout) throws Exception {
        String response = "";
        InputStream inputStream = null;
        OutputStream out = null;
        try {
            URL object = new URL(url);

            URLConnection con = object.openConnection();
            con.setDoOutput(true);
            HttpURLConnection httpUrlConnection = (HttpURLConnection) con;
            httpUrlConnection.setConnectTimeout(timeout);
            httpUrlConnection.setRequestMethod("POST");

            httpUrlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
            httpUrlConnection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
            httpUrlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            httpUrlConnection.connect();

            StringBuffer postData = new StringBuffer();

            if (params != null) {
                Iterator<Entry<String, String>> it;
                it = params.entrySet().iterator();
                int count = 0;
                while (it.hasNext()) {
                    Entry<String, String> pairs = it.next();
                    String paramName = pairs.getKey();
                    String paramValue = pairs.getValue();

                    if (count != 0) {
                        postData.append("&");
                    }

                    postData.append(paramName);
                    postData.append("=");
                    postData.append(paramValue);

                    count++;
                }
            }

            out = con.getOutputStream();
            out.write(postData.toString().getBytes("UTF-8"));
            out.flush();
            out.close();

            int status = httpUrlConnection.getResponseCode();
            if (status == 200) {
                inputStream = new BufferedInputStream(httpUrlConnection.getInputStream());

                BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                StringBuilder sb = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }


                JSONObject res = new JSONObject(sb.toString());
                if (!res.getString("code").equals("100") && !res.getString("code").equals("200")) {
                    throw new Exception("Having error when signin!");
                }

                response = sb.toString();
            }
        } catch (Exception ex) {
            Log.i("postContent", ex.toString());
        } finally {
            if (inputStream != null)
                inputStream.close();
            if (out != null)
                out.close();
        }

        return response;
    }

    public static String getContent(String url, HashMap<String, String> params) throws Exception {
        // Uses the default 10-second connect timeout.
        return getContent(url, params, 10000);
    }

    /**
     * Issues a GET with a 5-second connect timeout and returns the body stream only on HTTP 200,
     * otherwise null; the caller owns the returned stream and must close it.
     */
    public static InputStream getHttpConnection(String urlString) throws IOException {
        InputStream stream = null;
        URL url = new URL(urlString);
        // Opening the connection happens outside the try, so a malformed URL reaches the caller as
        // an IOException instead of a null return.
        URLConnection connection = url.openConnection();

        try {
            if(urlString.startsWith("https://")) {
                HttpsURLConnection httpConnection = (HttpsURLConnection) connection;
                httpConnection.setRequestMethod("GET");
                httpConnection.setConnectTimeout(5000);
                httpConnection.connect();

                if(httpConnection.getResponseCode()== HttpsURLConnection.HTTP_OK)
                    stream = httpConnection.getInputStream();
            }
            else {
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setRequestMethod("GET");
                httpConnection.setConnectTimeout(5000);
                httpConnection.connect();

                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    stream = httpConnection.getInputStream();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return stream;
    }

    /**
     * Hands the error text to LogAsyncTask to run as an asynchronous task.
     */
    public static void createErrorLogTask(RootActivity myActivity, String error) {
        LogAsyncTask task = new LogAsyncTask(myActivity);
        task.execute(error);
    }

    /**
     * Posts the text as a single form field named "error" to an endpoint whose address is
     * decrypted at run time. Returns the body only when the status is 200 and the JSON "code" is
     * "100" or "200", and "" otherwise. Stream close failures are swallowed here, so the method
     * declares no checked exception.
     */
    public static String postErrorLog(String strErrorLog) {
        String response = "";
        InputStream inputStream = null;
        OutputStream out = null;
        try {
            DESedeEncrypter crypt = DESedeEncrypter.getInstance();
            URL object = new URL(crypt.decrypt("Dk1EAAfOjfzejBEtFPlshOSI9pFicGwXsxL2d+4YJBShcwHsyYJC2xKAieulRoxaOjsh8izYSTc=\n"));

            //prepare connection
            URLConnection con = object.openConnection();
            con.setDoOutput(true);
            HttpsURLConnection httpUrlConnection = (HttpsURLConnection) con;
            httpUrlConnection.setConnectTimeout(5000);
            httpUrlConnection.setRequestMethod("POST");

            // add request header
            httpUrlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
            httpUrlConnection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
            httpUrlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            httpUrlConnection.connect();

            StringBuffer postData = new StringBuffer();


            postData.append("error");
            postData.append("=");
            // The log text is form-encoded as UTF-8.
            postData.append(URLEncoder.encode(strErrorLog, "UTF-8"));

            //post
            out = con.getOutputStream();
            out.write(postData.toString().getBytes("UTF-8"));
            out.flush();
            out.close();

            //getresponse
            int status = httpUrlConnection.getResponseCode();
            if (status == HttpsURLConnection.HTTP_OK) {
                inputStream = new BufferedInputStream(httpUrlConnection.getInputStream());

                BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                StringBuilder sb = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }


                JSONObject res = new JSONObject(sb.toString());
                if (!res.getString("code").equals("100") && !res.getString("code").equals("200")) {
                    throw new Exception("Having error!");
                }

                response = sb.toString();
            }
        } catch (Exception ex) {
            Log.i("postContent", ex.toString());
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                }
        }

        return response;
    }

    public static DateEvent initDefaultEvent() {
        // Starts from empty content and time, with type "0".
        DateEvent newEvent = new DateEvent();
        newEvent.strContent = "";
        newEvent.strTime = "";
        newEvent.strType = "0";

        TimeZone tz = TimeZone.getDefault();
        // The raw offset ignores daylight saving. For example, -18000000 ms gives -300 minutes,
        // then sign "-", 5 hours and 0 minutes, producing "-05:00"; +19800000 ms gives "05:30",
        // because positive offsets get no sign.
        int offsetInMinutes = tz.getRawOffset()/60000;
        String sign = offsetInMinutes < 0 ? "-" : "";
        offsetInMinutes = Math.abs(offsetInMinutes);
        int wholeHours = offsetInMinutes / 60;
        int minutes = offsetInMinutes % 60;

        newEvent.strTimeZone = sign + StringUtil.lpad(Integer.toString(wholeHours),2,'0') + ":" + StringUtil.lpad(Integer.toString(minutes),2,'0');

        return newEvent;
    }

    public static String getAvatarImageUrl(AccountBean accountBean, String mac) {
        return "https://calendar-api.example/api/v1.0/account/get_image.php?email=" + Uri.encode(accountBean.getEmail()) + "&mac=" + mac;
    }

    /**
     * Takes a duration in minutes: 135 gives "2h15'", 60 gives "1h", 45 gives "45'", and 0 or any
     * negative value gives "".
     */
    public static String formatDurationDisplay(long mDuration) {
        String strPrefix = "";
        long hours = mDuration / 60L;
        if(hours > 0)
            strPrefix = hours + "h";

        long minutes = mDuration % 60;

        if(minutes > 0)
            strPrefix += minutes + "'";

        return strPrefix;
    }

    public static void createDozeAlarm(Context context) {
        try {
            // Schedules the trigger 60 seconds ahead on the elapsed-realtime clock, which does not
            // depend on wall-clock time or time-zone changes.
            long triggerTime = SystemClock.elapsedRealtime() + 60 * 1000;

            Intent intentEvtReceiver = new Intent(context, AlarmEventReceiver.class);

            intentEvtReceiver.setAction("com.calendardc.intent.action.ALARM");

            // Uses request code 0 and a fixed action with FLAG_CANCEL_CURRENT, so each call
            // replaces the earlier PendingIntent and only the newest alarm stays scheduled.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentEvtReceiver, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Fires exactly at the trigger time and wakes the device even in idle mode; this
            // AlarmManager call requires API 23 or later.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pendingIntent);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isPreAndroidO() {
        // True for API level 25 and below.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1;
    }

    public static String getErrorTrace(Exception ex, StackTraceElement[] stackTraceElements) {
        // String.valueOf turns a null message into "null". The output is the message and a colon,
        // then each stack frame on its own line.
        StringBuilder sbTrace = new StringBuilder(String.valueOf(ex.getMessage())).append(":\n");
        if(stackTraceElements != null && stackTraceElements.length > 0) {
            for(StackTraceElement elem : stackTraceElements) {
                sbTrace.append(elem.toString()).append("\n");
            }
        }
        return sbTrace.toString();
    }

    /**
     * Reads the stream as UTF-8, adds "\n" after each line and strips the final one, so "a\r\nb"
     * becomes "a\nb"; an empty stream gives "". A single empty line stays "\n" because of the
     * length check. The reader and the stream are both closed, even on error.
     */
    public static String inputStreamAsString(InputStream stream) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(stream, "utf-8"));
        try {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
            String strContent = sb.toString();
            if(strContent.length() > 1)
                return strContent.substring(0, strContent.length() - 1);
            else
                return strContent;
        } finally {
            br.close();
            if(stream != null)
                stream.close();
        }
    }


    public static boolean checkValidEvent(DateEvent newEvent) {
        boolean blnPass = true;
        // Builds the lunar day/month as text without padding; for example, lunar day 15 of month 8
        // gives "15/8".
        String strLunarDate = newEvent.dtFromDate.getLunarDate().iDate + "/" + newEvent.dtFromDate.getLunarDate().iMonth;

        // With an empty time zone and content shorter than 6 characters, the event fails only when
        // the content equals the lunar date. In every other case it also fails when the content
        // starts with the date in parentheses, such as "(15/8) ...".
        if (newEvent.strTimeZone.equals("") && newEvent.strContent.length() < 6) {
            if (strLunarDate.equals(newEvent.strContent)
                    || strLunarDate.equals(newEvent.strContent)) {
                blnPass = false;
            }
        } else if (newEvent.strContent.startsWith("(" + strLunarDate + ")")
                || newEvent.strContent.equals(strLunarDate)) {
            blnPass = false;
        }

        return blnPass;
    }

    public static String getEventRepeatingDateDesc(Context context, DateEvent _event, int _typeCalendar) {
        StringBuffer dateTimes = new StringBuffer();
        dateTimes.append(context.getString(R.string.From));
        dateTimes.append(" ");
        // The "to ..." part is added only when the end date falls less than 99 years after the
        // start; an end date 100 years out prints just "From" and the start date.
        if (DateUtil.addYear(_event.dtFromDate.getSolarDate(), 99).after(_event.dtToDate.getSolarDate())) {
            dateTimes.append(_event.dtFromDate.toString(_typeCalendar));
            dateTimes.append(" ");
            dateTimes.append(context.getString(R.string.To).toLowerCase());
            dateTimes.append(" ");
            dateTimes.append(_event.dtToDate.toString(_typeCalendar));
        } else {
            dateTimes.append(_event.dtFromDate.toString(_typeCalendar));
        }
        return dateTimes.toString();
    }

    public static int getFirstDayOfWeek(Context context, Locale locale) {
        // -1 marks the value as not yet computed; once it is set, later calls return it regardless
        // of the locale argument.
        if(AppMain.FIRST_DAY_OF_WEEK == -1) {
            try {
                AppProperties.init(context);

                String strFirstDay = AppProperties.getValue("FirstDay");
                // With no stored "FirstDay", the languages vi, th, zh and fr default to
                // Calendar.MONDAY (2) and all others to Calendar.SUNDAY (1); a stored value is
                // parsed as a Calendar day constant.
                if (strFirstDay.isEmpty()) {
                    String lan = locale.getLanguage();
                    if (lan.startsWith("vi") || lan.startsWith("th")
                            || lan.startsWith("zh") || lan.startsWith("fr")) {
                        AppMain.FIRST_DAY_OF_WEEK = Calendar.MONDAY;
                    } else {
                        AppMain.FIRST_DAY_OF_WEEK = Calendar.SUNDAY;
                    }
                } else
                    AppMain.FIRST_DAY_OF_WEEK = Integer.parseInt(strFirstDay);
            } catch (Exception ex) {
                // A non-numeric stored value, or any other failure, falls back to Monday.
                AppMain.FIRST_DAY_OF_WEEK = Calendar.MONDAY;
            }
        }
        return AppMain.FIRST_DAY_OF_WEEK;
    }

    public static int getFirstDayOfWeek(Context context) {
        // Uses the context's current configuration locale for the language default.
        return getFirstDayOfWeek(context, context.getResources().getConfiguration().locale);
    }

    /**
     * A stored "ViewWithLunarDate" of "1" shows the lunar calendar and any other non-empty value
     * hides it. When nothing is stored, the default is on for the languages vi, th, zh, ko and la.
     */
    public static boolean displayLunarCalendar(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String isDisplayYearLunarDate = AppProperties.getValue("ViewWithLunarDate");

        if(isDisplayYearLunarDate.isEmpty()) {
            String lan = locale.getLanguage();
            if(lan.startsWith("vi") || lan.startsWith("th")
                    || lan.startsWith("zh") || lan.startsWith("ko") || lan.startsWith("la"))
                return true;
            return false;
        }
        else if(isDisplayYearLunarDate.equals("1"))
            return true;
        else
            return false;
    }

    public static void openDirectoryPicker(FragmentActivity activity) {
        // Asks the user to pick a folder through the storage access framework, requesting read,
        // write and persistable access to it.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // The chosen tree URI comes back to the activity's result handler with request code 1001.
        activity.startActivityForResult(intent, 1001);
    }

    /**
     * Runs on a new background thread and returns at once; nothing reports completion or failure
     * to the caller, and errors only print a stack trace. The file is created with a generic
     * binary MIME type under folderUri.
     */
    public static void downloadFileToFolder(final Context context, final String vcsDownloadUrl, final String fileName, final Uri folderUri) {
        new Thread(() -> {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;

            try {
                URL url = new URL(vcsDownloadUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // A non-200 status aborts before any document is created, so a failed download
                // leaves no empty file behind.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Server returned HTTP " + connection.getResponseCode());
                }

                input = new BufferedInputStream(connection.getInputStream());

                Uri documentUri = DocumentsContract.createDocument(context.getContentResolver(), folderUri, "application/octet-stream", fileName);
                if (documentUri == null) {
                    throw new IOException("Failed to create file in the selected folder");
                }

                output = context.getContentResolver().openOutputStream(documentUri);
                if (output == null) {
                    throw new IOException("Unable to open output stream");
                }

                // Copies the body in 4096-byte chunks until read returns -1.
                byte[] data = new byte[4096];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (output != null) output.close();
                } catch (IOException e) {
                }
                try {
                    if (input != null) input.close();
                } catch (IOException e) {
                }
                // The finally block closes both streams, ignoring close errors, and disconnects
                // the connection whether or not the copy succeeded.
                if (connection != null) connection.disconnect();
            }
        }).start();
    }

    /**
     * Accepts "cm", "mm" (divided by 10 and treated as cm) or "pixel" (truncated to an int). Any
     * other unit, or a null unit, which makes the switch throw, gives -1. For example, 2.54 cm at
     * 300 dpi gives 300, and 10 mm at 160 dpi gives 62.
     */
    public static int convertToPixel(double size, String unit, int dpi) {
        try {
            switch (unit) {
                case "cm":
                    return centimeterToPixel(size, dpi);
                case "mm":
                    return centimeterToPixel(size / 10.0, dpi);
                case "pixel":
                    return (int) size; // If the unit is pixel, size remains unchanged
            }
        }
        catch (Exception ex) {

        }
        return -1;
    }


    /**
     * Divides by 2.54 cm per inch, multiplies by dots per inch and truncates toward zero: 1 cm at
     * 160 dpi is 62.99, which becomes 62.
     */
    public static int centimeterToPixel(double centimeters, int dpi) {
        // Convert centimeters to inches
        double inches = centimeters / 2.54;
        // Convert inches to pixels using DPI
        return (int) (inches * dpi);
    }

    /**
     * Returns the first entry of the configuration's locale list; getLocales requires API 24 or
     * later.
     */
    public static Locale getCurrentLocale(Context context) {
        // Get the current locale
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * Opens WidgetAccountActivity with the widget code and category as extras; the result returns
     * to the activity with request code 24.
     */
    public static void restoreWidget(RootActivity myActivity, String category, String widgetCode) {
        Intent intent = new Intent(myActivity, WidgetAccountActivity.class);
        intent.putExtra("widget_code", widgetCode);
        intent.putExtra("category", category);
        myActivity.startActivityForResult(intent,24);
    }

    /**
     * Checks only ACCESS_FINE_LOCATION; having coarse location alone returns false.
     */
    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
