package com.bralevex.calendardc.activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.RootActivity;
import com.bralevex.calendardc.resource.AppResource;

public class PrivacyPolicyActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.privacy_policy_activity);
        // Get privacy policy TextView from Layout.
        TextView tvStatement = (TextView) findViewById(R.id.tvStatement);
        // Read all data from file and set text into the privacy policy view.
        AssetManager assetManager = getAssets();
        // The path is relative to the app's assets folder.
        String strText = AppResource.readAllTextFile(assetManager, "text/privacy_policy.txt");
        tvStatement.setText(strText);
        // Lets the TextView scroll long policy text itself, without an enclosing ScrollView.
        tvStatement.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * Receieve event when button <Cancel> is clicked.
     * @param view Structure of Android layout.
     */
    public void btnCancel_click(View view) {
        // Uses the normal back handling to close this screen.
        onBackPressed();
    }
}
