/*
 * Lists four settings rows and reacts to taps by list position. Row 0 picks the first day of the
 * week, row 2 opens the system notification settings for this app, and row 3 starts a background
 * image chooser. Taps on row 1, the event checkbox row, are not passed on by the click listener.
 * initActivity builds the rows in that fixed order, and the position checks in the listener and in
 * lvParamList_onItemClick depend on it. Picking a first day updates AppMain.FIRST_DAY_OF_WEEK and
 * the stored FirstDay value, which initActivity reads back the next time the screen opens.
 */
package com.bralevex.calendardc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.calendardc.adapter.ParamListAdapter;
import com.bralevex.calendardc.adapter.SimpleListItemAdapter;
import com.bralevex.calendardc.bean.ParamItem;
import com.bralevex.calendardc.util.AppMain;
import com.bralevex.calendardc.util.AppProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * parameter activity
 * 
 *
 */ 
public class ParamActivity extends RootActivity 
{
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private ListView lvParamList = null;
	/**
	 * Kept so that row values changed in the dialog, or after the image chooser, can be redrawn
	 * with notifyDataSetChanged.
	 */
	private ParamListAdapter adapter =null;
	/**
	 * Full day names; only indexes 0 and 1 are used, as the two first-day choices.
	 */
	private String[] dayOfWeek = null;
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * onCreate method in activity life cycle
	 * 
	 * @param savedInstanceState : parameter
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        try 
        {                         
            super.onCreate(savedInstanceState);   
            setContentView(R.layout.param_activity);
            lvParamList = (ListView) findViewById(R.id.lvParamList);
	        
            lvParamList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    		{
    			@Override
    			public void onItemClick(AdapterView<?> arg0, final View arg1, int position, long arg3) 
    			{
    				// Row 1 is the event checkbox row; the listener does not pass its taps on to
    				// lvParamList_onItemClick.
    				if(position != 1)
    					lvParamList_onItemClick(arg0,arg1, position, arg3);
    			}
    		});  
            
            dayOfWeek = getResources().getStringArray(R.array.dayofweekfull);
            
            initActivity();            
		} 
		catch (Exception e) 
		{
		}
		
    }

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * init parameter
     */
    private void initActivity()
    {        
    	// The order in which rows are added fixes the positions used by the click handlers: 0
    	// first day, 1 event, 2 sound, 3 background.
    	ArrayList<ParamItem> data = new ArrayList<ParamItem>(); 
    	ParamItem paramItem = null;
    	
    	paramItem = new ParamItem();
    	
    	paramItem.setTitle(myRes.getString(R.string.param_first_day_in_week));
    	paramItem.setKey("firstday");    	
    	// A FirstDay of "1" or empty shows dayOfWeek[0]; any other stored value shows
    	// dayOfWeek[1].
    	if(AppProperties.getValue("FirstDay").equals("1") || AppProperties.getValue("FirstDay").equals("")){
    		paramItem.setValue(dayOfWeek[0]);
    	}
    	else
    		paramItem.setValue(dayOfWeek[1]);
    	
    	paramItem.setHasCheckBox(false);	    	
    	data.add(paramItem);

    	paramItem = new ParamItem();    	
    	paramItem.setTitle(myRes.getString(R.string.param_event_on_caledar));
    	paramItem.setKey("event");
    	// The event row shows the in-memory AppMain flag, not a stored property.
    	if(AppMain.EVENT_ON_CALENDAR == true)
        	paramItem.setChecked(true);
    	else
    		paramItem.setChecked(false);
        paramItem.setHasCheckBox(true);
    	data.add(paramItem);

    	paramItem = new ParamItem();
    	paramItem.setTitle(myRes.getString(R.string.param_sound_on_notification));
    	paramItem.setKey("sound");
    	paramItem.setValue(" ");
    	paramItem.setHasCheckBox(false);	    	
    	data.add(paramItem);


    	paramItem = new ParamItem();
    	paramItem.setTitle(myRes.getString(R.string.menu_background));
    	paramItem.setKey("background_image");
    	paramItem.setChecked(false);
    	paramItem.setHasCheckBox(false);	
    	paramItem.setValue(" ");
    	data.add(paramItem);   

    	adapter = new ParamListAdapter(this, data);
    	lvParamList.setAdapter(adapter);           
    }
    
	private void lvParamList_onItemClick(AdapterView<?> parent, final View view, final int position, long id) 
	{
		if(position == 0){
			List<String> names = new ArrayList<String>();
			names.add(dayOfWeek[0]);
			names.add(dayOfWeek[1]);
			
	    	AlertDialog dialog = null;
	    	AlertDialog.Builder dialogBuilder = null;
	    	LayoutInflater inflater = getLayoutInflater();
	        View dialogview = inflater.inflate(R.layout.dialog_title_layout, null);
	        
	        TextView tvtitle = (TextView) dialogview.findViewById(R.id.title);
	        tvtitle.setText(R.string.param_first_day_in_week);
			
			dialogBuilder = new AlertDialog.Builder(this);
			
			// Index 1 is preselected only when FirstDay is exactly "2"; empty or "1" preselect
			// index 0, matching what the row shows.
			int intChecked = 0;			
	    	if(AppProperties.getValue("FirstDay").equals("2")){
	    		intChecked = 1;
	    	}
	    	
			// which is the picked index, so the stored day number is which + 1: picking the second
			// name stores "2" and sets FIRST_DAY_OF_WEEK to 2. One tap updates the row, redraws
			// it, saves the value and closes the dialog.
			DialogInterface.OnClickListener dialogListener = (dialog1, which) -> {
				ParamItem paramItem = (ParamItem) lvParamList.getItemAtPosition(position);
	
				if(which == 0)
					paramItem.setValue(dayOfWeek[0]);
				else 
					paramItem.setValue(dayOfWeek[1]);
							
				AppMain.FIRST_DAY_OF_WEEK = which + 1;
				adapter.notifyDataSetChanged();
		    	AppProperties.open();
		    	AppProperties.setValue("FirstDay", String.valueOf(which+1));
		    	AppProperties.commit();				
				dialog1.dismiss();
		    };
		    

		    
		    // The same intChecked feeds both the adapter and the builder, so the highlighted item
		    // and the checked choice agree.
		    dialogBuilder.setSingleChoiceItems(new SimpleListItemAdapter(this, names, intChecked), intChecked, dialogListener);
			dialog = dialogBuilder.create();			
			dialog.getWindow();
	    	dialog.show(); 
		}
		else
		if(position == 2)
			openSoundChooser();
		else
		if(position == 3)
			openImageChooser();
	}

	private void openSoundChooser(){		
		// Sound is chosen in the system's per-app notification settings screen, aimed at this
		// package through EXTRA_APP_PACKAGE.
		Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());

		startActivity(intent);
	}


	private void openImageChooser(){
		// Request code 12 is matched again in onActivityResult.
		startActivityForResult(new Intent(this, BackgroundImageChooserActivity.class), 12);

	}
		
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only an OK result from the image chooser redraws the list; no row data is changed here.
    	if(requestCode == 12 && resultCode == RESULT_OK){    		
    		adapter.notifyDataSetChanged();
    	}
    }
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * btnCancel click event 
     * 
     * @param view : view
     */
    public void btnCancel_click(View view)
    {
    	onBackPressed();
    }

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
}
