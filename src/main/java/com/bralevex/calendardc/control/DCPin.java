/*
 * Draws a battery level bar inside the parent rectangle, with a square marker at the bar's end.
 * Nothing is drawn unless the parent has a style with a SubType and the battery service is
 * available.
 */
package com.bralevex.calendardc.control;

import android.content.Context;
import android.graphics.Canvas;
import android.os.BatteryManager;

public class DCPin {
	public DCPin (DCRectangle parent) {
		this.parent = parent;
	}
	public DCRectangle parent;

	public void onPaint (Canvas canvas) {
		if (parent.getStyle() != null && parent.getStyle().SubType != null) {
			// The bar is drawn from parent.clone() with its type cleared and fill turned on, and
			// its size changes are made on that object.
			DCRectangle newRect = parent.clone();
			newRect.setType(null);
			newRect.setFilled(true);

			BatteryManager bm = (BatteryManager)parent.getContext().getSystemService(
					Context.BATTERY_SERVICE);
			if (bm != null) {
				float percent = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
				// Scales the full width by the battery capacity percentage. Example: 200 pixels at
				// 45 percent gives 90.
				int newWidth = (int)(newRect.getWidth() * percent / 100);
				newRect.setWidth(newWidth);
				newRect.setRoundedCorner(parent.getRoundedCorner());
				newRect.onPaint(canvas);

				// Draw a square marker at the end of the level bar
				newRect.setRadius(-1);
				// The marker starts 10 pixels before the bar's end and 10 pixels above its top,
				// and its side is the bar height plus 20. It therefore overhangs the bar by 10
				// pixels above and below; a bar 20 pixels high gets a 40-pixel square.
				newRect.setLeft(newRect.getLeft() + newWidth - 10);
				newRect.setTop(newRect.getTop() - 10);
				newWidth = newRect.getHeight() + 10 + 10;
				newRect.setWidth(newWidth);
				newRect.setHeight(newWidth);

				newRect.onPaint(canvas);
			}
		}
	}
}
