/*
 * Base activity for the app's screens: on creation it registers the screen with ActivityManager
 * under `key`, picks a slide animation from the "Direction" extra and applies the stored or device
 * language. It also starts the widget update service. changeLocale rewrites the resource
 * configuration and raises a flag that subclasses read in onResume to redraw their text and then
 * clear. onBackPressed unregisters the screen and plays the reverse slide.
 */
package com.bralevex.calendardc;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.bralevex.calendardc.bean.Lang;
import com.bralevex.calendardc.business.LangManager;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.widget.WidgetDCUpdateService;

import java.util.ArrayList;
import java.util.Locale;

public class RootActivity extends FragmentActivity {
    public static final int RIGHT_LEFT = 0;
    public static final int LEFT_RIGHT = 1;
    public static final int TOP_DOWN = 2;
    public static final int DOWN_TOP = 3;

    public Resources myRes = null;
    /**
     * Subclasses must assign this before calling super.onCreate, because onCreate registers the
     * activity with ActivityManager under this value.
     */
    public int key = -1;
    private boolean localeHasChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Request no Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            // The portrait lock is skipped only on API 26 (Android 8.0). Any exception from the
            // call is swallowed, so the screen keeps its default orientation.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception ex) {
            // This app orientation is fixed to PORTRAIT
        }

        ActivityManager.put(this, key);

        int direction = RIGHT_LEFT;
        try {
            // A missing extra casts to null, and unboxing it throws before the assignment; the
            // catch then leaves direction at RIGHT_LEFT.
            direction = (Integer) this.getIntent().getSerializableExtra("Direction");
        } catch (Exception ex) {

        }

        // The transition runs only on a fresh start, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            switch (direction) {
                case RIGHT_LEFT:
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    break;
                case LEFT_RIGHT:
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                    break;
                case TOP_DOWN:
                    overridePendingTransition(R.anim.anim_slide_in_top, R.anim.anim_slide_out_top);
                    break;
                case DOWN_TOP:
                    overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
                    break;
            }
        }

        //Load resource strings
        myRes = getResources();

        //Set the language from the config
        String defaultLang = Locale.getDefault().getLanguage();
        String config_lang = defaultLang;

        ArrayList<Lang> langlst = LangManager.getAllLang(getApplicationContext());
        // The first stored Lang entry overrides the device language; with no entries, the device
        // default stays.
        if ((langlst != null) && !langlst.isEmpty()) {
            config_lang = langlst.get(0)._lang;
        }

        AppUtil.setLocaleLang(this, config_lang);

        if (!config_lang.equals("")) {
            if (defaultLang.equals(config_lang)) {
                AppUtil.setLocaleLang(this, config_lang);
            }
        }

        WidgetDCUpdateService.start(this);

    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's own dimen resource. An id of 0 means it was not found, and the
        // height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");

        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityManager.remove(this);
        finish();
        // Uses the same pair of animations as LEFT_RIGHT.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    public void changeLocale(Activity activity, String locale) {
        Resources res = activity.getResources();
        // Change locale settings in the app.
        Configuration config = res.getConfiguration();

        // Null or empty falls back to the device locale. A hyphenated code has the first character
        // of its second part dropped: "pt-rBR" becomes language "pt", region "BR".
        if (locale == null || locale.length() == 0) {
            config.locale = Locale.getDefault();
        } else if (locale.indexOf('-') != -1) {
            String[] parts = locale.split("-");
            config.locale = new Locale(parts[0], parts[1].substring(1));
        } else {
            config.locale = new Locale(locale);
        }

        res.updateConfiguration(config, null);
        // Forwards the new config so the base context's resources are updated with display metrics
        // as well. The flag set next lets the screen rebuild its text when it resumes.
        onConfigurationChanged(config);

        localeHasChanged = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the base context's resources in step with the new configuration, using their
        // current display metrics.
        getBaseContext().getResources()
                .updateConfiguration(newConfig, getBaseContext().getResources()
                        .getDisplayMetrics());
    }

    /**
     * @return the localeHasChanged
     */
    public boolean isLanguageChanged() {
        return localeHasChanged;
    }

    /**
     * @param localeHasChanged the localeHasChanged to set
     */
    public void setLanguageChanged(boolean localeHasChanged) {
        this.localeHasChanged = localeHasChanged;
    }
}
