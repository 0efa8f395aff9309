/*
 * Shows one event read-only and lets the user share or close it. onCreate reads the event's
 * content, time and date from String extras named EventContent, EventTime and EventDate. It puts
 * the content in a non-editable text field and the time and date in a label, then wires the share
 * and close buttons to onClick. Sharing sends the field's text through the system chooser.
 */
package com.bralevex.calendardc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class EventViewerActivity extends RootActivity implements View.OnClickListener {

    private TextView tvDateTime = null;
    private EditText txtContentEvent = null;
    private Button btnEditEvent = null;
    private ImageView btnShare = null;
    private Button btnCloseEvent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is caught here, so the screen can open with its fields only
        // partly filled.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.eventviewer_activity);

            tvDateTime = (TextView) findViewById(R.id.tvDateTime);
            txtContentEvent = (EditText) findViewById(R.id.txtContentEvent);
            btnShare = (ImageView) findViewById(R.id.btnShare);
            btnCloseEvent = (Button) findViewById(R.id.btnCloseEvent);

            btnShare.setOnClickListener(this);
            btnCloseEvent.setOnClickListener(this);

            //init content
            String content = (String) getIntent().getSerializableExtra("EventContent");
            String time = (String) getIntent().getSerializableExtra("EventTime");
            String date = (String) getIntent().getSerializableExtra("EventDate");
            txtContentEvent.setText(content);
            // A null key listener stops typing while the EditText still shows the text.
            txtContentEvent.setKeyListener(null);
            // A missing extra prints as "null" here, since string concatenation turns a null
            // reference into that word.
            tvDateTime.setText(time + " " + date);
            init();
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the stored fields.
        if (v.equals(btnEditEvent)) {
            btnEditEvent_click();
        } else if (v.equals(btnShare)) {
            btnShare_click();
        } else if (v.equals(btnCloseEvent)) {
            btnClose_click();
        }
    }

    private void init() {
    }


    private void btnEditEvent_click() {

    }

    private void btnShare_click() {
        // Sends plain text with an empty subject; the chooser title comes from myRes.
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBodyText = txtContentEvent.getText().toString();
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
        startActivity(Intent.createChooser(sharingIntent, myRes.getString(R.string.sharing_title)));
    }

    private void btnClose_click() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
