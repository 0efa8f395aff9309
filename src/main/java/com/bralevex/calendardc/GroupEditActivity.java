/*
 * Edits one contact group and saves it to a server. onCreate reads the group's name, id, owner
 * email and member-count label from the launching intent. Tapping the label opens a contact
 * picker, whose result lands in selectedList through onActivityResult. onSave goes back without a
 * request when neither the name nor the members changed, and otherwise posts them from an
 * AsyncTask. Delete is offered in a popup menu that appears only for a non-empty group id, and it
 * runs after a confirm dialog. Both tasks share one progress dialog, which the caller shows before
 * starting and onPostExecute dismisses.
 */
package com.bralevex.calendardc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bralevex.calendardc.bean.ContactRowBean;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DESedeEncrypter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GroupEditActivity extends RootActivity implements View.OnClickListener {
    private final String TAG = "GroupEditActivity";
    private EditText edGroupName;
    private Button btnSave, btnCancel, btnExtraMenu;
    private TextView tvContactNumber;
    private String contactNumber, name, userEmail, groupId;
    /**
     * Null until the picker returns RESULT_OK. onSave reads null as members unchanged, and Gson
     * sends it as the text null in contact_list.
     */
    private ArrayList<ContactRowBean> selectedList = null;
    /**
     * Shared by both tasks. hideProgressDialog clears it, so each showProgressDialog after a hide
     * builds a new dialog.
     */
    private ProgressDialog mProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_edit_activity);
        tvContactNumber = (TextView) findViewById(R.id.tvContactNumber);
        edGroupName = (EditText) findViewById(R.id.edGroupName);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnExtraMenu = (Button) findViewById(R.id.btnExtraMenu);
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        tvContactNumber.setOnClickListener(this);
        btnExtraMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(btnExtraMenu);
            }
        });

        // contactNumber and groupId are dereferenced just below, so both extras are expected on
        // every launch. An empty groupId keeps the extra-menu button hidden.
        userEmail = (String) getIntent().getSerializableExtra("user_email");
        name = (String) getIntent().getSerializableExtra("name");
        groupId = (String) getIntent().getSerializableExtra("id");
        contactNumber = (String) getIntent().getSerializableExtra("contact_number");

        edGroupName.setText(name);
        if (!contactNumber.isEmpty()) {
            tvContactNumber.setText(contactNumber);
        }
        if (!groupId.isEmpty()) btnExtraMenu.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view == this.tvContactNumber) {
            onOpenContactList();
        } else if (view == this.btnCancel) {
            onCancel();
        } else if (view == this.btnSave) {
            onSave();
        }
    }
    /**
     * Item clicks go to MyMenuItemClickListener, which handles only the delete entry.
     */
    private void showPopupMenu(View view) {
        //instantiate a popup menu
        PopupMenu popupMenu = new PopupMenu(this, view);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.menu_extra_group_edit, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new MyMenuItemClickListener());
        popupMenu.show();
    }
    /**
     * Runs only from the delete confirm button. The target address is decrypted from a stored
     * string and passed as the task's single argument, after the progress dialog is shown. Any
     * exception ends the method without a request.
     */
    private void delete() {
        try {
            DESedeEncrypter encrypter = DESedeEncrypter.getInstance();
            showProgressDialog();
            new PostingDeletingContactListThread().execute(
                    encrypter.decrypt(
                            "Dk1EAAfOjfzejBEtFPlshOSI9pFicGwX2hpN5UObn3Ns9zZ5h/PM39LWbQpKAwOlvOQJ0WNoYkY=\n"
                    )
            );
        } catch (Exception e) {
        }
    }
    /**
     * The current group id goes with the launch. onActivityResult does not check request code 14,
     * so it reads any RESULT_OK result as a selection.
     */
    private void onOpenContactList() {
        Intent intent = new Intent(this, ContactUserActivity.class);
        intent.putExtra("group_id", this.groupId);
        startActivityForResult(intent, 14);
    }

    private void onSave() {
        // A blank or whitespace-only name turns the hint red and shows a required-field alert
        // before any request is made.
        if (edGroupName.getText().toString().trim().isEmpty()) {
            edGroupName.setHintTextColor(Color.RED);
            AppUtil.showAlertDialog(this, "CalendarDC", getString(R.string.error00001, getString(R.string.group_name)));
            return;
        }

        //check data changes?
        boolean isChanged = true;
        // The trimmed text is compared with the name from the intent. With name Family, text '
        // Family ' and no picker result, nothing counts as changed and the screen just closes. Any
        // picker result counts as a change, even the same members.
        if (this.selectedList == null && edGroupName.getText().toString().trim().equals(name)) {
            isChanged = false;
        }
        if (!isChanged) {
            //back
            this.onBackPressed();
            return;
        }
        //post data to server
        try {
            DESedeEncrypter encrypter = DESedeEncrypter.getInstance();
            showProgressDialog();
            new PostingContactListThread().execute(
                    encrypter.decrypt(
                            "Dk1EAAfOjfzejBEtFPlshOSI9pFicGwXjRNgImgNPKfafqBS3hJamCy3nCsZs1zGYSDWSeX9rX8=\n"
                    )
            );
        } catch (Exception e) { }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The picked list replaces selectedList, and the label is rebuilt from
        // group_contact_number with the count, so three picked contacts fill it with 3. A
        // cancelled picker leaves both as they were.
        if (resultCode == RESULT_OK) {
            selectedList = (ArrayList<ContactRowBean>) intent.getSerializableExtra("selected_contact_list");
            this.contactNumber = getString(R.string.group_contact_number, String.valueOf(selectedList.size()));
            tvContactNumber.setText(contactNumber);
        }
    }

    private void onCancel() {
        onBackPressed();
    }

    /**
     * Wait a moment ...
     */
    private void showProgressDialog() {
        // Each new instance gets a transparent, centered window. setContentView comes after show()
        // so the custom progress layout replaces the view ProgressDialog installs when first
        // shown. Errors are only logged.
        try {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage(getString(R.string.loading));
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                final Window window = mProgressDialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setGravity(Gravity.CENTER);
            }
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.progress_dialog);
        } catch (Exception ex) {
            Log.i(TAG, "View processing dialog: " + ex.toString());
        }
    }

    /**
     * Acts only on a showing dialog. Nulling the field makes the next show build a fresh dialog.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Call service
     */
    class PostingContactListThread extends AsyncTask<String, Void, String> {
        /**
         * Runs off the UI thread. For each URL argument (onSave passes one), it posts the email,
         * trimmed name, group id and JSON member list, and keeps the last response. On an
         * exception it posts an error alert to the UI thread and returns the empty string.
         */
        @Override
        protected String doInBackground(String... url) {
            String result = "";
            try {
                for (String curl : url) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("user_email", userEmail);
                    params.put("group_name", edGroupName.getText().toString().trim());
                    params.put("group_id", groupId);
                    params.put("contact_list", new Gson().toJson(selectedList));
                    result = AppUtil.postContent(curl, params);
                }
            } catch (Exception e) {
                runOnUiThread(() -> AppUtil.showAlertDialog(GroupEditActivity.this,
                        "CalendarDC",
                        getString(R.string.error00013) + ": " + e));
                Log.i(TAG, "" + e.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty result means the request failed. Otherwise the code field is matched
            // by suffix: a code ending in 200 closes the screen, one ending in 100 shows
            // group_contact_already_exist, and any other code leaves the screen silently. The
            // returns inside try still run finally, so each of these paths dismisses the progress
            // dialog.
            try {
                if (result == null || (result != null && result.isEmpty())) {
                    AppUtil.showAlertDialog(GroupEditActivity.this,
                            "CalendarDC",
                            R.string.error00013);
                    return;
                }
                JSONObject jsonStatus = new JSONObject(result);
                String code = jsonStatus.getString("code");
                if (code.endsWith("200")) {
                    onBackPressed();
                    return;
                }
                if (code.endsWith("100")) {
                    AppUtil.showAlertDialog(GroupEditActivity.this,
                            "CalendarDC",
                            R.string.group_contact_already_exist);
                }
            } catch (Exception e) {
                AppUtil.showAlertDialog(GroupEditActivity.this,
                        "CalendarDC",
                        R.string.error00013);
            } finally {
                hideProgressDialog();
            }
        }
    }

    /**
     * Call service
     */
    class PostingDeletingContactListThread extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            // Posts only the email and group id. Failures are logged, not shown, and leave the
            // empty result.
            String result = "";
            try {
                for (String curl : url) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("user_email", userEmail);
                    params.put("group_id", groupId);
                    result = AppUtil.postContent(curl, params);
                }
            } catch (Exception e) {
                Log.i(TAG, "" + e.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Here a code ending in 100 closes the screen, whereas the save task shows an alert
            // for it. An empty result fails JSON parsing and shows the generic error.
            if (result == null) {
                return;
            }
            try {
                JSONObject jsonStatus = new JSONObject(result);
                String code = jsonStatus.getString("code");
                if (code.endsWith("100")) {
                    onBackPressed();
                }
            } catch (Exception e) {
                AppUtil.showAlertDialog(GroupEditActivity.this,
                        "CalendarDC",
                        R.string.error00013);
            } finally {
                hideProgressDialog();
            }
        }
    }

    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        public MyMenuItemClickListener() {
        }
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Only action_delete is consumed. It builds a confirm dialog whose message embeds the
            // current name text, and delete() runs from the positive button. Other ids return
            // false.
            switch (item.getItemId()) {
                case R.id.action_delete: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GroupEditActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setTitle("CalendarDC");
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int paramInt) {
                                    delete();
                                }
                            });
                    String content = GroupEditActivity.this.getString(R.string.ask_00001, edGroupName.getText().toString());
                    builder.setMessage(content);
                    builder.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    return true;
                }
                default:
                    break;
            }
            return false;
        }

    }
}
