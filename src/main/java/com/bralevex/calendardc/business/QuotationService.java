/*
 * Posts a quotation and its author, with the account username and the Wi-Fi MAC from AppUtil, as a
 * UTF-8 form through Apache HttpClient and returns a short status string. The reply body is read
 * with EventManager.inputStreamAsString.
 */
package com.bralevex.calendardc.business;

import android.app.Activity;

import com.bralevex.calendardc.util.AppMain;
import com.bralevex.calendardc.util.AppUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class QuotationService {

	/**
	 * Returns "fail" when the reply equals fail ignoring case, the exception text on protocol or
	 * I/O errors, and "" for any other reply; other exceptions propagate to the caller.
	 */
	public static String syncQuotation(Activity activity,String quotation,String writer) throws Exception {		
		String resultTest="";
		try {
			activity.getResources();
			HttpClient httpClient = new DefaultHttpClient();
        	HttpPost request = new HttpPost("https://calendar-host.example/regapp/post_quotation.php");
            // The initial capacity of 5 matches the five fields added below.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
            // isdn is always sent as an empty string.
            nameValuePairs.add(new BasicNameValuePair("isdn", "")); 
            nameValuePairs.add(new BasicNameValuePair("user_name", AppMain.account.getUsername())); 
            nameValuePairs.add(new BasicNameValuePair("equipment", AppUtil.getWifiMAC(activity.getApplicationContext()))); 
            nameValuePairs.add(new BasicNameValuePair("content", quotation));
            nameValuePairs.add(new BasicNameValuePair("author", writer));
            
            request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));  
            HttpResponse response = httpClient.execute(request);
        	resultTest = EventManager.inputStreamAsString ( response.getEntity().getContent());
        	// Any other reply body is discarded, and the method falls through to return "".
        	if(resultTest.equalsIgnoreCase("fail")){
        		return resultTest;
        	}
        	
		} catch (ClientProtocolException e) {			
			return e.toString();
		} catch (IOException e) {			
			return e.toString();
		}
		return "";
	}
	
}
