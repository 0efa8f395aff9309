/*
 * Fetches one item's content by id and shows it as HTML in a WebView. onCreate reads the header
 * name, the id and the AdvanceItem type from the intent and starts DataAsyncTask. doInBackground
 * picks the endpoint from the type and stores the HTML text in the task's content field.
 * onPostExecute then shows that text or a load-failure toast.
 */
package com.bralevex.calendardc;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bralevex.calendardc.bean.vankhan.NoiDung;
import com.bralevex.calendardc.enumeration.AdvanceItem;
import com.bralevex.calendardc.util.AppUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class AdvanceDetailActivity extends RootActivity {
    private NoiDung noiDung = null;
    private WebView tvContent = null;
    private AdvanceItem type = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advance_detail_layout);

        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvContent = (WebView) findViewById(R.id.tvContent);

        String name = (String) getIntent().getSerializableExtra("category_name");
        // category_id must be present, because it is converted to text at once for the request.
        Long id = (Long) getIntent().getSerializableExtra("category_id");
        type = (AdvanceItem) getIntent().getSerializableExtra("category_type");

        tvHeader.setText(name);

        DataAsyncTask task = new DataAsyncTask();
        task.execute(id.toString());

    }

    public void btnCancel_click(View view) {
        this.onBackPressed();
    }

    class DataAsyncTask extends AsyncTask<String, String, Void> {
        /**
         * Stays null unless a fetch succeeds; this covers a failure and any type other than the
         * two handled.
         */
        private String content;

        @Override
        protected Void doInBackground(String... ids) {
            try {
                String url = "";
                HashMap<String, String> params = new HashMap<String, String>();
                // Both endpoints take the item id as the "id" parameter.
                params.put("id", ids[0]);

                if (type.equals(AdvanceItem.VANKHAN)){
                    url = "http://calendar-api.example:6688/api/vankhan/getVanKhan";
                    // This local content shadows the task field; the field is written below
                    // through this.content.
                    String content = AppUtil.getContent(url, params);

                    JSONObject jsonObj = new JSONObject(content);
                    Gson gson = new Gson();
                    NoiDung noiDung = gson.fromJson(jsonObj.get("data").toString(), NoiDung.class);

                    // For VANKHAN, "data" is a JSON object mapped to NoiDung, and only its baiKhan
                    // text is shown.
                    this.content = noiDung.getBaiKhan();
                } else if (type.equals(AdvanceItem.GIAIMA_GIACMO)) {
                    url = "http://calendar-api.example:6688/api/dream/getInfo";
                    String content = AppUtil.getContent(url, params);
                    JSONObject jsonObj = new JSONObject(content);

                    // For GIAIMA_GIACMO, "data" is used directly as the HTML string.
                    this.content = jsonObj.getString("data");
                }
            } catch (Exception e) {
                // Any failure leaves content null, which leads to the toast in onPostExecute.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(final Void success) {
            // An empty string counts as a failure, the same as null.
            if (this.content != null && !this.content.isEmpty()) {
                // Resets the page to an empty document, then loads the fetched HTML with no base
                // URL.
                tvContent.loadDataWithBaseURL("","<html></html>", "text/html","UTF-8", null);
                tvContent.loadDataWithBaseURL(null, this.content, "text/html", "utf-8", null);
            } else {
                Toast.makeText(AdvanceDetailActivity.this, R.string.can_not_get_data, Toast.LENGTH_LONG).show();
            }
        }
    }
}
