package com.bralevex.calendardc.business;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.core.app.TaskStackBuilder;

import com.google.gson.Gson;
import com.bralevex.calendardc.EventViewerActivity;
import com.bralevex.calendardc.MainActivity;
import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.ActionDateEvent;
import com.bralevex.calendardc.bean.CategoryBean;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.bean.VietDate;
import com.bralevex.calendardc.db.ActionDateEventDao;
import com.bralevex.calendardc.db.CategorySource;
import com.bralevex.calendardc.db.EventDao;
import com.bralevex.calendardc.util.AppMain;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DESedeEncrypter;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.EventUtil;
import com.bralevex.calendardc.util.NumberUtil;
import com.bralevex.calendardc.util.StringUtil;
import com.bralevex.calendardc.util.SyncErrorTask;
import com.bralevex.calendardc.vietnam.VietCalendar;
import com.bralevex.calendardc.widget.WidgetUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class EventManager {
	public static final int INSERT = 1;	
	public static final int UPDATE = 2;			
	public static final int DELETE = 3;			

	private static ArrayList<DateEvent> appEventList;
	private static DateEvent mselectedEvent;
	
	private static Calendar calendar = Calendar.getInstance();
	private static NotificationManager mNotificationManager;
	private static String mNotificationToken = "";
	private static int miNotifictionId = 1;

	private static VietDate dtCurLunarDate = null;

	public static boolean hasUpdatedEvents = false;
	
	private static HashMap<String, DateEvent> ggEventList = new HashMap<>();

	public static ArrayList<DateEvent> getActiveEventList(Context context) {
		EventDao eventDao = null;
		ArrayList<DateEvent> results;
		try {
			eventDao = new EventDao(context);
			eventDao.open();

			results = eventDao.getAllEvent();

			eventDao.close();
			return results;
		} catch (Exception e) {
			Log.d("loadAllDateEvent", e.toString());

			if (eventDao != null) {
				eventDao.close();
			}
			return null;
		}
	}

	public static void loadAllDateEvent(Context context) throws Exception {
		EventDao eventDao = null;
		try {
			eventDao = new EventDao(context);
			eventDao.open();

			appEventList = eventDao.getAllEvent();

			eventDao.close();
		} catch (Exception e) {
			Log.i("loadAllDateEvent", e.toString());
			
			appEventList = new ArrayList<DateEvent>();

			if (eventDao != null) {
				eventDao.close();
			}
		}
	}

	public static void loadRecentEvent(Context context) {
		EventDao eventDao = null;
		try {
			eventDao = new EventDao(context);
			eventDao.open();

			appEventList = eventDao.getRecentEvent();

			eventDao.close();
		} catch (Exception e) {
			Log.i("loadAllDateEvent", e.toString());

			appEventList = new ArrayList<DateEvent>();

			if (eventDao != null) {
				eventDao.close();
			}
		}
	}

	public static void loadElderEvent(Context context) throws Exception {
		EventDao eventDao = null;
		try {
			eventDao = new EventDao(context);
			eventDao.open();

			ArrayList<DateEvent> events = eventDao.getElderEvent();

			appEventList.addAll(events);

			eventDao.close();
		} catch (Exception e) {
			Log.i("loadAllDateEvent", e.toString());

			appEventList = new ArrayList<DateEvent>();

			if (eventDao != null) {
				eventDao.close();
			}
		}
	}

	public static int getRepeatingType(DateEvent dateEvent) {
		String[] dayOfWeeks = StringUtil.trim(dateEvent.strDays, ",").split(",");
		String[] dateOfMonths = StringUtil.trim(dateEvent.strDates, ",").split(",");
		String[] monthOfYears = StringUtil.trim(dateEvent.strMonths, ",").split(",");
		
		if (dayOfWeeks.length == 1 && dateOfMonths.length == 31 && monthOfYears.length == 12) {
			return 1;
		}
		if (dayOfWeeks.length == 7 && dateOfMonths.length == 1 && monthOfYears.length == 12) {
			return 4;
		} 
		if (dayOfWeeks.length == 7 && dateOfMonths.length == 1 && monthOfYears.length == 1) {
			return 5; // Năm
		} 
		if (dayOfWeeks.length == 7 && dateOfMonths.length == 31 && monthOfYears.length == 12) {
			return 0;
		} 
		if (dateEvent.strDays.contains("2,3,4,5,6,7") && dateOfMonths.length == 31 && monthOfYears.length == 12) {
			return 3; // 6 ngày
		} 
		if (dateEvent.strDays.contains("2,3,4,5,6") && dateOfMonths.length == 31 && monthOfYears.length == 12) {
			return 2; // Ngày làm việc
		}
		return -1; // Tùy biến
	}

	public static String buildKeyEvent(DateEvent dateEvent) {
		VietDate fromDate = dateEvent.dtFromDate;
		VietDate toDate = dateEvent.dtToDate;
		String keyVal = "type=0;"
				+ "time=" + dateEvent.strTime + ";"
				+ "fromdate=" + fromDate.toString(0) + ";"
				+ "todate=" + toDate.toString(0) + ";"
				+ "month=" + StringUtil.trim(dateEvent.strMonths, ",") + ";"
				+ "day=" + StringUtil.trim(dateEvent.strDays, ",") + ";"
				+ "date=" + StringUtil.trim(dateEvent.strDates, ",") + ";"
				+ "repeat=" + dateEvent.intRepeat + ";"
				+ "delay=" + dateEvent.intDelayTime + ";"
				+ "require_response=" + dateEvent.requireResponse + ";"
				+ "owner=" + dateEvent.owner;
		
		return keyVal;
	}	
	
	public static DateEvent getEvent(int eventId) {
		for (int i = 0; i < appEventList.size(); i++) {
			if (appEventList.get(i).ID == eventId) {
				return appEventList.get(i);
			}
		}
		return null;
	}
	
	static public synchronized void deleteEvent(int eventId) {	
		if (appEventList == null) return;
		
		for (int i = 0; i < appEventList.size(); i++) {
			if (appEventList.get(i).ID == eventId) {
				appEventList.remove(i);
			}
		}
	}

	public static boolean checkDateWithEvent(Context context, Date curDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(curDate);
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		StringBuffer strMonth = new StringBuffer(",").append(calendar.get(Calendar.MONTH)+1).append(",");
		StringBuffer strDay = new StringBuffer(",").append(weekday).append(",");
		StringBuffer strDate = new StringBuffer(",").append(calendar.get(Calendar.DAY_OF_MONTH)).append(",");
		VietDate solarDate = new VietDate(curDate);
		DateEvent dateEvent;
		StringBuffer strLunarMonth = null;
		StringBuffer strLunarDate = null;
		
		for (int i = 0; appEventList != null && i < appEventList.size(); i++) {
			dateEvent = appEventList.get(i);
			if (dateEvent.intStatus == 0) continue;
			
			if (dateEvent.strType.equals("0")) {
				if (dateEvent.dtFromDate.compareTo(solarDate) <= 0 
						&& solarDate.compareTo(dateEvent.dtToDate) <= 0
						&& dateEvent.strMonths.contains(strMonth)
						&& dateEvent.strDays.contains(strDay)
						&& dateEvent.strDates.contains(strDate)) {
					return  true;
				}
			} else { // Lich Am
				if (dtCurLunarDate == null)
					dtCurLunarDate = new VietDate();

				if (strLunarMonth == null) {
					int [] lunarArgs = VietCalendar.convertSolar2Lunar(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.YEAR), 7);				
					StringBuffer strLunar = new StringBuffer();
					strLunar.append(lunarArgs[0]).append("/").append(lunarArgs[1]).append("/").append(lunarArgs[2]).append("/").append(lunarArgs[3]);
					dtCurLunarDate.setDate(strLunar.toString(), 1);
					
					strLunarMonth = new StringBuffer(",").append(lunarArgs[1]).append(",");
					strLunarDate = new StringBuffer(",").append(lunarArgs[0]).append(",");
				}
				
				if (dtCurLunarDate != null) {
					if (dateEvent.dtFromDate.compareTo(dtCurLunarDate) <= 0 
					    && dtCurLunarDate.compareTo(dateEvent.dtToDate) <= 0
					    && dateEvent.strMonths.contains(strLunarMonth)
				    	&& dateEvent.strDays.contains(strDay)
				    	&& dateEvent.strDates.contains(strLunarDate)) {
						return  true;
					}
				}
			}
		}
		return false;
	}

	public static DateEvent initDefaultEvent(Context context) {
		return AppUtil.initDefaultEvent();
	}

	/**
	 * Lay danh sach Event cua mot ngay, sap xep theo gio.
	 */
	public static DateEvent[] getDateEvent(Context context, Date curDate) {
		calendar.setTime(curDate);

		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int year = calendar.get(Calendar.YEAR);
		String dateVal = StringUtil.format(calendar.getTime(), "yyyyMMdd");
		ArrayList<DateEvent> listRet = new ArrayList<DateEvent>();
		DateEvent dateEvent;
		VietDate solarDate = new VietDate(curDate);
		int lastMonth = -1;
		int lastDate = -1;
		
		for (int i = 0; appEventList != null && i < appEventList.size(); i++) {
			dateEvent = appEventList.get(i);
			if (dateEvent.intStatus == 0) continue;

			if (dateEvent.dateEventList != null && !dateEvent.dateEventList.isEmpty()) {
				if (dateEvent.dateEventList.containsKey(dateVal)) {
					listRet.add(dateEvent.clone());
				}
			} else {
				if (dateEvent.strType.equals("0")) {
					if (dateEvent.dtFromDate.compareTo(solarDate) <= 0 
							&& solarDate.compareTo(dateEvent.dtToDate) <= 0
							&& dateEvent.months != null
							&& dateEvent.months.get(month) != 0
							&& dateEvent.days.get(weekday) != 0
							&& dateEvent.dates.get(day) != 0) {
						listRet.add(dateEvent.clone());
					}
				} else { // Lich Am
					if (dtCurLunarDate == null)
						dtCurLunarDate = new VietDate();

					if (lastMonth == -1) {
						int [] lunarArgs = VietCalendar.convertSolar2Lunar(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.YEAR), 7);
						StringBuffer strLunar = new StringBuffer();
						strLunar.append(lunarArgs[0]).append("/").append(lunarArgs[1]).append("/").append(lunarArgs[2]).append("/").append(lunarArgs[3]);
						dtCurLunarDate.setDate(strLunar.toString(), 1);

						lastMonth = lunarArgs[1];
						lastDate = lunarArgs[0];
					}

					if (dtCurLunarDate != null) {
						if (dateEvent.dtFromDate.compareTo(dtCurLunarDate) <= 0 
								&& dtCurLunarDate.compareTo(dateEvent.dtToDate) <= 0
								&& dateEvent.months.get(lastMonth) != 0
								&& dateEvent.days.get(weekday) != 0
								&& dateEvent.dates.get(lastDate) != 0) {
							
							// Sự kiện xuất hiện trong tháng nhuận
							if (dtCurLunarDate.getLunarDate().iLeap == 1) {
								if (dateEvent.onLeap == 1) {
									listRet.add(dateEvent.clone());
								}
							} else {
								if (dateEvent.nonLeap == 1) {
									listRet.add(dateEvent.clone());
								}
							}						
						}
					}
				}
			}
		}
		// Sort Event.
		listRet.sort((dateEvent1, dateEvent2) -> {
            try {
                return Integer.compare(
                        NumberUtil.tryParseInt(dateEvent1.strTime.replace(":", ""), 0),
                        NumberUtil.tryParseInt(dateEvent2.strTime.replace(":", ""), 0)
                );
            } catch (Exception e) {
                return -1;
            }
        });
		
		DateEvent[] retarray = new DateEvent[listRet.size()];
		listRet.toArray(retarray);
		return retarray;
	}

	public static DateEvent[] getDBDateEvent(Context context, Date curDate) {
		EventDao eventDao = null;
		DateEvent[] retarray = null;
	
		try {
		
			eventDao = new EventDao(context);
			eventDao.open();

			calendar.setTime(curDate);
			
			int weekday = calendar.get(Calendar.DAY_OF_WEEK);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
		
			ArrayList<DateEvent> listRet = new ArrayList<DateEvent>();
			DateEvent dateEvent;
			VietDate solarDate = new VietDate(curDate);
			int lastMonth = -1;
			int lastDate = -1;

			ArrayList<DateEvent> appEventList = eventDao.getEventByDayOfWeek(weekday);
			
			for (int i = 0; appEventList != null && i < appEventList.size(); i++) {
				dateEvent = appEventList.get(i);
				if (dateEvent.intStatus == 0) continue;
				
				if (dateEvent.strType.equals("0")) {
					if (dateEvent.dtFromDate.compareTo(solarDate) <= 0 
							&& solarDate.compareTo(dateEvent.dtToDate) <= 0
							&& dateEvent.months != null
							&& dateEvent.months.get(month) != 0
							&& dateEvent.days.get(weekday) != 0
							&& dateEvent.dates.get(day) != 0) {
						listRet.add(dateEvent.clone());
					}
				} else { // Lich Am
					if (dtCurLunarDate == null)
						dtCurLunarDate = new VietDate();

					if (lastMonth == -1) {
						int [] lunarArgs = VietCalendar.convertSolar2Lunar(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.YEAR), 7);
						StringBuffer strLunar = new StringBuffer();
						strLunar.append(lunarArgs[0]).append("/").append(lunarArgs[1]).append("/").append(lunarArgs[2]).append("/").append(lunarArgs[3]);
						dtCurLunarDate.setDate(strLunar.toString(), 1);

						lastMonth = lunarArgs[1];
						lastDate = lunarArgs[0];
					}

					if (dtCurLunarDate != null) {
						if (dateEvent.dtFromDate.compareTo(dtCurLunarDate) <= 0 
								&& dtCurLunarDate.compareTo(dateEvent.dtToDate) <= 0
								&& dateEvent.months.get(lastMonth) != 0
								&& dateEvent.days.get(weekday) != 0
								&& dateEvent.dates.get(lastDate) != 0) {
							
							// Sự kiện xuất hiện trong tháng nhuận
							if (dtCurLunarDate.getLunarDate().iLeap == 1) {
								if (dateEvent.onLeap == 1) {
									listRet.add(dateEvent.clone());
								}
							} else {
								if (dateEvent.nonLeap == 1) {
									listRet.add(dateEvent.clone());
								}
							}
						}
					}
				}
			}
			
			retarray = new DateEvent[listRet.size()];
			listRet.toArray(retarray);
		
		} finally {
			if (eventDao != null) {
				eventDao.close();
			}
		}
		return retarray;
	}	
	
	@SuppressLint("DefaultLocale")
	public static DateEvent[] getDateEvent_bk(Context context, Date curDate) {
		calendar.setTime(curDate);

		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		String strMonth = "," + (calendar.get(Calendar.MONTH)+1) + ",";
		String strDay = "," + weekday + ",";
		String strDate = "," + calendar.get(Calendar.DAY_OF_MONTH) + ",";
		ArrayList<DateEvent> listRet = new ArrayList<DateEvent>();
		DateEvent dateEvent;
		VietDate solarDate = new VietDate(curDate);
		String lastMonth = null;
		String lastDate = null;
		
		for (int i = 0; appEventList != null && i < appEventList.size(); i++) {
			dateEvent = appEventList.get(i);
			if (dateEvent.intStatus == 0) continue;
			
			if (dateEvent.strType.equals("0")) {
				if (dateEvent.dtFromDate.compareTo(solarDate) <= 0 
						&& solarDate.compareTo(dateEvent.dtToDate) <= 0
						&& dateEvent.strMonths.contains(strMonth)
						&& dateEvent.strDays.contains(strDay)
						&& dateEvent.strDates.contains(strDate)) {
					listRet.add(dateEvent.clone());
				}
			} else { // Lich Am
				if (dtCurLunarDate == null)
					dtCurLunarDate = new VietDate();

				if (lastMonth == null) {
					int [] lunarArgs = VietCalendar.convertSolar2Lunar(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.YEAR), 7);
					StringBuffer strLunar = new StringBuffer();
					strLunar.append(lunarArgs[0]).append("/").append(lunarArgs[1]).append("/").append(lunarArgs[2]);
					dtCurLunarDate.setDate(strLunar.toString(), 1);

					lastMonth = new StringBuffer(",").append(lunarArgs[1]).append(",").toString();
					lastDate = new StringBuffer(",").append(lunarArgs[0]).append(",").toString();
				}

				if (dtCurLunarDate != null) {
					if (dateEvent.dtFromDate.compareTo(dtCurLunarDate) <= 0 
							&& dtCurLunarDate.compareTo(dateEvent.dtToDate) <= 0 
							&& dateEvent.strMonths.contains(lastMonth)
							&& dateEvent.strDays.contains(strDay)
							&& dateEvent.strDates.contains(lastDate)) {
						listRet.add(dateEvent.clone());
					}
				}
			}
		}
		DateEvent[] retarray = new DateEvent[listRet.size()];
		listRet.toArray(retarray);
		return retarray;
	}

	public static void sortEvent(DateEvent[] dateEvents) {
		for (int i = 0; i < dateEvents.length-1; i++) {
			for (int j = i+1; j < dateEvents.length; j++) {
				if (Integer.parseInt(dateEvents[i].strTime.replace(":", "")) > Integer.parseInt(dateEvents[j].strTime.replace(":", ""))) {
					DateEvent dateEvent = dateEvents[i].clone();
					dateEvents[i] = dateEvents[j].clone();
					dateEvents[j] = dateEvent;
				}
			}
		}
	}

	
	public static void sortEvent(List<DateEvent> list) {
		for (int i = 0; i < list.size()-1; i++) {
			for (int j = i+1; j < list.size(); j++) {
				if (Integer.parseInt(list.get(i).strTime.replace(":", "")) > Integer.parseInt(list.get(j).strTime.replace(":", ""))) {
					DateEvent dateEvent = list.get(i).clone();
					list.set(i, list.get(j).clone());
					list.set(j, dateEvent);
				}
			}
		}
	}
	
	public static String getEventParam(String strParams, String param) {
		int index = strParams.indexOf(param);
		if (index < 0) return "-1";
		
		int end;
		int begin = index + param.length();
		end = strParams.indexOf(";", begin);
		if (end > 0) {
			return strParams.substring(begin, end).trim();
		}
		return strParams.substring(begin).trim();
	}

	public static DateEvent getSelectedEvent() {
		return mselectedEvent;
	}

	public static void setSelectedEvent(DateEvent mdateEvent) {
		EventManager.mselectedEvent = mdateEvent;
	}
	
	// insertEvent
	public static DateEvent insertEvent(Context context, DateEvent dateEvent) throws Exception {
		DateEvent resultEvent = null;
		EventDao eventDao = null;
		try {			
			eventDao = new EventDao(context);
			eventDao.open();
			
			resultEvent = eventDao.create(dateEvent);
		} catch (Exception e) {
			if (eventDao != null) {
				eventDao.close();
			}
			throw e;
		}
		eventDao.close();
		
		return resultEvent;
	}
	
	public static void update(Context context, DateEvent dateEvent) throws Exception {
		EventDao eventDao = null;
		
		try {
			if (!allowGGEventUpdate(dateEvent)) return;

			eventDao = new EventDao(context);
			eventDao.open();
			
			eventDao.startTransaction();
			
			eventDao.update(dateEvent);
			
			eventDao.commit();
			EventManager.hasUpdatedEvents = true;
		} catch (Exception e) {
			if (eventDao != null) {
				eventDao.endTransaction();
				eventDao.close();
			}
			throw e;
		}
		
		eventDao.endTransaction();
		eventDao.close();
	}

	private static boolean allowGGEventUpdate(DateEvent dateEvent) {
		if (dateEvent.originalId != null && !dateEvent.originalId.isEmpty()) {
			if (ggEventList.isEmpty()) {
				for (DateEvent event : appEventList) {
					if (event.originalId != null && !event.originalId.isEmpty()) {
						ggEventList.put(event.originalId, event);
					}
				}
			}

			DateEvent event = ggEventList.get(dateEvent.originalId);
			if (event == null) return true;

			if (event.updateTime == null || event.updateTime.before(dateEvent.updateTime)) {
				return true;
			}

			return false;
		}

		return true;
	}

	static public synchronized void updateEventInList(DateEvent dateEvent) {
		if (appEventList == null) return;

		for (int i = 0; i < appEventList.size(); i++) {
			if (appEventList.get(i).ID == dateEvent.ID) {
				appEventList.set(i, dateEvent);
				break;
			}
		}
	}

	public static void updateKey(Context context, DateEvent dateEvent) throws Exception {
		EventDao eventDao = null;
		
		try {
			eventDao = new EventDao(context);
			eventDao.open();
			
			eventDao.startTransaction();
			
			eventDao.updateKey(dateEvent);
			
			eventDao.commit();
		} catch (Exception e) {
			if (eventDao != null) {
				eventDao.endTransaction();
				eventDao.close();
			}
			throw e;
		}
		
		eventDao.endTransaction();
		eventDao.close();
	}	
	
	public static void updateStatus(Context context, DateEvent dateEvent) throws Exception {
		EventDao eventDao = null;
		
		try {
			eventDao = new EventDao(context);
			eventDao.open();
			
			eventDao.startTransaction();
			
			eventDao.updateStatus(dateEvent);
			
			eventDao.commit();
		} catch (Exception e) {
			if (eventDao != null) {
				eventDao.endTransaction();
				eventDao.close();
			}
			throw e;
		}
		
		eventDao.endTransaction();
		eventDao.close();
	}

	public static void updateChangeStatus(Context context, DateEvent dateEvent) throws Exception {
		EventDao eventDao = null;
		
		try {
			eventDao = new EventDao(context);
			eventDao.open();
			
			eventDao.startTransaction();
			
			eventDao.updateChangeStatus(dateEvent);
			
			eventDao.commit();
		} catch (Exception e) {
			if (eventDao != null) {
				eventDao.endTransaction();
				eventDao.close();
			}
			throw e;
		}
		
		eventDao.endTransaction();
		eventDao.close();
	}

	public static void update(Context context, ArrayList<DateEvent> listDateEvent) throws Exception {		
		EventDao eventDao = null;
		try {
			DateEvent dateEvent;
			eventDao = new EventDao(context);
			eventDao.open();
			
			eventDao.startTransaction();
			
			for (int i = 0; i < listDateEvent.size(); i++) {
				dateEvent = listDateEvent.get(i);
				if (dateEvent.intEventId == -1 && dateEvent.intStatus == 0) {
					eventDao.delete(dateEvent);
				} else {
					eventDao.update(dateEvent);
				}
			}
			eventDao.commit();
		} catch (Exception e) {
			if (eventDao != null) {
				eventDao.endTransaction();
				eventDao.close();
			}
			throw e;
		}
		
		eventDao.endTransaction();
		eventDao.close();
	}

	public static void delete(Context context, DateEvent dateEvent) throws Exception {
		EventDao eventDao = null;
		
		try {
			if (dateEvent.intAndroidId != -1) {
				AppProperties.init(context);
				String calendarId = AppProperties.getValue("GOOGLE_CALENDAR_ID");

				String allowReadCalendar = AppProperties.getValue("ALLOW_READ_CALENDAR");

				if (allowReadCalendar.equals("1") && !calendarId.isEmpty()) {
					if (context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
						AndroidEvent.deleteEvent(context, dateEvent, calendarId);
					}
					EventManager.updateStatus(context, dateEvent);
				}
				return;
			}

			eventDao = new EventDao(context);
			eventDao.open();
			
			eventDao.startTransaction();
			
			eventDao.delete(dateEvent);
			
			eventDao.commit();
		} catch (Exception e) {
			if (eventDao != null) {
				eventDao.endTransaction();
				eventDao.close();
			}
			throw e;
		}
		
		eventDao.endTransaction();
		eventDao.close();
	}	
		
	// delete event
	public static void delete(Context context, ArrayList<Integer> listEvent) throws Exception {
		EventDao eventDao = null;
		try {
			eventDao = new EventDao(context);
			eventDao.open();
			
			eventDao.startTransaction();
			
			eventDao.delete(listEvent);
			
			eventDao.commit();
		} catch (Exception e) {
			if (eventDao != null) {
				eventDao.endTransaction();
				eventDao.close();
			}
			throw e;
		}
		
		eventDao.endTransaction();
		eventDao.close();
	}	

	/**
	 * Đọc tất cả các dòng từ file text.
	 */
	public static String[] readTextFile(String fileName) {
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader reader = null;

		try {
			File file = new File(Environment.getExternalStorageDirectory(), fileName);
			inputStream = new FileInputStream(file);

			inputStreamReader = new InputStreamReader(inputStream, "UTF8");
			reader = new BufferedReader(inputStreamReader);
			ArrayList<String> textList = new ArrayList<String>();
			String line = null;

			while ((line = reader.readLine()) != null) {
				textList.add(StringUtil.replaceAll(line, "\\n", "\n"));
			}
			reader.close();
			String[] list = textList.toArray(new String[textList.size()]);

			try {
				inputStreamReader.close();
				inputStream.close();
			} catch (Exception e) {
			}
			return list;

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (reader != null) {
				reader.close();
			}
			if (inputStreamReader != null) {
				inputStreamReader.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static ArrayList<DateEvent> getEventList() {
		return appEventList;
	}

	static class EventAsyncTask extends AsyncTask<String, String, Void> {
		
		private Activity mActivity;
		private ProgressDialog progressDialog = null;
		private String mstrResult = "";
		
		public EventAsyncTask(Activity mActivity) {
			this.mActivity = mActivity;
			progressDialog = new ProgressDialog(mActivity);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage(mActivity.getBaseContext().getString(R.string.main_sync_title));
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
				
			// set cancel listener
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					EventAsyncTask.this.cancel(true);
				}
			});
		}

		@Override
		protected Void doInBackground(String... param) {
			try {
				mstrResult = syncAllEvent(mActivity);
			} catch (Exception e) {
				mstrResult = e.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				progressDialog.dismiss();
				if (!mstrResult.equals("")) {
					new SyncErrorTask(mActivity).execute(mstrResult);
					AppUtil.showAlertDialog(mActivity, "CalendarDC", mActivity.getBaseContext().getString(R.string.main_sync_error) + " (2119)" + mstrResult);
				} else {
					AppUtil.showAlertDialog(mActivity, "CalendarDC", mActivity.getBaseContext().getString(R.string.main_sync_success));
				}
			} catch (Exception e) {
				new SyncErrorTask(mActivity).execute(AppUtil.getErrorTrace(e, Thread.currentThread().getStackTrace()));
				AppUtil.showAlertDialog(mActivity, "CalendarDC", mActivity.getBaseContext().getString(R.string.main_sync_error) + " (2132)" + e.toString());
			} finally {
				if (mActivity instanceof MainActivity) {
					((MainActivity) mActivity).addNewEvent();
				}
			}
		}
	}

	public static String doSyncAllEvent(Activity activity) {
		EventAsyncTask eventAsyncTask = new EventAsyncTask(activity);
		eventAsyncTask.execute();
		return "";
	}
	

	@SuppressLint("HardwareIds")
    private static String getNotificationToken(Context context) {
		if (mNotificationToken.isEmpty()) {
			mNotificationToken = AppProperties.getValue("device_token");
		}
		
		savePublicLog("mNotificationToken: " + mNotificationToken);
		
		return mNotificationToken;
	}

	public static String syncAllEvent(Context context) throws Exception {
		AppProperties.init(context);
		AppUtil.initAppResource(context.getAssets());
		if (AppMain.account == null) {
			AppMain.init(context);
		}
		boolean eventListChanged = false;
		String errorSync = "";
		HashMap<String, DateEvent> calendarEvents = new HashMap<>();

		EventDao eventDao = null;
		try {
			// Xoá danh sách giữ thông tin phiên bản mới nhất của event trên Google calendar
			EventManager.ggEventList.clear();

			/** Get notification token.*/
			String blnTokenValue = EventManager.getNotificationToken(context);
			if (blnTokenValue.isEmpty()) {
				errorSync = "Fail get notification token";
				return errorSync;
			}
			
			// Lấy địa chỉ Mac để deviceId
			String deviceId = StringUtil.nvl(AppUtil.getWifiMAC(context), "");
			if (deviceId.isEmpty())
				return "";

			savePublicLog("deviceId: " + deviceId);

			eventDao = new EventDao(context);
			eventDao.open();

			Resources resource = context.getResources();

			StringBuffer eventid = new StringBuffer();
			eventid.append("-1,");

			StringBuffer oldId = new StringBuffer();
			oldId.append("-1,");

			ArrayList<DateEvent> eventList = eventDao.getAllEvent();

			/** update eventid local on server */
			boolean isRegistered;
			try {
				isRegistered = AccountInfor.checkRegistered(context);
			} catch (Exception e) {
				savePublicLog(e);
				isRegistered = true;
			}

			if ((!EventManager.mNotificationToken.isEmpty()) || isRegistered) {
				savePublicLog("sync local to server");
				for (int i = 0; i < eventList.size(); i++) {
					DateEvent dateEvent = eventList.get(i);
					if (dateEvent.intEventId == -1 && dateEvent.intStatus != 0) {
						// insert data
						String syncResult = EventManager.syncOneEvent(dateEvent, context, EventManager.INSERT);
						if (!syncResult.equals("")) {
							errorSync = syncResult;
							continue;
						}

						dateEvent.intChanged = 0;

						// update header
						eventid.append(dateEvent.intEventId);
						eventid.append(",");

						// update changed status
						eventDao.updateUserEventId(dateEvent);
					} else if (dateEvent.intEventId != -1 && dateEvent.intChanged == 0 && dateEvent.intStatus == 1) {
						// update header
						eventid.append(dateEvent.intEventId);
						eventid.append(",");
						oldId.append(dateEvent.intEventId);
						oldId.append(",");
					} else if (dateEvent.intEventId != -1 && dateEvent.intChanged == 1 && dateEvent.intStatus == 1) {
						// update to server
						String syncResult = EventManager.syncOneEvent(dateEvent, context, EventManager.UPDATE);
						if (!syncResult.equals("")) {
							errorSync = syncResult;
							continue;
						}

						dateEvent.intChanged = 0;

						// update event id header
						eventid.append(dateEvent.intEventId);
						eventid.append(",");

						// update status
						eventDao.updateUserEventId(dateEvent);
					} else if (dateEvent.intEventId != -1 && dateEvent.intStatus == 0) {
						dateEvent.intChanged = 0;
						eventid.append(dateEvent.intEventId);
						eventid.append(",");
						// delete at server
						String syncResult = EventManager.syncOneEvent(dateEvent, context, EventManager.DELETE);
						if (!syncResult.equals("")) {
							errorSync = syncResult;
							continue;
						}
						// delete event
						eventDao.delete(dateEvent);
					} else if (dateEvent.intEventId == -1 && dateEvent.intStatus == 0) {
						dateEvent.intChanged = 0;
						eventDao.delete(dateEvent);
					}
				}
			}
			savePublicLog("finish sync local to server");

			if (isRegistered) {
				// đồng bộ từ server event sang
				String conflictedIds = AppProperties.getValue("Conflicted_Ids");
				savePublicLog("conflictedIds: " + conflictedIds);
				
				if (conflictedIds != null && !conflictedIds.isEmpty()) {
					eventid.append(conflictedIds);
				}
				
				// Start connect to server
				HttpClient client = new DefaultHttpClient();
				HttpPost post = null;

				DESedeEncrypter encrypt = DESedeEncrypter.getInstance();
				String url = encrypt.decrypt("");
				
				post = new HttpPost(url);

				UrlEncodedFormEntity reqEntity = null;

				/** make rid value */
				long rid = (long) (Math.random() * 1E07);

				/** set request */
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
				nameValuePairs.add(new BasicNameValuePair("rid", Long.toString(rid)));
				nameValuePairs.add(new BasicNameValuePair("email", AppMain.account.getEmail()));
				nameValuePairs.add(new BasicNameValuePair("event_ids", StringUtil.trim(eventid.toString(), ",")));
				nameValuePairs.add(new BasicNameValuePair("mac", deviceId));
				reqEntity = new UrlEncodedFormEntity(nameValuePairs);

				post.setEntity(reqEntity);
				HttpResponse response = client.execute(post);

				InputStream inputStream = response.getEntity().getContent();
				String results = EventManager.inputStreamAsString(inputStream);
				inputStream.close();

				if (results.startsWith("fail:not_reg")) {
					return results;
				}

				if (results.startsWith("fail")) {
					return results;
				}

				String headRid = rid + ",1,DATA";
				String strLines = results.substring(headRid.length());

				headRid = rid + ",1,END";
				if (!strLines.endsWith(headRid)) {
					return resource.getString(R.string.event_miss_internet);
				}

				strLines = strLines.substring(0, strLines.length() - headRid.length());
				
				StringBuffer hasConflic = new StringBuffer("");
				
				if (!strLines.equals("")) {
					headRid = rid + ",";
					if (!strLines.startsWith(headRid)) {
						return resource.getString(R.string.event_miss_internet);
					}
					strLines = strLines.replace(headRid, "");
					strLines = strLines.replace("<br>", "\n");
					
					String[] allLines = StringUtil.toStringArray(strLines, "\n");
					DateEvent dateEvent = null;
					DateEvent localEvent = null;

					boolean isValid = true;
					
					ArrayList<DateEvent> localEvents = eventDao.getAllEvent();
					for (int i = 0; i < localEvents.size(); i++) {
						localEvent = localEvents.get(i);
						calendarEvents.put(localEvent.strKey, localEvent);
					}

					for (int i = 0; i < allLines.length; i++) {
						String currentLine = allLines[i];
						if (currentLine.startsWith("[") && currentLine.endsWith("]")) {
							String key = currentLine.substring(1, currentLine.length() - 1);
							String eventType = key.substring(key.indexOf("=") + 1, key.indexOf("=") + 2);
							if (eventType.equals("0") || eventType.equals("1")) {
								if (i > 0) {
									localEvent = calendarEvents.get(dateEvent.strKey);
									isValid = EventUtil.isValidEvent(dateEvent);
									if (localEvent == null) {
										if (isValid) {
											// new event
											eventDao.create(dateEvent);

											EventManager.hasUpdatedEvents = true;
											eventListChanged = true;
											calendarEvents.put(dateEvent.strKey, dateEvent);
										}
									} else {
										if (localEvent.strContent.equals(dateEvent.strContent)) {
											hasConflic.append(dateEvent.intEventId);
											hasConflic.append(",");
										} else {
											if (isValid) {
												eventDao.create(dateEvent);

												EventManager.hasUpdatedEvents = true;
												eventListChanged = true;
												calendarEvents.put(dateEvent.strKey, dateEvent);
											}
										}
									}
									notifyInvitationEvent(context, dateEvent);
								}
								dateEvent = new DateEvent();
								dateEvent.strKey = key;
								dateEvent.strType = eventType;
								
								String timeVal = getEventParam(key, ";time=");
								if (timeVal.equals("-1")) {
									break;
								} else {
									dateEvent.strTime = timeVal;
								}
								String fromdateval = getEventParam(key, ";fromdate=");
								if (fromdateval.equals("-1")) {
									break;
								} else {
									dateEvent.dtFromDate.setDate(fromdateval, Integer.parseInt(eventType));
								}
								String todateval = getEventParam(key, ";todate=");
								if (todateval.equals("-1")) {
									break;
								} else {
									dateEvent.dtToDate.setDate(todateval, Integer.parseInt(eventType));
								}
								String monthval = getEventParam(key, ";month=");
								if (monthval.equals("-1")) {
									break;
								} else {
									dateEvent.strMonths = "," + monthval + ",";
								}
								String dayval = getEventParam(key, ";day=");
								if (dayval.equals("-1")) {
									break;
								} else {
									dateEvent.strDays = "," + dayval + ",";
								}
								String dateval = getEventParam(key, ";date=");
								if (dateval.equals("-1")) {
									break;
								} else {
									dateEvent.strDates = "," + dateval + ",";
								}
								String repeatval = getEventParam(key, ";repeat=");
								if (repeatval.equals("-1") || repeatval.equals("")) {
									dateEvent.intRepeat = 1;
								} else {
									dateEvent.intRepeat = Integer.parseInt(repeatval);
								}
								String delayval = getEventParam(key, ";delay=");
								if (delayval.equals("-1") || delayval.equals("")) {
									dateEvent.intDelayTime = 0;
								} else {
									dateEvent.intDelayTime = Integer.parseInt(delayval);
								}
							} else {
								break;
							}
						} else {
							if (currentLine.indexOf("=") > 0) {
								int index = currentLine.indexOf("=");
								String key = currentLine.substring(0, index);
								String val = currentLine.substring(index + 1);
								if (key.equals("content")) {
									dateEvent.strContent = val.replace("\\n", "\n");
								} else if (key.equals("email") && val.equals("1")) {
									dateEvent.blnEmail = true;
								} else if (key.equals("email_list") && !val.equals("")) {
									dateEvent.strEmail = val;
								} else if (key.equals("eventid") && !val.equals("")) {
									dateEvent.blnSync = true;
									dateEvent.intEventId = Integer.parseInt(val);
								} else if (key.equals("icon") ) {
									dateEvent.intIcon = Integer.parseInt(val);
								} else if (key.equals("repeat_id") ) {
									dateEvent.intRepeatingType = Integer.parseInt(val);
								} else if (key.equals("send_sms") && val.equals("1")) {
									dateEvent.blnMobile = true;
								} else if (key.equals("number_list") && !val.equals("")) {
									dateEvent.strMobile = val;
								} else if (key.equals("other_app_id") && !val.equals("")) {
									dateEvent.intAndroidId = NumberUtil.parseInt(val, -1);
								} else if (key.equals("org_event_id") && !val.equals("")) {
									dateEvent.originalId = val;
								} else if (key.equals("editable") && !val.equals("")) {
									dateEvent.editable = val.equals("1") ? 1 : 0;
								} else if (key.equals("time_zone") && !val.equals("")) {
									dateEvent.strTimeZone = val;
								} else if (key.equals("duration") && !val.equals("")) {
									dateEvent.duration = NumberUtil.tryParseInt(val, 0);
								} else if (key.equals("location") && !val.equals("")) {
									dateEvent.location = val;
								} else if (key.equals("alert_type") && !val.equals("")) {
									dateEvent.alertType = NumberUtil.tryParseInt(val, -1);
								} else if (key.equals("alert_time") && !val.equals("")) {
									dateEvent.alertTime = NumberUtil.tryParseInt(val, 10);
								} else if (key.equals("alert_time_type") && !val.equals("")) {
									dateEvent.alertTimeType = NumberUtil.tryParseInt(val, 0);
								} else if (key.equals("category_uuid") && !val.equals("")) {
									dateEvent.category_uuid = val;
								} else if (key.equals("date_minus") && !val.equals("")) {
									dateEvent.dateMinus = NumberUtil.tryParseInt(val, 0);
								} else if (key.equals("data") && !val.equals("")) {
									dateEvent.data = val;
								}
							}
						}
					}
                    if (dateEvent != null) {
						localEvent = calendarEvents.get(dateEvent.strKey);

						isValid = EventUtil.isValidEvent(dateEvent);

                        if (isValid) {
							if (localEvent == null) {
								// new event
								eventDao.create(dateEvent);

								EventManager.hasUpdatedEvents = true;
								eventListChanged = true;
							} else {
								if (localEvent.strContent == null ||
											!localEvent.strContent.equals(dateEvent.strContent)) {
									eventDao.create(dateEvent);

									EventManager.hasUpdatedEvents = true;
									eventListChanged = true;
								}
							}
						} else {
							hasConflic.append(dateEvent.intEventId);
							hasConflic.append(",");
						}
						notifyInvitationEvent(context, dateEvent);

					}
				}

				if (hasConflic.length() > 0) {
					if (conflictedIds.length() > 0) {
						conflictedIds += "," + StringUtil.trim(hasConflic.toString(), ",");
					} else {
						conflictedIds = StringUtil.trim(hasConflic.toString(), ",");
					}
				}

				// sync these events changed already
				encrypt = DESedeEncrypter.getInstance();
				url = encrypt.decrypt("");
				
				post = new HttpPost(url);
				/** make rid value */
				rid = (long) (Math.random() * 1E07);

				/** set request */
				nameValuePairs = new ArrayList<NameValuePair>(3);
				nameValuePairs.add(new BasicNameValuePair("rid", Long.toString(rid)));
				nameValuePairs.add(new BasicNameValuePair("email", AppMain.account.getEmail()));
				nameValuePairs.add(new BasicNameValuePair("isdn", ""));
				nameValuePairs.add(new BasicNameValuePair("mac", AppUtil.getWifiMAC(context)));
				String lastSyncTime = AppProperties.getValue("Last_Sync_Time");
				nameValuePairs.add(new BasicNameValuePair("last_sync_time", lastSyncTime));

				String oldIds = StringUtil.trim(oldId.toString(), ",");
				nameValuePairs.add(new BasicNameValuePair("event_ids", oldIds));
				
				reqEntity = new UrlEncodedFormEntity(nameValuePairs);
				post.setEntity(reqEntity);

				response = client.execute(post);
				inputStream = response.getEntity().getContent();
				results = EventManager.inputStreamAsString(inputStream);
				inputStream.close();
				
				if (results.equalsIgnoreCase("fail")) {
					return results;
				}

				headRid = rid + ",1,DATA";
				strLines = results.substring(headRid.length());

				headRid = rid + ",1,END";
				if (!strLines.endsWith(headRid)) {
					return resource.getString(R.string.event_miss_internet);
				}

				strLines = strLines.substring(0, strLines.length() - headRid.length());
				
				if (strLines.equals("")) {
					return resource.getString(R.string.event_not_has_new);
				}

				headRid = rid + ",";
				if (!strLines.startsWith(headRid)) {
					return resource.getString(R.string.event_miss_internet);
				}
				
				strLines = strLines.replace(headRid, "");
				strLines = strLines.replace("<br>", "\n"); 

				String[] allLines = StringUtil.toStringArray(strLines, "\n");
				DateEvent dateEvent = null;
				for (int i = 0; i < allLines.length; i++) {
					String currentLine = allLines[i];
					if (currentLine.startsWith("[") && currentLine.endsWith("]")) {
						String key = currentLine.substring(1, currentLine.length() - 1);
						String eventType = key.substring(key.indexOf("=") + 1, key.indexOf("=") + 2);
						if (eventType.equals("0") && eventType.equals("1")) {
							break;
						}
						if (i > 0) {
							try {
								if (dateEvent.intStatus == 0) {
									EventManager.delete(context, dateEvent);
								} else {
									EventManager.update(context, dateEvent);
								}
                                EventManager.hasUpdatedEvents = true;
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							eventListChanged = true;
						}
						dateEvent = new DateEvent();
						dateEvent.strKey = key;
						dateEvent.strType = eventType;
						String timeVal = getEventParam(key, ";time=");
						if (timeVal.equals("-1")) {
							break;
						} else {
							dateEvent.strTime = timeVal;
						}
						String fromdateval = getEventParam(key, ";fromdate=");
						if (fromdateval.equals("-1")) {
							break;
						} else {
							dateEvent.dtFromDate.setDate(fromdateval, Integer.parseInt(eventType));
						}
						String todateval = getEventParam(key, ";todate=");
						if (todateval.equals("-1")) {
							break;
						} else {
							dateEvent.dtToDate.setDate(todateval, Integer.parseInt(eventType));
						}
						String monthval = getEventParam(key, ";month=");
						if (monthval.equals("-1")) {
							break;
						} else {
							dateEvent.strMonths = "," + monthval + ",";
						}
						String dayval = getEventParam(key, ";day=");
						if (dayval.equals("-1")) {
							break;
						} else {
							dateEvent.strDays = "," + dayval + ",";
						}
						String dateval = getEventParam(key, ";date=");
						if (dateval.equals("-1")) {
							break;
						} else {
							dateEvent.strDates = "," + dateval + ",";
						}
						
						String repeatval = getEventParam(key, ";repeat=");
						if (repeatval.equals("-1") || repeatval.equals("")) {
							dateEvent.intRepeat = 1;
						} else {
							dateEvent.intRepeat = Integer.parseInt(repeatval);
						}
						
						String delayval = getEventParam(key, ";delay=");
						if (delayval.equals("-1") || delayval.equals("")) {
							dateEvent.intDelayTime = 0;
						} else {
							dateEvent.intDelayTime = Integer.parseInt(delayval);
						}
					} else {
						if (currentLine.indexOf("=") > 0) {
							int index = currentLine.indexOf("=");
							String key = currentLine.substring(0, index);
							String val = currentLine.substring(index + 1);
							if (key.equals("content")) {
								dateEvent.strContent = val.replace("\\n", "\n");
							} else if (key.equals("email") && val.equals("1")) {
								dateEvent.blnEmail = true;
							} else if (key.equals("email_list") && !val.equals("")) {
								dateEvent.strEmail = val;
							} else if (key.equals("eventid") && !val.equals("")) {
								dateEvent.blnSync = true;
								dateEvent.intEventId = Integer.parseInt(val);
							} else if (key.equals("icon") ) {
								dateEvent.intIcon = Integer.parseInt(val);
							} else if (key.equals("repeat_id") ) {
								dateEvent.intRepeatingType = Integer.parseInt(val);
							} else if (key.equals("send_sms") && val.equals("1")) {
								dateEvent.blnMobile = true;
							} else if (key.equals("number_list") && !val.equals("")) {
								dateEvent.strMobile = val;
							} else if (key.equals("editable") && !val.equals("")) {
								dateEvent.editable = val.equals("1") ? 1 : 0;
							} else if (key.equals("time_zone") && !val.equals("")) {
								dateEvent.strTimeZone = val;
							} else if (key.equals("status") && !val.equals("")) {
								dateEvent.intStatus = Integer.parseInt(val);
							} else if (key.equals("duration") && !val.equals("")) {
								if (NumberUtil.isNumber(val)) {
									dateEvent.duration = Integer.parseInt(val);
								}
							} else if (key.equals("location") && !val.equals("")) {
								dateEvent.location = val;
							} else if (key.equals("alert_type") && !val.equals("")) {
								if (NumberUtil.isNumber(val)) {
									dateEvent.alertType = Integer.parseInt(val);
								}
							} else if (key.equals("alert_time") && !val.equals("")) {
								if (NumberUtil.isNumber(val)) {
									dateEvent.alertTime = Integer.parseInt(val);
								}
							} else if (key.equals("alert_time_type") && !val.equals("")) {
								if (NumberUtil.isNumber(val)) {
									dateEvent.alertTimeType = Integer.parseInt(val);
								}
							} else if (key.equals("category_uuid") && !val.equals("")) {
								dateEvent.category_uuid = val;
							} else if (key.equals("data") && !val.equals("")) {
								dateEvent.data = val;
							} else if (key.equals("org_event_id") && !val.equals("")) {
								dateEvent.originalId = val;
							} else if (key.equals("last_sync_time") && val != "") {
								AppProperties.open();
								AppProperties.setValue("Last_Sync_Time", val);
								AppProperties.setValue("Conflicted_Ids", conflictedIds);
								AppProperties.commit();
								break;
							}
						}
					}
				}

				if (dateEvent != null) {
					eventListChanged = true;
					try {
						EventManager.hasUpdatedEvents = true;
						if (dateEvent.intStatus == 0) {
							EventManager.delete(context, dateEvent);
						} else {
							EventManager.update(context, dateEvent);
						}
					} catch (Exception e) {
						savePublicLog(e);
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			savePublicLog(e);
			return e.toString();
		} finally {
			if (eventDao != null) {
				eventDao.close();
			}
		}
		
		try {
			EventManager.loadAllDateEvent(context); // load all Date Event.

			if (eventListChanged) {
				AppProperties.open();
				AppProperties.setValue("EventListChanged", "1");
				AppProperties.commit();
			}
		} catch (Exception e) {
			savePublicLog(e);
			return e.toString();
		}

		return errorSync;
	}

	public static void savePublicLog(Exception e) {
		savePublicLog(AppUtil.getErrorTrace(e, Thread.currentThread().getStackTrace()));
	}
	
	public static void savePublicLog(String errorMsg) {
		// Không ghi log.
	}

	public static void syncEventAction(Context context, String lastSyncTime, String email, String isdn, String strMac) throws Exception {
		ActionDateEventDao actionDateEventDao = new ActionDateEventDao(context);
		ArrayList<ActionDateEvent> requestList = actionDateEventDao.getRequestSyncList();
		
		// Xây dựng danh sách event cần đồng bộ
		ArrayList<Integer> listId = new ArrayList<Integer>();
		if (requestList.size() > 0) {
			listId.add(-1);
			ActionDateEvent actionDateEvent;
			for (int i = 0; i < requestList.size(); i++) {
				actionDateEvent = requestList.get(i);
				if (actionDateEvent.userEventId == -1) continue;
				
				if (actionDateEvent.serverActionDateEventId == -1 && actionDateEvent.action != 0) {
					if (syncOneAction(actionDateEvent, email, isdn, strMac)) {
						actionDateEvent.changed = 0;
						actionDateEventDao.update(actionDateEvent);
						listId.add(actionDateEvent.serverActionDateEventId);
					}
				} else if (actionDateEvent.serverActionDateEventId != -1 && actionDateEvent.changed == 1) {
					if (syncOneAction(actionDateEvent, email, isdn, strMac)) {
						if (actionDateEvent.action == 0) {
							actionDateEventDao.delete(actionDateEvent);
						} else {
							actionDateEvent.changed = 0;
							actionDateEventDao.update(actionDateEvent);
						}
						listId.add(actionDateEvent.serverActionDateEventId);
					}
				} else if (actionDateEvent.serverActionDateEventId != -1) {
					listId.add(actionDateEvent.serverActionDateEventId);
				}
			}
		}
		
		// Các sự kiện đã được thay đổi bên Server.
		syncUpdatedEventAction(context, lastSyncTime, email, isdn, strMac, listId);		
	}

	@SuppressLint("DefaultLocale")
	private static boolean syncUpdatedEventAction(Context context, String lastSyncTime, String email, String isdn,
			String strMac, ArrayList<Integer> listId) throws Exception {
		String url = "https://api.calendar-sync.example/api/sync_updated_event_action.php";
		
		HashMap<String, String> urlParameters = new HashMap<String, String>();
		urlParameters.put("email", email);
		urlParameters.put("mac", strMac);
		urlParameters.put("last_sync_time", lastSyncTime);
		
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < listId.size(); i++) {
			ids.append(String.valueOf(listId.get(i)));
			ids.append(",");
		}
		urlParameters.put("ids", StringUtil.trim(ids.toString(), ","));
		String response = AppUtil.postContent(url, urlParameters);
		
		JSONObject jsonObject = new JSONObject(response);
		
		if (jsonObject.getString("code").equals("100")) {
			AppProperties.open();
			
			String lastActionEventIds = AppProperties.getValue("last_action_event_ids");
			ActionDateEventDao eventDao = new ActionDateEventDao(context);
			int insNum = 0;
			if (!lastActionEventIds.equals(response)) {
				AppProperties.setValue("last_action_event_ids", response);
				AppProperties.commit();
				
				JSONArray eventArray = jsonObject.getJSONArray("new_list");
				insNum = eventArray.length();
				
				for (int i = 0; i < insNum; i++) {
					JSONObject obj = eventArray.getJSONObject(i);
					ActionDateEvent dateEvent = new ActionDateEvent();
					dateEvent.action = obj.getInt("action");
					dateEvent.changed = 0;
					dateEvent.serverActionDateEventId = obj.getInt("user_event_action_id");
					dateEvent.userEventId = obj.getInt("user_event_id");
					dateEvent.date = obj.getString("action_date");
					eventDao.insert(dateEvent);
				}
			}
			

			JSONArray eventArray = jsonObject.getJSONArray("update_list");
			int updNum = eventArray.length();
			
			for (int i = 0; i < updNum; i++) {
				JSONObject obj = eventArray.getJSONObject(i);
				ActionDateEvent dateEvent = new ActionDateEvent();
				dateEvent.action = obj.getInt("action");
				dateEvent.changed = 0;
				dateEvent.serverActionDateEventId = obj.getInt("user_event_action_id");
				dateEvent.userEventId = obj.getInt("user_event_id");
				dateEvent.date = obj.getString("action_date");
				eventDao.updateByServerId(dateEvent);
			}

			if (insNum > 0 || updNum > 0) {
				return true;
			}
		}
		
		return false;
	}
		
	/**
	 * Đồng bộ một event action date lên server
	 */
	private static boolean syncOneAction(ActionDateEvent actionDateEvent, String pEmail, 
			String pIsdn, String pMac) throws Exception  {
        String url = "https://api.calendar-sync.example/api/sync_event_action.php";
		
		HashMap<String, String> urlParameters = new HashMap<String, String>();
        HashMap<String, String> json = new HashMap<>();
        json.put("user_event_action_id", String.valueOf(actionDateEvent.serverActionDateEventId));
        json.put("user_event_id", String.valueOf(actionDateEvent.userEventId));
        json.put("action_date", actionDateEvent.date);
        json.put("action", String.valueOf(actionDateEvent.action));
        
        Gson gson = new Gson();
        String eventJson = gson.toJson(json);

        urlParameters.put("email", pEmail);
        urlParameters.put("mac", pMac);
        urlParameters.put("action_event", eventJson);
        
		String response = AppUtil.postContent(url, urlParameters);
		
		JSONObject jsonObject = new JSONObject(response);
		
		if (jsonObject.getString("code").equals("100")) {
			actionDateEvent.serverActionDateEventId = jsonObject.getInt("user_event_action_id");
			return true;
		}
		return false;
	}
	
	private static void notifyInvitationEvent(Context context, DateEvent pDateEvent) {
		try {
			if (!getEventParam(pDateEvent.strKey, "require_response=").equals("1")) {
				return;
			}
			
			if (getEventParam(pDateEvent.strKey, "joined=").equals("1")) {
				return;
			}
			
			Date today = new Date();
			Date expire = DateUtil.addDay(pDateEvent.dtToDate.getSolarDate(), 2);
			if (today.after(expire)) return;
			
			String owner = getEventParam(pDateEvent.strKey, "owner=");
			if (owner.toLowerCase().equals(AppMain.account.getEmail().toLowerCase())) return;
			
			owner = owner.substring(0, owner.indexOf("@"));
			Object[] formatArgs = new Object[]{owner};
			String title = context.getString(R.string.invitation, formatArgs);
			String content = pDateEvent.strContent;
			
			generateNotification(context, pDateEvent.dtFromDate.getSolarDate(), pDateEvent, title, content, 1);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Dong bo mot su kien
	 */
	public static String syncOneEvent(DateEvent dateEvent, Context context, int action) throws Exception {
		String returnvalue = "";
	
		/** Get notification token.*/
		String blnTokenValue = EventManager.getNotificationToken(context);
		if (blnTokenValue.isEmpty()) {
			return "Fail get notification token";
		}
		
		HttpPost post = null;
		Random random = new Random();
		int rid = random.nextInt(10000000);
		HttpClient client = new DefaultHttpClient();
		
		DESedeEncrypter encrypt = DESedeEncrypter.getInstance();
		String url = encrypt.decrypt("");
		
		post = new HttpPost(url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(21);

		/** set request */
		nameValuePairs.add(new BasicNameValuePair("rid", Integer.toString(rid)));
		nameValuePairs.add(new BasicNameValuePair("action", Integer.toString(action)));
		nameValuePairs.add(new BasicNameValuePair("user_event_id", Integer.toString(dateEvent.intEventId)));
		nameValuePairs.add(new BasicNameValuePair("type", dateEvent.strType));
	    
        int ceventtype = Integer.parseInt(dateEvent.strType);
	    nameValuePairs.add(new BasicNameValuePair("isdn", ""));
		nameValuePairs.add(new BasicNameValuePair("email", AppMain.account.getEmail()));
	    nameValuePairs.add(new BasicNameValuePair("event_time", dateEvent.strTime));
	    nameValuePairs.add(new BasicNameValuePair("from_date", dateEvent.dtFromDate.toString(ceventtype)));
	    nameValuePairs.add(new BasicNameValuePair("to_date", dateEvent.dtToDate.toString(ceventtype)));
	    nameValuePairs.add(new BasicNameValuePair("months", StringUtil.trim(dateEvent.strMonths, ",")));
	    nameValuePairs.add(new BasicNameValuePair("days", StringUtil.trim(dateEvent.strDays, ",")));
	    nameValuePairs.add(new BasicNameValuePair("dates", StringUtil.trim(dateEvent.strDates, ",")));
	    nameValuePairs.add(new BasicNameValuePair("repeating_times", Integer.toString(dateEvent.intRepeat)));
	    nameValuePairs.add(new BasicNameValuePair("delay_time", Integer.toString(dateEvent.intDelayTime)));
	    nameValuePairs.add(new BasicNameValuePair("content", dateEvent.strContent));
	    nameValuePairs.add(new BasicNameValuePair("icon_type", String.valueOf(dateEvent.intIcon)));
	    nameValuePairs.add(new BasicNameValuePair("sending_type", dateEvent.blnEmail ? "1" : "0"));
	    nameValuePairs.add(new BasicNameValuePair("key_val", dateEvent.strKey));
	    nameValuePairs.add(new BasicNameValuePair("user_name", AppMain.account.getUsername()));
	    String mac = AppUtil.getWifiMAC(context);
	    nameValuePairs.add(new BasicNameValuePair("mac", mac));
	    nameValuePairs.add(new BasicNameValuePair("email_list", dateEvent.strEmail));
	    nameValuePairs.add(new BasicNameValuePair("number_list", dateEvent.strMobile));
	    nameValuePairs.add(new BasicNameValuePair("send_sms", dateEvent.blnMobile ? "1" : "0"));
	    nameValuePairs.add(new BasicNameValuePair("time_zone", dateEvent.strTimeZone));
	    nameValuePairs.add(new BasicNameValuePair("editable", Integer.toString(dateEvent.editable)));
		nameValuePairs.add(new BasicNameValuePair("duration", Integer.toString(dateEvent.duration)));
	    nameValuePairs.add(new BasicNameValuePair("location", dateEvent.location));
	    nameValuePairs.add(new BasicNameValuePair("alert_type", Integer.toString(dateEvent.alertType)));
		nameValuePairs.add(new BasicNameValuePair("alert_time", Integer.toString(dateEvent.alertTime)));
		nameValuePairs.add(new BasicNameValuePair("alert_time_type", Integer.toString(dateEvent.alertTimeType)));
		nameValuePairs.add(new BasicNameValuePair("category_uuid", dateEvent.category_uuid));
		
		nameValuePairs.add(new BasicNameValuePair("app_id", Integer.toString(dateEvent.intAndroidId)));
		nameValuePairs.add(new BasicNameValuePair("notification_token", mNotificationToken));
		nameValuePairs.add(new BasicNameValuePair("date_minus", Integer.toString(dateEvent.dateMinus)));
		nameValuePairs.add(new BasicNameValuePair("org_event_id", dateEvent.originalId));
		nameValuePairs.add(new BasicNameValuePair("data", dateEvent.data));
	    
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "utf-8");
		post.setEntity(entity);

		HttpResponse response = client.execute(post);
		InputStream inputStream = response.getEntity().getContent();		
		String strLines = EventManager.inputStreamAsString(inputStream);
		
		String head = rid + ",1,";
		if (strLines.contains(head)) {			
			String eventId = getValue(strLines, 0, "event_id=", ",");
			String rows = getValue(strLines, 0, "rows=", ",");
			if (rows.equals("0") || rows.equals("")) {
				returnvalue = AppUtil.getValue("error00003", dateEvent.strContent);
			} else {
				if (action != EventManager.DELETE) {
					dateEvent.intEventId = Integer.parseInt(eventId);
					dateEvent.blnSync = true;
				}	
			}
		} else {
			returnvalue = AppUtil.getValue("error00002");
		}

		return returnvalue;
	}
	
	/**
	 * Phat sinh thong bao tren notification bar
	 */
	public static void generateNotification(Context context, Date date, DateEvent dateEvent, String title, String content, int type) {
        String blnNotifyVibration = "";
		String blnNotifyLightingScreen = "";
		try {
            SharedPreferences sharedPref = context.getSharedPreferences("dc_setting.prop", Context.MODE_PRIVATE);
			sharedPref.getString("NotifyBell", "");
			blnNotifyVibration = sharedPref.getString("NotifyVibration", "");
			blnNotifyLightingScreen = sharedPref.getString("NotifyLightingScreen", "");
		} catch (Exception e) {
		}

        Notification.Builder builder = new Notification.Builder(context);
		builder.setAutoCancel(true);
		builder.setContentTitle(title);

		if (dateEvent.category_uuid != null && !dateEvent.category_uuid.isEmpty()) {
			CategorySource categorySource = new CategorySource(context);
			CategoryBean categoryBean = (CategoryBean) categorySource.getList().get(dateEvent.category_uuid);
			if (categoryBean != null) {
				builder.setContentTitle(categoryBean.name);
			}
		} else {
			builder.setContentTitle(title);
		}
		
		String strType = "";
		if (type != 0) {
			strType = " (" + dateEvent.strTime + ")";
		}
		
		builder.setContentText(content + strType);

		builder.setTicker(title + ": " + content + strType);
		builder.setSmallIcon(R.drawable.bell);

		// set number
		if (dateEvent != null) {
			builder.setNumber(dateEvent.ID);

			try {
				int eventId = dateEvent.intIcon;
				if (eventId > 28) {
					eventId = 2;
				}

				Bitmap bitmap;
				if (dateEvent.category_uuid != null && !dateEvent.category_uuid.isEmpty()) {
					bitmap = AppUtil.getBitmapFromAsset(context, "icon/event_icon/" + dateEvent.icon_image_url);
				} else {
					bitmap = AppUtil.getBitmapFromAsset(context, "images/events/event" + eventId + ".jpg");
				}
				if (bitmap != null) {
					builder.setLargeIcon(bitmap);
				}
			} catch (Exception ex) {

			}

			Intent intent = new Intent(context, EventViewerActivity.class);
			intent.putExtra("EventContent", dateEvent.strContent);
			intent.putExtra("EventTime", dateEvent.strTime);
			intent.putExtra("EventDate", StringUtil.format(date, "dd/MM/yyyy"));
			TaskStackBuilder stackBuilder;
			stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(EventViewerActivity.class);
			stackBuilder.addNextIntent(intent);

			builder.setContentIntent(stackBuilder.getPendingIntent(miNotifictionId, WidgetUtils.getPendingFlags()));
		} else {
			builder.setNumber((int) (Math.random() * 1000));

			Intent intent = new Intent(context, MainActivity.class);
			TaskStackBuilder stackBuilder;
			stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(MainActivity.class);
			stackBuilder.addNextIntent(intent);

			builder.setContentIntent(stackBuilder.getPendingIntent(0, WidgetUtils.getPendingFlags()));
		}

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (blnNotifyLightingScreen.equals("1")) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			boolean isScreenOn = pm.isScreenOn();
			if (!isScreenOn) {
				// Bật sáng màn hình
				PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "CalendarDC::MyLock");
				mWakelock.acquire(10000);
				mWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CalendarDC::MyCpuLock");
				mWakelock.acquire(10000);
			}
		}

		if (blnNotifyVibration.equals("1")) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			long[] pattern = {0, 1000, 1000, 1000, 1000, 1000};
			v.vibrate(pattern, -1);
		}

		// send notification to bar
        context.getPackageName();
		Notification notification = builder.build();
		mNotificationManager.notify(miNotifictionId, notification);
		miNotifictionId ++;
	}

	private static String getValue(String txtResult, int iStart, String strStart, String strEnd) {
        int beginIndex = txtResult.indexOf(strStart, iStart);
        if (beginIndex < 0) {
            return "";
        }
        beginIndex = beginIndex + strStart.length();

        int endIndex = txtResult.indexOf(strEnd, beginIndex);
        if (endIndex > 0) {
            return txtResult.substring(beginIndex, endIndex);
        }
        return txtResult.substring(beginIndex);
	}

	/**
	 * Chuyen Stream -> String.
	 */
	public static String inputStreamAsString(InputStream stream) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(stream));
		StringBuilder sb = new StringBuilder();
		String line = null;

		try {
			while ((line = br.readLine()) != null) {
				sb.append(line + "\n");
			}
            String retstring = sb.toString();
            if (retstring.length() > 1) {
                retstring = retstring.substring(0, retstring.length() - 1);
            }
            return retstring;
		} finally {
			br.close();
			if (stream != null) {
				stream.close();
			}
		}
	}
	
	public static void removeInvalidEvent(Context context, ArrayList<DateEvent> eventList) {
		EventDao eventDao = new EventDao(context);
		eventDao.open();
		DateEvent dateEvent;
		
		for (int i = eventList.size() - 1; i >= 0; i--) {
			dateEvent = eventList.get(i);
			if (!AppUtil.checkValidEvent(dateEvent)) {
				dateEvent.intStatus = 0;
				eventDao.updateStatus(dateEvent);
				eventList.remove(i);
			}
		}
		eventDao.close();
	}

    public static void mergeEvents(Context context, ArrayList<DateEvent> listAddItem, ArrayList<DateEvent> listEvent) throws Exception {
		SparseArray<DateEvent> hashEvents;
		SparseArray<String> deviceEventList = null;
		HashMap<String, DateEvent> orgEventHash;
		
		DateEvent dateEvent;
		DateEvent itemEvent;
		
		SparseIntArray eventIdList = new SparseIntArray();
		boolean eventListChanged = false;
		
		String errorValue = "";

		try {
			hashEvents = new SparseArray<>();
			orgEventHash = new HashMap<>();
			
			errorValue = "step 1";
			for (int i = 0; i < listEvent.size(); i++) {
				dateEvent = listEvent.get(i);
				if (dateEvent.intAndroidId > -1) {
					hashEvents.put(dateEvent.intAndroidId, dateEvent);
				}
				
				if (dateEvent.originalId != null && !dateEvent.originalId.isEmpty()) {
					orgEventHash.put(dateEvent.originalId, dateEvent);
				}
			}
			
			for (int i = 0; i < listAddItem.size() && !AppParam.isEditingEvent; i++) {
				itemEvent = listAddItem.get(i);

				dateEvent = hashEvents.get(itemEvent.intAndroidId);
				eventIdList.put(itemEvent.intAndroidId, 1);

				if (dateEvent == null) {
					dateEvent = orgEventHash.get(itemEvent.originalId);
					if (dateEvent == null || (dateEvent != null && dateEvent.intStatus == 1 && !dateEvent.strContent.equals(itemEvent.strContent))) { // không tìm thấy
						if (deviceEventList == null) {
							EventDao eventDao = new EventDao(context);
							eventDao.open();
							errorValue = "step 2";
							deviceEventList = eventDao.getAndroidEventIdList();
							eventDao.close();
						}
						
						if (deviceEventList != null && deviceEventList.get(itemEvent.intAndroidId) == null) {
							errorValue = "step 3: " + itemEvent.strKey;

							if (itemEvent.strContent.trim().isEmpty() || AppUtil.checkValidEvent(itemEvent)) {
								// New Event
								EventManager.insertEvent(context, itemEvent);
								EventManager.hasUpdatedEvents = true;
								listEvent.add(itemEvent);
								hashEvents.append(itemEvent.intAndroidId, itemEvent);
								eventListChanged = true;
							}
						}
					}
				} else if (!dateEvent.rrule.isEmpty() && (
						!itemEvent.strKey.equals(dateEvent.strKey.replace(AppMain.account.getEmail(), "")) ||
								!itemEvent.strContent.equals(dateEvent.strContent) ||
								!itemEvent.strTime.equals("01:00") && dateEvent.strTime.equals("01:00")||
								!itemEvent.rrule.equals(dateEvent.rrule) ||
								!itemEvent.dateEvents.equals(dateEvent.dateEvents) ||
								!itemEvent.data.equals(dateEvent.data) ||
								!itemEvent.originalId.equals(dateEvent.originalId)
						) ||
						itemEvent.originalId.equals(dateEvent.originalId) && dateEvent.updateTime != null && itemEvent.updateTime.after(dateEvent.updateTime)) {
						dateEvent.dtFromDate = itemEvent.dtFromDate;
						dateEvent.dtToDate = itemEvent.dtToDate;
						dateEvent.strMonths = itemEvent.strMonths;
						dateEvent.strDates = itemEvent.strDates;
						dateEvent.strDays = itemEvent.strDays;
						dateEvent.strContent = itemEvent.strContent;
						dateEvent.strTime = itemEvent.strTime;
						dateEvent.duration = itemEvent.duration;
						dateEvent.location = itemEvent.location;
						dateEvent.alertTime = itemEvent.alertTime;
						dateEvent.strTimeZone = itemEvent.strTimeZone;
						dateEvent.intChanged = 1;
						dateEvent.interval = itemEvent.interval;
						dateEvent.rrule = itemEvent.rrule;
						dateEvent.strDayths = itemEvent.strDayths;
						dateEvent.recurringTimes = itemEvent.recurringTimes;
						dateEvent.dateEvents = itemEvent.dateEvents;
						dateEvent.dateEventList = itemEvent.dateEventList;
						dateEvent.strKey = itemEvent.strKey;
						dateEvent.originalId = itemEvent.originalId;
						dateEvent.updateTime = itemEvent.updateTime;

						errorValue = "step 4: " + itemEvent.strKey;

						dateEvent.data = itemEvent.data;
						EventManager.update(context, dateEvent);
						eventListChanged = true;
					}
			}

			// Xóa các sự kiện không được xuất hiện trong danh sách
			if (context.checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
				ArrayList<Integer> removedEvents = new ArrayList<>();
				for (DateEvent event : listEvent) {
					if (event.intAndroidId > 0 && event.intStatus != 0 && eventIdList.indexOfKey(event.intAndroidId) < 0) {
						if (!AppParam.lastNewEventId.contains(event.ID))
							removedEvents.add(event.ID);
					}
				}
				if (removedEvents.size() > 0) {
					EventDao eventDao = new EventDao(context);
					eventDao.open();
					eventDao.updateDeletedEventsStatus(removedEvents);
					eventDao.close();

					eventListChanged = true;
				}
			}

			if (eventListChanged) {
				AppProperties.open();
				AppProperties.setValue("EventListChanged", "1");
				AppProperties.commit();
			}
		} catch (Exception e) {
			GoogleSyncEvent.errorSync.append("\n");
			GoogleSyncEvent.errorSync.append("mergeEvents at step " + errorValue + ": " + AppUtil.getErrorTrace(e, Thread.currentThread().getStackTrace()));
			throw e;
		}
	}
}
