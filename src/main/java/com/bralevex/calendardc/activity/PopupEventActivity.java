/*
 * Shows a popup with no title bar whose text reads "Dialog Box : " followed by a random number,
 * and closes itself when its close button is pressed.
 */
package com.bralevex.calendardc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bralevex.calendardc.R;

import java.util.Random;

public class PopupEventActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_event_activity);
        Random generator = new Random();
        int n = 100;
        // nextInt(100) yields 0 to 99, so the label runs from "Dialog Box : 0" to "Dialog Box :
        // 99".
        n = generator.nextInt(n);
        String fname = "Dialog Box : " + n;
        TextView text = (TextView) findViewById(R.id.mytxt);
        text.setText(fname);
        Button close = (Button) findViewById(R.id.closBtn);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing only finishes the activity; no result is set.
                finish();
            }
        });
    }
}
