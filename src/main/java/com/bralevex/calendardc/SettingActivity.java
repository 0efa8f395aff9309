/*
 * Settings menu: a list of nine icon-and-text rows, each tagged with a constant that the click
 * handler maps to a screen or to the system app-details page. A click sets `clickable` to false,
 * and onResume sets it back, so one tap opens at most one screen. When RootActivity's language
 * flag is set, onResume reloads the header and list text and clears the flag. The back key first
 * makes the main activity jump to its current date.
 */
package com.bralevex.calendardc;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.calendardc.activity.PrivacyPolicyActivity;
import com.bralevex.calendardc.adapter.ImageRowAdapter;
import com.bralevex.calendardc.bean.ImageSpinnerBean;
import com.bralevex.calendardc.util.AppUtil;

import java.util.ArrayList;

public class SettingActivity extends RootActivity {
    private static final String WIDGET_ITEM = "widget";
    private static final String NOTIFICATION_ITEM = "notification";
    private static final String SETTING_ITEM = "setting";
    private static final String WEATHER_ITEM = "weather";
    private static final String ACCOUNT_ITEM = "account";
    private static final String PERMISSION_ITEM = "request_permission";
    private static final String LANGUAGE_ITEM = "language";
    private static final String PRIVATE_POLICY_ITEM = "private_policy";
    private static final String SYNC_SETTING_ITEM = "sync_setting";

    private ListView settingList = null;
    private ArrayList<ImageSpinnerBean> settings = null;
    private Resources mRes = null;
    /**
     * Cleared after any row click and restored in onResume, so repeated taps while a screen opens
     * are ignored.
     */
    private boolean clickable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Set before super.onCreate because RootActivity registers the activity under this key
            // there.
            key = 9;
            super.onCreate(savedInstanceState);
            setContentView(R.layout.setting_activity);
            //Init components
            settingList = findViewById(R.id.settingList);


            //Load resource strings
            mRes = getResources();
            createList();
            settingList.setOnItemClickListener(this::settingList_onItemClick);
        } catch (Exception ex) {

        }
    }

    /**
     * Builds a new list and adapter on each call, re-reading every label from mRes, so onResume
     * can use it after a language change. The order of the adds is the order of the rows on
     * screen.
     */
    private void createList() {
        //Init the spinner
        settings = new ArrayList<>();

        ImageSpinnerBean bean = new ImageSpinnerBean();
        bean.setImageName("icon/widget.png");
        bean.setText(mRes.getString(R.string.widget));
        bean.setTag(WIDGET_ITEM);
        settings.add(bean);

        bean = new ImageSpinnerBean();
        bean.setImageName("icon/notify.png");
        bean.setText(mRes.getString(R.string.notification));
        bean.setTag(NOTIFICATION_ITEM);
        settings.add(bean);

        bean = new ImageSpinnerBean();
        bean.setImageName("icon/config.png");
        bean.setText(mRes.getString(R.string.setting_cal));
        bean.setTag(SETTING_ITEM);
        settings.add(bean);

        bean = new ImageSpinnerBean();
        bean.setImageName("icon/weather_48.png");
        bean.setText(mRes.getString(R.string.weather_setting));
        bean.setTag(WEATHER_ITEM);
        settings.add(bean);

        bean = new ImageSpinnerBean();
        bean.setImageName("icon/permission_64.png");
        bean.setText(mRes.getString(R.string.request_permission));
        bean.setTag(PERMISSION_ITEM);
        settings.add(bean);

        bean = new ImageSpinnerBean();
        bean.setImageName("icon/settings_sync.png");
        bean.setText(mRes.getString(R.string.sync_settings));
        bean.setTag(SYNC_SETTING_ITEM);
        settings.add(bean);

        bean = new ImageSpinnerBean();
        bean.setImageName("icon/hellotalk-icon.png");
        bean.setText(mRes.getString(R.string.language));
        bean.setTag(LANGUAGE_ITEM);
        settings.add(bean);


        bean = new ImageSpinnerBean();
        bean.setImageName("icon/privacy_48.png");
        bean.setText(mRes.getString(R.string.privacy_policy));
        bean.setTag(PRIVATE_POLICY_ITEM);
        settings.add(bean);

        bean = new ImageSpinnerBean();
        bean.setImageName("icon/account.png");
        bean.setText(mRes.getString(R.string.account));
        bean.setTag(ACCOUNT_ITEM);
        settings.add(bean);

        // Each row uses the setting_item layout; ImageRowAdapter fills it from the bean's image
        // name and text.
        ImageRowAdapter adapter = new ImageRowAdapter(this, R.layout.setting_item, settings);
        settingList.setAdapter(adapter);
    }

    /**
     * Dispatches on the row's tag, not its position, so reordering createList does not change
     * which screen a row opens.
     */
    private void settingList_onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        if (!clickable)
            return;

        ImageSpinnerBean bean = (ImageSpinnerBean) settingList.getItemAtPosition(position);
        if (bean.getTag().equals(ACCOUNT_ITEM)) {
            AppUtil.openActivity(this, AccountActivity.class);
        } else if (bean.getTag().equals(WIDGET_ITEM)) {
            AppUtil.openActivity(this, WidgetSettingActivity.class);
        } else if (bean.getTag().equals(NOTIFICATION_ITEM)) {
            AppUtil.openActivity(this, NotifySettingActivity.class);
        } else if (bean.getTag().equals(SETTING_ITEM)) {
            AppUtil.openActivity(this, ParamActivity.class);
        } else if (bean.getTag().equals(WEATHER_ITEM)) {
            // Weather opens through AppUtil.openWeatherScreen, not through openActivity.
            AppUtil.openWeatherScreen(this);
        } else if (bean.getTag().equals(PERMISSION_ITEM)) {
            // Launch our own app package
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Points the system app-details screen at this package, so the user can grant
            // permissions there. FLAG_ACTIVITY_NEW_TASK starts it in its own task.
            intent.setData(Uri.fromParts("package", this.getPackageName(), null));
            startActivity(intent);
        } else if (bean.getTag().equals(LANGUAGE_ITEM)) {
            AppUtil.openActivity(this, LanguageActivity.class);
        } else if (bean.getTag().equals(PRIVATE_POLICY_ITEM)) {
            AppUtil.openActivity(this, PrivacyPolicyActivity.class);
        } else if (bean.getTag().equals(SYNC_SETTING_ITEM)) {
            AppUtil.openActivity(this, SyncSettingActivitiy.class);
        }
        // Set for every tapped row, including one whose tag matches no branch; only onResume sets
        // it back.
        clickable = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mainActivity may be null, so it is checked first. After the jump, normal back
            // handling continues through super.onKeyDown.
            if (ActivityManager.mainActivity != null) {
                ActivityManager.mainActivity.jumpToDate(ActivityManager.mainActivity.getCurrentDate());
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void updateLanguage() {
        //Update the title header
        TextView header = (TextView) findViewById(R.id.txtHeader);
        // Reapplies the header string so it picks up the new locale.
        header.setText(R.string.setting);
    }

    @Override
    public void onResume() {
        super.onResume();

        clickable = true;
        // The flag is set by RootActivity.changeLocale and cleared here after the header and list
        // are rebuilt.
        if (isLanguageChanged()) {
            updateLanguage();
            createList();
            setLanguageChanged(false);
        }
    }

    /**
     * Click handler for the cancel button; it behaves exactly like the back button, including its
     * slide animation.
     */
    public void btnCancel_click(View view) {
        onBackPressed();
    }
}
