/*
 * Holds a fixed list of language labels and the app's current locale, and wraps LangDao calls that
 * read, insert, update and delete stored language rows. Each DAO method opens a fresh LangDao and
 * closes it in finally, and the three writing methods also run their change between
 * startTransaction and endTransaction. getAppLang reads the stored languages until one is found
 * and applies the first as the resources configuration locale.
 */
package com.bralevex.calendardc.business;

import android.content.Context;
import android.util.Log;

import com.bralevex.calendardc.bean.Lang;
import com.bralevex.calendardc.db.LangDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LangManager {

	/**
	 * Eleven display labels in a fixed order, filled by the static block below; the list is public
	 * and mutable.
	 */
	public static List<String> LANG_LIST;
	/**
	 * Stays true until a stored language is found, so while the table is empty getAppLang queries
	 * the database on every call.
	 */
	public static boolean firstLoaded = true;

	static {
		LANG_LIST = new ArrayList<String>();
		LANG_LIST.add("\uD83C\uDDEC\uD83C\uDDE7 English");
		LANG_LIST.add("\uD83C\uDDFB\uD83C\uDDF3 Ti\u1EBFng Vi\u1EC7t");
		LANG_LIST.add("\uD83C\uDDEF\uD83C\uDDF5 \u65E5\u672C\u8A9E");
		LANG_LIST.add("\uD83C\uDDF0\uD83C\uDDF7 \uD55C\uAD6D");
		LANG_LIST.add("\uD83C\uDDE8\uD83C\uDDF3 \u4E2D\u6587 (\u7B80\u5316\u7684)");
		LANG_LIST.add("\uD83C\uDDF9\uD83C\uDDED \u0E44\u0E17\u0E22");
		LANG_LIST.add("\uD83C\uDDF7\uD83C\uDDFA \u0420\u0443\u0441\u0441\u043A\u0438\u0439 \u044F\u0437\u044B\u043A");
		LANG_LIST.add("\uD83C\uDDE9\uD83C\uDDEA Deutsch");
		LANG_LIST.add("\uD83C\uDDEB\uD83C\uDDF7 Le fran\u00E7ais");
		LANG_LIST.add("\uD83C\uDDF5\uD83C\uDDF9 Portugu\u00EAs");
		LANG_LIST.add("\uD83C\uDDEA\uD83C\uDDF8 Espa\u00F1ol");
	}


	public static Locale getAppLang(Context context) {
		if (firstLoaded) {
			ArrayList<Lang> langs = getAllLang(context);
			if (langs != null && !langs.isEmpty()) {
				// Only the first stored row's lang code is used; later rows are ignored.
				context.getResources().getConfiguration().locale = new Locale(langs.get(0).getLang());
				firstLoaded = false;
			}
		}
		// When nothing is stored, this returns whatever locale the configuration already holds.
		return context.getResources().getConfiguration().locale;
	}


	/**
	 * Returns null rather than throwing when the DAO fails, because the exception is only logged.
	 */
	public static ArrayList<Lang> getAllLang(Context mContext) {
		ArrayList<Lang> Lang = null;
		LangDao dao = null;
		try {
			dao = new LangDao(mContext);
			dao.open();
			Lang = dao.getAllLang();

		} catch (Exception e) {
			Log.d("loadAllDateEvent", e.toString());
		} finally {
			if(dao !=null)
				dao.close();
		}
		return Lang;
	}

	/**
	 * Unlike getAllLang, exceptions reach the caller here, though the DAO is still closed.
	 */
	public static String insertLang(Context mContext, String lang){
		String insertedId = null;
		LangDao dao = null;
		try {
			dao = new LangDao(mContext);
			dao.open();
			insertedId = dao.create(lang);
		}
		finally {
			if(dao !=null)
				dao.close();
		}
		return insertedId;
	}

	public static void delete(Context context,Lang lang){
		LangDao dao = null;
		try {
			dao = new LangDao(context);
			dao.open();
			dao.startTransaction();
			dao.delete(lang);
			dao.commit();
		} finally {
			if(dao !=null) {
				// endTransaction runs even when delete throws before commit is reached.
				dao.endTransaction();
				dao.close();
			}
		}
	}

	public static void update(Context context,Lang lang){
		LangDao dao = null;
		try {
			dao = new LangDao(context);
			dao.open();
			dao.startTransaction();
			dao.update(lang);
			dao.commit();
		} finally {
			if(dao !=null) {
				dao.endTransaction();
				dao.close();
			}
		}
	}

	public static void deleteAll(Context context){
		LangDao dao = null;
		try {
			dao = new LangDao(context);
			dao.open();
			dao.startTransaction();
			dao.deleteAll();
			dao.commit();
		} finally {
			if(dao !=null) {
				dao.endTransaction();
				dao.close();
			}
		}
	}


}
