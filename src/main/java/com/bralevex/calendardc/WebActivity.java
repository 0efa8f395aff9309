/*
 * Opens a fixed payment page in a WebView with JavaScript on and reports load errors as toasts.
 * Each clicked link either stays in the WebView or is handed to another app. The back button
 * finishes the activity when a touch on it is released.
 */
package com.bralevex.calendardc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

public class WebActivity extends RootActivity implements View.OnTouchListener {	
	private Button btnBack = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.web_activity);	    
	    
	    btnBack = (Button)findViewById(R.id.btnBack);
	    btnBack.setOnTouchListener(this);	    
	    	    
	    WebView wv = (WebView) findViewById(R.id.wvPage);		
	    wv.setVerticalScrollBarEnabled(true);
	    	    	
    	wv.getSettings().setJavaScriptEnabled(true);
    	
	    final Activity activity = this;
	    wv.setWebViewClient(new WebViewClient() {
	       public void onReceivedError(WebView view,  int errorCode,  String description,        		    		   		    		
		                                   String failingUrl) {
	         Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
	      }
	       
	       public boolean shouldOverrideUrlLoading(WebView view, String url) {
	         // The registration guide page stays in the WebView, other links open externally
	         if (url.contains("cach-thuc-dang-ky-ban-mobile")) {
        			view.loadUrl(url);
         		// Returning false lets the WebView handle the URL itself as well.
         		return false;	        	 	        	  
	            } else {
	            	try {
	            		// Other links go to whatever app handles ACTION_VIEW. If none exists, the
	            		// exception is swallowed. Returning true stops the WebView from loading
	            		// them either way.
	            		view.getContext().startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(url)));
	            	} catch (ActivityNotFoundException e) {
	            		// No installed app handles this link
	            	}
	            	return true;
	            }	        	  
	    }
    });


	    // Display the page on the WebView
	    wv.loadUrl("https://app-host.example/payment_mobile.html");

	}	
	

	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Only the release is consumed; down and move events return false, so the button's default
		// touch handling still runs. A release on any other view using this listener is consumed
		// without any action.
		if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
			if (view.equals(btnBack))	btnBack_onTouch();				    		
	    	return true;
		}	    	
		return false;
	}	

	private void btnBack_onTouch() {
		this.finish();
	}

}
