/*
 * Reads and writes the language setting in the dc_language table through the database that the
 * caller has opened. create inserts a value, update overwrites the value in every row, and the
 * delete methods remove rows that match a value or all rows. The readers turn rows into Lang beans
 * using the lang column.
 */
package com.bralevex.calendardc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.bralevex.calendardc.bean.Lang;

import java.util.ArrayList;


/**
 * Callers must call open() before any other method and close() when done.
 */
public class LangDao extends DBUtil {

    public LangDao(Context context) {
        super(context);
    }

    public Lang create(Lang lang) {
        ContentValues values = new ContentValues();
        values.put(LangTable.LANG, lang._lang);
        long insertId = database.insert("dc_language", null,
                values);
        // The new row is read back by the rowid that insert returned, so the caller gets the bean
        // as it was stored.
        Cursor cursor = database.query("dc_language",
                LangTable.getArrayField(), "rowid = ?", new String[]{String.valueOf(insertId)},
                null, null, null);
        try {
            cursor.moveToFirst();
            Lang newBean = cursorToLanguageTable(cursor);
            return newBean;
        } finally {
            cursor.close();
        }
    }

    public String create(String szLanguage) {
        ContentValues values = new ContentValues();
        values.put(LangTable.LANG, szLanguage);
        long insertId = database.insert("dc_language", null,
                values);
        // Returns the new rowid as text. Android's insert gives -1 when the row is not added, so
        // the result is then "-1".
        return String.valueOf(insertId);
    }

    /**
     * Sets the stored language, the table's one row, to the bean's.
     */
    public void update(Lang data) {
        ContentValues cv = new ContentValues();
        cv.put(LangTable.LANG, data._lang);

        // A null where clause updates every row, so this overwrites the value whatever it was
        // before.
        int re = database.update("dc_language", cv, null, null);
        Log.d("update", String.valueOf(re));
    }

    public void delete(Lang data) {
        String param = data._lang;
        int re = database.delete("dc_language", LangTable.LANG + " = ?",
                new String[]{param});
        Log.d("delete", String.valueOf(re));
    }

    public void deleteAll() {
        int re = database.delete("dc_language", null, null);
        Log.d("delete all", String.valueOf(re));
    }

    public void delete(ArrayList<String> arr) {
        for (int i = 0; i < arr.size(); i++) {
            String param = arr.get(i);
            int re = database.delete("dc_language",
                    LangTable.LANG + " = ?", new String[]{param});
            Log.d("delete", String.valueOf(re));
        }
    }

    public ArrayList<Lang> getAllLang() {
        ArrayList<Lang> languages = new ArrayList<Lang>();
        String selectQuery = "SELECT  * FROM dc_language";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Lang lang = new Lang();
                lang.setLang(String.valueOf(cursor.getString(0)));
                languages.add(lang);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return languages;
    }

    public ArrayList<Lang> getLanguageTable() {
        ArrayList<Lang> arr = new ArrayList<Lang>();
        // Returns only rows whose lang value is exactly "1".
        Cursor cursor = database.query("dc_language", LangTable.getArrayField(), LangTable.LANG + "=?", new String[]{"1"}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Lang model = cursorToLanguageTable(cursor);
            arr.add(model);
            cursor.moveToNext();
        }
        cursor.close();
        return arr;
    }

    private Lang cursorToLanguageTable(Cursor cursor) {
        Lang model = new Lang();
        // The projection is LangTable.getArrayField(), so getField resolves lang to column 0.
        model._lang = cursor.getString(LangTable.getField(LangTable.LANG));
        Integer.parseInt(model._lang);
        return model;
    }
}
