/*
 * Lets the user pick the app language from a spinner that opens on the entry matching the current
 * locale. A choice made by the user stores the language code, updates the app locale and retitles
 * the screen. It also clears HisDateEvent's cache and notifies the widget a second later.
 */
package com.bralevex.calendardc;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevex.calendardc.adapter.SimpleSpinnerAdapter;
import com.bralevex.calendardc.business.LangManager;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.AppUtil;

import java.util.Locale;

public class LanguageActivity extends RootActivity {
    private Spinner spinner;
    /**
     * Set only by the touch listener, so the setSelection call during setup and the spinner's
     * first onItemSelected callback leave the language alone.
     */
    private boolean userSelect = false;
    private Locale myLocale;
    /**
     * The listener indexes this array and LangManager.LANG_LIST by the same position, so the code
     * at LANG[i] has to match the name shown at row i.
     */
    private static final String[] LANG = AppParam.LANG_LIST;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        key = R.id.spiLanguage;
        setContentView(R.layout.language_activity);
        createSpinner();
    }

    private void createSpinner() {
        spinner = (Spinner) findViewById(R.id.spiLanguage);
        SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(this, LangManager.LANG_LIST, spinner);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!userSelect)
                    return;
                String lang = LANG[i];
                String msg = getString(R.string.choose_lang, LangManager.LANG_LIST.get(i));
                Toast.makeText(adapterView.getContext(), msg, Toast.LENGTH_SHORT).show();

                //select lang
                if (lang != null && !lang.isEmpty()) {
                    LangManager.deleteAll(getApplicationContext());
                    LangManager.insertLang(getApplicationContext(), lang);
                    //re-build activity
                    ActivityManager.updateLocalLang(lang);
                    TextView tv = (TextView) findViewById(R.id.tvTitle);
                    tv.setText(R.string.language_header_activity);

                    //clear history cache
                    HisDateEvent.clearCache();

                    //update calendar widget
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUtil.notifyWidgetToChange(LanguageActivity.this);
                        }
                    }, 1000);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }

        });

        //user touch -> select language
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the touch to the spinner, so its dropdown still opens.
                // The flag stays true for the rest of the screen's lifetime.
                userSelect = true;
                return false;
            }
        });

        //set current lang
        int pos = 0;
        // Falls back to position 0 when the first configured locale's language is not in LANG, so
        // a device set to a code absent from LANG opens on the first entry.
        LocaleList locales = getResources().getConfiguration().getLocales();
        Locale locale = locales.get(0);
        for (int i = 0; i < LANG.length; i++) {
            if (LANG[i].equals(locale.getLanguage())) {
                pos = i;
                break;
            }
        }
        spinner.setSelection(pos);
    }

    /**
     * Applies the language code to this activity's resources, then opens MainActivity and finishes
     * this screen so back does not return here.
     */
    public void setLocale(String lang) {
        myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        Intent refresh = new Intent(this, com.bralevex.calendardc.MainActivity.class);
        startActivity(refresh);
        finish();
    }

    public void btnCancel_click(View v) {
        onBackPressed();
    }
}
