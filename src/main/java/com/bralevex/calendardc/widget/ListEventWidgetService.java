package com.bralevex.calendardc.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ListEventWidgetService extends RemoteViewsService{

	  /**
	   * Serves the event list of the single-date and the week widget.
	   */
	  @Override
	  public RemoteViewsFactory onGetViewFactory(Intent intent) {
	    return new ListEventRemoteViewsFactory(getApplicationContext(), intent);
	  }

}
