package com.bralevex.calendardc;

import android.os.Bundle;
import android.view.View;

/**
 * Details of the date passed as "Date" (double tap on a date of the month view): its block
 * calendar page, with the lunar date, can-chi, solar term, good hours, holiday and events.
 */
public class DateDetailActivity extends RootActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datedetail_activity);

		// A recreated activity gets its page back from the fragment manager.
		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("date", getIntent().getSerializableExtra("Date"));
			SlideDayCalendarFragment page = new SlideDayCalendarFragment();
			page.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().add(R.id.layoutContent, page).commit();
		}
	}

	public void btnCancel_click(View v) {
		onBackPressed();
	}
}
