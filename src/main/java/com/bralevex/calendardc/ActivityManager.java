/*
 * Keeps app-wide static state: integer IDs used as activity and request codes, a two-slot screen
 * size array, references to the main and splash activities, and a registry of live RootActivity
 * instances keyed by int. put stores under the key it is given, but remove uses the activity's own
 * key field, so callers must pass the same value to put that the activity keeps in key.
 * updateLocalLang asks every registered activity to switch to a new language.
 */
package com.bralevex.calendardc;

import android.util.SparseArray;

public class ActivityManager {
    // Menu items Identify
    public static final int MAIN_ACTIVITY = 0;
    public static final int ADD_EVENT_ACTIVITY = 1;
    public static final int MORE_DATE_ACTIVITY = 2;
    public static final int EDIT_CONTENT_ACTIVITY = 3;
    public static final int EDIT_EMAIL_ACTIVITY = 4;
    public static final int LIST_EVENT_ACTIVITY = 5;
    public static final int MENU_ACTIVITY = 6;
    public static final int CONTACT_ACTIVITY = 7;
    public static final int EDIT_MOBILE_ACTIVITY = 8;
    public static final int SETTING_ACTIVITY = 9;
    public static final int LANGUAGE_ACTIVITY = 10;
    /**
     * Has the same value as the request code 11 that AccountActivity uses to open PaymentActivity.
     */
    public static final int PAYMENT_ACTIVITY = 11;
    public static final int BACKGROUND_IMAGE_CHOOSER_ACTIVITY = 12;

    public static final int GALLARY_SELECT_IMAGE = 13;
    public static final int CONTACT_USER_ACTIVITY = 14;

    public static final int DIALOG_SAVE_FILE=15;
    public static final int SPLASH_ACTIVITY = 16;

    /**
     * AccountActivity uses it as the request code when opening EditAvatarActivity.
     */
    public static final int EDIT_USER_AVATAR_ACTIVITY = 17;
    public static final int ADVANCE_CATEGORY_ACTIVITY = 18;
    public static final int ADVANCE_DETAIL_ACTIVITY = 19;
    public static final int NOTE_EDITOR_ACTIVITY = 20;
    public static final int ADVANCE_DATE_ACTIVITY = 21;
    public static final int WIDGET_MART_ACTIVITY = 22;
    public static final int WIDGET_BUNDLE_ACTIVITY = 23;
    public static final int WIDGET_ACCOUNT_ACTIVITY = 24;

    public static int[] ScreenSize = new int[2];
    
    /**
     * Holds at most one activity per key; putting a second activity under a key replaces the
     * first.
     */
    private static SparseArray<RootActivity> hasActivity = new SparseArray<RootActivity>();

    public static MainActivity mainActivity = null;
    public static SplashActivity splashActivity = null;

    public static void put(RootActivity act, int key){
    	hasActivity.put(key, act);
    }
    public static void remove(RootActivity act){
    	// Removes by key, not by identity, so it also removes another activity registered under
    	// the same key.
    	hasActivity.remove(act.key);
    }
    
    public static RootActivity get(int key){
    	return hasActivity.get(key);
    }
    
    public static void updateLocalLang(final String languageCode){
    	 // Walks entries by index, and get(keyAt(i)) returns the same value as the entry at index
    	 // i. Each activity is passed itself as the context for changeLocale.
    	 for (int i=0;i< hasActivity.size(); i++) {
    		    int key = hasActivity.keyAt(i);
    		   RootActivity value = hasActivity.get(key);
    		   value.changeLocale(value, languageCode);
    	}
    }


}
