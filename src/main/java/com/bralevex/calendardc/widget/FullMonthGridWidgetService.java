/*
 * Gives the widget host a new FullMonthRemoteViewsFactory for each request, built from the
 * application context and the request intent.
 */
package com.bralevex.calendardc.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class FullMonthGridWidgetService extends RemoteViewsService{
	
	
	
	  @Override
	  public RemoteViewsFactory onGetViewFactory(Intent intent) {
	    return new FullMonthRemoteViewsFactory(getApplicationContext(), intent);
	  }

}
