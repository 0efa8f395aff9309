/*
 * Shows a grid of widget or wallpaper items fetched from a remote list service, split into a store
 * tab of items not yet owned and a tab of owned items. onCreate reads the category from the intent
 * and starts DataAsyncTask, which posts the app version, language, category, saved email and
 * locally purchased codes, then parses the JSON reply into the shared list array. onPostExecute
 * records paid flags in settings and re-runs the tab handler that currButton names. Each handler
 * reloads owned codes from the database, filters list into storeList or purchasedList, and hands
 * the result to a new WidgetCardAdapter. onResume repeats the fetch or the filtering when
 * AppParam.widgetListRefresh is set.
 */
package com.bralevex.calendardc;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bralevex.calendardc.adapter.WidgetCardAdapter;
import com.bralevex.calendardc.bean.WidgetItemResponse;
import com.bralevex.calendardc.db.ApParamDao;
import com.bralevex.calendardc.enumeration.AdvanceItem;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.WidgetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WidgetMartActivity extends RootActivity {

    private GridView gridList = null;
    private TextView tvHint = null;
    private Button allItemButton;
    private Button purchasedItemButton;
    private Button btnRestore;
    private ProgressBar progressBar;
    private TextView tvEmail = null;

    /**
     * Full result of the last successful fetch; it stays null until the first task finishes, and a
     * later failed fetch leaves the previous array in place.
     */
    private WidgetItemResponse[] list = null;

    /**
     * Both lists are rebuilt from list on each tab click, so for a given purchasedItemList an item
     * appears in exactly one of them.
     */
    private List<WidgetItemResponse> storeList = new ArrayList<>();
    private List<WidgetItemResponse> purchasedList = new ArrayList<>();
    private String type = null;
    private AdvanceItem categoryType = null;
    private Integer defaultDrawableIcon = null;
    private Integer selectedWidgetId;
    /**
     * Codes of owned items, replaced by the database read in getPurchasedItems before each
     * filtering pass.
     */
    private List<String> purchasedItemList = new ArrayList<>();
    /**
     * Email sent with the last request, compared in onResume against the current one to decide
     * whether to fetch again.
     */
    private String email = "";
    /**
     * Tab to restore after a fetch or resume: STORE_LIST or MINE_LIST.
     */
    private int currButton = 0;
    private static final int STORE_LIST = 0;
    private static final int MINE_LIST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_mart_activity);

        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvHint = (TextView) findViewById(R.id.tvHint);
        allItemButton = (Button) findViewById(R.id.allItemButton);
        purchasedItemButton = (Button) findViewById(R.id.purchasedItemButton);
        btnRestore = (Button) findViewById(R.id.btnRestore);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        gridList = (GridView) findViewById(R.id.gridList);

        String title = (String) getIntent().getSerializableExtra("category_name");
        // The category string is both sent to the server and checked against widget or wallpaper
        // for the button label.
        type = (String) getIntent().getSerializableExtra("category_list");
        categoryType = (AdvanceItem) getIntent().getSerializableExtra("category_type");
        tvHeader.setText(title);


        try {
            // Stays null when the extra is absent; the value is passed to every adapter built in
            // displayList.
            selectedWidgetId = (Integer) getIntent().getSerializableExtra("com.bralevex.calendardc.widget.ACTION_WIDGET_ASSIGN_MODEL");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        allItemButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                allItemButton_click();
            }
        });

        purchasedItemButton.setOnClickListener(view -> purchasedItemButton_click());

        btnRestore.setOnClickListener(view -> restoreButton_click());

        // Any other category leaves the label from the layout.
        if (type.equals("widget")) {
            allItemButton.setText(this.getText(R.string.widget_allItemButton));
        } else if (type.equals("wallpaper")) {
            allItemButton.setText(this.getText(R.string.wallpaper_allItemButton));
        }

        try {
            Integer widgetId = (Integer) this.getIntent().getSerializableExtra("com.bralevex.calendardc.widget.ACTION_WIDGET_ASSIGN_MODEL");
            // throws when no widget id was passed, which hides the hint
            widgetId.intValue();
            tvHint.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            tvHint.setVisibility(View.GONE);
        }


        // The progress bar is hidden only when this task finishes.
        new DataAsyncTask().execute();
    }

    private void allItemButton_click() {
        currButton = STORE_LIST;

        allItemButton.setTextColor(Color.RED);
        purchasedItemButton.setTextColor(Color.GRAY);

        // Owned codes are reloaded first so the filter below sees purchases made since the last
        // pass.
        getPurchasedItems();
        getStoreList();
        displayList(storeList);

        // Restore is offered only on the owned tab.
        btnRestore.setVisibility(View.GONE);

    }

    private void purchasedItemButton_click() {

        currButton = MINE_LIST;

        allItemButton.setTextColor(Color.GRAY);
        purchasedItemButton.setTextColor(Color.RED);

        getPurchasedItems();
        getPurchasedList();
        displayList(purchasedList);

        // Restore shows only when no email is saved and nothing is owned.
        if (email.isEmpty() && purchasedList.isEmpty())
            btnRestore.setVisibility(View.VISIBLE);
        else
            btnRestore.setVisibility(View.GONE);

    }

    private void restoreButton_click()
    {
        AppUtil.restoreWidget(this,type,null);
    }

    private void getPurchasedItems() {
        ApParamDao apParamDao = new ApParamDao(this);
        purchasedItemList = apParamDao.getPurchasedWidgets();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before acting, so one request triggers one refresh.
        if (AppParam.widgetListRefresh) {
            AppParam.widgetListRefresh = false;

            // A changed email means owned items may differ, so the list is fetched again;
            // otherwise the cached list is filtered again for the current tab.
            if (!email.equals(WidgetUtils.getEmail(this)))
                new DataAsyncTask().execute();
            else {
                if (currButton == STORE_LIST)
                    allItemButton_click();
                else
                    purchasedItemButton_click();
            }


        }
    }


    public void btnCancel_click(View view) {
        this.onBackPressed();
    }

    private void getStoreList() {
        storeList.clear();

        if (list == null)
            return;

        // Keeps only items whose code is not among owned codes; with list [A,B,C] and owned [B],
        // storeList becomes [A,C].
        for (int i = 0; i < list.length; i++) {
            if (!purchasedItemList.contains(list[i].getCode())) {
                storeList.add(list[i]);

            }
        }
    }

    private void getPurchasedList() {
        purchasedList.clear();

        if (list == null) return;

        for (int i = 0; i < list.length; i++) {

            if (purchasedItemList.contains(list[i].getCode())) {
                // Marks matches as paid on the shared item objects, so the flag stays set in list
                // for later passes.
                list[i].setPaid(1);
                purchasedList.add(list[i]);
            }
        }
    }


    private void displayList(List<WidgetItemResponse> list) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Two cards per row with 40 pixels of margin; on a 1080-pixel-wide screen each card is 520
        // wide and 936 high.
        int maxWidth = displayMetrics.widthPixels - 40;

        int dimension = maxWidth / 2;

        Integer width = dimension;
        Integer height = (int) (width * 1.8);

        WidgetCardAdapter widgetCardAdapter = new WidgetCardAdapter(this, type, list, width, height);
        widgetCardAdapter.setSelectedWidgetId(selectedWidgetId);
        gridList.setAdapter(widgetCardAdapter);
    }

    /**
     * Runs one fetch: onPreExecute on the UI thread, doInBackground on a worker thread, and
     * onPostExecute back on the UI thread, where the activity's fields are changed.
     */
    class DataAsyncTask extends AsyncTask<String, String, Void> {

        private String error = "";
        private String requestEmail = "";
        private WidgetItemResponse[] fetched = null;
        /**
         * Set only after parsing returns, so onPostExecute can tell a failed request from a reply.
         */
        private boolean loaded = false;

        @Override
        protected void onPreExecute() {
            requestEmail = WidgetUtils.getEmail(WidgetMartActivity.this);
            email = requestEmail;
        }

        @Override
        protected Void doInBackground(String... strings) {

            try {

                HashMap<String, String> params = new HashMap<>();
                params.put("version", AppUtil.getAppVersion(WidgetMartActivity.this));
                params.put("lang", AppUtil.getAppLang(WidgetMartActivity.this));
                params.put("category", type);
                // Read on the UI thread in onPreExecute, where the activity field is also set.
                params.put("email", requestEmail);
                params.put("device_type", "android");
                // Owned codes are joined with semicolons, e.g. A;B, or give an empty string when
                // none are stored.
                params.put("buy_items", String.join(";", new ApParamDao(WidgetMartActivity.this).getPurchasedWidgets()));
                String postApi = "https://widgets.vendor.example/widget/v2.11/list.php";

                // Any exception from the request or parsing is caught below, and its message is
                // kept for the alert.
                String content = AppUtil.postContent(postApi, params, 10000);

                // Maps snake_case JSON keys to the camelCase fields of WidgetItemResponse.
                Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

                fetched = gson.fromJson(content, WidgetItemResponse[].class);
                loaded = true;

            } catch (Exception ex) {
                ex.printStackTrace();
                error = ex.getMessage();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            // A failed fetch leaves list unchanged, so earlier results stay on screen.
            if (loaded)
                list = fetched;

            // With no data at all, an empty array lets the filters and the loop below run, and the
            // dialog shows the exception message.
            if (list == null) {
                list = new WidgetItemResponse[0];
                AppUtil.showAlertDialog(WidgetMartActivity.this, "CalendarDC", error);

            }

            progressBar.setVisibility(View.GONE);

            // A paid value of 1 marks an item owned and stores its code under widget_<code> in the
            // category's settings; 2 removes that entry; other values change nothing.
            for (WidgetItemResponse item : list) {
                if (item.getPaid() == 1) {
                    purchasedItemList.add(item.getCode());
                    AppParam.setParam(WidgetMartActivity.this, type, "widget_" + item.getCode(), item.getCode());
                } else if (item.getPaid() == 2)
                    AppParam.removeParam(WidgetMartActivity.this, type, "widget_" + item.getCode());
            }


            // The email is shown only when one is saved.
            if (!email.isEmpty()) {
                tvEmail.setVisibility(View.VISIBLE);
                tvEmail.setText(email);
            }

            // Redisplays the tab the user last chose, which also reloads owned codes from the
            // database.
            if (currButton == STORE_LIST)
                allItemButton_click();
            else
                purchasedItemButton_click();


        }
    }
}
