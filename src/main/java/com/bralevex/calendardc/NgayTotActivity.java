/*
 * Shows a month's good-day listing as HTML in a WebView, fetched from a web service for the month
 * chosen on a month/year wheel. onCreate sets up the picker and starts a first fetch for the
 * current month. Later picker changes go through pickerSolar_onDateChanged. For unregistered users
 * it shows an upgrade prompt and resets the year wheel; otherwise it records viewDate and starts
 * another DataAsyncTask. The task shares state with the activity: it writes the fetched HTML into
 * noidung on a background thread and clears notGettingData while it runs. The cancel button is
 * therefore ignored until onPostExecute renders the result and sets the flag back.
 */
package com.bralevex.calendardc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.gson.Gson;
import com.bralevex.calendardc.business.AccountInfor;
import com.bralevex.calendardc.ui.DialogButtonStyle;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * good days in month activity
 * 
 */
public class NgayTotActivity extends RootActivity
{	
	private WebView tvContent = null;
	private SingleDateAndTimePicker pickerSolar = null;		
	private ImageView imvLoading = null;
	private AnimationDrawable frameAnimation = null;
	private ImageView imgUpgrade = null;
	/**
	 * Month last fetched after a picker change. It is compared with the picker date so a change
	 * event for the same month does not start a second fetch; it stays null until the first
	 * accepted change.
	 */
	private Date viewDate = null;
	private String email;
	private String mac;
	private String info;
	/**
	 * HTML from the service. doInBackground writes it and onPostExecute reads it; any failure sets
	 * it to empty so the fallback message is shown.
	 */
	private String noidung;
	/**
	 * False from onPreExecute until onPostExecute finishes; btnCancel_click reads it to block
	 * leaving while a load is running.
	 */
	private boolean notGettingData = true;
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * onCreate method in activity life cycle
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	try {
            super.onCreate(savedInstanceState);       
            setContentView(R.layout.ngay_tot_layout);
                       
            pickerSolar = (SingleDateAndTimePicker) findViewById(R.id.pckSolar);
            tvContent = (WebView)findViewById(R.id.tvContent); 
            imgUpgrade = (ImageView)findViewById(R.id.imgUpgrade);
            imvLoading = (ImageView)findViewById(R.id.imvLoading);

		
            // A plain WebViewClient keeps navigation inside this WebView instead of handing links
            // to another app.
            tvContent.setWebViewClient(new WebViewClient());
    		tvContent.getSettings().setJavaScriptEnabled(true);
    		tvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    		tvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
    		tvContent.getSettings().setMediaPlaybackRequiresUserGesture(false);
    		tvContent.setWebChromeClient(new WebChromeClient() );	

    		// Only the month and year wheels are shown because the service is queried per month,
    		// formatted as "MM/yyyy".
    		pickerSolar.setDisplayDays(false);
    		pickerSolar.setDisplayDaysOfMonth(false);
    		pickerSolar.setDisplayMonths(true);
    		pickerSolar.setDisplayYears(true);                                                             
    		pickerSolar.setDisplayMonthNumbers(true); 
    		pickerSolar.setDisplayHours(false); 
    		pickerSolar.setDisplayMinutes(false);
    		pickerSolar.setCurtainColor(getResources().getColor(R.color.button_selected));

    		mac = AppUtil.getWifiMAC(this);
    		email = (new AccountInfor(this)).getAccount().getEmail();

    		SingleDateAndTimePicker.OnDateChangedListener onDateChanged= new SingleDateAndTimePicker.OnDateChangedListener() {
    		    @Override
    		    public void onDateChanged(String displayed, Date date) {
    		    	// Skips events where the picker still holds the month already fetched; while
    		    	// viewDate is null, every change goes through.
    		    	if(viewDate == null || viewDate.compareTo(pickerSolar.getDate()) != 0)
    		    		pickerSolar_onDateChanged();
    		    }
    		};

	        pickerSolar.addOnDateChangedListener(onDateChanged);
    		        
    		pickerSolar.getYearsPicker().setItemAlign(0);
    		pickerSolar.getMonthPicker().setItemAlign(0);
    		// Years are limited to 2007..2030; updateAdapter rebuilds the year list so the new
    		// range takes effect.
    		pickerSolar.getYearsPicker().setMinYear(2007);
    		pickerSolar.getYearsPicker().setMaxYear(2030);
    		pickerSolar.getYearsPicker().updateAdapter();
    		pickerSolar.setDefaultDate(new Date());

			imvLoading.setBackgroundResource(R.drawable.loading);

    		// Get the background, which has been compiled to an AnimationDrawable object.
    		frameAnimation = (AnimationDrawable) imvLoading.getBackground();            
    		frameAnimation.start();

    		// The first fetch goes straight to DataAsyncTask, bypassing the registration check in
    		// pickerSolar_onDateChanged, so every user sees the current month; viewDate stays
    		// null. Params are month, email and mac, in the order doInBackground reads them.
    		Calendar calendar = Calendar.getInstance();
			new DataAsyncTask().execute(new String[] { StringUtil.format(calendar.getTime(), "MM/yyyy"), email, mac });

			imgUpgrade.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					upgrade();				
				}
			});   

			// Registered users have no upgrade button, so it is removed from the layout.
			if (AccountInfor.checkRegistered(this))
				imgUpgrade.setVisibility(View.GONE);
			

        } catch (Exception e) {        
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Date selection event -> refresh calendar information
     *
     */
    private void pickerSolar_onDateChanged(){    	
		// Unregistered users only get the prompt: no fetch is started, and the method returns
		// after resetting the year wheel to today.
		if(!AccountInfor.checkRegistered(this)){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT); 
			
	    	alertDialogBuilder.setTitle("CalendarDC");
	    	alertDialogBuilder.setMessage(myRes.getString(R.string.lichvansu_upgrade_warning));
	    	alertDialogBuilder.setCancelable(true);
	    	alertDialogBuilder.setPositiveButton(R.string.confirm,
	    		    new DialogInterface.OnClickListener() {
	    		        public void onClick(DialogInterface dialog,int id) {
	    		        	AppUtil.openActivity(NgayTotActivity.this, AccountActivity.class);
	    		        }
	    		    });		    
	    	alertDialogBuilder.setNegativeButton(R.string.cancel,	    		
				    new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog,int id) {
				            dialog.cancel();
				        }
				    });   	 
	    	
	    	AlertDialog alertDialog = null;
	    	alertDialog = alertDialogBuilder.create();	
	    	alertDialog.setOnShowListener(new DialogButtonStyle(alertDialog));
	    	alertDialog.show();


			// Only the years wheel is reset here; the month wheel keeps whatever was chosen.
			pickerSolar.getYearsPicker().setDefaultDate(new Date());

	    	return;
		}
		
		// Recorded before the fetch so a repeated change event for this month is filtered out in
		// the listener.
		viewDate = pickerSolar.getDate();
		new DataAsyncTask().execute(new String[] { StringUtil.format(pickerSolar.getDate(), "MM/yyyy"), email, mac});
    }

	private void upgrade() {
    	AppUtil.openActivity(this, AccountActivity.class);
	}
	/**
	 * Fetches one month's HTML. params must be {month, email, mac}, with month written as a
	 * two-digit month, a slash and a four-digit year.
	 */
	class DataAsyncTask extends AsyncTask<String, String, Void>{		
		@Override
		protected void onPreExecute() {
			// Cleared on the UI thread before the background work starts, so cancel is blocked
			// from this point on.
			notGettingData  = false;
			imvLoading.setVisibility(View.VISIBLE);
			frameAnimation.start();
		}
		
		@Override
		protected Void doInBackground(String... params) {			
			try    
			{    
			    HashMap<String, String> inputs = new HashMap<String, String>();
				
		        inputs.put("month", params[0]);
		        inputs.put("email", params[1]);
		        inputs.put("mac", params[2]);
			    // Sends month, email and mac with 4000 passed as the timeout. The reply is
			    // expected to be a JSON object whose "data" string holds the HTML.
			    String data =  AppUtil.getContent("http://calendar-service.example:6688/api/tuvi/getGoodDayInMonth", inputs, 4000);
			    Gson gson = new Gson();
			    
		        // A reply that is not JSON, or lacks "data", throws and falls into the catch,
		        // which leaves noidung empty.
		        JSONObject jObject = new JSONObject(data);			        
		        data = jObject.getString("data");
		        
		        noidung = data; 
			}    
			catch (Exception e)    
			{    
				e.printStackTrace();  
				noidung = "";
			}  	
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			try{
				// Blanking the view first clears the previous month's page before the new content
				// is loaded.
				tvContent.loadDataWithBaseURL("", "<html></html>", "text/html", "UTF-8", null);
				// Null or empty content shows a centred "cannot get data" message instead of the
				// service HTML.
				if (noidung == null || noidung.isEmpty() ) {
					String summary = "<html><body><br><div style='text-align:center;'>"
							+ getText(R.string.can_not_get_data)
							+ "<br></div><body></html>";
					
					tvContent.loadData(summary, "text/html; charset=utf-8", "utf-8");
				} else
					tvContent.loadDataWithBaseURL(null, noidung, "text/html", "UTF-8", null);

			} catch (Exception e) {
				Log.i("ngay_tot", String.valueOf(e.getMessage()));
			} finally{
				// These steps sit in finally so the spinner stops and cancel is re-enabled even if
				// rendering throws.
				imvLoading.setVisibility(View.INVISIBLE);
				frameAnimation.stop();
				notGettingData = true;
			}
		}
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * btnCancel click event, ignored while data is loading
     * 
     * @param view : view
     */
    public void btnCancel_click(View view){
    	if(notGettingData)
    		onBackPressed();
    }            
}
