/*
 * Shows a rating prompt. The setters store the title, the message and the two button labels, and
 * askForRate reads them when it builds the dialog, so the setters must be called first; any value
 * left unset stays null. The positive button opens the app's store listing for its package name,
 * and the negative button cancels the dialog.
 */
package com.bralevex.calendardc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.bralevex.calendardc.ui.DialogButtonStyle;

/**
 * Asks the user to rate the app; the positive answer opens the app's page in the store.
 */
public class AppVersionManager {
    private final Activity activity;
    private String title;
    private String message;
    private String askForRatePositiveLabel;
    private String askForRateNegativeLabel;

    public AppVersionManager(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAskForRatePositiveLabel(String label) {
        this.askForRatePositiveLabel = label;
    }

    public void setAskForRateNegativeLabel(String label) {
        this.askForRateNegativeLabel = label;
    }

    public void askForRate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(askForRatePositiveLabel, (dialog, id) -> {
                    // The listing is found by the running app's package name.
                    String appPackageName = activity.getPackageName();
                    // Without a store app, the store's web page is opened instead.
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                })
                .setNegativeButton(askForRateNegativeLabel, (dialog, id) -> dialog.cancel());
        AlertDialog diag = builder.create();
        // DialogButtonStyle is attached as the show listener, so it runs once the dialog and its
        // buttons exist.
        diag.setOnShowListener(new DialogButtonStyle(diag));
        diag.show();
    }
}
