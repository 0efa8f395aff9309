package com.bralevex.calendardc.db;

import android.util.Log;

import java.util.HashMap;

public class LangTable {
    private static HashMap<String, Integer> mhasField = new HashMap<String, Integer>();

    // Define field
    public static String LANG = "lang";

    /**
     * Initial field list for the language table.
     */
    static {
        // Keys are lower case and getField lower-cases its argument, so lookups ignore case.
        mhasField.put(LANG.toLowerCase(), 0);

    }

    /**
     * Get index of a field in Table.
     *
     * @param name Field name.
     * @return index of field.
     */
    public static int getField(String name) {
        // An unknown or null name returns -1: the null from the map, or the null name itself,
        // throws and the catch keeps -1.
        int i = -1;
        try {
            i = mhasField.get(name.toLowerCase());
        } catch (Exception e) {
            Log.d("get field " + name, e.toString());
        }
        return i;
    }

    /**
     * Get Array Field in Table
     *
     * @return Array of Fields
     */
    public static String[] getArrayField() {
        String[] field = {LANG
        };
        return field;
    }
}
