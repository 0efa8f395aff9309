/*
 * Fetches an HTML page for today's date from a remote service and shows it in a WebView. onCreate
 * sets up the view and starts DataAsyncTask. Its background step sends today's solar and lunar
 * day, month and year as JSON inside a form POST, and keeps the response body in a field.
 * onPostExecute, on the UI thread, then loads that body into the WebView, or leaves the view
 * untouched when nothing arrived.
 */
package com.bralevex.calendardc;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.bralevex.calendardc.bean.VietDate;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class EventHistoryActivity extends RootActivity {

    private WebView wvContent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_history_activity);

        wvContent = (WebView) findViewById(R.id.wvHelp);
        wvContent.setVerticalScrollBarEnabled(true);
        // JavaScript is turned on before the task starts, so scripts in the loaded page can run.
        wvContent.getSettings().setJavaScriptEnabled(true);

        // The single empty-string argument is never read by doInBackground.
        DataAsyncTask task = new DataAsyncTask();
        task.execute("");

    }

    public void btnCancel_click(View v) {
        onBackPressed();
    }


    /**
     * The response sits in content between doInBackground and onPostExecute; AsyncTask runs the
     * latter after the former returns, so the field is written before it is read. It stays null
     * when the request fails or the status is not 200.
     */
    class DataAsyncTask extends AsyncTask<String, String, Void> {
        private String content;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            HttpsURLConnection connection = null;
            BufferedReader reader = null;
            try {
                HashMap map = new HashMap();
                Calendar c = Calendar.getInstance();
                map.put("solar_date", String.valueOf(c.get(Calendar.DATE)));
                // Calendar.MONTH counts from zero, so a date in March is sent as "2".
                map.put("solar_month", String.valueOf(c.get(Calendar.MONTH)));
                map.put("solar_year", String.valueOf(c.get(Calendar.YEAR)));

                // The lunar parts come from a VietDate built from the same instant as the solar
                // parts above.
                VietDate dateUtil = new VietDate(c.getTime());
                map.put("lunar_date", String.valueOf(dateUtil.getLunarDate().iDate));
                map.put("lunar_month", String.valueOf(dateUtil.getLunarDate().iMonth));
                map.put("lunar_year", String.valueOf(dateUtil.getLunarDate().iYear));

                Gson gson = new Gson();
                // The six values become one JSON object, e.g. {"solar_date":"5",...} in HashMap
                // order, which is then sent as the single form field form_data.
                String sendContent = gson.toJson(map);

                HashMap sendMap = new HashMap();
                sendMap.put("form_data", sendContent);


                URL url = new URL("https://calendar-service.example/business/calendar/event_his.php");
                connection = (HttpsURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // connect() only opens the link; the body is written afterwards through
                // getOutputStream.
                connection.connect();

                // Prepare data
                StringBuffer postData = new StringBuffer();// post sent data
                // Joins entries as key=value with & between them; intCount skips the separator
                // before the first pair. With the one entry here the body is form_data= followed
                // by the JSON text.
                Iterator iter = sendMap.entrySet().iterator();
                int intCount = 0;
                while (iter.hasNext()) {
                    Map.Entry elem = (Map.Entry) iter.next();
                    String key = (String) elem.getKey();
                    String value = (String) elem.getValue();
                    if (intCount != 0) {
                        postData.append("&");
                    }
                    postData.append(key);
                    postData.append("=");
                    postData.append(value);
                    intCount++;
                }

                OutputStream os = connection.getOutputStream();
                os.write(postData.toString().getBytes("UTF-8"));
                os.flush();
                os.close();

                if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    // Read resp
                    BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                    reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // readLine drops line breaks, so the stored page is the lines joined with
                    // nothing between them.
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }
                    content = sb.toString();
                }
            } catch (Exception e) {
                // Any failure, including a connect timeout, is only printed, which leaves content
                // null so onPostExecute does nothing.
                e.printStackTrace();
            } finally {
                // Cleanup runs on success and on failure; reader is set only when the 200 branch
                // was reached.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void t) {
            if (content == null || content.isEmpty()) return;

            // An empty document is loaded first, then the response, both as HTML; the second call
            // passes no base URL.
            wvContent.loadDataWithBaseURL("", "<html></html>", "text/html", "UTF-8", null);
            wvContent.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }
}
