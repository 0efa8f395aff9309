/*
 * Stores named image blobs in the dc_image table and reads them back. Each method opens the
 * database itself and closes it in a finally block.
 */
package com.bralevex.calendardc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

public class ImageTable extends DBUtil {

    public ImageTable(Context context) {
        super(context);
    }

    public void insertImage(String name, byte[] arr) throws SQLiteException {
        try {
            open();
            // Deleting any rows that already have this name first means insertImage replaces the
            // image, so one name maps to at most one blob.
            database.delete("dc_image", "image_name = ?", new String[]{name});
            ContentValues values = new ContentValues();
            values.put("image_name", name);
            values.put("image_data", arr);
            database.insert("dc_image", null, values);
        } finally {
            close();
        }

    }

    public byte[] getImage(String name) {
        byte[] data = null;
        try {
            open();
            String selectQuery = "SELECT  image_data FROM dc_image WHERE image_name = ?";
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(name)});
            // With no matching row the cursor is already after the last row, so the method returns
            // null.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                data = cursor.getBlob(0);
            }
            cursor.close();
        } finally {
            close();
        }
        return data;
    }
}
