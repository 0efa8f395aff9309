/*
 * Gives read-only access to a bundled SQLite database of holidays and commemorative events. The
 * database is copied from the app assets into internal storage on first use, or again when the
 * recorded version is below 14. The query methods read dc_event_his rows for one country and turn
 * them into EventHis beans through cursorToBean. Most of them wrap the work in open() and close();
 * getEventFestival instead relies on a connection the caller has already opened. Two static maps
 * cache lookups across instances, keyed "d/M_type" for every-year entries and "d/M/yyyy_type" for
 * one-year entries, with type "1" for solar dates and "0" for lunar ones.
 */
package com.bralevex.calendardc.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bralevex.calendardc.bean.EventHis;
import com.bralevex.calendardc.util.AppMain;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.FileUtil;
import com.bralevex.calendardc.util.StringUtil;
import com.bralevex.calendardc.vietnam.LunarDate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class EventHisDao {
    private static final String DB_NAME = "dcevent.db";
    /**
     * Filled by the first constructor call and shared by all later instances, so every instance
     * uses the files directory of the first context it was given.
     */
    private static String dbPath = "";
    /**
     * Cache behind getEventHis(Date, int[], String) and getHisEvent; it is filled once and then
     * reused until clearCache empties it.
     */
    private static HashMap<String, EventHis> hasEventHis = new HashMap<>();
    /**
     * Stays null until the first festival check; after that both festival-check methods answer
     * from this map alone.
     */
    private static HashMap<String, Boolean> hasFestival;
    private SQLiteDatabase db = null;
    private Context context;
    /**
     * Static, so the existence and version check in open() runs only on the first open in the
     * process.
     */
    private static boolean needCheckingDBFile = true;

    /**
     * Built lazily by the four-argument getEventHis and then reused by every later call.
     */
    private static String sqlQuery = "";

    public EventHisDao(Context context) {
        this.context = context;

        if (dbPath.isEmpty()) {
            ContextWrapper cw = new ContextWrapper(context);
            //   /data/data/<tên package>/files
            File folder = cw.getFilesDir();
            dbPath = folder.getAbsolutePath();
        }
    }

    /**
     * Does nothing while a connection is held, so nested open() calls share one handle until
     * close() sets it back to null.
     */
    public void open() {
        if (db == null) {
            String path = dbPath + DB_NAME;
            // Do check data base exists
            if (needCheckingDBFile) {
                // Cleared before the check runs, so a failed copy is not retried on later opens.
                needCheckingDBFile = false;
                if (!new File(path).exists()) {
                    copyDataBase(path);
                } else {
                    AppProperties.init(context);
                    AppProperties.open();
                    String value = AppProperties.getValue("DB_EVENT_HIS_VERSION");
                    // A missing or older version forces a fresh copy; copyDataBase records version
                    // 14, which makes the next process start skip this branch.
                    if (value.isEmpty() || (!value.isEmpty() && Integer.parseInt(value) < 14)) {
                        FileUtil.deleteFile(path);
                        copyDataBase(path);
                    }
                    AppProperties.commit();
                }
            }
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        }
    }

    /**
     * Copies the asset "databases/dcevent.db" to path in 1024-byte chunks. The version property is
     * written only after the whole copy has been flushed. Copy errors are printed and swallowed,
     * so open() still goes on to openDatabase. Only a failure while closing a stream is rethrown,
     * as a RuntimeException.
     */
    private void copyDataBase(String path) {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = context.getAssets().open("databases/" + DB_NAME);
            outputStream = new FileOutputStream(path);
            //transfer bytes from the inputStream to the outputStream
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            AppProperties.open();
            AppProperties.setValue("DB_EVENT_HIS_VERSION", String.valueOf(14));
            AppProperties.commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Empties only hasEventHis; hasFestival keeps its entries.
     */
    public static void clearCache() {
        hasEventHis.clear();
    }

    /**
     * Returns every festival row stored for the country, whatever its date. A row that fails to
     * convert is printed and skipped. A query failure is logged and yields whatever was collected
     * so far, and the connection is closed in every case.
     */
    public List<EventHis> loadFestivalRules(String country) {
        EventHis ev = null;
        List<EventHis> events = new ArrayList<EventHis>();

        try {
            open();

            String query = "select id, date, event, type, color, festival, country, " +
                    " day_off, year, from_observe_date, to_observe_date, uuid, " +
                    "  day_of_week, week, week_of_month, month, date_of_month from dc_event_his where country = ? and festival = 1";
            try (Cursor cursor = db.rawQuery(query, new String[]{country})) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try {
                        ev = cursorToBean(cursor);
                        events.add(ev);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Log.e("loadFestivalRules", String.valueOf(e.getMessage()));
            }
        } finally {
            close();
        }
        return events;
    }



    // get event any country
    public ArrayList<EventHis> getEventHis(Date fromDate, int[] lunarToDate, int fromYear, String country) {
        EventHis ev = null;
        ArrayList<EventHis> events = new ArrayList<>();
        // In the filter, an empty or null column matches any date. A list column is wrapped in
        // commas so that a bound value matches only a whole item. Example: date_of_month "15,30"
        // becomes ",15,30," and the value 5 gives the pattern "%,5,%", which does not match, while
        // 15 does.
        if (sqlQuery.isEmpty())
            sqlQuery = "select id, date, event, type, color, festival, country, " +
                " day_off, year, from_observe_date, to_observe_date, uuid, " +
                "  day_of_week, week, week_of_month, month, date_of_month " +
                " from dc_event_his deh " +
                " where country = ? " +
                " and festival = 1 " +
                " and (date is null or date = '' or " +
                "         (date = ?) " +     // Ex: 20/10
                "      ) " +
                " and (year is null or year = '' or " +
                "         (year = ?)" +
                "      ) " +
                " and (from_observe_date is null or from_observe_date = '' or " +
                "         (REPLACE(from_observe_date, '1/1/', '') >= ?)" +  // from year
                "      ) " +
                " and (day_of_week is null or day_of_week = '' or " +
                "         (',' || day_of_week || ',' like '%,'||?||',%')"  +     // 1-7
                "      ) " +
                " and (week is null or week = '' or " +
                "         (',' || week || ',' like '%,'||?||',%')"  +     // 2,4
                "      ) " +
                " and (week_of_month is null or week_of_month = '' or " +
                "         (',' || week_of_month || ',' like  '%,'||?||',%')"  +    // 1|3
                "      ) " +
                " and (month is null or month = '' or " +
                "         (',' || month || ',' like '%,'||?||',%')"  +     // 2|4
                "      ) " +
                " and (date_of_month is null or date_of_month = '' or " +
                "         (',' || date_of_month || ',' like '%,'||?||',%')"  +     // 15|30
                "      ) " +
                " and type = ? " +
                " order by festival desc";

        try {
            open();

            // data main database
            Calendar calendar;
            // The locale sets the first day of the week, Monday for FRANCE and Sunday for US, and
            // this changes the WEEK_OF_YEAR and WEEK_OF_MONTH values bound below.
            if (AppMain.FIRST_DAY_OF_WEEK == Calendar.MONDAY) {
                calendar = Calendar.getInstance(Locale.FRANCE);
            } else {
                calendar = Calendar.getInstance(Locale.US);
            }
            calendar.setTime(fromDate);
            String dayOfWeek = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
            String weekOfYear = String.valueOf(calendar.get(Calendar.WEEK_OF_MONTH));


            // The bind order must follow the ten placeholders: country, "d/M" date, year, start
            // year, day of week, week of year, week of month, 1-based month, day of month, and
            // type.
            Cursor cursor = db.rawQuery(sqlQuery, new String[]{country, StringUtil.format(fromDate, "d/M"),
                    String.valueOf(calendar.get(Calendar.YEAR)), String.valueOf(fromYear), String.valueOf(calendar.get(Calendar.DAY_OF_WEEK)),
                    String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR)), String.valueOf(calendar.get(Calendar.WEEK_OF_MONTH)),
                    String.valueOf(calendar.get(Calendar.MONTH) + 1), String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), "1"});
            //   open cursor
            cursor.moveToFirst();
            //   retrieve the event
            while (!cursor.isAfterLast()) {
                try {
                    ev = cursorToBean(cursor);
                    events.add(ev);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }

            cursor.close();
            // Lunar to Date
            cursor = db.rawQuery(sqlQuery, new String[]{country, lunarToDate[0] + "/" + lunarToDate[1],
                    String.valueOf(lunarToDate[2]), String.valueOf(fromYear), String.valueOf(calendar.get(Calendar.DAY_OF_WEEK)),
                    String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR)), String.valueOf(calendar.get(Calendar.WEEK_OF_MONTH)),
                    String.valueOf(lunarToDate[1]), String.valueOf(lunarToDate[0]), "0"});
            //   open cursor
            cursor.moveToFirst();
            //   retrieve the event
            while (!cursor.isAfterLast()) {
                try {
                    ev = cursorToBean(cursor);
                    events.add(ev);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return events;
    }

    /**
     * Same two-pass filter as getEventHis, but it uses the caller's calendar, so the caller
     * controls the week settings. It needs a connection already opened by the caller and does not
     * close it. Every returned event is stamped with firstYear as its year.
     */
    public ArrayList<EventHis> getEventFestival(Calendar calendar, Date date, int[] lunarDate, int firstYear, String country) {
        EventHis ev = null;
        ArrayList<EventHis> events = new ArrayList<>();

        try {
            // data main database
            calendar.setTime(date);
            String dayOfWeek = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
            String weekOfYear = String.valueOf(calendar.get(Calendar.WEEK_OF_MONTH));

            String sql  = "select id, date, event, type, color, festival, country, " +
                    " day_off, year, from_observe_date, to_observe_date, uuid, " +
                    "  day_of_week, week, week_of_month, month, date_of_month " +
                    " from dc_event_his deh " +
                    " where country = ? " +
                    " and (date is null or date = '' or " +
                    "         (date = ?) " +     // Ex: 20/10
                    "      ) " +
                    " and (year is null or year = '' or " +
                    "         (year = ?)" +
                    "      ) " +
                    " and (from_observe_date is null or from_observe_date = '' or " +
                    "         (REPLACE(from_observe_date, '1/1/', '') >= ?)" +  // from year
                    "      ) " +
                    " and (day_of_week is null or day_of_week = '' or " +
                    "         (',' || day_of_week || ',' like '%,'||?||',%')" +     // 1-7
                    "      ) " +
                    " and (week is null or week = '' or " +
                    "         (',' || week || ',' like '%,'||?||',%')" +     // 2,4
                    "      ) " +
                    " and (week_of_month is null or week_of_month = '' or " +
                    "         (',' || week_of_month || ',' like  '%,'||?||',%')" +    // 1|3
                    "      ) " +
                    " and (month is null or month = '' or " +
                    "         (',' || month || ',' like '%,'||?||',%')" +     // 2|4
                    "      ) " +
                    " and (date_of_month is null or date_of_month = '' or " +
                    "         (',' || date_of_month || ',' like '%,'||?||',%')" +    // 15|30
                    "      ) " +
                    " and type = ? " +
                    " and festival = 1 " +
                    " order by festival desc";

            Cursor cursor = db.rawQuery(sql, new String[]{country, StringUtil.format(date, "d/M")
                    , String.valueOf(calendar.get(Calendar.YEAR)), String.valueOf(firstYear), String.valueOf(calendar.get(Calendar.DAY_OF_WEEK))
                    , String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR)), String.valueOf(calendar.get(Calendar.WEEK_OF_MONTH))
                    , String.valueOf(calendar.get(Calendar.MONTH) + 1), String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), "1"
            });


            //   open cursor
            cursor.moveToFirst();
            //   retrieve the event
            while (!cursor.isAfterLast()) {
                try {
                    ev = cursorToBean(cursor);
                    // Recurring solar rules, such as one keyed on weekday and week, have no stored
                    // date, so the matched Gregorian "d/M" is filled in.
                    if (ev.date == null || ev.date.isEmpty())
                        ev.date = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1);
                    ev.year = firstYear;
                    events.add(ev);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
            cursor.close();


            // Festival Lunar
            cursor = db.rawQuery(sql, new String[]{
                    country, lunarDate[0] + "/" + lunarDate[1]
                    , String.valueOf(lunarDate[2]), String.valueOf(firstYear), String.valueOf(calendar.get(Calendar.DAY_OF_WEEK))
                    , String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR)), String.valueOf(calendar.get(Calendar.WEEK_OF_MONTH))
                    , String.valueOf(lunarDate[1]), String.valueOf(lunarDate[0]), "0"
            });


            //   open cursor
            cursor.moveToFirst();
            //   retrieve the event
            while (!cursor.isAfterLast()) {
                try {
                    ev = cursorToBean(cursor);
                    // Lunar events always take the Gregorian day and month, so callers can place
                    // them on the solar calendar.
                    ev.date = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1);
                    ev.year = firstYear;
                    // The placeholder in the event name is replaced by the name that
                    // LunarDate.getCanChiYear gives for the lunar year.
                    if (ev.event.contains("$LUNAR_YEAR_NAME$")) {
                        String yearCanChi = LunarDate.getCanChiYear(lunarDate[2]);
                        ev.event = StringUtil.replaceAll(ev.event, "$LUNAR_YEAR_NAME$", yearCanChi);
                    }
                    events.add(ev);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return events;
    }


    /**
     * Reads columns by position, so it depends on the select order used by the callers; color (4)
     * and country (6) are not read. A festival column that reads as null makes equals throw, and
     * the callers' per-row catch then skips that row.
     */
    private static EventHis cursorToBean(Cursor cursor) {
        EventHis ev = new EventHis();
        ev.id = cursor.getInt(0);
        ev.date = cursor.getString(1);
        ev.event = cursor.getString(2);
        ev.type = cursor.getString(3);  // solar, lunar
        ev.festival = cursor.getString(5).equals("1");
        ev.dayOff = cursor.getInt(7);   // no-workingday
        // A year of 0 marks an every-year entry, and it is stored in the bean as -1.
        if (cursor.getInt(8) != 0) {
            ev.year = cursor.getInt(8);   // festival of specific country (specific year)
        } else {
            ev.year = -1;
        }

        ev.fromObserveDate = cursor.getString(9);   // from which year, 1/1/2000
        ev.toObserveDate = cursor.getString(10);   // to which year
        ev.uuid = cursor.getString(11);
        ev.dayOfWeek = cursor.getString(12);    // 1- 7
        ev.week = cursor.getString(13);    // 2,4
        ev.weekOfMonth = cursor.getString(14);    // 1|3
        ev.month = cursor.getString(15);    // 2|4
        ev.dayOfMonth = cursor.getString(16);   // 15|30

        return ev;
    }

    /**
     * Once the cache holds anything, it answers directly, whatever the country or year. So the
     * cache reflects the country and current year of the first call until clearCache runs. On a
     * miss, it loads the country's rows into the cache and then answers from it through
     * getHisEvent.
     */
    public ArrayList<EventHis> getEventHis(Date date, int[] ud, String country) {
        if (!hasEventHis.isEmpty()) {
            return getHisEvent(date, ud);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int currentYear = calendar.get(Calendar.YEAR);

        try {
            open();
            hasEventHis.clear();
            Cursor cursor = db.query("dc_event_his", new String[]{"date", "event", "festival", "type", "day_off", "year"}, "country = :country",
                    new String[]{country}, null, null, "festival desc");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String key, eventDate = cursor.getString(0); // date
                String name = cursor.getString(1);     // name
                String festival = cursor.getString(2);      // festival
                String type = cursor.getString(3);          // type
                int dayOff = cursor.getInt(4);              // no-working day
                int year = cursor.getInt(5);              // specific year

                // Only festivals for the year
                if (year != 0 && year != currentYear) {
                    cursor.moveToNext();
                    continue;
                }

                key = eventDate + "_" + type;
                EventHis his = new EventHis(eventDate, name);
                if (type.equals("0"))
                    his.isLunar = true;
                // Every-year entries use the "d/M_type" key and keep their festival flag. One-year
                // entries get the "d/M/yyyy_type" key and count as a festival only when day_off is
                // 1.
                if (year == 0) {    // default calendar (general)
                    his.festival = festival.equals("1");    // festival
                    hasEventHis.put(key, his);
                } else {    // specific year
                    key = eventDate + "/" + year + "_" + type;
                    his.festival = dayOff == 1 && currentYear == year;
                    his.year = year;
                    his.dayOff = dayOff;
                    hasEventHis.put(key, his);
                }
                cursor.moveToNext();
            }
        } finally {
            close();
        }

        return getHisEvent(date, ud);
    }

    /**
     * Builds the list shown for one day from the cache alone: the solar entry for that exact year,
     * the every-year solar entry, and the lunar entry for ud, given as lunar day at index 0 and
     * month at index 1. Festivals come first. A non-festival entry is added only next to a
     * festival, or when nothing else matched.
     */
    public static ArrayList<EventHis> getHisEvent(Date date, int[] ud) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        int mm = calendar.get(Calendar.MONTH) + 1;
        int yy = calendar.get(Calendar.YEAR);
        EventHis his;
        ArrayList<EventHis> evs = new ArrayList<EventHis>();

        String key = dd + "/" + mm + "/" + yy + "_1";
        his = hasEventHis.get(key);
        // The first pass checks the exact-year key and the second checks the every-year key. The
        // reassignment at the end of the second pass leaves his holding the every-year solar entry
        // for the steps below. Example: a festival under "2/9/2024_1" is added, and then a
        // non-festival "2/9_1" is appended because the list is no longer empty.
        for (int i = 0; i < 2; i++) {
            if (his != null && his.festival) {
                if (his.year == 0 || his.year != 0 && his.year == yy) {
                    evs.add(his);
                }
            } else if (his != null && !evs.isEmpty()) {
                evs.add(his);
            }

            key = dd + "/" + mm + "_1";
            his = hasEventHis.get(key);
        }

        key = ud[0] + "/" + ud[1] + "_0";
        EventHis lunarHis = hasEventHis.get(key);
        // A lunar entry joins an existing list whatever its festival flag. It is then nulled so
        // that the later branches do not add it again.
        if (lunarHis != null && !evs.isEmpty()) {
            evs.add(lunarHis);
            lunarHis = null;
        }
        // Festival lunar
        if (lunarHis != null && lunarHis.festival) {
            evs.add(lunarHis);
            if (his != null && !his.festival) {
                evs.add(his);
            }
        }

        // With no festival at all, any plain solar and lunar entries are still returned, solar
        // first.
        if (evs.size() == 0) {
            if (his != null) {
                evs.add(his);
            }
            if (lunarHis != null) {
                evs.add(lunarHis);
            }
        }
        return evs;
    }

    /**
     * Reports whether date is a festival through three keys: the every-year solar date, the lunar
     * date from ud, and the solar date of that exact year. The map is created before loading, so
     * every later call answers from it even when the load failed. It therefore reflects the year
     * and country of the first call.
     */
    public boolean checkFestivalDate(Date date, int[] ud, String country) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        int mm = calendar.get(Calendar.MONTH) + 1;
        int yy = calendar.get(Calendar.YEAR);
        String key1 = dd + "/" + mm + "_" + 1;
        String key2 = ud[0] + "/" + ud[1] + "_" + 0;
        String key3 = dd + "/" + mm + "/" + yy + "_" + 1;

        if (hasFestival != null) {
            return hasFestival.get(key1) != null
                    || hasFestival.get(key2) != null
                    || hasFestival.get(key3) != null;
        } else {
            hasFestival = new HashMap<>();
        }

        try {
            open();
            // Loads every-year festivals, whose year is null, plus the rows marked as day off for
            // the requested year; the values bind in the order year, then country.
            Cursor cursor = db.query("dc_event_his", new String[]{"date", "type", "year"},
                    "((festival = '1' and year is null)" +
                            " or (day_off=1 and year = :year )) and country = :country ",
                    new String[]{String.valueOf(yy), country}, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String key, eventDate = cursor.getString(0);
                String type = cursor.getString(1);
                int year = cursor.getInt(2);
                // Because the query limits year-specific rows to yy, a nonzero year here always
                // equals yy; rows with a null year fall to the every-year key.
                if (year != 0 && year == yy) {
                    key = eventDate + "/" + yy + "_" + type;
                    hasFestival.put(key, true);
                } else {
                    key = eventDate + "_" + type;
                    hasFestival.put(key, true);
                }
                cursor.moveToNext();
            }
        } finally {
            close();
        }
        return hasFestival.get(key1) != null || hasFestival.get(key2) != null || hasFestival.get(key3) != null;
    }

    /**
     * Gives the same answer as checkFestivalDate and shares its hasFestival map, so whichever of
     * the two runs first fills the map for both.
     */
    public boolean getFestivalDate(Date date, int[] ud, String country) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        String key1 = day + "/" + month + "_" + 1;
        String key2 = ud[0] + "/" + ud[1] + "_" + 0;
        String key3 = day + "/" + month + "/" + year + "_" + 1;

        if (hasFestival != null) {
            return hasFestival.get(key1) != null
                    || hasFestival.get(key2) != null
                    || hasFestival.get(key3) != null;
        } else {
            hasFestival = new HashMap<>();
        }

        try {
            open();
            Cursor cursor = db.query("dc_event_his", new String[]{"date", "type", "year"},
                    "((festival = '1' and year is null)" +
                            " or (day_off=1 and year = :year )) and country = :country ",
                    new String[]{String.valueOf(year), country}, null, null, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String key, eventDate = cursor.getString(0);
                String type = cursor.getString(1);
                int yy = cursor.getInt(2);
                // As above, a nonzero yy here can only be the requested year, because the query
                // already restricts it.
                if (yy != 0 && yy == year) {
                    key = eventDate + "/" + year + "_" + type;
                    hasFestival.put(key, true);
                } else {
                    key = eventDate + "_" + type;
                    hasFestival.put(key, true);
                }
                cursor.moveToNext();
            }
        } finally {
            close();
        }
        return hasFestival.get(key1) != null
                || hasFestival.get(key2) != null
                || hasFestival.get(key3) != null;
    }

    /**
     * Safe to call twice or without a prior open(), since it only acts while a handle is held.
     */
    public void close() {
        if (db != null) {
            db.close();
            // allow open() to reopen the database on the next call
            db = null;
        }
    }
}
