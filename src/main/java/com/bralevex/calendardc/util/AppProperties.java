package com.bralevex.calendardc.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept as strings in the SharedPreferences file dc_setting.prop, which other
 * classes also read directly. init(Context) before use; open() starts a batch of setValue calls
 * and commit() writes them.
 */
public class AppProperties {
    private static final String FILE_NAME = "dc_setting.prop";

    private static SharedPreferences settings;
    private static SharedPreferences.Editor editor;

    /**
     * Within one process the file object is the same each time, so calling init again keeps the
     * editor and any values set but not yet committed.
     */
    public static void init(Context context) {
        SharedPreferences file = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (file != settings) {
            settings = file;
            editor = settings.edit();
        }
    }

    public static void open() {
        editor = settings.edit();
    }

    /**
     * A missing key gives "", never null.
     */
    public static String getValue(String key) {
        return settings.getString(key, "");
    }

    public static void setValue(String key, String value) {
        editor.putString(key, value);
    }

    /**
     * The editor stays usable, so later setValue calls need only another commit().
     */
    public static void commit() {
        editor.commit();
    }
}
