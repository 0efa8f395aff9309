/*
 * Posts reminder notifications for calendar events whose alert times fell since the previous alarm
 * run, and at most once a day adds notices about notable dates in Vietnamese. onReceive works out
 * a time window, walks the events of five days around today through EventManager, and passes each
 * match to generateCompatNotification. That method builds a channel-based notification on Android
 * O and later, and hands older systems to generateNotification. The static settings field is
 * shared by all the static methods, so initConfig must run before getConfigValue or alertHisEvent;
 * onReceive calls it before both.
 */
package com.bralevex.calendardc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.bralevex.calendardc.bean.CategoryBean;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.db.CategorySource;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.StringUtil;
import com.bralevex.calendardc.vietnam.VietCalendar;
import com.bralevex.calendardc.widget.WidgetUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class AlarmEventReceiver extends BroadcastReceiver
{
	/**
	 * Preference file cached once by initConfig and reused by every later call; it stays null
	 * until initConfig runs.
	 */
	private static SharedPreferences settings;
	/**
	 * Shared editor, reassigned from settings before each write and committed at once.
	 */
	private static SharedPreferences.Editor editor;
	private Context context = null;
	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.context = context;
		AppParam.isAlarmRunning = true;
		String[] arrayIcon = context.getResources().getStringArray(R.array.Event_icon);
		Calendar c0 = Calendar.getInstance();
		Date dtNow = c0.getTime();
		// gdtLastAlertTime is set below to the last second of the current minute, so a second
		// broadcast within the same minute returns here without notifying twice.
		if (GlobalApp.gdtLastAlertTime != null 
				&& GlobalApp.gdtLastAlertTime.after(dtNow))
		{
			return;
		}
		
		// Example: an alarm at 10:05:20 gives sNow "10:05:59", while dtNow stays 10:05:20 and is
		// the upper bound of the window.
		String sNow = StringUtil.format(dtNow, "dd/MM/yyyy HH:mm");
		sNow += ":59";
		// The window's lower bound defaults to 30 minutes back, which limits how far missed alerts
		// are caught up after a long gap.
		Date dtTime = DateUtil.addMinute(dtNow, -30);  //30 phut
		GlobalApp.gdtLastAlertTime = DateUtil.toDate(sNow, "dd/MM/yyyy HH:mm:ss");
		initConfig(context);
		String sTime = getConfigValue("last_alert_time");
		
		// An empty value means no run has been saved yet, so the 30-minute default stands.
		if (!sTime.equals("")) {
			Date dtCompare = DateUtil.toDate(sTime, "dd/MM/yyyy HH:mm:ss");
			// The lower bound becomes the later of now minus 30 minutes and the last saved run.
			// Example: a run at 10:05:20 saves 10:05:59, and at 10:06:10 the bound is 10:05:59, so
			// an event at 10:05:00 is not alerted again.
			if(!dtTime.after(dtCompare)) {
				dtTime = dtCompare;
			}
			
		}
		
		// This run's end-of-minute time is saved before the scan, so the next run starts its
		// window here even if this scan fails part way.
		editor = settings.edit();
		editor.putString("last_alert_time", sNow);
		editor.commit();
		
		int nHour = c0.get(Calendar.HOUR_OF_DAY);
		Date dtNowDate = DateUtil.today();
		String sNowDate = StringUtil.format(dtNowDate, "dd/MM/yyyy");
		sNow = StringUtil.format(new Date(), "dd/MM/yyyy HH:mm");
		try {
			// A load failure is only printed; the scan below still asks getDateEvent for each day.
			EventManager.loadAllDateEvent(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Checks events dated two days before to two days after today, so an alert moved by an
		// offset or repeat delay can still fall into the window from a neighbouring day.
		for(int i=-2; i< 3; i++){
		
			Date dtEventDate = DateUtil.addDay(dtNowDate, i);
			DateEvent[] evs = EventManager.getDateEvent(context, dtEventDate);
			String sEventDate = StringUtil.format(dtEventDate, "dd/MM/yyyy");
			for(int nDloop=0; nDloop < evs.length; nDloop++) {
				DateEvent ev = evs[nDloop];
				int nRepeat = ev.intRepeat;
				Date dtEventTime = DateUtil
						.toDate(sEventDate + " " + ev.strTime, "dd/MM/yyyy HH:mm");
				
				// One pass checks the event time itself; a non-zero alertTime adds a second pass
				// at the shifted alert time.
				int nRepeatAlertTime=1;
				if (ev.alertTime != 0) {
					nRepeatAlertTime=2;
				}
				
				for (int nRepeatLoop = 0; nRepeatLoop < nRepeatAlertTime; nRepeatLoop++)
				{
					if (nRepeatLoop != 0) {
						// The shift is alertType times alertTime in minutes, hours or days for
						// alertTimeType 0, 1 or 2; any other type leaves the time unshifted.
						if (ev.alertTimeType == 0) 
							dtEventTime = DateUtil.addMinute(dtEventTime, ev.alertType *ev.alertTime * nRepeatLoop);
						else if(ev.alertTimeType == 1){
							// Example: alertType -1, alertTime 2 and alertTimeType 1 give -1 * 2 *
							// 60 * 1 = -120, two hours before the event.
							int nAdd = ev.alertType * ev.alertTime * 60 * nRepeatLoop;
							dtEventTime = DateUtil.addMinute(dtEventTime, nAdd);
							
						}
						else if(ev.alertTimeType == 2){
							int nAdd = ev.alertType * ev.alertTime * 24 * 60*nRepeatLoop;
							dtEventTime = DateUtil.addMinute(dtEventTime, nAdd);
							
						}
						
					}
					// Each of the nRepeat alerts is intDelayTime minutes after the previous one;
					// nRepeat 0 means the event never notifies.
					for (int j = 0; j < nRepeat; j++) 
					{
						Date dtCompareEvent = DateUtil.addMinute(dtEventTime, ev.intDelayTime * j);
						// Both bounds are strict: a time equal to the saved last run, or later
						// than this very moment, is skipped.
						if(dtCompareEvent.after(dtTime) && dtCompareEvent.before(dtNow)){
							int nIcon = ev.intIcon;
							// Icon numbers above 28 fall back to icon 2 before indexing the icon
							// array.
							if (nIcon > 28)
								nIcon = 2;
							generateCompatNotification(context, dtEventDate, ev, arrayIcon[nIcon], ev.strContent);
						}
					}
				}
				
			}
		}
		String sEventDateAlerted = "";
		sEventDateAlerted = getConfigValue("AlertedHisEventDate");
		// Runs when no date has been noted or the noted date is not today, and only between 07:00
		// and 22:59.
		if ((sEventDateAlerted.isEmpty() || !sNowDate.equals(sEventDateAlerted)) && nHour > 6 && nHour < 23 ) 
		{
		
			alertHisEvent(context, dtNowDate);
			
		}
	}
	
	/**
	 * Notifies about red-marked special days today and tomorrow, or, when neither is red, about
	 * lunar day 1 or 15 falling today or tomorrow. It only does so for a Vietnamese UI language.
	 * settings must already be set by initConfig. Any exception is caught and logged.
	 */
	public static void alertHisEvent(Context context, Date dtNow) {
		try {
			String sContentToday="";
			int nEventFound=0;
			Configuration configuration = context.getResources().getConfiguration();
			Locale locale = configuration.locale;
			// Today is recorded before anything is checked, so a failure later still prevents
			// another attempt the same day.
			editor = settings.edit();
			editor.putString("AlertedHisEventDate", StringUtil.format(dtNow, "dd/MM/yyyy"));
			editor.commit();
			if (locale.getLanguage().equals("vi")) {
				// The loop runs once, with i = 0.
				for (int i=0;i < 1; i++) {
					HisDateEvent dEvent = new HisDateEvent(dtNow, i);
					if (dEvent.getEvent().EventColor == Color.RED) {
						generateCompatNotification(context, dtNow, null, context.getString(R.string.Today), (dEvent.getEvent().EventDesc));
						nEventFound=1;
					}
					
					dEvent = new HisDateEvent(DateUtil.addDay(dtNow, 1), i);
					if (dEvent.getEvent().EventColor == Color.RED) {
						generateCompatNotification(context, dtNow, null, context.getString(R.string.Tomorrow),  dEvent.getEvent().EventDesc);
						nEventFound=1;
						
					}
				}
				
				// The lunar-date checks run only when neither today nor tomorrow had a red special
				// day.
				if (nEventFound==0) {
					Calendar calendar1 = Calendar.getInstance();
					calendar1.setTime(dtNow);
					// am_date[0] is the lunar day and am_date[1] the lunar month, as the message
					// arguments below use them.
					int[] am_date  = VietCalendar.convertSolar2Lunar(calendar1.get(Calendar.DAY_OF_MONTH), 
							calendar1.get(Calendar.MONTH) + 1,
							calendar1.get(Calendar.YEAR),
							7.0);
					
					if (am_date[0]==1) {
						sContentToday = context.getString(R.string.notification00004,String.valueOf(am_date[0]), String.valueOf(am_date[1]));
						generateCompatNotification(context, dtNow, null, context.getString(R.string.Today), sContentToday);
						nEventFound=1;
					}
					else if (am_date[0] == 15){
						sContentToday = context.getString(R.string.notification00003, String.valueOf(am_date[1]), am_date[0] +"/"+ am_date[1]);
						generateCompatNotification(context, dtNow, null, context.getString(R.string.Today), sContentToday);
						nEventFound=1;
					}
					// Tomorrow is checked independently of today, so both a "today" and a
					// "tomorrow" notice can be posted in one call.
					Date dtNextDay = DateUtil.addDay(dtNow, 1);
					calendar1.setTime(dtNextDay);
					am_date  = VietCalendar.convertSolar2Lunar(calendar1.get(Calendar.DAY_OF_MONTH), 
							calendar1.get(Calendar.MONTH) + 1,
							calendar1.get(Calendar.YEAR),
							7.0);
					
					if (am_date[0]==1) {
						sContentToday = context.getString(R.string.notification00002,String.valueOf( am_date[1]));
						generateCompatNotification(context, dtNow, null, context.getString(R.string.Tomorrow), sContentToday);
						nEventFound=1;
					}
					else if (am_date[0] == 15){
						sContentToday = context.getString(R.string.notification00001, String.valueOf(am_date[1]), am_date[0] +"/"+ am_date[1]);
						generateCompatNotification(context, dtNow, null, context.getString(R.string.Tomorrow), sContentToday);
						nEventFound=1;
					}
					
				}
				
			}
			
			
			
		} catch (Exception e) {
			Log.i("alertHisEvent", e.toString());
		}
	}
	
	/**
	 * Passed to the builder's constructor; on Android O and later setChannelId replaces it with
	 * the settings-specific channel.
	 */
	private static String CHANNEL_ID = "alert_calendardc_channel_01";
	/**
	 * Prefix of the channel id; the three setting values are appended to it below.
	 */
	private static String NOTIFICATION_CHANNEL_ID  = "calendardc_notification_chanel";
	/**
	 * Posts one notification with the given title and content. ev may be null for date notices,
	 * which then open MainActivity instead of the event viewer. Below Android O it delegates to
	 * generateNotification and returns.
	 */
	public static void generateCompatNotification(Context context,  Date dtEventDate, DateEvent ev, String title, String content)
	{
		Random generator = new Random();
		// A random id keeps notifications from replacing one another; two can collide only by
		// chance.
		int nNotifcationId = generator.nextInt(Integer.MAX_VALUE);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			EventManager.savePublicLog("generateNotification");
			generateNotification(context, dtEventDate, ev, title, content, 0);
			return;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// These "1" defaults last only if reading the config throws. Otherwise a missing key reads
		// as "", which turns vibration and screen light off; the bell, as on the settings screen,
		// is on unless switched off.
		String sNotifyBell = "1";
		String sNotifyVibration = "1";
		String sNotifyLightingScreen = "1";
		try {
			initConfig(context);
			sNotifyBell = getConfigValue("NotifyBell");
			sNotifyVibration = getConfigValue("NotifyVibration");
			sNotifyLightingScreen = getConfigValue("NotifyLightingScreen");
			
		}catch(Exception e) {
			
		}
		

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
		        .setSmallIcon(R.drawable.bell_red_48);
		
		builder.setColor(ContextCompat.getColor(context, R.color.header_activity));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
			// A channel keeps the sound, vibration and light it was created with, so each setting
			// of the three switches has a channel of its own and takes effect on the next reminder.
			String channelId = NOTIFICATION_CHANNEL_ID + "_" + sNotifyBell + sNotifyVibration + sNotifyLightingScreen;
			// Example: bell on, vibration off and light on give the id
			// calendardc_notification_chanel_101.
			NotificationChannel channel = new NotificationChannel(channelId, "CalendarDC Notifications", importance);
			channel.enableLights(false);
			if (sNotifyLightingScreen.equals("1")) {
				channel.enableLights(true);
				channel.setLightColor(Color.RED);
			}
			if (sNotifyVibration.equals("1"))
			{
				channel.setVibrationPattern(new long[]{0, 1000,500, 1000});
				channel.enableVibration(true);
			}
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
			         .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
			         .setUsage(AudioAttributes.USAGE_ALARM).build();
			// Only an explicit "0" silences the channel; any other value, including an empty one,
			// keeps the default notification sound.
			channel.setSound(sNotifyBell.equals("0") ? null : Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes);
			// The description of the channel is reset to the content of whichever notification
			// recreated it last.
			channel.setDescription(content);
			// Creating a channel whose id already exists does not change its sound, vibration or
			// lights, which is why the id carries the settings.
			nm.createNotificationChannel(channel);
			builder.setChannelId(channelId);

			
		}
		

        builder.setPriority(NotificationCompat.PRIORITY_MAX);

		// On Android O and later the channel's sound is the one that plays, so the builder's sound
		// stays null.
		builder.setSound(null);
		if (!sNotifyBell.equals("1")) {
			 
			builder.setSound(null);
		}
		
		builder.setContentTitle(title);
		// For an event with a category, the title becomes the category name when the category is
		// found; otherwise the given title stays.
		if (ev != null && ev.category_uuid != null && !ev.category_uuid.isEmpty()) {
			CategorySource categorySource = new CategorySource(context);
			HashMap<String, CategoryBean> list_category = categorySource.getList();
			CategoryBean categoryBean = list_category.get(ev.category_uuid);
			if(categoryBean != null) {
				// Writes the category image into ev itself, which the large-icon lookup below
				// reads.
				ev.icon_image_url = list_category.get(ev.category_uuid).image_url;
				builder.setContentTitle(categoryBean.name);				
			}
		}else {
			builder.setContentTitle(title);
		}
		builder.setContentText(content);
		builder.setWhen(System.currentTimeMillis());
		if (ev != null)
		{
			try{
				int nIcon = ev.intIcon;
				if (nIcon > 28)
					nIcon = 2;
				Bitmap iconBitmap ;
				// The large icon is an asset: the category image, or else the numbered event
				// picture. A missing asset or read error only leaves the large icon out.
				if (ev.category_uuid != null && !ev.category_uuid.isEmpty()) {
					iconBitmap = AppUtil.getBitmapFromAsset(context, "icon/event_icon/"+ev.icon_image_url);
	
				}
				else {
					iconBitmap = AppUtil.getBitmapFromAsset(context, "images/events/event"+nIcon+".jpg");
				}
				if (iconBitmap != null)
					builder.setLargeIcon(iconBitmap);
				
			}catch(Exception e){
				
			}
		
			Intent notificationIntent = new Intent(context, EventViewerActivity.class);
			notificationIntent.putExtra("EventContent", ev.strContent);
			notificationIntent.putExtra("EventTime", ev.strTime);
			notificationIntent.putExtra("EventDate", StringUtil.format(dtEventDate, "dd/MM/yyyy"));
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			          | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addNextIntentWithParentStack(notificationIntent);
			// The notification's own id keeps an earlier reminder's intent from taking this
			// event's extras.
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(nNotifcationId, WidgetUtils.getPendingFlags());
			builder.setContentIntent(resultPendingIntent);
		}
		else {
			
			
			 // The badge count is random, from 0 to 999.
			 builder.setNumber((int) (Math.random() * 1000));
			 
		     Intent intent = new Intent(context, MainActivity.class);
		     // Every date notice uses request code 0, so they share one PendingIntent, which is
		     // harmless because it carries no extras.
		     PendingIntent pIntent = PendingIntent.getActivity(context, 0,
		     		                		intent,
		     		                		WidgetUtils.getPendingFlags());
			builder.setContentIntent(pIntent);
		}
        
       
		builder.setAutoCancel(true);
		// With screen lighting on and the screen off, the screen and CPU are woken. The locks are
		// acquired with a 10-second timeout, so they release themselves.
		if (sNotifyLightingScreen.equals("1")) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if(!pm.isScreenOn()) {
				
				PowerManager.WakeLock wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "CalendarDC::MyLock");
				wakeLock.acquire(10000);
	
				PowerManager.WakeLock wakeCpuLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CalendarDC::MyCpuLock");
				wakeCpuLock.acquire(10000);
			}
		}
		Notification n = builder.build();

		nm.notify(nNotifcationId, n);

		
	}
	
	
	/**
	 * Builds and posts the notification below Android O. Sound and vibration are set directly here
	 * instead of on a channel. A non-zero nMinusDay appends the event time to the content, so it
	 * then requires a non-null ev.
	 */
	public static void generateNotification(Context context,  Date dtEventDate, DateEvent ev, String title, String content, int nMinusDay)
	{
		Random generator = new Random();
		// Ids are random from 0 to 9999.
		int nNotifcationId = generator.nextInt(10000);
		// If reading the config throws, these empty values leave the bell on and vibration and
		// screen light off.
		String sNotifyBell = "";
		String sNotifyVibration = "";
		String sNotifyLightingScreen = "";
		try {
			initConfig(context);
			sNotifyBell = getConfigValue("NotifyBell");
			sNotifyVibration = getConfigValue("NotifyVibration");
			sNotifyLightingScreen = getConfigValue("NotifyLightingScreen");
			
		}catch(Exception e) {
			
		}
		

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.bell_red_48);
		
		builder.setAutoCancel(true);
		builder.setContentTitle(title);
		if (ev != null && ev.category_uuid != null && !ev.category_uuid.isEmpty()) {
			CategorySource categorySource = new CategorySource(context);
			HashMap<String, CategoryBean> list_category = categorySource.getList();
			CategoryBean categoryBean = list_category.get(ev.category_uuid);
			if(categoryBean != null) {
				title = categoryBean.name;
				builder.setContentTitle(title);				
			}
		}
		else {
			builder.setContentTitle(title);				

		}
		
		if (nMinusDay != 0)
			content += " (" +  ev.strTime + ")";
		builder.setColor(ContextCompat.getColor(context, R.color.header_activity));
		builder.setContentText(content);
		builder.setTicker(title + ": " + content);
		// Only an explicit "0" turns the sound off.
		if (!sNotifyBell.equals("0"))
			builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
		
		
		
		if (ev != null)
		{
			// The badge number shows the event's ID.
			builder.setNumber(ev.ID);
			try {
				int nIcon = ev.intIcon;
				if (nIcon > 28)
					nIcon = 2;
				Bitmap iconBitmap ;
				if (ev.category_uuid != null && !ev.category_uuid.isEmpty()) {
					iconBitmap = AppUtil.getBitmapFromAsset(context, "icon/event_icon/"+ev.icon_image_url);
				}
				else {
					iconBitmap = AppUtil.getBitmapFromAsset(context, "images/events/event"+nIcon+".jpg");
				}
				if (iconBitmap != null)
					builder.setLargeIcon(iconBitmap);
				
			}catch(Exception e) {
				
			}
			
			
			Intent notificationIntent = new Intent(context, EventViewerActivity.class);
			notificationIntent.putExtra("EventContent", ev.strContent);
			notificationIntent.putExtra("EventTime", ev.strTime);
			notificationIntent.putExtra("EventDate", StringUtil.format(dtEventDate, "dd/MM/yyyy"));
			
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			
			// The parent stack of the viewer is placed under it, so Back leads to its parent
			// instead of leaving the app.
			stackBuilder.addParentStack(EventViewerActivity.class);
			stackBuilder.addNextIntent(notificationIntent);
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(nNotifcationId, WidgetUtils.getPendingFlags());
			builder.setContentIntent(resultPendingIntent);
			
			
		}
		else {
			
			
			 builder.setNumber((int) (Math.random() * 1000));
			 
			 Intent notificationIntent = new Intent(context, MainActivity.class);
			 
			 TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			 
			 stackBuilder.addParentStack(MainActivity.class);
			 stackBuilder.addNextIntent(notificationIntent);
			 // Request code 0 is shared by every date notice here, as in
			 // generateCompatNotification.
			 PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, WidgetUtils.getPendingFlags());
			 builder.setContentIntent(resultPendingIntent);
			      
			
		}
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (sNotifyLightingScreen.equals("1")) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if(!pm.isScreenOn()) {
				
				PowerManager.WakeLock wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "CalendarDC::MyLock");
				wakeLock.acquire(10000);
	
				PowerManager.WakeLock wakeCpuLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CalendarDC::MyCpuLock");
				wakeCpuLock.acquire(10000);
			}
		}
		// Vibration is driven directly by the Vibrator: the pattern starts at once, alternates
		// one-second buzzes and pauses, and -1 plays it once without repeating.
		if (sNotifyVibration.equals("1")) {
			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			long[] mVibratePattern = new long[]{0, 1000,1000, 1000, 1000, 1000};
			v.vibrate(mVibratePattern, -1);
		}
		String Package_Name = context.getPackageName();

		nm.notify(nNotifcationId, builder.build());

		
		
		
		
	}
	
	/**
	 * Opens the preference file only once; later calls keep the cached instance, whatever context
	 * they pass.
	 */
	public static void initConfig(Context context) {
		if (settings == null)
			settings = context.getSharedPreferences("dc_setting.prop", Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns "" for a missing key; initConfig must have run first, since settings is null until
	 * then.
	 */
	public static String getConfigValue(String keyName) {
		return settings.getString(keyName, "");
	}
}
