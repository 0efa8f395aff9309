package com.bralevex.calendardc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher, also opened by the widgets: it opens the home screen (MainActivity) and stays
 * under it, held in ActivityManager.splashActivity. MainActivity finishes it in onDestroy, and
 * its Back sends the device home only while it is set.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.splashActivity = this;
		// A widget tap while the home screen is open brings that one back instead of a second.
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
}
