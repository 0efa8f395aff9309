/*
 * Shows three notification switches (bell, vibration, lit screen) and stores each in AppProperties
 * as "1" or "0" under NotifyBell, NotifyVibration and NotifyLightingScreen. onCreate attaches the
 * activity as the checked-change listener before initActivity loads the stored values. So any box
 * that initActivity changes from its layout state is written straight back through
 * onCheckedChanged. Each later toggle writes its own key and commits at once.
 */
package com.bralevex.calendardc;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bralevex.calendardc.util.AppProperties;

/**
 * notification setting activity
 * 
 *
 */
public class NotifySettingActivity extends RootActivity implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Each box maps to one property key; onCheckedChanged tells them apart by comparing the
	 * changed view with these fields.
	 */
	private CheckBox chkBell = null;
	private CheckBox chkVibration = null;
	private CheckBox chkLightingScreen = null;

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * onCreate method in activity life cycle
	 * 
	 * @param savedInstanceState
	 *            : parameter
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.notifysetting_activity);

		chkBell = (CheckBox) findViewById(R.id.chkBell);
		chkVibration = (CheckBox) findViewById(R.id.chkVibration);
		chkLightingScreen = (CheckBox) findViewById(R.id.chkLightingScreen);

		chkBell.setOnCheckedChangeListener(this);
		chkVibration.setOnCheckedChangeListener(this);
		chkLightingScreen.setOnCheckedChangeListener(this);		

		// Listeners are already attached, so each setChecked here that changes a box's state runs
		// onCheckedChanged and re-saves the same value.
		initActivity();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * init parameter
	 */
	private void initActivity() {
		try {
			String buff = "";
			buff = AppProperties.getValue("NotifyBell");				
			// Bell defaults to on: only a stored value that is neither empty nor "1" unchecks it,
			// so an empty value or "1" both check it.
			if(buff.equals("") == false && buff.equals("1") == false){
				chkBell.setChecked(false);
			}
			else
				chkBell.setChecked(true);
				
				
			// Vibration defaults to off: only exactly "1" checks it; empty or any other value
			// leaves it unchecked.
			buff = AppProperties.getValue("NotifyVibration");				
			if(buff.equals("1") == true){
				chkVibration.setChecked(true);
			}
			else
				chkVibration.setChecked(false);
				
			// Lit screen follows the same rule as vibration: only "1" means on.
			buff = AppProperties.getValue("NotifyLightingScreen");				
			if(buff.equals("1") == true){
				chkLightingScreen.setChecked(true);
			}
			else
				chkLightingScreen.setChecked(false);			
			
		} catch (Exception e) {
			// A failure part way through leaves the remaining boxes in their layout state.
			Log.e("setting notify ", e.toString());
		}
	}


	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * onCheckedChanged method of CheckBox, stores the setting
	 * 
	 * @param buttonView
	 * @param isChecked
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// open and commit bracket each write, so every single toggle is saved on its own, not
		// batched with the others.
		AppProperties.open();
		if (buttonView.equals(chkBell)) {
			if (isChecked)
				AppProperties.setValue("NotifyBell", "1");
			else
				AppProperties.setValue("NotifyBell", "0");
		} else if (buttonView.equals(chkVibration)) {
			if (isChecked)
				AppProperties.setValue("NotifyVibration", "1");
			else
				AppProperties.setValue("NotifyVibration", "0");
		} else if (buttonView.equals(chkLightingScreen)) {
			if (isChecked)
				AppProperties.setValue("NotifyLightingScreen", "1");
			else
				AppProperties.setValue("NotifyLightingScreen", "0");
		}

		// Commits even when the view matched none of the three boxes, in which case nothing was
		// set.
		AppProperties.commit();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 
	 * btnCancel click event
	 * 
	 * @param view
	 *            : view
	 */
	public void btnCancel_click(View view) {
		onBackPressed();
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////
}
