package com.bralevex.calendardc.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the DAOs. open() sets database to the app's own database (AppSQLiteHelper), open(path)
 * to another SQLite file such as a widget template; close() releases either. The helper is kept,
 * so one DAO can be opened and closed again for each call.
 */
public class DBUtil {
    protected SQLiteDatabase database;

    protected Context context;

    private AppSQLiteHelper dbHelper;

    public DBUtil(Context context) {
        this.dbHelper = new AppSQLiteHelper(context);
        this.context = context;
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * The template and model files are only read, so they are opened read-only.
     */
    public void open(String path) throws SQLException {
        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    }

    public void close() {
        dbHelper.close();
        if (database != null) {
            database.close();
        }
        database = null;
    }

    public void startTransaction() {
        if (database != null) {
            database.beginTransaction();
        }
    }

    /**
     * This only marks the transaction as successful. endTransaction() must still be called.
     * Without this call, endTransaction() rolls the transaction back.
     */
    public void commit() {
        if (database != null) {
            database.setTransactionSuccessful();
        }
    }

    public void endTransaction() {
        if (database != null) {
            database.endTransaction();
        }
    }
}
