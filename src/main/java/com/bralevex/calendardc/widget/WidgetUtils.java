/*
 * Fills a single-date widget's RemoteViews: the full localized date, an optional lunar day, a note
 * line, the event list adapter and a translucent background. Shared static state links the calls.
 * mblnReloadLoad and mdtLastDate decide between a full rebuild and a list-only refresh. settings
 * and appLocale are cached by initConfig and read by getConfigValue, and viewContent clears
 * settings when it finishes. So initConfig must run before any getConfigValue call, or the lookup
 * returns an empty string. The other public helpers compute layout values and PendingIntent flags.
 */
package com.bralevex.calendardc.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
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
import com.bralevex.calendardc.util.ImageUtil;
import com.bralevex.calendardc.util.StringUtil;
import com.bralevex.calendardc.vietnam.VietCalendar;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class WidgetUtils {
    //CONSTANT
    public final static String WEEK_WIDGET = "WEEK_WIDGET";
    public final static String SINGLE_DATE_WIDGET = "SINGLE_DATE_WIDGET";
    /**
     * Unused within these two files. It differs from the action string that the update service
     * broadcasts.
     */
    static final String WIDGET_UPDATE_ACTION = "com.bralevex.intent.action.UPDATE_WIDGET";

    // Fields
    public static boolean mblnReloadLoad = true;
    private static String[] astrIdiom = null;
    /**
     * The date of the last full rebuild. A different date from today triggers a new rebuild, and
     * updateGridList sends this date to the list.
     */
    private static Date mdtLastDate = null;
    private static Locale appLocale;
    private static SharedPreferences settings;

    // Methods
    public static void viewContent(Context context, RemoteViews views, int appWidgetId) {
        // Any failure here is only logged, so the widget keeps whatever the views already held.
        try {
            Date currentDate = DateUtil.today();
            Calendar calendar = Calendar.getInstance();
            int intDay = calendar.get(Calendar.DATE);
            int intMonth = calendar.get(Calendar.MONTH) + 1;
            int intYear = calendar.get(Calendar.YEAR);
            int colorLunar = Color.WHITE;

            try {
                // A missing or unparsable WidgetTextColor leaves colorLunar at white, because the
                // empty catch skips the assignment.
                initConfig(context);
                String textColor = getConfigValue("WidgetTextColor");
                colorLunar = Color.parseColor(textColor);
            } catch (Exception e) {
            }

            String s = DateFormat.getDateInstance(DateFormat.FULL, appLocale).format(currentDate);

            StringBuffer txt = new StringBuffer(s);
            views.setTextColor(R.id.txtDay, colorLunar);
            views.setTextViewText(R.id.txtTime, "");
            views.setTextColor(R.id.txtLunar, colorLunar);
            if (AppUtil.displayLunarCalendar(context)) {
                int[] intLunar = VietCalendar.convertSolar2Lunar(intDay, intMonth, intYear, 7.0);
                views.setTextViewText(R.id.txtLunar, context.getString(R.string.lunar) + ": " + intLunar[0] + "/" + intLunar[1]);

                views.setViewVisibility(R.id.txtLunar, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.txtLunar, View.GONE);
            }
            views.setTextViewText(R.id.txtDay, txt.toString());
            // Seeding the date on the first call means only mblnReloadLoad, which starts true,
            // forces that first rebuild.
            if (mdtLastDate == null) {
                mdtLastDate = currentDate;
            }

            // The condition holds on the first call, after reload(), and when the day changes.
            // Every other call falls through to updateGridList.
            if (mblnReloadLoad || (mdtLastDate != null && mdtLastDate.compareTo(currentDate) != 0)) {
                mblnReloadLoad = false;
                mdtLastDate = currentDate;

                boolean blnHaveEvent = EventManager.checkDateWithEvent(context, currentDate);

                views.setViewVisibility(R.id.txtEvent, View.GONE);

                Locale currentLocale = context.getResources().getConfiguration().locale;

                HisDateEvent he = new HisDateEvent(context, calendar, intYear);
                String str = "";
                try {
                    // A null event or description is caught, leaving str empty so the checks below
                    // treat it as no note.
                    str = he.getEvent().EventDesc.trim();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!str.equals("")) {
                    views.setTextViewText(R.id.txtDateNote, str);
                    views.setViewVisibility(R.id.txtDateNote, View.VISIBLE);
                }

                // Three cases for txtDateNote: a historical note, if present, is already shown.
                // With no event and no note, a random idiom may appear. With an event but no note,
                // the line is hidden.
                if (!blnHaveEvent && str.isEmpty()) {
                    if (currentLocale.getLanguage().startsWith("vi")) {
                        String v = "";
                        try {
                            // If the property lookup throws, v stays empty and the idiom is still
                            // shown.
                            v = AppProperties.getValue("WidgetShowTime");
                        } catch (Exception e) {
                        }
                        try {
                            if (v.equals("1") || v.isEmpty()) {
                                if (astrIdiom == null) {
                                    // The idiom file is read once and cached in a static field for
                                    // the life of the process. An empty array makes nextInt throw,
                                    // and the catch below hides the note.
                                    astrIdiom = AppResource.readTextFile(context.getAssets(), "text/idiom.txt");
                                }
                                Random rand = new Random();
                                int intIndex = rand.nextInt(astrIdiom.length);
                                String dayDayData = astrIdiom[intIndex];

                                views.setTextViewText(R.id.txtDateNote, dayDayData);
                                views.setViewVisibility(R.id.txtDateNote, View.VISIBLE);
                            } else {
                                views.setViewVisibility(R.id.txtDateNote, View.GONE);
                            }
                        } catch (Exception e) {
                            views.setViewVisibility(R.id.txtDateNote, View.GONE);
                        }
                    } else {
                        views.setViewVisibility(R.id.txtDateNote, View.GONE);
                    }
                } else if (str.isEmpty()) {
                    views.setViewVisibility(R.id.txtDateNote, View.GONE);
                }


                Intent svcIntent = new Intent(context, ListEventWidgetService.class);
                svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // Turning the intent into its own URI as data makes the intents for different
                // widget ids unequal, so each widget gets its own adapter.
                svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
                views.setRemoteAdapter(R.id.lvEvent, svcIntent);


                // Below Android S the template opens EventViewActivity with update-only flags.
                // From S on it opens MainActivity with the flags from getPendingFlags.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
                    Intent clickIntent = new Intent(context, EventViewActivity.class);
                    PendingIntent clickPI = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setPendingIntentTemplate(R.id.lvEvent, clickPI);
                } else {
                    Intent clickIntent = new Intent(context, MainActivity.class);
                    PendingIntent clickPI = PendingIntent.getActivity(context, 0, clickIntent, getPendingFlags());
                    views.setPendingIntentTemplate(R.id.lvEvent, clickPI);
                }
            } else {
                updateGridList(context, views, appWidgetId);
            }

            setBackground(context, views);
        } catch (Exception e) {
            Log.i("update widget error", e.toString());
        } finally {
            // Clearing settings makes the next initConfig reload the preferences and reset
            // appLocale from the current configuration.
            settings = null;
        }
    }

    public static void updateGridList(Context context, RemoteViews views, int appWidgetId) {
        // 1. Set remote adapter cho ListView
        Intent serviceIntent = new Intent(context, ListEventWidgetService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.lvEvent, serviceIntent);

        // 2. Chuẩn bị broadcast tới ListEventRemoteViewsFactory
        String dateString = StringUtil.format(mdtLastDate, "dd/MM/yyyy");
        Intent intentChangeDate = new Intent(context, ListEventRemoteViewsFactory.class);
        intentChangeDate.setAction(DCWidgetProvider.DATE_CHANGE_WIDGET_UPDATE);
        intentChangeDate.putExtra("SELECTED_DATE", dateString);
        intentChangeDate.putExtra("WIDGET_TYPE", SINGLE_DATE_WIDGET);
        intentChangeDate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        context.sendBroadcast(intentChangeDate);
    }

    public static void reload() {
        mblnReloadLoad = true;
    }

    public static void initConfig(Context context) {
        try {
            // appLocale is only reset when settings is null, so a locale override from an earlier
            // call stays until viewContent clears settings.
            if (settings == null) {
                settings = context.getSharedPreferences("dc_setting.prop", Context.MODE_PRIVATE);
                appLocale = context.getResources().getConfiguration().locale;
            }
            ArrayList<Lang> arrLang = LangManager.getAllLang(context);
            // The first language returned by LangManager wins. If it differs from the resources'
            // language, both appLocale and the context's resource configuration switch to it, so
            // later getString calls use that language.
            if (arrLang != null && arrLang.size() > 0) {
                Lang lang = arrLang.get(0);
                if (!context.getResources().getConfiguration().locale.getLanguage().equals(lang.getLang())) {
                    appLocale = new Locale(lang.getLang());
                    Configuration config = context.getResources().getConfiguration();
                    config.locale = new Locale(arrLang.get(0).getLang());
                    context.getResources().updateConfiguration(config, null);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getConfigValue(String key) {
        String value = "";
        try {
            // Returns an empty string if initConfig has not loaded settings (the
            // NullPointerException is caught) or if the key is absent.
            value = settings.getString(key, "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void setBackground(Context context, RemoteViews views) {
        initConfig(context);
        String strGroundAlpha = getConfigValue("WidgetBackGroundTransparent");
        int intGroundAlpha = 50;
        // The stored value is a transparency percentage, 50 by default, turned into an alpha byte.
        // With 50: (100-50)*255/100 = 127, hex "7f", colour #7f000000. With 100, alpha 0 gives
        // "0", padded to "00", so fully transparent.
        intGroundAlpha = strGroundAlpha.equals("") ? intGroundAlpha : Integer.parseInt(strGroundAlpha);
        intGroundAlpha = (100 - intGroundAlpha) * 255 / 100;
        String hex = Integer.toHexString(intGroundAlpha);
        hex = StringUtil.lpad(hex, 2, '0');
        String color = "#" + hex + "000000";
        int colorInt = Color.parseColor(color);
        Bitmap bmpColor = ImageUtil.createSolidImage(100, 100, colorInt);

        views.setImageViewBitmap(R.id.imgBackground, bmpColor);
        // The refresh button is hidden each time the background is drawn.
        views.setViewVisibility(R.id.btnRefresh, View.INVISIBLE);
    }

    /**
     * Integer division already floors. With width 250: 250-30 = 220, 220/70 = 3, plus 1 gives 4
     * columns.
     */
    public static int getColsNum(int width) {
        int margin = 10;
        int imageW = 70;
        int wid1 = width - margin * 3;
        int wid2 = wid1 / imageW;
        int columns = (int) Math.floor(wid2) + 1;
        return columns;
    }

    public static int getWidgetHeight(Context context, AppWidgetManager manager, int appWidgetId) {
        int height = -1;
        // Returns -1 in landscape. In portrait it returns the host's reported maximum height,
        // which is 0 if the option is absent.
        boolean isPortrait = context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;

        if (isPortrait) {
            Bundle options = manager.getAppWidgetOptions(appWidgetId);
            height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        }

        return height;
    }

    public static int getPendingFlags() {
        // Android S and later require PendingIntents to declare their mutability, so
        // FLAG_IMMUTABLE is added there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        else
            return PendingIntent.FLAG_UPDATE_CURRENT;
    }

}
