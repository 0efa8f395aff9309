/*
 * Shows the categories from CategorySource as a list of icon rows and returns the picked one to
 * the caller. onCreate binds the views, routes the back button through onTouch, then builds the
 * list. Tapping a row puts that category's category_uuid into a RESULT_OK intent and then leaves
 * through onBackPressed, so the result is set before the activity finishes. Leaving by the back
 * button sets no result here.
 */
package com.bralevex.calendardc;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.bralevex.calendardc.adapter.ImageRowAdapter;
import com.bralevex.calendardc.bean.CategoryBean;
import com.bralevex.calendardc.bean.ImageSpinnerBean;
import com.bralevex.calendardc.db.CategorySource;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryActivity extends RootActivity  implements View.OnTouchListener {
	
	//Controls
	private Button btnBack = null;
	private ListView lstCategory = null;
	
	// //////////////////////////////////////////////////////////////////////////
	// Activity override functions
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_activity);

		this.btnBack = (Button) findViewById(R.id.btnBack);
		this.lstCategory = (ListView) findViewById(R.id.lstCategory);
		
		// Assign button events				
		this.btnBack.setOnTouchListener(this);
		
		// Init categories
		this.initCategoryList();
	}

	private void initCategoryList(){
		// Rows follow the HashMap's key iteration order, so the list is neither sorted nor in
		// insertion order.
		HashMap<String, CategoryBean> map= new CategorySource(this).getList();
		
		ArrayList<ImageSpinnerBean> arr= new ArrayList<>();
		for (String key : map.keySet()) {
			ImageSpinnerBean bean = new ImageSpinnerBean();
			CategoryBean cate = map.get(key);
			// The icon path is the fixed icon folder prefix plus the category's image_url file
			// name.
			bean.setImageName("icon/event_icon/" + cate.image_url);
			bean.setText(cate.name);
			// The category is kept as the row's tag so the click handler can get back its
			// category_uuid by position.
			bean.setTag(cate);
			arr.add(bean);
		}
		
		ImageRowAdapter imageRowAdapter = new ImageRowAdapter(this, R.layout.image_spinner_item, arr);
		this.lstCategory.setAdapter(imageRowAdapter);
		this.lstCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen category goes back to the event editor.
				Intent intent = new Intent();
				// position indexes arr directly, which lines up because the adapter was built from
				// this same list in the same order.
				intent.putExtra("category_uuid", ((CategoryBean) arr.get(position).getTag()).category_uuid);
				setResult(RESULT_OK, intent);
				btnBack_onTouch();
			}
		});
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Activity events
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the finger-up action acts; returning false for other actions leaves them to the
		// button's own handling.
		if (event.getAction() != MotionEvent.ACTION_UP) 
			return false;
		
		if (v.equals(this.btnBack))this.btnBack_onTouch();

		return true;
	}
	
	private void btnBack_onTouch(){
		this.onBackPressed();
	}
}
