/*
 * Lists the user's contact groups from a remote service and opens the group editor for a new or
 * chosen group. Every onResume calls init, which reads the account email, shows a spinner dialog
 * and starts GettingGroupListThread with a decrypted address. The task posts the email there.
 * onPostExecute parses the JSON reply into listData, binds it to the list and hides the spinner; a
 * parse failure switches to the error layout instead. Returning from the editor thus reloads the
 * list.
 */
package com.bralevex.calendardc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.calendardc.adapter.GroupContactAdapter;
import com.bralevex.calendardc.bean.ParamItem;
import com.bralevex.calendardc.business.AccountInfor;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DESedeEncrypter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupContactActivity extends RootActivity implements View.OnClickListener {
    private final String TAG = "GroupContactActivity";
    private TextView tvNoData;
    private Button btnCancel, btnNew;
    private LinearLayout loError;
    private ListView listGroup;
    private ProgressDialog mProgressDialog;
    private String email = "";
    /**
     * Shared by the list adapter and the click handler; row i in the list is entry i here.
     */
    private List<ParamItem> listData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_contact_activity);

        tvNoData = (TextView) findViewById(R.id.tvNoData);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnNew = (Button) findViewById(R.id.btnNew);
        loError = (LinearLayout) findViewById(R.id.loError);
        listGroup = (ListView) findViewById(R.id.listGroup);

        btnCancel.setOnClickListener(this);
        btnNew.setOnClickListener(this);

        listGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                listGroup_onItemClick(adapterView, view, i, l);
            }
        });
    }

    private void init() {
        AccountInfor infor = new AccountInfor(this);
        // Kept in a field because both the background task and the editor intents read it.
        email = infor.getAccount().getEmail();
        try {
            showProgressDialog();

            DESedeEncrypter encrypter = DESedeEncrypter.getInstance();
            // The address is decrypted at call time with the shared DESedeEncrypter; if decryption
            // or task start throws, the error layout is shown.
            new GettingGroupListThread().execute(encrypter.decrypt("Dk1EAAfOjfzejBEtFPlshOSI9pFicGwXQ77QrL3y8bYDQ+8sxYdIsVGHQFY9AKnkOjsh8izYSTc=\n"));
        } catch (Exception e) {
            processError();
        }
    }


    @Override
    public void onClick(View v) {
        // Buttons are matched by identity; both checks run, but at most one can match.
        if (v == btnCancel)
            onCancel();
        if (v == btnNew)
            onNew();
    }

    private void listGroup_onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ParamItem item = (ParamItem) listData.get(i);
        Intent intent = new Intent(this, GroupEditActivity.class);
        intent.putExtra("user_email", email);
        intent.putExtra("name", item.getTitle());
        intent.putExtra("id", item.getKey());
        // value holds the text formatted with group_contact_number, not the raw count.
        intent.putExtra("contact_number", item.getValue());
        startActivity(intent);
    }

    private void showProgressDialog() {
        try {
            // The dialog is built once and reused until hideProgressDialog clears the reference.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage(getString(R.string.loading));
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                mProgressDialog.getWindow().setGravity(Gravity.CENTER);
            }

            mProgressDialog.show();
            // The custom layout is set after show() so it takes the place of the dialog's own
            // content.
            mProgressDialog.setContentView(R.layout.progress_dialog);
        } catch (Exception ex) {
            Log.i(TAG, "View processing dialog: " + ex.toString());
        }
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            // Dropping the reference makes the next showProgressDialog build a fresh dialog.
            mProgressDialog = null;
        }
    }


    private void processError() {
        loError.setVisibility(View.VISIBLE);
        listGroup.setVisibility(View.GONE);
    }

    private void onCancel() {
        onBackPressed();
    }

    private void onNew() {
        Intent intent = new Intent(this, GroupEditActivity.class);
        intent.putExtra("user_email", email);
        intent.putExtra("name", "");
        // Blank fields here, whereas a row click passes the chosen group's name, id and contact
        // text.
        intent.putExtra("id", "");
        intent.putExtra("contact_number", "");
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume means the list is fetched again each time the screen comes back to
        // the foreground, e.g. after GroupEditActivity closes.
        init();
    }

    public class GettingGroupListThread extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... uri) {
            String responseString = "";
            try {
                // Each URI is posted in turn and only the last reply is kept; init passes exactly
                // one.
                for (String postURL : uri) {
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("email", email);

                    String json = AppUtil.postContent(postURL, param);
                    responseString = json;
                }
            } catch (Exception e) {
                // On failure the result stays "", which makes JSONObject throw in onPostExecute
                // and shows the error layout.
                Log.i(TAG, "" + e.toString());
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null)
                return;

            try {
                JSONObject object = new JSONObject(result);
                // Rows are cleared before the code check, so a reply whose code does not end in
                // 100 shows an empty list and leaves the no-data label as it was.
                listData.clear();
                if (object.getString("code").endsWith("100")) {
                    JSONArray arrayDatas = object.getJSONArray("datas");
                    for (int i = 0; i < arrayDatas.length(); i++) {
                        JSONObject jsonObject = arrayDatas.getJSONObject(i);
                        ParamItem item = new ParamItem();
                        item.setKey(jsonObject.getString("id"));
                        item.setTitle(jsonObject.getString("name"));
                        // Example: contact_num "5" is passed as the format argument of the
                        // group_contact_number string resource.
                        item.setValue(getString(R.string.group_contact_number,jsonObject.getString("contact_num")));

                        listData.add(item);
                    }

                    if (listData.size() == 0) tvNoData.setVisibility(View.VISIBLE);
                    else tvNoData.setVisibility(View.GONE);
                }

                GroupContactAdapter adapter = new GroupContactAdapter(GroupContactActivity.this, listData, listGroup);
                listGroup.setAdapter(adapter);
                loError.setVisibility(View.GONE);
                listGroup.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                processError();
            } finally {
                // Runs whether or not parsing succeeds, so the spinner is dismissed once a reply
                // has been handled.
                hideProgressDialog();
            }
        }
    }
}
