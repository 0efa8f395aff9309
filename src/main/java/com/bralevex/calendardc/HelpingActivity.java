/*
 * Shows the help page packaged in the app's assets inside a WebView, with vertical scrolling
 * enabled and no other controls.
 */
package com.bralevex.calendardc;

import android.os.Bundle;
import android.webkit.WebView;

public class HelpingActivity extends RootActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);
        WebView imv = (WebView) findViewById(R.id.wvHelp);
        imv.setVerticalScrollBarEnabled(true);
        imv.loadUrl("file:///android_asset/help/help.htm");
    }
}
