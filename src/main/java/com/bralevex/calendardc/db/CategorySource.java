/*
 * Reads and writes rows of the category table defined in AppSQLiteHelper. getList opens the
 * inherited connection, returns the rows whose status is 1 keyed by uuid, then closes it. The
 * insert methods are used to seed rows during database creation.
 */
package com.bralevex.calendardc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.bralevex.calendardc.bean.CategoryBean;
import com.bralevex.calendardc.util.AppUtil;

import java.util.HashMap;

public class CategorySource extends DBUtil {
	private Context context;

	public CategorySource(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * On SQLException the map holds only the rows read before the error; the cursor and connection
	 * are closed in the finally either way.
	 */
	public HashMap<String, CategoryBean> getList() {
		HashMap<String, CategoryBean> list = new HashMap<>();
		Cursor cursor = null;
		try {
			open();
			String[] columns = { "category_uuid", "category_code",
					"category_name", "image_code", "image_url", "readable",
					"type" };
			cursor = database.query(AppSQLiteHelper.TABLE_CATEGORY,
					columns, "status = 1", null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CategoryBean item = new CategoryBean();
				item.category_uuid = cursor.getString(0);
				item.category_code = cursor.getString(1);
				item.image_code = cursor.getString(3);
				item.image_url = cursor.getString(4);
				item.readable = cursor.getInt(5);
				item.type = cursor.getInt(6);
				item.name = cursor.getString(2);
				// Seeded rows store a null name, so their label comes from looking up image_code
				// through AppUtil with the context.
				if (item.name == null
						|| (item.name != null && item.name.isEmpty())) {
					item.name = AppUtil.getString(context, item.image_code);
				}
				// Rows that share a uuid overwrite one another, so the last row read wins.
				list.put(item.category_uuid, item);
				cursor.moveToNext();
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return list;
	}

	/**
	 * status is not put, so the column default of 1 applies; returns the new row id, or -1 when
	 * SQLiteDatabase.insert fails.
	 */
	public long insert(SQLiteDatabase db, String category_uuid,
			String category_code, String category_name, String image_code,
			String image_url, int readable, int type) throws SQLiteException {
		ContentValues category = new ContentValues();
		category.put("category_uuid", category_uuid);
		category.put("category_code", category_code);
		category.put("category_name", category_name);
		category.put("image_code", image_code);
		category.put("image_url", image_url);
		category.put("readable", readable);
		category.put("type", type);
		return db.insert(AppSQLiteHelper.TABLE_CATEGORY, null, category);
	}

	/**
	 * Writes through the inherited database field rather than a passed connection, so that field
	 * must already hold an open database.
	 */
	public long insert(String category_uuid, String category_code,
			String category_name, String image_code, String image_url,
			int readable, int type) throws SQLiteException {
		return insert(database, category_uuid, category_code, category_name,
				image_code, image_url, readable, type);
	}
}
