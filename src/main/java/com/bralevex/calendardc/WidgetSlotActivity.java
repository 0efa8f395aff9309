/*
 * Shows the widget slot layout and reads the widget id extra from the intent, printing any cast
 * error; btnCancel_click closes the screen the same way the back key does.
 */
package com.bralevex.calendardc;

import android.os.Bundle;
import android.view.View;

public class WidgetSlotActivity extends RootActivity {

    private static final String TAG = "WidgetSlotActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_slot_activity);

        try {
            Integer selectedWidgetId = (Integer) getIntent().getSerializableExtra("com.bralevex.calendardc.widget.ACTION_WIDGET_ASSIGN_MODEL");

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    public void btnCancel_click(View view) {
        this.onBackPressed();
    }

}
