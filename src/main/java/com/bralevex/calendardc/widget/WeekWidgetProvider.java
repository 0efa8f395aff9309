/*
 * Drives every instance of the week calendar home-screen widget. onReceive picks a path by intent
 * action. The enable and options-changed actions, and any action it does not recognise, raise the
 * reload flags in WeekWidgetUtils and fully rebuild each instance. The update action rebuilds each
 * instance without raising them. The date-change action, aimed at one instance, sends the picked
 * date to the grid and event-list factories and redraws only the date header. Full rebuilds go
 * through updateAppWidget, which hands the calendar content to WeekWidgetUtils.viewContent. A
 * static Timer, shared by all provider objects, runs a sync every 30 seconds while instances exist
 * and keeps its error result in count, which is shown on the next rebuild.
 */
package com.bralevex.calendardc.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bralevex.calendardc.AddingEventActivity;
import com.bralevex.calendardc.R;
import com.bralevex.calendardc.SplashActivity;
import com.bralevex.calendardc.business.SynchronizingThread;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class WeekWidgetProvider extends AppWidgetProvider {
	
	public static String APPWIDGET_UPDATE_OPTIONS = AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED; 
	public static String MY_WIDGET_UPDATE = AppWidgetManager.ACTION_APPWIDGET_UPDATE;
	/**
	 * Custom action, used both for a tapped day in the grid and for the refresh request built by
	 * refreshList.
	 */
	public static String DATE_CHANGE_WIDGET_UPDATE = "android.appwidget.action.DATE_CHANGE_WIDGET_UPDATE";
	public static String WIDGET_ENABLED = AppWidgetManager.ACTION_APPWIDGET_ENABLED;
	public static final String WIDGET_EVENT_NEW_EVENT = "com.bralevex.calendardc.widget.WIDGET_DATE_EVENT_NEW_EVENT";
	public static final String WIDGET_DATE_DATA = "com.bralevex.calendardc.widget.WIDGET_DATE_DATA";
	/**
	 * Shown in txtCount. The sync timer thread overwrites it with the latest sync error result.
	 */
	private static String count = "1";
	public static final String EXTRA_ITEM = "com.bralevex.calendardc.widget.EXTRA_ITEM";
	
	/**
	 * Static, so one schedule outlives the short-lived provider objects. Null means no sync is
	 * scheduled.
	 */
	private static Timer timer = null;
	  
	@Override
    public void onReceive(final Context context, Intent intent) {
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = 
        		appWidgetManager.
        			getAppWidgetIds(new ComponentName(context, WeekWidgetProvider.class));
        
        //load all to change background
        if (WIDGET_ENABLED.equals(intent.getAction()) || APPWIDGET_UPDATE_OPTIONS.equals(intent.getAction())) {
	    	// Reload flags are raised only when at least one instance exists. Otherwise the next
	    	// render would still carry the previous state.
	    	if (appWidgetIds.length>0) {
	        	WeekWidgetUtils.mblnReloadLoad = true; 
				WeekWidgetUtils.firstTime = true;
				//update all widget
				for(int i=0;i<appWidgetIds.length;i++){   
		    		updateAppWidget(
		    				context,
		    				appWidgetManager,
		    				new RemoteViews(context.getPackageName(), R.layout.week_widget_activity),
		    				appWidgetIds[i],
		    				null);
		    	}  
	    	}					    	
		} else if(MY_WIDGET_UPDATE.equals(intent.getAction())){
			for(int i=0;i<appWidgetIds.length;i++){   				
	    		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.week_widget_activity);
	    		updateAppWidget(
	    				context, 
	    				appWidgetManager, 
	    				remoteViews, 
	    				appWidgetIds[i], 
	    				null);
	    	}
		} else if(DATE_CHANGE_WIDGET_UPDATE.equals(intent.getAction())){ 
			for(int i=0;i<appWidgetIds.length;i++){   				
	    		// The extra holding the target widget id is compared as text parsed to int. If it
	    		// is absent, the "-1" fallback matches no instance, so nothing is redrawn. A
	    		// non-numeric value throws NumberFormatException.
	    		if(appWidgetIds[i]==Integer.parseInt(StringUtil.nvl(intent.getSerializableExtra(AppWidgetManager.EXTRA_APPWIDGET_ID), "-1"))){
	    			//update grid data
	    			String value = StringUtil.nvl(intent.getSerializableExtra(WIDGET_DATE_DATA), "");
	    			// With no date supplied, today is used, in the same dd/MM/yyyy form that
	    			// DateUtil.toDate parses below and that the factories receive.
	    			if (value.isEmpty()) {
	    				value = StringUtil.format(new Date(), "dd/MM/yyyy");
	    			}
	    			
	    			Intent updateIntent;
	 				// The grid factory gets the date first and the event list second. Then only
	 				// the header views are patched, so the collection adapters bound earlier stay
	 				// in place.
	 				updateIntent = new Intent(
	 						context, GridDayRemoteViewsFactory.class);
	 				updateIntent.setAction(DATE_CHANGE_WIDGET_UPDATE);
	 				updateIntent.putExtra("SELECTED_DATE", value);
	 				updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
	 				context.sendBroadcast(updateIntent);
	 				
	 				//update event
	 				updateIntent = new Intent(
							context, ListEventRemoteViewsFactory.class);
					updateIntent.setAction(DATE_CHANGE_WIDGET_UPDATE);
					updateIntent.putExtra("SELECTED_DATE", value);
					updateIntent.putExtra("WIDGET_TYPE", "WEEK_WIDGET");
					updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
	 				context.sendBroadcast(updateIntent);
	 				 
	 				//updatedate
			    	updateWidgetDatePart(
			    			context, 
			    			appWidgetManager, 
			    			appWidgetIds[i],
			    			DateUtil.toDate(value, "dd/MM/yyyy"));
	    		}
	    	}
		} else {
			// Unrecognised actions, such as the system's deleted or disabled broadcasts, also
			// force a full reload of every remaining instance.
			for(int i=0;i<appWidgetIds.length;i++){    				
	    		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.week_widget_activity);
	    		int appWidgetId = appWidgetIds[i];
	    		
	    		WeekWidgetUtils.mblnReloadLoad = true;
	    		WeekWidgetUtils.firstTime = true;
	    		updateAppWidget(
			    		context, 
			    		appWidgetManager,
			    		remoteViews, 
			    		appWidgetId, null);  
	    	}
		}
		  
	    //start timer
		if(appWidgetIds.length>0) {  
			// Sync runs only while instances exist. Repeat calls while a schedule is running are
			// ignored.
			createSyncSchedule(context); 
		}	
		
		// AppWidgetProvider routes the action to onUpdate, onDeleted, onDisabled or
		// onAppWidgetOptionsChanged. An update action therefore renders each instance a second
		// time, through onUpdate.
		super.onReceive(context, intent);
	    
    }

	public void onEnabled (Context context) {
		super.onEnabled(context);
	}

    private void createSyncSchedule(final Context context) {
    	// The timer is shared by all provider objects, so a second call while it runs is a
    	// no-op.
    	if (timer != null) { 
    		return;
    	}
    	
    	// Timer.schedule with a period uses fixed delay: the first sync starts after 10 ms, then
    	// each later one starts 30000 ms (30 s) after the previous run. Runs happen on the timer's
    	// own thread, not the main thread.
    	timer = new Timer();
    	TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				//start sync
				 SynchronizingThread sync_thread =   
						 new SynchronizingThread (context);
				 try {
					 sync_thread.perform();
					 // count is set on both success and failure, so the widget always shows the
					 // result of the most recent attempt.
					 count = sync_thread.getSyncError(); 
				 } catch (Exception e) {
					 count = sync_thread.getSyncError();
				 }
			}
		};
		timer.schedule(task, 10, 30000);	
	}

	@Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Called for each removed instance. The timer stays alive until onDisabled.
        Toast.makeText(context, "CalendarDC widget was removed" , Toast.LENGTH_SHORT).show();  
          
        super.onDeleted(context, appWidgetIds);  
    } 
	
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	for(int i=0;i<appWidgetIds.length;i++){    				
    		int appWidgetId = appWidgetIds[i];
    		updateAppWidget(
	    		context, 
	    		appWidgetManager,
	    		new RemoteViews(context.getPackageName(), R.layout.week_widget_activity),
	    		appWidgetId, null);   
    	}
    	super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private void addActionForButtons(Context context, RemoteViews rv, int appWidgetId) {
    	rv.setOnClickPendingIntent(R.id.btnCreateEvent,
    			buildButtonPendingIntent(context, rv, appWidgetId));
    }  
    
    /**
     * All callers in this class pass null for selectedDate, so the widget opens on today. The
     * caller owns the RemoteViews, which is filled here and pushed as a full replacement.
     */
    public void updateAppWidget(
    		Context context,
		    AppWidgetManager appWidgetManager, 
		    RemoteViews views, 
		    int widgetId,
		    Date selectedDate) { 
    
    	if (selectedDate == null) {
    		selectedDate = DateUtil.today();
    	} 
    	        
    	
    	views.setTextViewText(R.id.txtCount, String.valueOf(count));
    	addActionForButton(context, views); 			
    																			
    	//calendar
    	WeekWidgetUtils.viewContent(context, selectedDate, views, widgetId);
    	appWidgetManager.updateAppWidget(widgetId, views);   	
    	
    }  
    
    /**
     * Request code 0 and an identical intent for every instance mean all instances share one
     * PendingIntent. PendingIntents are matched by request code and intent, not extras, so the
     * DateEvent extra depends on the flags from WidgetUtils.getPendingFlags.
     */
    private void addActionForButton(Context context, RemoteViews rv) { 
    	//set action event 
    	Intent intent = new Intent(context, AddingEventActivity.class);
		intent.putExtra("DateEvent", DateUtil.today());
		intent.putExtra(WIDGET_EVENT_NEW_EVENT, "1");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = 
				PendingIntent.
					getActivity(
							context, 0, intent, 
							WidgetUtils.getPendingFlags());
		rv.setOnClickPendingIntent(R.id.btnCreateEvent, pendingIntent);
    } 
    
    /**
     * Static, so it can be called without a provider object. partiallyUpdateAppWidget merges only
     * the header views set by viewDateContent into the existing layout, leaving adapters and click
     * templates intact.
     */
    public static void updateWidgetDatePart(
    		Context context,
		    AppWidgetManager appWidgetManager, 
		    int widgetId,
		    Date selectedDate) {
    	if (selectedDate == null) {
    		selectedDate = DateUtil.today();
		}
  		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.week_widget_activity);
  		WeekWidgetUtils.viewDateContent(context, selectedDate, remoteViews, widgetId);
  		appWidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
    }
    
	@Override
    public void onDisabled(Context context) { 
        // Runs when the last instance is removed.
        Toast.makeText(context, "CalendarDC widget instance removed", Toast.LENGTH_SHORT).show();  
          
        PendingIntent pendingIntent 
			= PendingIntent.	
				getBroadcast(
						context, 0, 
						new Intent(context, WeekWidgetProvider.class), 
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
          
        //cancel the alarm manager of the pending intent  
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);  
        alarmManager.cancel(pendingIntent); 
        
        // A cancelled Timer cannot be scheduled again, so it is also cleared. The next
        // createSyncSchedule call then builds a fresh one.
        if (timer != null) {
        	timer.cancel();
        	timer = null;
        }
        
        super.onDisabled(context);  
    } 

	public static void buildOpenAppPendingIntent(
			Context context,
			RemoteViews views, int widgetId) {
		
		// When user clicks on widget name, landing page will be shown.
		Intent i = new Intent(context, SplashActivity.class);
		// Using the widget id as request code gives each instance its own PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				widgetId, i, WidgetUtils.getPendingFlags());

		views.setOnClickPendingIntent(R.id.layoutMain, pendingIntent); 
	} 
	
	/**
	 * Empty on purpose, because option changes are already handled in onReceive before
	 * super.onReceive dispatches here.
	 */
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int widgetId,
			Bundle newOptions) {
	}

	/**
	 * Builds a broadcast back to this provider with the date-change action. The widget id as
	 * request code keeps it separate per instance. It is only returned, not attached to the views.
	 */
	public PendingIntent refreshList(
			Context context, RemoteViews views, int widgetId) {
		PendingIntent pendingIntent;
		Intent intentService;
		intentService = new Intent(context, getClass());
		intentService.setAction(DATE_CHANGE_WIDGET_UPDATE);
		pendingIntent = PendingIntent.getBroadcast(context, widgetId, intentService,
				WidgetUtils.getPendingFlags());
		
		return pendingIntent;
	}
	
	public static PendingIntent buildButtonPendingIntent(
			Context context, RemoteViews views, int widgetId) {
		
		// When user clicks on widget button, event add screen will be shown.
		PendingIntent pendingIntent;
		Intent intent = new Intent(context, AddingEventActivity.class);
		intent.putExtra("DateEvent", DateUtil.today());
		intent.putExtra(WIDGET_EVENT_NEW_EVENT, "1");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code widgetId makes this PendingIntent per instance, unlike the shared one built
		// in addActionForButton.
		pendingIntent = PendingIntent.getActivity(context, widgetId, intent,
                WidgetUtils.getPendingFlags());
		
		views.setPendingIntentTemplate(R.id.btnCreateEvent, pendingIntent);
		
		return pendingIntent;
	}
	
	/**
	 * Pushes the same views to every instance of this provider at once.
	 */
	public static void pushWidgetUpdate(Context context, RemoteViews remoteViews){       
		final ComponentName myWidget = new ComponentName(context, WeekWidgetProvider.class);
		final AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(myWidget, remoteViews);
	}
}
