/*
 * Builds the content of the week widget's RemoteViews for the provider. The date header (weekday,
 * month name, date note) comes from viewDateContent. viewContent adds the week grid and event
 * list. It binds the collection adapters and click templates on a first or forced load; otherwise
 * it only rebinds the adapters via updateGridList and tells their factories the date by broadcast.
 * The render depends on static state shared across calls: the reload flags set by the provider or
 * reload(), the last rendered date, and cached settings, locale, month format and idioms.
 * initConfig must run before getConfigValue, and viewContent clears the cached settings afterwards
 * so the next initConfig reloads them.
 */
package com.bralevex.calendardc.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.bralevex.calendardc.EventViewActivity;
import com.bralevex.calendardc.HisDateEvent;
import com.bralevex.calendardc.MainActivity;
import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.Lang;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.business.LangManager;
import com.bralevex.calendardc.resource.AppResource;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class WeekWidgetUtils {
	/**
	 * Loaded lazily by initConfig. Null means getConfigValue falls back to "".
	 */
	private static SharedPreferences settings = null;
	/**
	 * True until the first full bind of the grid adapter and click template.
	 */
	public static boolean firstTime = true; 
	/**
	 * When true, forces viewContent past its shortcut path even if the stored date is still today.
	 */
	public static boolean mblnReloadLoad = true;
	/**
	 * The date the grid and list adapters were last bound for. updateGridList reads it instead of
	 * the selected date.
	 */
	private static Date mdtLastDate;
	private static Locale appLocale; 
	static final String WIDGET_UPDATE_ACTION = "com.bralevex.intent.action.UPDATE_WIDGET";
	private static String[] astrIdiom;
	
	/**
	 * Replaced by initConfig only when the app language differs from the resources' language;
	 * otherwise it keeps this default-locale pattern.
	 */
	private static SimpleDateFormat fmtMonthName = new SimpleDateFormat("MMMM yyyy");
	
	
	public static void viewContent(
    		Context context,
    		Date selectedDate, 
    		RemoteViews views,
    		int appWidgetId){
    	
    	try {    
    		// Only used to compare with, and then replace, mdtLastDate. The date shown is
    		// selectedDate.
    		Date currentDate = DateUtil.today();
    		
    		//process date content
    		viewDateContent(context, selectedDate, views, appWidgetId);
    		
    		//grid
    		if (mdtLastDate == null) {
    			mdtLastDate = selectedDate;
    		}
    		
    		// no reload requested and still the same day: only refresh the lists
    		if (!mblnReloadLoad && (mdtLastDate == null || mdtLastDate.compareTo(currentDate) == 0)) {
    			updateGridList(context, views, appWidgetId);
    			return;
    		}
	
 			// Reached when a reload was requested or the stored date is no longer today. Only the
 			// very first pass installs the grid click template; later passes just rebind the
 			// adapters.
 			if (firstTime) {
 				//update select date to grid
	 			Bundle bundle = new Bundle();
		    	String value = StringUtil.format(selectedDate, "dd/MM/yyyy");		    	
		    	bundle.putString("SELECTED_DATE", value);
		        bundle.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId); 
		        Intent svcIntent = new Intent(context, GridDayOfWeekWidgetService.class);
		        svcIntent.putExtras(bundle); 
		        // Putting the intent's own URI in its data makes intents differ per widget id and
		        // date. Intent equality ignores extras, so without this the system would reuse one
		        // adapter for all instances.
		        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME )));
		        views.setRemoteAdapter(R.id.gvWeek, svcIntent);
		        
		        Intent updateIntent = new Intent(context, GridDayRemoteViewsFactory.class);
				updateIntent.setAction(WeekWidgetProvider.DATE_CHANGE_WIDGET_UPDATE);
				updateIntent.putExtra("SELECTED_DATE", value);
				updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
 				context.sendBroadcast(updateIntent);
		        
		        //BUILD PENDING INTENT FOR INDIVIDUAL WIDGET ITEMS
		        Intent updateIntent1 = new Intent(context, WeekWidgetProvider.class);
		        // A tapped grid cell comes back to the provider as a date-change broadcast for
		        // this widget id, with the date added by the cell's fill-in intent.
		        updateIntent1.setAction(WeekWidgetProvider.DATE_CHANGE_WIDGET_UPDATE);
		        updateIntent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		        updateIntent1.setData(Uri.parse(updateIntent1.toUri(Intent.URI_INTENT_SCHEME)));
		        
		        // Mutable, since a tapped day fills its date in; from API 31 an immutable template
		        // drops it.
		        PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent1,
		        		PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

		        views.setPendingIntentTemplate(R.id.gvWeek, updatePendingIntent); 
			} else {
				updateGridList(context, views, appWidgetId);
			}
 			
 			//reset date
 			mdtLastDate = currentDate;
			mblnReloadLoad = false;
			firstTime = false;
        	
        	boolean eventFound = EventManager.checkDateWithEvent(context, selectedDate);
        	    		
    		//process date note content
			Calendar calendar = Calendar.getInstance(); 
			calendar.setTime(selectedDate);
			HisDateEvent lunarUtilHis = 
					new HisDateEvent(
							context,
							calendar, 
							calendar.get(Calendar.YEAR));
			
			String dateNote;
			try {
				// A missing event or description ends up as an empty note rather than aborting the
				// render.
				dateNote = lunarUtilHis.getEvent().EventDesc.trim();
			} catch (Exception e) {
				e.printStackTrace();
				dateNote = "";
			}  

			if (!dateNote.equals("")) {
				// Only event types 1 and 2 show their note here. Any other type hides the note
				// just below.
				if(lunarUtilHis.getEvent().EventType == 1
						|| lunarUtilHis.getEvent().EventType == 2) {
					views.setTextViewText(R.id.txtDateNote, dateNote);
					views.setViewVisibility(R.id.txtDateNote, View.VISIBLE);
				}
			} 
			
			//display date note from here
			if (!eventFound && dateNote.isEmpty()) {
				showIdiom(context, appLocale, views);
			} else if (dateNote.isEmpty() || (lunarUtilHis.getEvent().EventType != 1
					&& lunarUtilHis.getEvent().EventType != 2)) {
				views.setViewVisibility(R.id.txtDateNote, View.GONE);
			}
			
			//events
			views.setViewVisibility(R.id.lvWeekEvent, View.VISIBLE);
			views.setViewVisibility(R.id.btnRefresh, View.VISIBLE);
			Intent adapter = new Intent(context, ListEventWidgetService.class);
			adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			adapter.putExtra("SELECTED_DATE", StringUtil.format(selectedDate, "dd/MM/yyyy"));
			adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
			views.setRemoteAdapter(R.id.lvWeekEvent, adapter);
			// Here we setup the a pending intent template. Individuals items of a collection
			//cannot setup their own pending intents, instead, the collection as a whole can
			//setup a pending intent template, and the individual items can set a fillInIntent
			//to create unique behavior on an item to item basis.
			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
				PendingIntent pendingIntent;
				Intent intent = new Intent(context, EventViewActivity.class);
				pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,WidgetUtils.getPendingFlags());
				views.setPendingIntentTemplate(R.id.lvWeekEvent, pendingIntent);
			} else {
				PendingIntent pendingIntent;
				Intent intent = new Intent(context, MainActivity.class);
				pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,WidgetUtils.getPendingFlags());
				views.setPendingIntentTemplate(R.id.lvWeekEvent, pendingIntent);
			}
			
    	}catch(Exception ex){
			// Any failure only logs. The finally block still applies the background and clears the
			// settings cache, so the next render reloads preferences.
			Log.i("update week widget", ex.toString());
		} finally {
			WidgetUtils.setBackground(context, views);
			settings = null;
		}
	}
    
    public static void updateGridList(
    		Context context,
        	RemoteViews views, 
			int appWidgetId) {
    	
    	// Uses mdtLastDate, the last bound date, rather than any newly selected day. The same date
    	// string goes into the adapter intents and into the broadcasts to both factories.
    	String value = StringUtil.format(mdtLastDate, "dd/MM/yyyy");
    	Bundle bundle = new Bundle();  	
    	bundle.putString("SELECTED_DATE", value);
        bundle.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        Intent svcIntent = new Intent(context, GridDayOfWeekWidgetService.class);
        svcIntent.putExtras(bundle);
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.gvWeek, svcIntent);
        
        Intent updateIntent = new Intent(context, GridDayRemoteViewsFactory.class);
		updateIntent.setAction(WeekWidgetProvider.DATE_CHANGE_WIDGET_UPDATE);
		updateIntent.putExtra("SELECTED_DATE", value);
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		context.sendBroadcast(updateIntent);

        svcIntent = new Intent(context, ListEventWidgetService.class);
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        svcIntent.putExtra("SELECTED_DATE", value);
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
		views.setRemoteAdapter(R.id.lvWeekEvent, svcIntent);
		
		Intent updateIntent1 = new Intent(context, ListEventRemoteViewsFactory.class);
		updateIntent1.setAction(WeekWidgetProvider.DATE_CHANGE_WIDGET_UPDATE);
		updateIntent1.putExtra("SELECTED_DATE", value);
		updateIntent1.putExtra("WIDGET_TYPE", "WEEK_WIDGET");
		updateIntent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		context.sendBroadcast(updateIntent1);
    }
    
    /**
     * The picked date only drives the header: weekday, month name and note. Text colour comes from
     * the "WidgetTextColor" setting.
     */
    public static void viewDateContent(Context context, Date selectedDate, RemoteViews views, int appWidgetId) {
    	Calendar calendar = Calendar.getInstance(); 
		calendar.setTime(selectedDate);
		
		int textColor = Color.WHITE;
		try {
			initConfig(context);
			String color = WeekWidgetUtils.getConfigValue("WidgetTextColor");
			// An empty or unparseable colour throws here and is swallowed, leaving the header
			// white.
			textColor = Color.parseColor(color);
		} catch (Exception e) {
		}
    	  
	    views.setTextColor(R.id.txtMonth, textColor);
	    views.setTextColor(R.id.txtDay, textColor);
    	
    	Locale locale = LangManager.getAppLang(context);
    	
    	if (locale.getLanguage().startsWith("zh")) {
    		String[] dayOfWeek = AppUtil.getResArrayStringLanguage(context,
    				R.array.dayofweekfull, "zh");
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the array
			// from 0 to 6.
			views.setTextViewText(R.id.txtDay, dayOfWeek[calendar.get(Calendar.DAY_OF_WEEK)-1]);
    	} else {
			views.setTextViewText(
	    			R.id.txtDay, 
	    			StringUtil.format(
	    					selectedDate, 
	    					"EEEE", 
	    					appLocale).toUpperCase());
		}
	    
		//set month name in locale
		String monName = fmtMonthName.format(selectedDate);	
        // Capitalises only the first character of the month text. The pattern never yields an
        // empty string.
        monName = monName.substring(0, 1).toUpperCase() + monName.substring(1);
		views.setTextViewText(R.id.txtMonth, monName);
		
		HisDateEvent lunarUtilHis = 
    			new HisDateEvent(
    					context,
    					calendar, 
    					calendar.get(Calendar.YEAR));
		
		String dateNote;
		try {
			dateNote = lunarUtilHis.getEvent().EventDesc;
		} catch (Exception e) {
			e.printStackTrace();
			dateNote = "";
		}
		
		if (!dateNote.equals("")) {  
			views.setTextViewText(R.id.txtDateNote, dateNote);
			views.setViewVisibility(R.id.txtDateNote, View.VISIBLE);
		} else {
			// Uses the LangManager locale, whereas viewContent passes the cached appLocale.
			showIdiom(context, locale, views);
		}
	}
    
    private static void showIdiom(Context context, Locale locale, RemoteViews views) {
    	// Only "vi" can show an idiom. en, zh and every other language hide the note.
    	if (locale.getLanguage().startsWith("en")) {
    		views.setViewVisibility(R.id.txtDateNote, View.GONE);
    	} else if(locale.getLanguage().startsWith("zh")) {
    		views.setViewVisibility(R.id.txtDateNote, View.GONE);
    	}else if (locale.getLanguage().startsWith("vi")) {
			//show random idiom
			try {
				String idiomTime = "";
				try {
					idiomTime = AppProperties.getValue("WidgetShowTime");
				} catch (Exception e) {
				}
				// An empty or unreadable "WidgetShowTime" setting counts as enabled. Any value
				// other than "1" disables the idiom.
				if (idiomTime.equals("1") || idiomTime.isEmpty()) {
					if (astrIdiom==null){
						// The asset is read once and cached in the static array for later renders.
						astrIdiom = AppResource.readTextFile(context.getAssets(), "text/idiom.txt");
					}
					
					Random rand = new Random();
					// An empty array makes nextInt throw. The outer catch then hides the note.
					String idiom = astrIdiom[rand.nextInt(astrIdiom.length)];
		    		views.setTextViewText(R.id.txtDateNote, idiom);
		    		views.setViewVisibility(R.id.txtDateNote, View.VISIBLE);
				} else {
					views.setViewVisibility(R.id.txtDateNote, View.GONE);
				}
			} catch (Exception e) {
				views.setViewVisibility(R.id.txtDateNote, View.GONE);
			}
			//end idiom    			
    	} else {
    		views.setViewVisibility(R.id.txtDateNote, View.GONE);
    	}
    }
    
    /**
     * Raises only the reload flag, not firstTime, so the next viewContent rebinds adapters without
     * reinstalling the grid template.
     */
    public static void reload() {
        mblnReloadLoad = true;     
    }

	public static void initConfig(Context context) {
		try {
			
	        // Preferences and the fallback locale are captured together, so appLocale is refreshed
	        // whenever settings was cleared.
	        if (settings == null) {
	        	settings = context.getSharedPreferences("dc_setting.prop", Context.MODE_PRIVATE); 
	        	appLocale = context.getResources().getConfiguration().locale;
	        } 
	        
	        ArrayList<Lang> arrAppLocale = LangManager.getAllLang(context);
			
			if (arrAppLocale != null && arrAppLocale.size() > 0) {
				Configuration config = null;
				
				config = context.getResources().getConfiguration();
				// The first entry from LangManager is taken as the app language. Nothing changes
				// when it already matches the resources' language.
				String lang = arrAppLocale.get(0).getLang();
				//use default language				
				if (!context.getResources().getConfiguration().locale.getLanguage()
						.equals(lang)) {	  
					
					WeekWidgetUtils.appLocale = new Locale(lang); 
					if (WeekWidgetUtils.appLocale.getLanguage().startsWith("zh")) {
						fmtMonthName = new SimpleDateFormat("yyyy\u5e74MM\u6708", WeekWidgetUtils.appLocale);
					} else {
						fmtMonthName = new SimpleDateFormat("MMMM yyyy", WeekWidgetUtils.appLocale);
					}
					
					config = context.getResources().getConfiguration();
					config.locale = new Locale(
							arrAppLocale.get(0).getLang());
					 
					// Changes the app's resource configuration, so later string lookups in this
					// process use the chosen language too.
					context.getResources().updateConfiguration(config, null);
				}
		}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Returns "" for a missing key, or when initConfig has not loaded settings, since the
     * NullPointerException is caught.
     */
    public static String getConfigValue(String propName) {
    	try {
    		return settings.getString(propName, "");
    	} catch (Exception e) {
    		return "";
    	}
    }
}
