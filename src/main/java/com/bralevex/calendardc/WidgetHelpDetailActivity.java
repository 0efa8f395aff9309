/*
 * Shows one help topic: the title and URL arrive as intent extras, the title goes in the header,
 * and the URL is loaded in a WebView.
 */
package com.bralevex.calendardc;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

public class WidgetHelpDetailActivity extends RootActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.widget_help_detail);

        TextView header = findViewById(R.id.tvHeader);

        String helpName;
        String contentUrl;
        // From API 33 the typed getSerializableExtra is used; older versions cast the untyped
        // result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            helpName = getIntent().getSerializableExtra("help_name", String.class);
            contentUrl = getIntent().getSerializableExtra("content_url", String.class);
        } else {
            helpName = (String) getIntent().getSerializableExtra("help_name");
            contentUrl = (String) getIntent().getSerializableExtra("content_url");
        }

        header.setText(helpName);

        WebView wvHelp = findViewById(R.id.wvHelp);
        wvHelp.setVerticalScrollBarEnabled(true);

        WebSettings settings = wvHelp.getSettings();
        settings.setJavaScriptEnabled(true);
        // Pages are always fetched from the network, and DOM storage is turned off.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(false);

        // Display the page on the WebView
        if (contentUrl != null) {
            // Without a URL the WebView stays blank, and a null title leaves the header empty.
            wvHelp.loadUrl(contentUrl);
        }
    }

    public void btnCancel_click(View v) {
        onBackPressed();
    }
}
