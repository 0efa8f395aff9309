/*
 * Draws calendar widgets on the home screen and an overlay on the lock-screen wallpaper from
 * stored templates. Broadcasts arrive through onReceive, onUpdate and onAppWidgetOptionsChanged,
 * and each path reaches updateAppWidget, which either shows a hint that opens the widget store or
 * asks createCanvasBitmap for an image. createCanvasBitmap resolves the widget's model and
 * loadTemplate paints its draw items, with models and items cached in static maps keyed by widget
 * id and model code. Minute timestamps kept in memory and in ApParamDao throttle redraws. An alarm
 * re-sends ACTION_UPDATE_WIDGET every fifteen minutes until onDisabled cancels it.
 */
package com.bralevex.calendardc.widget;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.CursorWindow;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bralevex.calendardc.HisDateEvent;
import com.bralevex.calendardc.MainActivity;
import com.bralevex.calendardc.R;
import com.bralevex.calendardc.WidgetMartActivity;
import com.bralevex.calendardc.bean.AppointmentList;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.bean.EventHis;
import com.bralevex.calendardc.bean.ExtendedAppointment;
import com.bralevex.calendardc.bean.Lang;
import com.bralevex.calendardc.bean.Model;
import com.bralevex.calendardc.bean.WeatherForecast;
import com.bralevex.calendardc.bean.WeatherInfo;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.business.LangManager;
import com.bralevex.calendardc.control.DCRectangle;
import com.bralevex.calendardc.control.DrawItem;
import com.bralevex.calendardc.control.GlowLabel;
import com.bralevex.calendardc.db.ApParamDao;
import com.bralevex.calendardc.db.ImageTable;
import com.bralevex.calendardc.db.ItemParamDao;
import com.bralevex.calendardc.db.ModelDao;
import com.bralevex.calendardc.enumeration.AdvanceItem;
import com.bralevex.calendardc.services.WeatherService;
import com.bralevex.calendardc.util.AppMain;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.FontLoader;
import com.bralevex.calendardc.util.ImageUtil;
import com.bralevex.calendardc.util.NumberUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The system may create a new provider instance for each broadcast, so anything that must outlive
 * one broadcast is held in the static fields rather than the instance fields.
 */
public class WidgetDCProvider extends AppWidgetProvider {
  private static final String TAG = "WidgetDCProvider";
  public static final String ACTION_WIDGET_CLICK = "com.bralevex.calendardc.widget.ACTION_WIDGET_CLICK";
  public static final String ACTION_UPDATE_WIDGET = "com.bralevex.calendardc.widget.ACTION_UPDATE_WIDGET";
  /**
   * Used as an extra key rather than an action: it carries the widget id to the store activity
   * opened from an unconfigured widget.
   */
  public static final String ACTION_WIDGET_ASSIGN_MODEL = "com.bralevex.calendardc.widget.ACTION_WIDGET_ASSIGN_MODEL";
  /**
   * Also an extra key: an ACTION_UPDATE_WIDGET intent whose value for it is "reset" clears the
   * cached draw items before redrawing.
   */
  public static final String ACTION_WIDGET_RESET = "com.bralevex.calendardc.widget.ACTION_WIDGET_RESET";

  /**
   * Checked only right after a calendar event is added in getEventList, so the list stops growing
   * once it holds more than ten entries.
   */
  private static final int MAX_EVENT = 10;
  private static Timer timer = null;
  private static TimerTask timerTask;
  /**
   * Period of the repeating task in createTaskSchedule, which first runs five seconds after
   * scheduling.
   */
  private static final long UPDATE_INTERVAL_MILLIS = 1000;
  /**
   * True while onUpdate is looping over widgets; ACTION_UPDATE_WIDGET broadcasts and timer ticks
   * return early while it is set.
   */
  private static boolean isRunning = false;

  /**
   * Widget id to model code. Id 0 is used for the lock-screen overlay, whose setting is stored as
   * "widget_0".
   */
  private static final HashMap<Integer, String> widgetModelCode = new HashMap<>();
  /**
   * Model code to the first Model read from that template, so widgets that share a template share
   * one Model.
   */
  private static final HashMap<String, Model> widgetModel = new HashMap<>();
  /**
   * Model code to the template's draw items, filled on first use by loadTemplate and cleared only
   * by the reset extra.
   */
  private static final HashMap<String, ArrayList<DrawItem>> widgetModelItem = new HashMap<>();
  /**
   * futureEvents is rebuilt by getEventList and handed to "event" labels; futureHisEvents holds
   * the festival list that is cached in AppParam per language.
   */
  private AppointmentList futureHisEvents = null, futureEvents = null;
  /**
   * loadTemplate loads events only while this is false, but getEventList sets it back to false
   * when it finishes, so events are rebuilt on every template load.
   */
  private boolean loadedEvent = false;
  private boolean calledForegroundService = false;
  /**
   * Both timestamps have the form yyyy-MM-ddTHH:mm and mirror the "LockScreenTime" and
   * "HomeScreenTime" params, so a restarted process can still throttle.
   */
  public static String lockScreenTime = "";
  public static String homeScreenTime ="";
  /**
   * Both arrays are filled with ten view ids; actonItems is indexed in the order that actionable
   * rectangles appear in the template.
   */
  private final int[] actonItems = new int[10];
  private final int[] timeItems = new int[10];


  /**
   * Custom actions are handled first, then every broadcast, standard widget broadcasts included,
   * runs the home and lock-screen redraws before super dispatches to onUpdate and the other
   * callbacks.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    ComponentName thisWidget = new ComponentName(context, WidgetDCProvider.class);
    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
    if (ACTION_UPDATE_WIDGET.equals(action)) {
      loadedEvent = false;
      // This early return also skips the lock-screen redraw and the super dispatch for this
      // broadcast.
      if(isRunning) return;
      String resetExtra = intent.getStringExtra(ACTION_WIDGET_RESET);
      // Dropping the draw-item cache makes loadTemplate reread every template from its database,
      // so edited templates take effect.
      if ("reset".equals(resetExtra)){
        widgetModelItem.clear();
      }
      // Redraws without the three-minute throttle, then arms the next alarm, so each alarm
      // delivery schedules the one after it.
      updateAllWidgets(context);
      //Schedule next update if needed
      scheduleNextUpdate(context);
    } else if(ACTION_WIDGET_CLICK.equals(action)){
      loadedEvent = false;
      // A click with no valid id skips the per-widget redraw but still falls through to the shared
      // redraw below.
      int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
      String lang = getLang(context);
      if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
        updateAppWidget(context, appWidgetManager, appWidgetId, lang);
      }
    }
    // updateDCWidget handles its own exceptions, so this catch mostly covers the lock-screen work.
    try{
      updateDCWidget(context, appWidgetManager, appWidgetIds);
      createLockScreenImage(context);
    }catch(Exception e){
      Log.e("createLockScreenImage", e.toString());
    }
    super.onReceive(context, intent);
  }


  /**
   * Redraws every widget unless the last home-screen draw is under three minutes old. Example:
   * last draw at 10:00 gives a limit of 10:03, so a call at 10:02 returns and one at 10:03
   * proceeds.
   */
  private void updateDCWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
    ApParamDao paramDao = new ApParamDao(context);
    String strLastTime="";
    try{
      // When the memory copy is empty, as in a fresh process, the stored value is loaded but
      // strLastTime stays empty, so the first call in a process never throttles.
      if (homeScreenTime.isEmpty()) {
        homeScreenTime = paramDao.getParam("widgetdc", "HomeScreenTime");
      }else{
        strLastTime = homeScreenTime;
      }
      if (!strLastTime.isEmpty()) {
        // LocalDateTime needs API 26; on older devices the throttle is skipped and every call
        // redraws.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
          LocalDateTime dateTime = LocalDateTime.parse(strLastTime);
          dateTime = dateTime.plusMinutes(3);
          if(dateTime.isAfter(LocalDateTime.now())) return;
        }
      }
      String lang = getLang(context);
      // Perform this loop procedure for each App Widget that belongs to this provider
      for (int appWidgetId : appWidgetIds) {
        updateAppWidget(context, appWidgetManager, appWidgetId, lang);
      }
    }catch(Exception e){
      Log.e(TAG, e.toString());
    }
  }

  /**
   * Composites the lock-screen template onto the stored wallpaper and sets the result as the lock
   * wallpaper, at most once a minute and only on API 30 or later.
   */
  private void createLockScreenImage(Context context){
    String lang = getLang(context);
    Bitmap wallpaperBitmap, resizedWallpaper;
    ApParamDao paramDao = new ApParamDao(context);
    String strLastTime="", lockScreenPos = "center";
    try{
      if(lockScreenTime.isEmpty()) {
        strLastTime = paramDao.getParam("widgetdc", "LockScreenTime");
      }else{
        strLastTime = lockScreenTime;
      }
      if (!strLastTime.isEmpty()) {
        // Same throttle pattern as the home screen but with a one-minute window: a draw at 10:00
        // blocks calls until 10:01.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
          LocalDateTime dateTime = LocalDateTime.parse(strLastTime);
          dateTime = dateTime.plusMinutes(1);
          if(dateTime.isAfter(LocalDateTime.now())) return;
        }
      }

      // The timestamp is saved before any drawing, so a failure later in this method still blocks
      // retries for a minute. Both branches write the same minute format, which
      // LocalDateTime.parse accepts.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        lockScreenTime = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES).toString();
        paramDao.updateParam("widgetdc", "LockScreenTime", lockScreenTime);
      }else{
        lockScreenTime = StringUtil.format(new Date(), "yyyy-MM-dd'T'HH:mm");
        paramDao.updateParam("widgetdc", "LockScreenTime", lockScreenTime);
      }
      // Accepted positions are "center" and "bottom"; any other non-empty value places the overlay
      // near the top.
      lockScreenPos = paramDao.getParam("widgetdc", "LockScreenPos");
      if(lockScreenPos.isEmpty()) lockScreenPos = "center";

      //create and save the lock screen image
      //If the widget setting is not created, don't create the image
      String item = paramDao.getParam("widgetdc", "widget_0");
      // The overlay uses the template chosen for widget id 0; with no such setting nothing is
      // drawn.
      if(item.isEmpty()) return;
      AppMain.init(context); //init for this procedure only
    } catch (Exception e) {
    }

    ImageTable imageTable = new ImageTable(context);
    try {
      // Raises the cursor window size through reflection to 20 MB, so the wallpaper blob read next
      // can fit in one window. If the field cannot be reached the default size stays.
      Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
      field.setAccessible(true);
      field.set(null, 20 * 1024 * 1024); // set the size to 20MB
    } catch (Exception e) {
      e.printStackTrace();
    }
    byte[] blob = imageTable.getImage("lockscreen_wallpaper");
    if (blob == null) {
      return;
    }
    // Decoded as a mutable bitmap because the canvas below draws straight onto it when no resize
    // is needed.
    wallpaperBitmap = ImageUtil.getMutableImage(blob);
    if (wallpaperBitmap == null) return;
    int screenWidth, screenHeight;
    // The target is twice the current window size: a 1080×2400 window gives 2160×4800, and the
    // wallpaper is resized only when it differs from that.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      WindowMetrics metrics = wm.getCurrentWindowMetrics();
      Rect bounds = metrics.getBounds();
      screenWidth = bounds.width();
      screenHeight = bounds.height();
      screenWidth *= 2;screenHeight *=2;
      if(wallpaperBitmap.getWidth() != screenWidth || wallpaperBitmap.getHeight() != screenHeight){
        resizedWallpaper= ImageUtil.getResizedBitmap(wallpaperBitmap, screenWidth, screenHeight);
      }else{
        resizedWallpaper = wallpaperBitmap;
      }
    }else{
      if(wallpaperBitmap != null) wallpaperBitmap.recycle();
      return;
    }

    Canvas canvas = new Canvas(resizedWallpaper);
    int newWidth=0, newHeight =0;

    // Dropping the cached code for id 0 makes createCanvasBitmap reread "widget_0", so a newly
    // chosen lock-screen template is picked up. The model and item caches keyed by code remain.
    widgetModelCode.remove(0);
    // The null views and options make loadTemplate skip the touch areas, which exist only in the
    // home-screen layout.
    Bitmap bitmap = createCanvasBitmap(context, 0, lang, "lock_screen", null, null);
    if(bitmap == null) {
      resizedWallpaper.recycle();
      return;
    }
    Bitmap scaledBitmap = null;
    try {
      // The overlay is 200 px narrower than the target and keeps its aspect ratio: for a 2160 px
      // target and an 800×400 bitmap, the width is 1960 and the height is 400*1960/800 = 980. The
      // multiplication comes first so integer division loses no precision.
      newWidth = screenWidth - 200;
      newHeight = bitmap.getHeight() * newWidth / bitmap.getWidth();
      scaledBitmap = ImageUtil.getResizedBitmap(bitmap, newWidth, newHeight);
      bitmap.recycle();
      int x = (resizedWallpaper.getWidth() - scaledBitmap.getWidth()) / 2;
      int y;
      if(lockScreenPos.equals("center")) {
        y = (resizedWallpaper.getHeight() - scaledBitmap.getHeight()) / 2;
      }else if(lockScreenPos.equals("bottom")){
        // Bottom placement leaves 400 px under the overlay; the top placement below leaves 200 px
        // above it.
        y = resizedWallpaper.getHeight() - scaledBitmap.getHeight() - 200*2;
      }else {
        y = 200;
      }
      canvas.drawBitmap(scaledBitmap, x, y, null);
      WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
      // FLAG_LOCK changes only the lock-screen wallpaper; the null crop hint uses the whole image
      // and false turns off backup of it.
      wallpaperManager.setBitmap(resizedWallpaper, null, false, WallpaperManager.FLAG_LOCK);
    }catch (IOException e){
      Log.e(TAG, "createLockScreenImage: setBitmap failed", e);
    }catch(Exception e){
      Log.e(TAG, "createLockScreenImage: overlay failed", e);
    } finally{
      // bitmap was already recycled once scaling succeeded, so it is recycled here only when no
      // scaled copy exists.
      if(scaledBitmap != null) scaledBitmap.recycle();
      else bitmap.recycle();
      if(resizedWallpaper != null) resizedWallpaper.recycle();
    }
  }

  /**
   * Arms a single fifteen-minute alarm (1000*60*15 = 900000 ms). The fixed request code 0 and
   * identical intent make each call replace the previous alarm, and they let onDisabled build a
   * matching PendingIntent to cancel it.
   */
  private void scheduleNextUpdate(Context context) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(context, WidgetDCProvider.class);
    intent.setAction(ACTION_UPDATE_WIDGET);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    long firstTime = System.currentTimeMillis() + 1000L * 60 * 15;
    if (alarmManager != null) {
      // setAndAllowWhileIdle lets the alarm fire in Doze, though the system may delay it.
      alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firstTime, pendingIntent);
    }
  }

  /**
   * Redraws every widget of this provider without the three-minute check that updateDCWidget
   * applies.
   */
  private void updateAllWidgets(Context context) {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    ComponentName thisWidget = new ComponentName(context, WidgetDCProvider.class);
    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
    String lang = getLang(context);
    // Perform this loop procedure for each App Widget that belongs to this provider
    for (int appWidgetId : appWidgetIds) {
      updateAppWidget(context, appWidgetManager, appWidgetId, lang);
    }
  }

  /**
   * The permission is checked only from API 34; older versions always report true.
   */
  public boolean isForeGroundPermissionGranted(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      return true;
    }
    return ContextCompat.checkSelfPermission(context, Manifest.permission.FOREGROUND_SERVICE) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Starts at most one timer per process, since the static timer field guards it. The task runs
   * onUpdate on the timer thread every second, and the captured context is used for every tick.
   */
  private void createTaskSchedule(Context context) {
    if(timer != null) return;
    timer = new Timer();
    timerTask = new TimerTask() {
      @Override
      public void run() {
        try{
          if (isRunning) return;
          AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
          ComponentName thisWidget = new ComponentName(context, WidgetDCProvider.class);
          int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
          onUpdate(context, appWidgetManager, appWidgetIds);
        } catch(Exception e){
          e.printStackTrace();
        }
      }

    };
    timer.schedule(timerTask, 5000, UPDATE_INTERVAL_MILLIS);
  }

  /**
   * Records the home-screen timestamp first, so every path that draws a widget resets the
   * three-minute throttle. Then it shows either the store hint or the rendered template.
   */
  public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String lang) {
    // Construct the RemoteViews object
    Bundle options = null;
    Bitmap bitmap;
    String item = "";
    RemoteViews remoteViews;
    try {
      options = appWidgetManager.getAppWidgetOptions(appWidgetId);
      remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgetdc_layout);
      // If the Widget is not created, create new elements
      ApParamDao paramDao = new ApParamDao(context);
      try{
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
          homeScreenTime = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES).toString();
          paramDao.updateParam("widgetdc", "HomeScreenTime", homeScreenTime);
        }else{
          homeScreenTime = StringUtil.format(new Date(), "yyyy-MM-dd'T'HH:mm");
          paramDao.updateParam("widgetdc", "HomeScreenTime", homeScreenTime);
        }
        // "widget_<id>" holds the model code chosen for that widget; an empty value means the
        // widget has not been configured.
        item = paramDao.getParam("widgetdc", "widget_" + appWidgetId);
      } catch (Exception e) {
      }

      // An unconfigured widget shows the hint text, and tapping it opens the store with this
      // widget's id.
      if (item.isEmpty()) {
        remoteViews.setOnClickPendingIntent(R.id.layoutMain, addActionForButton(context, remoteViews, appWidgetId));
        remoteViews.setViewVisibility(R.id.tvHint, View.VISIBLE);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        return;
      }
      AppMain.init(context);
      remoteViews.setViewVisibility(R.id.tvHint, View.GONE);
      // createCanvasBitmap returns null when the template or model is missing, so the background
      // image is then cleared.
      bitmap = createCanvasBitmap(context, appWidgetId, lang, "home_screen", remoteViews, options);
      remoteViews.setImageViewBitmap(R.id.imgBackground, bitmap);
      remoteViews.setOnClickPendingIntent(R.id.layoutMain, addActionForWidget(context, remoteViews, appWidgetId));
      appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
      if (bitmap != null) {
        bitmap.recycle();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the tap action for an unconfigured widget: the store activity opens in the widget
   * category with the widget id attached. Using appWidgetId as the request code keeps one
   * PendingIntent per widget instead of replacing the others.
   */
  private PendingIntent addActionForButton(Context context, RemoteViews views, int appWidgetId){
    //When the Button is tapped, next Activity: Open the Shop
    Intent mainIntent = new Intent(context, WidgetMartActivity.class);
    mainIntent.putExtra(ACTION_WIDGET_ASSIGN_MODEL, appWidgetId);
    mainIntent.putExtra("category_name", context.getString(R.string.widget_store_title));
    mainIntent.putExtra("category_list", "widget");
    mainIntent.putExtra("category_type", AdvanceItem.WIDGET);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, mainIntent,
            WidgetUtils.getPendingFlags());
    views.setPendingIntentTemplate(R.id.imgBackground, pendingIntent);
    return pendingIntent;
  }

  /**
   * Tap action for a configured widget, which opens the main app. The request code is again the
   * widget id, so each widget gets its own PendingIntent.
   */
  private PendingIntent addActionForWidget(Context context, RemoteViews views, int appWidgetId){
    //When the Button is tapped, next Activity: Open the APP
    Intent intent = new Intent(context, MainActivity.class);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,
            WidgetUtils.getPendingFlags());
    views.setPendingIntentTemplate(R.id.imgBackground, pendingIntent);
    return pendingIntent;
  }

  @Override
  public void onEnabled(Context context) {
    super.onEnabled(context);
  }

  /**
   * Resolves the widget's model code, either from the id cache or from "widget_<id>", and loads
   * the model from the template path stored under "path_<code>". It then creates a bitmap sized by
   * the model and paints it through loadTemplate. If reading the model fails, the defaults remain
   * and a 10×10 bitmap with model id 0 is painted.
   */
  private Bitmap createCanvasBitmap(Context context, int appWidgetId, String lang, String widgetType, RemoteViews views, Bundle options) {
    Canvas canvas;
    Bitmap bitmap;
    String item="", templatePath="";
    ModelDao modelDao=null;
    Model model = null;
    int modelId = 0;
    int itemWidth=10, itemHeight=10;
    try{
     ApParamDao paramDao = new ApParamDao(context);
      item="";
      if(!widgetModelCode.containsKey(appWidgetId)){
        item = paramDao.getParam("widgetdc", "widget_" + appWidgetId);
      }else{
        item = widgetModelCode.get(appWidgetId);
        model = widgetModel.get(item);
        templatePath = paramDao.getParam("widgetdc", "path_" + item);
        if(templatePath.isEmpty()) return null;
      }
      //If the widget setting is not created, don't load the layout
      if(item != null && item.isEmpty()) return null;
      if(model == null) {
        try {
          //Get data from database
          templatePath = paramDao.getParam("widgetdc", "path_" + item);
          if(templatePath.equals("")) return null;
          String fontFolder = paramDao.getParam("widgetdc", "folder_" + item);
          // Fonts from the template's folder are merged into the shared AppUtil.fontList, and
          // fonts with the same name overwrite earlier entries.
          if(AppUtil.fontList.isEmpty()) {
            AppUtil.fontList = FontLoader.loadFontsFromInternalStorage(context, fontFolder);
          }else{
            HashMap<String, Typeface> _fonts = FontLoader.loadFontsFromInternalStorage(context, fontFolder);
            for (String key : _fonts.keySet()) {
              AppUtil.fontList.put(key, _fonts.get(key));
            }
          }
        } catch (Exception e) {
        }
        //Create the canvas first
        modelDao = new ModelDao(context, templatePath);
        ArrayList<Model> models = modelDao.getModels();
        // An empty model table means the template has no canvas, so no image is produced.
        if (models.isEmpty()) {
          //Template is not created so do nothing
          return null;
        }
        model = models.get(0);
        // Both caches are filled only after a model has been read, so a failed lookup is retried
        // on the next draw.
        widgetModelCode.put(appWidgetId, item);
        widgetModel.put(item, model);
      }
      modelId = model.getModelId();
      itemWidth = AppUtil.convertToPixel(model.getWidth(), model.getUnit(), (int) model.getResolution());
      itemHeight = AppUtil.convertToPixel(model.getHeight(), model.getUnit(), (int) model.getResolution());
    }catch(Exception e){
      e.printStackTrace();
    }finally{
      if(modelDao != null) modelDao.close();
    }
    // ARGB_8888 takes four bytes per pixel: a 1000×500 model needs 2,000,000 bytes.
    bitmap = Bitmap.createBitmap(
            itemWidth,
            itemHeight,
            Bitmap.Config.ARGB_8888
    );
    canvas = new Canvas(bitmap);
    loadTemplate(context, canvas, templatePath, modelId, item, lang, widgetType, views, options);
    return bitmap;
  }

  /**
   * Paints the draw items of one template onto the canvas. It loads the items, weather data and
   * events as needed, formats each label or rectangle with one shared timestamp, and lays out
   * touch areas when views are given.
   */
  private void loadTemplate(Context context, Canvas canvas, String templatePath, int modelId, String modelCode, String lang, String widgetType, RemoteViews views, Bundle options) {
    ItemParamDao itemDao = new ItemParamDao(context);
    boolean hasWeather = false;
    ArrayList<DrawItem> drawItemList = null;
    try {
      drawItemList = widgetModelItem.get(modelCode);
      if(drawItemList == null) {
        ApParamDao apParamDao = new ApParamDao(context);
        try {
          // Unlike createCanvasBitmap, fonts are loaded here only when the shared list is still
          // empty.
          String fontFolder = apParamDao.getParam("widgetdc", "folder_" + modelCode);
          if(AppUtil.fontList.isEmpty()) {
            AppUtil.fontList = FontLoader.loadFontsFromInternalStorage(context, fontFolder);
          }
        } catch (Exception e) {
        }
        //Read the template
        itemDao.open(templatePath);
        drawItemList = itemDao.getItems(modelId);
        widgetModelItem.put(modelCode, drawItemList);
      }

      for (DrawItem item : drawItemList) {
        if ("weather".equals(item.getType())) {
          // Stored weather is read from params only while no weather is held in AppParam, that is,
          // once per process until something clears it.
          if(AppParam.currentWeatherInfo == null) {
            //Get the stored weather data
            ApParamDao apParamDao = new ApParamDao(context);
            // WeatherInfo JSON uses snake_case field names, while the forecast below is parsed
            // with Gson's default naming.
            Gson gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create();
            String json = apParamDao.getParam("Weather", "weather_info");
            if (!json.isEmpty()) {
              try {
                AppParam.currentWeatherInfo = gson.fromJson(json, WeatherInfo.class);
                if (AppParam.currentWeatherInfo != null) {
                  ImageTable imageTable = new ImageTable(context);
                  // The weather icon blob is stored in ImageTable under the weather code.
                  byte[] blob = imageTable.getImage(AppParam.currentWeatherInfo.getCode());
                  AppParam.currentWeatherIcon = ImageUtil.getImage(blob);
                }
              } catch (Exception e) {

              }
            }
            try {
              json = apParamDao.getParam("Weather", "weather_forecast");
              if(!json.isEmpty()) {
                AppParam.weatherForecastInfo = new GsonBuilder().create().fromJson(json, WeatherForecast.class);
                WeatherService.getForecastIcons(context);
              }
            }catch(Exception e){}
          }
          hasWeather = true;
        }
      }
      if(loadedEvent == false){
        loadedEvent = true;
        getEventList(context, lang);
      }
      // The network weather refresh is started only for templates that contain a weather item.
      if(hasWeather) {
        WeatherService.updateWidgetWithNetworkCall(context, lang);
      }
      getTimeItems(views);
      // Every item is formatted with the same instant, so all labels show the same moment.
      Date now = new Date();
      for (int i = 0; i < drawItemList.size(); i++) {
        // Each item has its own try, so one item that fails to draw does not stop the items after
        // it.
        try {
          DrawItem item = drawItemList.get(i);
          item.setContext(context);
          item.setAppLang(lang);
          if (drawItemList.get(i) instanceof GlowLabel) {
            GlowLabel currentLabel = (GlowLabel) item;
            if("event".equals(currentLabel.getType())){
              currentLabel.setEventList(futureEvents);
            }
            currentLabel.formatText(now);
          }else if(item instanceof DCRectangle){
            DCRectangle currentRectangle = (DCRectangle) item;
            currentRectangle.formatParams(now);
            currentRectangle.setWidgetType(widgetType);
          }
          item.onPaint(canvas);

        }catch(Exception e){
          e.printStackTrace();
        }
      }

      // Only the home-screen path passes views; the lock-screen image has no touch areas.
      if(views != null) {
        getActionItem(views);
        assignItemAction(context, canvas, drawItemList, views, options);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      itemDao.close();
    }
  }

  /**
   * Converts the label's font size to sp by dividing by the display density: size 48 at density 3
   * gives 16 sp. Size and color are set separately so that one failing does not skip the other.
   */
  private static void setWidgetItemFont(RemoteViews views, int resId, GlowLabel currentLabel, float scaleFactor){
    try{
      views.setTextViewTextSize(resId,  TypedValue.COMPLEX_UNIT_SP, currentLabel.getFont().getSize()/scaleFactor);
    }catch(Exception e){
    }
    try{
      views.setTextColor(resId, currentLabel.getForeColor());
    }catch(Exception e){
    }
  }

  /**
   * RemoteViews calls the TextClock methods with these names by reflection, which sets both the
   * 12-hour and the 24-hour pattern.
   */
  private static void setTextClockFormat(RemoteViews views, int resId, String formatTwelveHour, String formatTwentyFourHour){
    try {
      views.setCharSequence(resId, "setFormat12Hour", formatTwelveHour);
      views.setCharSequence(resId, "setFormat24Hour", formatTwentyFourHour);
    }catch(Exception e){
    }
  }

  /**
   * Builds futureEvents starting from today. For each of the next 90 days it adds the first cached
   * festival dated that day and then that day's calendar events, and it stops once the list grows
   * past MAX_EVENT. Festivals for 120 days are cached per language in AppParam and rebuilt when
   * the first cached one is before today.
   */
  private void getEventList(Context context, String lang){
    try{
      if (EventManager.getEventList() == null) {
        EventManager.loadAllDateEvent(context);
      }
      futureEvents = new AppointmentList();
      Calendar calendar = Calendar.getInstance();
      // The current hour is read before the calendar is moved to today's date and is used later to
      // skip events already past.
      int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
      Date todayDate = DateUtil.today();
      calendar.setTime(todayDate);
      Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
      //Get future historical events first
      String json = AppParam.getParam(context, "EventHis", "WidgetList" + lang);
      if(!json.isEmpty()){
        futureHisEvents = gson.fromJson(json, AppointmentList.class);
      }
      //reset if empty or expired
      if(futureHisEvents == null) futureHisEvents = new AppointmentList();
      // Only the first entry is checked, so the whole cached list is dropped once its earliest
      // festival is before today.
      if (!futureHisEvents.isEmpty()) {
        Date date = futureHisEvents.get(0).getDateStart();
        if (date.before(todayDate)) {
          futureHisEvents.clear();
        }
      }
      if (futureHisEvents.isEmpty()) {
        //get 120 days
        Calendar startDate = (Calendar) calendar.clone();
        // The calendar is advanced to build the 120-day range and is set back to today before the
        // 90-day loop.
        calendar.add(Calendar.DAY_OF_MONTH, 120); //120 days
        ArrayList<EventHis> eventHisArrayList = HisDateEvent.getFestivalList(context, startDate, (Calendar) calendar.clone(), lang);
        ExtendedAppointment appointment;
        Calendar tempDate = Calendar.getInstance();
        for (EventHis eventHis : eventHisArrayList) {
          try {
            appointment = new ExtendedAppointment();
            appointment.setSubject(eventHis.event);
            // eventHis.date holds day and month, and the year is appended to form dd/MM/yyyy.
            tempDate.setTime(DateUtil.toDate(eventHis.date + "/" + eventHis.year, "dd/MM/yyyy"));
            appointment.setDate(tempDate.getTime());
            appointment.setDateStart(tempDate.getTime());
            // A festival runs from its start to 23:59 of the same day, and its duration is stored
            // as -1.
            tempDate.add(Calendar.HOUR_OF_DAY, 23);
            tempDate.add(Calendar.MINUTE, 59);
            appointment.setDateEnd(tempDate.getTime());
            appointment.setDuration(-1);
            futureHisEvents.add(appointment);
          }catch(Exception e){
            e.printStackTrace();
          }
        }
        //store in param
        AppParam.setParam(context, "EventHis", "WidgetList" + lang, gson.toJson(futureHisEvents));
      }
      //calendar has added 120 days, so reset
      calendar.setTime(todayDate);
      //Calculate the next 90 days for normal events
      Date tomorrowDate = DateUtil.addDay(todayDate, 1);
      Calendar dateEventCalendar = Calendar.getInstance();
      for(int i=0;i<90;i++){
        Date dateFilter = calendar.getTime();
        for(ExtendedAppointment appointment:futureHisEvents){
          // Date.equals compares exact milliseconds, so a festival matches only when its date
          // equals the loop day exactly, and only the first match per day is added.
          if(appointment.getDate().equals(dateFilter)){
            futureEvents.add(appointment);
            break;
          }
        }

        DateEvent[] dateEvents = EventManager.getDateEvent(context, dateFilter);
        for(DateEvent event:dateEvents){
          try {
            ExtendedAppointment appointment = new ExtendedAppointment();
            appointment.setSubject(event.strContent);
            // strTime is split as hour:minute. Only the hour is compared: at 14:40 today an event
            // at 14:10 is kept while one at 13:55 is skipped.
            String [] st = event.strTime.split(":");
            //if it's today and the hour has already passed, skip it
            if(NumberUtil.parseInt(st[0], 0) < currentHour && dateFilter.before(tomorrowDate)) continue;
            dateEventCalendar.setTime(dateFilter);
            dateEventCalendar.add(Calendar.HOUR_OF_DAY, NumberUtil.parseInt(st[0], 0));

            dateEventCalendar.add(Calendar.MINUTE, NumberUtil.parseInt(st[1], 0));
            appointment.setDateStart(dateEventCalendar.getTime());
            // Durations of three minutes or less are given a five-minute span instead.
            if(event.duration > 3) dateEventCalendar.add(Calendar.MINUTE, event.duration);
            else dateEventCalendar.add(Calendar.MINUTE, 5);
            appointment.setDateEnd(dateEventCalendar.getTime());
            appointment.setDuration(event.duration);
            futureEvents.add(appointment);
            if(futureEvents.size() > MAX_EVENT){
              // Setting i past 90 also ends the outer day loop once the inner loop breaks.
              i = 1000;
              break;
            }
          }catch(Exception e){
            //skip an event that cannot be read
          }
        }

        //get the next day
        calendar.add(Calendar.DAY_OF_MONTH, 1);
      }
    }catch(Exception e){
      e.printStackTrace();
    }finally{
      // The flag is cleared whether or not building succeeded.
      loadedEvent = false;
    }
  }

  /**
   * Returns the ratio of the widget's minimum size in pixels to the canvas size, per axis.
   * Example: 250 dp at density 3 gives 750.5 px, and on a 1500 px wide canvas widthScale is about
   * 0.5. options must be non-null.
   */
  private float[] getWidgetScale(Context context, Canvas canvas, Bundle options){
    int widthFromOptions = options.getInt(
            AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
    int heightFromOptions = options.getInt(
            AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
    float scaleFactor = context.getResources().getDisplayMetrics().density;
    float widthScale = (widthFromOptions*scaleFactor + 0.5f)/(canvas.getWidth()*1.0f);
    float heightScale = (heightFromOptions*scaleFactor + 0.5f)/(canvas.getHeight()*1.0f);
    return new float[]{widthScale, heightScale};
  }

  /**
   * Gives each rectangle that has a non-empty Action the next free touch view, in template order,
   * then sets its bounds and tap action. An eleventh such rectangle would index past actonItems
   * and throw, which loadTemplate catches after the first ten are assigned.
   */
  private void assignItemAction(Context context, Canvas canvas, ArrayList<DrawItem> drawItemList, RemoteViews views, Bundle options){
    int index = 0;
    float scaleFactor = context.getResources().getDisplayMetrics().density;
    float[] scale = getWidgetScale(context, canvas, options);
    for (DrawItem item : drawItemList) {
      if(item instanceof DCRectangle) {
        DCRectangle currentRectangle = (DCRectangle) item;
        if(currentRectangle.getStyle() != null && currentRectangle.getStyle().Action != null &&
                !currentRectangle.getStyle().Action.isEmpty()){
          int itemId = actonItems[index];
          setWidgetItemBounds(views, itemId, currentRectangle,  scale[0], scale[1], scaleFactor);
          views.setOnClickPendingIntent(itemId, addWidgetItemAction(context, views, itemId, currentRectangle.getStyle().Action));

          index++;
        }
      }
    }
  }

  /**
   * Maps canvas pixels to widget dp, so touch areas line up with the drawn image: left 300 with
   * scaleX 0.5 at density 3 gives a 50 dp margin. On versions below API 31 the layout keeps its
   * default positions.
   */
  private void setWidgetItemBounds(RemoteViews views, int resId, DrawItem item, float scaleX, float scaleY, float scaleFactor){
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return;
    views.setViewLayoutMargin(resId, RemoteViews.MARGIN_LEFT, item.getLeft()*scaleX/scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
    views.setViewLayoutMargin(resId, RemoteViews.MARGIN_TOP, item.getTop()*scaleY/scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
    views.setViewLayoutWidth(resId, item.getWidth()*scaleX/scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
    views.setViewLayoutHeight(resId, item.getHeight()*scaleY/scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
  }
  private PendingIntent addWidgetItemAction(Context context, RemoteViews views, int widgetId, String strAction){
    return WidgetDCUtils.performAction(context, views, widgetId, strAction);
  }
  /**
   * Fills actonItems with the ten touch view ids, in order, from the layout.
   */
  private void getActionItem(RemoteViews views){
    int index = 0;
    actonItems[index] = R.id.touch_0; index++;
    actonItems[index] = R.id.touch_1; index++;
    actonItems[index] = R.id.touch_2; index++;
    actonItems[index] = R.id.touch_3; index++;
    actonItems[index] = R.id.touch_4; index++;
    actonItems[index] = R.id.touch_5; index++;
    actonItems[index] = R.id.touch_6; index++;
    actonItems[index] = R.id.touch_7; index++;
    actonItems[index] = R.id.touch_8; index++;
    actonItems[index] = R.id.touch_9; index++;
  }

  /**
   * Fills timeItems with the ten clock view ids from the layout.
   */
  private void getTimeItems(RemoteViews views){
    int index = 0;
    timeItems[index] = R.id.widget_clock_0; index++;
    timeItems[index] = R.id.widget_clock_1; index++;
    timeItems[index] = R.id.widget_clock_2; index++;
    timeItems[index] = R.id.widget_clock_3; index++;
    timeItems[index] = R.id.widget_clock_4; index++;
    timeItems[index] = R.id.widget_clock_5; index++;
    timeItems[index] = R.id.widget_clock_6; index++;
    timeItems[index] = R.id.widget_clock_7; index++;
    timeItems[index] = R.id.widget_clock_8; index++;
    timeItems[index] = R.id.widget_clock_9; index++;
  }

  /**
   * Removes each deleted widget's model setting so that a reused id starts unconfigured; the
   * in-memory caches keyed by the id keep their entries.
   */
  @Override
  public void onDeleted (Context context, int[] appWidgetIds) {
    Toast.makeText(context, "CalendarDC widget was removed", Toast.LENGTH_SHORT).show();
    ApParamDao dao = new ApParamDao(context);
    for (int id:appWidgetIds) {
      try {
        dao.deleteParam("widgetdc", "widget_" + id);
      }catch(Exception e){}
    }
    super.onDeleted(context, appWidgetIds);
  }

  /**
   * A resize changes the minimum width and height used by getWidgetScale, so the widget is redrawn
   * to realign its touch areas.
   */
  @Override
  public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    String lang = getLang(context);
    if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
      updateAppWidget(context, appWidgetManager, appWidgetId, lang);
    }
  }

  /**
   * The finally clears isRunning even if a redraw throws, so later broadcasts and timer ticks are
   * not blocked.
   */
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    if(isRunning) return;
    try {
      isRunning = true;
      int N = appWidgetIds.length;
      String lang = getLang(context);
      // Perform this loop procedure for each App Widget that belongs to this provider
      for (int i = 0; i < N; i++) {
        int appWidgetId = appWidgetIds[i];
        updateAppWidget(context, appWidgetManager, appWidgetId, lang);
      }
    }finally{
      isRunning = false;
    }
  }

  /**
   * Uses the first language from LangManager. With none, it uses the device language when that
   * language is in AppParam.LANG_LIST, and otherwise "en".
   */
  private String getLang(Context context){
    ArrayList<Lang> langs = LangManager.getAllLang(context);
    String lang = "en";
    if(langs == null || langs.isEmpty()) {
      try {
        Configuration config = context.getResources().getConfiguration();
        Locale defaultLocale = config.locale;
        for (int i = 0; i < AppParam.LANG_LIST.length; i++) {
          if (AppParam.LANG_LIST[i].equals(defaultLocale.getLanguage())) {
            lang = AppParam.LANG_LIST[i];
            break;
          }
        }
      } catch (Exception e) {

      }
    }else{
      lang = langs.get(0).getLang();
    }
    return lang;
  }

  /**
   * The PendingIntent matches the one from scheduleNextUpdate in action, target and request code,
   * so cancel removes the pending fifteen-minute alarm once the last widget is removed.
   */
  @Override
  public void onDisabled(Context context) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(context, WidgetDCProvider.class);
    intent.setAction(ACTION_UPDATE_WIDGET);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    if (alarmManager != null) {
      alarmManager.cancel(pendingIntent);
    }
    super.onDisabled(context);
  }
}
