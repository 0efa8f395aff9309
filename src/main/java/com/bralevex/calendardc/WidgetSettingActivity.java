/*
 * Lets the user set widget display options: text color, whether times and completed events show,
 * and background transparency. onCreate binds the views, restores the saved color and registers
 * listeners, then initActivity loads the other saved values into the controls. Every change is
 * written through AppProperties as open, setValue, commit, and AppUtil.notifyWidgetToChange is
 * called after it. The loaded flag keeps the color listener from writing while onCreate restores
 * state.
 */
package com.bralevex.calendardc;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;

import java.util.ArrayList;

public class WidgetSettingActivity extends RootActivity implements  CompoundButton.OnCheckedChangeListener {

    private CheckBox chkShowTime = null;
    private CheckBox chkShowDoneEvent = null;
    private CrystalSeekbar rangeTransparent = null;

    private RadioButton radWhite = null;
    private RadioButton radBlue = null;
    private RadioButton radGreen = null;
    private RadioButton radRed = null;
    private RadioButton radOrange = null;
    private TextView tvTransparent = null;

    /**
     * Keeps the color choices in one list so the saved value can be matched against each button's
     * tag.
     */
    private ArrayList<RadioButton> radList = null;

    /**
     * Becomes true at the end of onCreate; the color listener ignores changes before that.
     */
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is printed, the screen stays as far as it got, and loaded
        // remains false.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.widgetsetting_activity);

            chkShowTime = (CheckBox) findViewById(R.id.chkShowTime);
            chkShowDoneEvent = (CheckBox) findViewById(R.id.chkShowDoneEvent);
            radWhite = (RadioButton) findViewById(R.id.radWhite);
            radBlue = (RadioButton) findViewById(R.id.radBlue);
            radGreen = (RadioButton) findViewById(R.id.radGreen);
            radRed = (RadioButton) findViewById(R.id.radRed);
            radOrange = (RadioButton) findViewById(R.id.radOrange);
            rangeTransparent = (CrystalSeekbar) findViewById(R.id.rangeTransparent);
            tvTransparent = (TextView) findViewById(R.id.tvTransparent);

            radList = new ArrayList<>();
            radList.add(radWhite);
            radList.add(radBlue);
            radList.add(radGreen);
            radList.add(radRed);
            radList.add(radOrange);

            radWhite.setOnCheckedChangeListener(this);
            radBlue.setOnCheckedChangeListener(this);
            radGreen.setOnCheckedChangeListener(this);
            radRed.setOnCheckedChangeListener(this);
            radOrange.setOnCheckedChangeListener(this);


            AppProperties.init(this);
            String textColor = AppProperties.getValue("WidgetTextColor");

            // Checks the button whose tag equals the saved color; if none matches, none is
            // checked.
            for (int i = 0; i < radList.size(); i++) {
                if (radList.get(i).getTag().toString().equals(textColor)) {
                    // This fires onCheckedChanged, which returns early because loaded is still
                    // false.
                    radList.get(i).setChecked(true);
                    break;
                }
            }


            // The show-time option is hidden unless the device language is Vietnamese.
            if (!this.getResources().getConfiguration().locale.getLanguage().equals("vi"))
                chkShowTime.setVisibility(View.GONE);

            chkShowTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    chkShowTime_onCheckedChanged(compoundButton, b);
                }
            });

            chkShowDoneEvent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    chkShowDoneEvent_onCheckedChanged(compoundButton, b);
                }
            });

            // Setting the checkboxes in initActivity fires the listeners just registered whenever
            // the state changes; they save the same value and notify widgets.
            initActivity();

            loaded = true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }



    private void initActivity() {
        String showTime = "";

        try {
            showTime = AppProperties.getValue("WidgetShowTime");
        } catch (Exception ex) {

        }

        // An empty value or 1 means shown, so time display is on by default; any other stored
        // value turns it off.
        if (showTime.equals("") || showTime.equals("1"))
            chkShowTime.setChecked(true);
        else
            chkShowTime.setChecked(false);

        // The value 1 is kept only if the read throws; an empty stored value is also treated as
        // on.
        String showWidgetDoneEvent = "1";

        try {
            showWidgetDoneEvent = AppProperties.getValue("show_widget_done_event");

        } catch (Exception ex) {

        }

        if (showWidgetDoneEvent.equals("") || showWidgetDoneEvent.equals("1"))
            chkShowDoneEvent.setChecked(true);
        else
            chkShowDoneEvent.setChecked(false);

        String trans = AppProperties.getValue("WidgetBackGroundTransparent");


        // With no saved transparency, the slider starts at 50.
        if (trans.equals("")) trans = "50";

        rangeTransparent.setMinStartValue(Integer.parseInt(trans));
        rangeTransparent.apply();

        displayTransparent(trans);

        rangeTransparent.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
            @Override
            public void valueChanged(Number number) {
                try {
                    // Reads the slider's current value rather than the callback argument and
                    // stores it as whole-number text, e.g. 35.
                    int selectd = rangeTransparent.getSelectedMinValue().intValue();

                    AppProperties.open();
                    AppProperties.setValue("WidgetBackGroundTransparent", String.valueOf(selectd));
                    AppProperties.commit();
                    AppUtil.notifyWidgetToChange(WidgetSettingActivity.this);

                    // Errors while saving are swallowed, and the label stays as it was.
                    displayTransparent(String.valueOf(selectd));
                } catch (Exception ex) {

                }
            }
        });
    }

    private void displayTransparent(String text) {
        // Appends the value as a percent in brackets, e.g. (50%).
        tvTransparent.setText(this.getString(R.string.text_widget_transparent) + " (" + text + "%)");
    }



    /**
     * Stores 1 or 0, which initActivity reads back as checked or unchecked.
     */
    private void chkShowTime_onCheckedChanged(CompoundButton compoundButton, boolean b) {
        AppProperties.open();

        if (b) {
            AppProperties.setValue("WidgetShowTime", "1");

        } else {
            AppProperties.setValue("WidgetShowTime", "0");
        }
        AppProperties.commit();

        AppUtil.notifyWidgetToChange(this);
    }

    private void chkShowDoneEvent_onCheckedChanged(CompoundButton compoundButton, boolean b) {
        AppProperties.open();

        if (b) {
            AppProperties.setValue("show_widget_done_event", "1");

        } else {
            AppProperties.setValue("show_widget_done_event", "0");
        }
        AppProperties.commit();

        AppUtil.notifyWidgetToChange(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton radioButton, boolean b) {

        if (!loaded) return;

        // Only the newly checked button saves its tag; the call for the button being unchecked is
        // ignored, so each switch writes once.
        if (b) {
            AppProperties.open();
            AppProperties.setValue("WidgetTextColor", radioButton.getTag().toString());
            AppProperties.commit();

            AppUtil.notifyWidgetToChange(this);
        }
    }

    public void btnCancel_click(View view) {
        this.onBackPressed();
    }
}
