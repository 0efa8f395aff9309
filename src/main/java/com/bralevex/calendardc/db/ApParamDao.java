/*
 * Key-value store over the ap_param table, where each row is addressed by param_type and param and
 * holds a text value. Lookups call the inherited open and, in finally, close the cursor and the
 * database. They turn missing rows, null values and caught exceptions into an empty string or an
 * empty or partial list. Writes upsert one pair, delete one pair, or update a batch inside a
 * transaction.
 */
package com.bralevex.calendardc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bralevex.calendardc.bean.ParamBean;
import com.bralevex.calendardc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ApParamDao extends DBUtil {
	private Context context;

	public ApParamDao(Context context) {
		super(context);
		this.context = context;
	}
	
	public List<String> getPurchasedWidgets() {
		List<String> widgetList = new ArrayList<String>();
		Cursor cursor = null;
		try {
			open();
			// In LIKE, _ matches any single character, so widget_% takes names that start with
			// widget and have at least one more character; names matching widget_trans% and the
			// name widget_account are left out, and only widget and wallpaper types count.
			String select = "param like 'widget_%' and param not like 'widget_trans%' and param != 'widget_account' and param_type in ('widget','wallpaper')";
			cursor = database.query("ap_param", new String[]{"value"}, select, null, null, null, null);
			
			for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()) 
				widgetList.add(StringUtil.nvl(cursor.getString(0),""));
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			close();
		}
		
		return widgetList;
	}
	
	public List<String> getPurchasedWidgetTrans() {
		List<String> widgetList = new ArrayList<String>();
		Cursor cursor = null;
		try {
			open();
			// Takes only names matching widget_trans_% (same LIKE rules) of widget or wallpaper
			// type; each null value is added as an empty string.
			String select = "param like 'widget_trans_%' and param != 'widget_account' and param_type in ('widget','wallpaper')";
			cursor = database.query("ap_param", new String[]{"value"}, select, null, null, null, null);
			
			for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()) 
				widgetList.add(StringUtil.nvl(cursor.getString(0),""));
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			close();
		}
		
		return widgetList;
	}
	
	public String getParam(String pParamType, String pParamName) throws Exception {
		Cursor cursor = null;
		try {
			open();
			// The two named parameters are bound by position, so pParamType fills :param and
			// pParamName fills :key.
			cursor = database.query("ap_param", new String[] {"value"}, "param_type=:param and param = :key", new String[]{pParamType, pParamName}, null, null, null);
			cursor.moveToFirst();
			// A missing row gives ""; so does a null value through nvl, and so does any exception,
			// which is printed and not rethrown.
			if (cursor.isAfterLast()) return "";
			return StringUtil.nvl(cursor.getString(0),"");
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			close();
		}
		
		return "";
	}
	
	public List<String> getAllParamTypes(String pParamType) throws Exception {
		List<String> rtnList = new ArrayList<String>();
		Cursor cursor = null;
		try {
			open();
			// Collects the param names, not the values, of each row of the given type; no nvl is
			// applied, so a null name enters the list as null.
			cursor = database.query("ap_param", new String[] {"param"}, "param_type=:param", new String[]{pParamType}, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				rtnList.add(cursor.getString(0));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			close();
		}
		
		return rtnList;
	}
	
	public String getParamByValue(String pParamType, String pValue) throws Exception {
		Cursor cursor = null;
		try {
			open();
			// Filters on value and then returns value, so the result is pValue itself when a row
			// of that type holds it, otherwise "".
			cursor = database.query("ap_param", new String[] {"value"}, "param_type=:param and value = :key", new String[]{pParamType, pValue}, null, null, null);
			cursor.moveToFirst();
			if (cursor.isAfterLast()) return "";
			return StringUtil.nvl(cursor.getString(0),"");
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			close();
		}
		
		return "";
	}
	
	public void updateParam(String pParamType, String pParamName, String pValue) throws Exception {
		try {
			open();
			ContentValues values = new ContentValues();
			values.put("param_type", pParamType);
			values.put("param", pParamName);
			values.put("value", pValue);
			String select = "param_type = ? and param = ?";
			String[] para = new String[]{pParamType, pParamName};
			// Updates first and inserts only when no row was changed: an existing pair is
			// overwritten in place, while a new pair gets 0 updated rows and is inserted.
			int row = database.update("ap_param", values, select, para);
			if (row == 0) 
				database.insert("ap_param", null, values);
				
		} finally {
			close();
		}
			
	}
	
	/**
	 * 删除选择的参数
	 */
	public void deleteParam(String pParamType, String pParamName) throws Exception {
		try {
			open();
			String select = "param_type = ? and param = ?";
			String[] para = new String[]{pParamType, pParamName};
			database.delete("ap_param", select, para);
	    } finally {
			close();
		}
	}
	
	/**
	 * Unlike the single-pair form, this one only updates existing pairs and never inserts. All
	 * updates run inside one transaction started after open, and commit is reached only if no
	 * update throws; an empty list commits an empty transaction.
	 */
	public void updateParam(ArrayList<ParamBean> list) throws Exception {
		try {
			open();
			startTransaction();
			for (int i=0;i<list.size(); i++) {
				ParamBean bean = list.get(i);
				ContentValues values = new ContentValues();
				values.put("param_type", bean.paramType);
				values.put("param", bean.param);
				values.put("value", bean.value);
				String select = "param_type = ? and param = ?";
				String[] para = new String[]{bean.paramType, bean.param};
				database.update("ap_param", values, select, para);
			}	
			commit();
		}finally {
			close();
		}		
	}
}
