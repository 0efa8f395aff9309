/*
 * Shows a list of categories or items fetched from the calendar API and opens the next level when
 * an entry is tapped. The category_list extra selects the mode: "list" loads the top-level
 * categories for the given AdvanceItem, while "list_1" loads the entries of one category id.
 * DataAsyncTask fills the shared list field in the background and builds the
 * LeftImageCategoryAdapter in onPostExecute. Tap handling reads that same list by position, which
 * works because rows exist only after the adapter is set. In "list" mode a VANKHAN tap reopens
 * this activity in "list_1" mode, and a GIAIMA_GIACMO tap goes straight to AdvanceDetailActivity.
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
import com.bralevex.calendardc.adapter.LeftImageCategoryAdapter;
import com.bralevex.calendardc.bean.vankhan.Category;
import com.bralevex.calendardc.bean.vankhan.NoiDung;
import com.bralevex.calendardc.enumeration.AdvanceItem;
import com.bralevex.calendardc.util.AppUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class AdvanceCategoryActivity extends RootActivity {

    private ListView gridList = null;
    /**
     * Written in doInBackground and read on the UI thread in onPostExecute and in tap handling;
     * AsyncTask runs onPostExecute only after the background work ends.
     */
    private Category[] list = null;
    /**
     * Mode from the category_list extra, e.g. "list" or "list_1"; it decides both what is fetched
     * and where taps lead.
     */
    private String type = null;
    private AdvanceItem categoryType = null;
    /**
     * Null when the caller sends no default_drawable_icon; it is passed to the adapter unchanged.
     */
    private Integer defaultDrawableIcon = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advance_category_activity);

        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
        gridList = (ListView) findViewById(R.id.gridList);

        String name = (String) getIntent().getSerializableExtra("category_name");
        type = (String) getIntent().getSerializableExtra("category_list");
        categoryType = (AdvanceItem) getIntent().getSerializableExtra("category_type");
        defaultDrawableIcon = (Integer) getIntent().getSerializableExtra("default_drawable_icon");

        tvHeader.setText(name);
        gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                gridList_onItemClick(parent, v, position, id);
            }
        });

        // "list" mode needs no id. Any other mode reads category_id as a Long and passes it as
        // text, so callers in that mode must supply it.
        if (type.equals("list")) {
            DataAsyncTask task = new DataAsyncTask();
            task.execute();
        } else {
            Long id = (Long) getIntent().getSerializableExtra("category_id");
            DataAsyncTask task = new DataAsyncTask();
            task.execute(id.toString());
        }
    }

    private void gridList_onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (type.equals("list")) {
            Intent intent = new Intent(this, AdvanceCategoryActivity.class);
            intent.putExtra("category_name", list[position].getName());
            intent.putExtra("category_type", categoryType);
            intent.putExtra("category_id", list[position].getId());
            // Only these two types set a next mode and icon; for any other type the new intent has
            // no category_list extra.
            if (categoryType.equals(AdvanceItem.VANKHAN) || categoryType.equals(AdvanceItem.GIAIMA_GIACMO)) {
                if (categoryType.equals(AdvanceItem.GIAIMA_GIACMO)) {
                    // setClass changes the target to the detail screen and keeps every extra
                    // already added.
                    intent.setClass(this, AdvanceDetailActivity.class);
                    intent.putExtra("default_drawable_icon", R.drawable.dreaming);
                } else {
                    intent.putExtra("default_drawable_icon", R.drawable.openning_book_100);
                }
                intent.putExtra("category_list", "list_1");
            }
            startActivity(intent);
        } else if (type.equals("list_1")) {
            // In "list_1" mode a tap opens the detail screen for the tapped entry's id.
            Intent intent = new Intent(this, AdvanceDetailActivity.class);
            intent.putExtra("category_type", categoryType);
            intent.putExtra("category_name", list[position].getName());
            intent.putExtra("category_id", list[position].getId());
            startActivity(intent);
        }
    }

    public void btnCancel_click(View view) {
        this.onBackPressed();
    }

    class DataAsyncTask extends AsyncTask<String, String, Void> {

        /**
         * Set by any exception in the background work; onPostExecute then shows a toast but still
         * builds the adapter.
         */
        private boolean loadFailed = false;

        @Override
        protected Void doInBackground(String... ids) {
            try {
                if (type.equals("list")) {
                    String url = "";
                    String content = "";
                    if (categoryType.equals(AdvanceItem.VANKHAN)) {
                        url = "http://calendar-api.example:6688/api/vankhan/getCategory";
                        content = AppUtil.getContent(url, null);
                    } else if (categoryType.equals(AdvanceItem.GIAIMA_GIACMO)) {
                        url = "http://calendar-api.example:6688/api/dream/getList";
                        content = AppUtil.getContent(url, null);
                    }
                    // The response must be a JSON object whose "data" value Gson can map to a
                    // Category array.
                    JSONObject jsonObj = new JSONObject(content);
                    Gson gson = new Gson();
                    list = gson.fromJson(jsonObj.get("data").toString(), Category[].class);
                } else if (type.equals("list_1")) {
                    if (categoryType.equals(AdvanceItem.VANKHAN)) {
                        String url = "http://calendar-api.example:6688/api/vankhan/getVanKhanList";
                        HashMap<String, String> params = new HashMap<String, String>();
                        // The category id passed to execute becomes the cateId request parameter.
                        params.put("cateId", ids[0]);
                        String content = AppUtil.getContent(url, params);
                        JSONObject jsonObj = new JSONObject(content);
                        Gson gson = new Gson();
                        NoiDung[] noiDung = gson.fromJson(jsonObj.get("data").toString(), NoiDung[].class);
                        int index = 0;
                        //Map to Category object
                        list = new Category[noiDung.length];
                        for (NoiDung nd : noiDung) {
                            list[index] = new Category();
                            list[index].setId(nd.getId());
                            list[index].setName(nd.getTieuDe());
                            list[index].setIconUrl(nd.getImageUrl());
                            index ++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadFailed = true;
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(final Void success) {
            if (loadFailed) {
                Toast.makeText(AdvanceCategoryActivity.this, R.string.can_not_get_data, Toast.LENGTH_LONG).show();
            }
            // Falls back to an empty array when nothing was loaded, e.g. after a failure or in
            // "list_1" mode for a type other than VANKHAN, so the adapter never receives null.
            if (list == null) {
                list = new Category[]{};
            }
            LeftImageCategoryAdapter adapter = new LeftImageCategoryAdapter(AdvanceCategoryActivity.this, list, defaultDrawableIcon);
            if (categoryType.equals(AdvanceItem.GIAIMA_GIACMO)) {
                // Only the dream list uses the larger image size; the other types keep the
                // adapter's default.
                adapter.setImageSize(200);
            }
            gridList.setAdapter(adapter);
        }
    }
}
