/*
 * Fetches a list of widget help topics from a server and shows them with icons. Tapping a topic
 * opens WidgetHelpDetailActivity with its name and content URL. The request sends the app version,
 * the type from the intent and the resource locale's language, and the JSON reply is parsed into a
 * Category array. If the request or the parse fails, the list is still shown, empty, with an error
 * toast.
 */
package com.bralevex.calendardc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bralevex.calendardc.adapter.LeftImageCategoryAdapter;
import com.bralevex.calendardc.bean.vankhan.Category;
import com.bralevex.calendardc.enumeration.AdvanceItem;
import com.bralevex.calendardc.util.AppUtil;

import java.util.HashMap;

public class WidgetHelpActivity extends RootActivity {
    private ListView gridList = null;
    private Category[] list = null;
    private AdvanceItem categoryType = null;
    /**
     * This default is replaced by the intent extra in onCreate and becomes null when the extra is
     * missing.
     */
    private String type = "dcwidget";
    private Integer defaultDrawableIcon = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.advance_category_activity);

        TextView header = findViewById(R.id.tvHeader);
        gridList = findViewById(R.id.gridList);

        defaultDrawableIcon = R.drawable.help_grey_64;
        header.setText(R.string.menu_help);
        gridList.setOnItemClickListener(this::gridList_onItemClick);

        type = (String) getIntent().getSerializableExtra("type");

        DataAsyncTask dataAsyncTask = new DataAsyncTask();
        dataAsyncTask.execute();
    }

    private void gridList_onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Intent mainLayoutIntent = new Intent(this, WidgetHelpDetailActivity.class);
        // The position indexes straight into list, which is the same array the adapter was built
        // from.
        mainLayoutIntent.putExtra("help_name", list[position].getName());
        mainLayoutIntent.putExtra("content_url", list[position].getContentUrl());
        startActivity(mainLayoutIntent);
    }

    public void btnCancel_click(View v) {
        onBackPressed();
    }

    class DataAsyncTask extends AsyncTask<String, String, Void> {

        protected void onPreExecute() {

        }

        protected Void doInBackground(String... arg) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                params.put("type", type);
                params.put("lang", getResources().getConfiguration().locale.getLanguage());

                String url = "https://service-host.example/widget/v2.11/widget_help_items.php";
                String rs = AppUtil.postContent(url, params, 5000);

                Gson gson = new GsonBuilder().create();
                // Any failure in the request or the parse is caught here and leaves list null.
                list = gson.fromJson(rs, Category[].class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void avoid) {
            // A null list becomes an empty array, so the adapter is still attached and taps never
            // index a null.
            if (list == null) {
                list = new Category[]{};
                Toast.makeText(WidgetHelpActivity.this, R.string.error00014, Toast.LENGTH_LONG).show();
            }


            LeftImageCategoryAdapter adapter = new LeftImageCategoryAdapter(WidgetHelpActivity.this, list, defaultDrawableIcon);
            adapter.setImageSize(100);
            gridList.setAdapter(adapter);
        }
    }
}
