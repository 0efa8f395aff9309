package com.bralevex.calendardc.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class GridDayOfWeekWidgetService extends RemoteViewsService{

	  /**
	   * Serves the seven day cells of the week widget.
	   */
	  @Override
	  public RemoteViewsFactory onGetViewFactory(Intent intent) {
	    return new GridDayRemoteViewsFactory(getApplicationContext(), intent);
	  }

}
