/*
 * Shows a bottom popup list of six main-menu entries over the given activity as soon as it is
 * constructed. A tap on an entry opens the matching screen or a share chooser. Entries are matched
 * to actions by list position through the MENU_ constants, and the popup dismisses itself after
 * any tap.
 */
package com.bralevex.calendardc;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bralevex.calendardc.adapter.SimpleListViewAdapter;
import com.bralevex.calendardc.util.AppUtil;

import java.util.ArrayList;

public class MenuPopupMain {
	/**
	 * These values are list positions, from 0 to 5, and must follow the add order in initMenu.
	 */
	public static final int MENU_POST = 0;
	public static final int MENU_IMPORT = 1;
	public static final int MENU_SHARING = 2;
	public static final int MENU_SETTING = 3;
	public static final int MENU_ABOUT = 4;
	public static final int MENU_HELP = 5;
	private RootActivity activity;
	private PopupWindow popupWindow = null;
	private ListView menuList = null;
	private ArrayList<String> settings = null;
	private Resources mRes = null;
	/**
	 * Starts true at construction and only dismiss sets it false. isShowing reports this flag, not
	 * the PopupWindow's own state.
	 */
	private boolean mblnShow = true;
	
	public MenuPopupMain(RootActivity act) {
		activity = act;
		LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View view = inflater.inflate(R.layout.menu_activity, null);
	    menuList = (ListView)view.findViewById(R.id.menuList);
	    menuList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menuList_onItemClick(parent,view,position,id);
				
			}
		});

		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.AnimationPopup);
		// The popup is shown before initMenu fills the list. The adapter is attached right
		// afterwards.
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
		// Touches outside the popup window are passed to it.
		popupWindow.setOutsideTouchable(true);
		initMenu();
	}

	/**
	 * this method init the menu data
	 */
	private void initMenu(){
		//init arraylist
		mRes = activity.myRes;
		// Item order here must match MENU_POST to MENU_HELP, because clicks are dispatched by
		// position.
		settings = new ArrayList<String>();
		settings.add(mRes.getString(R.string.menu_post));
		settings.add(mRes.getString(R.string.menu_import));
		settings.add(mRes.getString(R.string.menu_sharing));
		settings.add(mRes.getString(R.string.menu_setting));
		settings.add(mRes.getString(R.string.menu_about));
		settings.add(mRes.getString(R.string.menu_help));

		SimpleListViewAdapter adapter = new SimpleListViewAdapter(activity, settings, menuList);
		menuList.setAdapter(adapter);
	}//end of initMenu() method
	
	private void menuList_onItemClick(AdapterView<?> adapterView, View view, int index,long id) {
		// An index with no case runs no action, but the popup is still dismissed.
		switch(index){
		case MENU_SETTING:
			setting_click();
			break;
		case MENU_POST:
			post_click();
			break;
		case MENU_SHARING:
			share_click();
			break;
		case MENU_IMPORT:
			import_click();
			break;
		case MENU_ABOUT:
			about_click();
			break;
		case MENU_HELP:
			help_click();
			break;
		}//end of switch block
		this.dismiss();
	}//end of onItemClick

	public void dismiss(){
		if(popupWindow!=null) {
			popupWindow.dismiss();
		}
		// Clearing the reference makes a second dismiss do nothing. This instance cannot show
		// again, so a new one must be built to reopen the menu.
		popupWindow = null;
		mblnShow = false;
	}//end of dismiss method
	
	public boolean isShowing(){
		return mblnShow;
	}//end of isShowing method

	private void import_click(){
		// The host must be a MainActivity. Any other RootActivity makes this cast throw
		// ClassCastException.
		MainActivity ma = (MainActivity)activity;
		ma.showImportOption();		
	}
	
	private void share_click(){
		// A plain-text send intent goes through a chooser, so the user picks the target app.
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = mRes.getString(R.string.sharing_body);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mRes.getString(R.string.sharing_subject));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		activity.startActivity(Intent.createChooser(sharingIntent, mRes.getString(R.string.sharing_title)));	    
		
	}

	private void post_click(){
		AppUtil.openActivity(activity, SharingQuotationActivity.class);
	}

	private void help_click(){
		AppUtil.openActivity(activity, HelpingActivity.class);
	}
	
	private void setting_click(){
        AppUtil.openActivity(activity, SettingActivity.class);
	}

	private void about_click(){
		AppUtil.openActivity(activity, InforActivity.class);
	}
	
}//end of MenuPopupMain class
