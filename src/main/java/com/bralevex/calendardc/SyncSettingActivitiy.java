/*
 * Lets the user toggle server sync and Google Calendar sync, stored as "1" or "0" in AppProperties
 * under SyncWithServer and SyncWithGCalendar. initActivity reads both on start and treats an empty
 * or "1" value as on; each checkbox change writes its new value back at once.
 */
package com.bralevex.calendardc;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bralevex.calendardc.util.AppProperties;

public class SyncSettingActivitiy extends RootActivity implements CompoundButton.OnCheckedChangeListener {
    // UI references.
	private CheckBox chkServer = null;
	private CheckBox chkGCalendar = null;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_setting_activity);
		chkServer = (CheckBox) findViewById(R.id.chkServer);
		chkGCalendar = (CheckBox) findViewById(R.id.chkGCalendar);
		
		chkServer.setOnCheckedChangeListener(this);
		chkGCalendar.setOnCheckedChangeListener(this);
		// The listeners are attached first, so any setChecked in initActivity that changes a box's
		// state also runs onCheckedChanged and stores that value.
		initActivity();
	}
	
	private void initActivity(){
		try {
			String syncWithServer = AppProperties.getValue("SyncWithServer");
			if(syncWithServer.equals("") || syncWithServer.equals("1")){
				chkServer.setChecked(true);
			}else{
				chkServer.setChecked(false);
			}
			
			String syncWithGCalendar =AppProperties.getValue("SyncWithGCalendar");
			if(syncWithGCalendar.equals("") || syncWithGCalendar.equals("1")){
				chkGCalendar.setChecked(true);
			}else{
				chkGCalendar.setChecked(false);
			}
		} catch (Exception e) {
			Log.e("setting notify ", e.toString());
		}
	}
	public void btnCancel_click(View v)
    {
        this.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	// Each change is written inside its own open and commit pair.
    	AppProperties.open();
    	if(buttonView.equals(chkServer)){
        	if(isChecked){
        		AppProperties.setValue("SyncWithServer", "1");
	        }else{
	        	AppProperties.setValue("SyncWithServer", "0");
	        }
        }else if(buttonView.equals(chkGCalendar)){
        	if(isChecked){
        		AppProperties.setValue("SyncWithGCalendar", "1");
	        }else{
	        	AppProperties.setValue("SyncWithGCalendar", "0");
	        }
        }
    	AppProperties.commit();
    }
    
}
