/*
 * Form for sending a quotation: content and author fields and a submit button that acts on
 * touch-down. Submitting checks that the content is not blank and that the network is available,
 * then passes both fields to QuotationService.syncQuotation. The result is shown in an alert
 * dialog.
 */
package com.bralevex.calendardc;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bralevex.calendardc.business.QuotationService;
import com.bralevex.calendardc.resource.AppDictionary;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;

public class SharingQuotationActivity extends RootActivity implements View.OnTouchListener {
    private Button btnSubmit = null;
    private EditText txtCotent = null;
    private EditText txtAuthor = null;
    private AppDictionary mDic = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Loads app assets, properties and the text dictionary before the layout; mDic
            // supplies the no-network message.
            initResources();

            setContentView(R.layout.sharingquotation_activity);
            // Init widget
            btnSubmit = findViewById(R.id.btnSISubmit);
            txtCotent = findViewById(R.id.txtSIContent);
            txtAuthor = findViewById(R.id.txtSIAuthor);

            btnSubmit.setOnTouchListener(this);
        } catch (Exception ex) {
        }
    }

    private void initResources() throws Exception {
        AssetManager am = getAssets();
        AppUtil.initAppResource(am);
        AppProperties.init(this);
        mDic = new AppDictionary(am, "text/mainactivity.txt");
    }

    private void btnSubmit_onTouch() throws Exception {
        if (!checkInput())
            return;

        if (!AppUtil.checkInternetConnection(this)) {
            AppUtil.showAlertDialog(this, "CalendarDC", mDic.getValue("main_sync_nonetwork"));
            return;
        }

        String content = txtCotent.getText().toString();
        String author = txtAuthor.getText().toString();

        try {
            String request_id = QuotationService.syncQuotation(this, content, author);
            // An empty return means success; any other value is shown inside the failure message.
            if (!request_id.equals("")) {
                AppUtil.showAlertDialog(this, "CalendarDC", myRes.getString(R.string.sharingidiom_fail, request_id));
            } else {
                AppUtil.showAlertDialog(this, "CalendarDC", R.string.sharingidiom_success);
            }
        } catch (Exception ex) {
            // On an exception, its text takes the place of the request id in the failure message.
            AppUtil.showAlertDialog(this, "CalendarDC", myRes.getString(R.string.sharingidiom_fail, ex.toString()));
        }

    }

    private boolean checkInput() {

        // Trimmed, so content made only of whitespace is rejected; the author field is not
        // checked.
        String content = txtCotent.getText().toString().trim();
        if (content.equals("")) {
            txtCotent.requestFocus();
            AppUtil.showAlertDialog(this, "CalendarDC", myRes.getString(R.string.sharingidiom_error));
            return false;
        }

        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN submits, so one press sends once and not again for the move or up
        // events.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                if (v.equals(btnSubmit)) {
                    btnSubmit_onTouch();
                }
            } catch (Exception ex) {
                //Do nothing
            }
        }
        // Returning false leaves the event unconsumed, so the button's normal touch handling still
        // runs.
        return false;
    }
}
