/*
 * Offers an in-app purchase of a pro version and, after a purchase, registers the user with a
 * server. onCreate reads UserName, Email and ISDN from the launching intent and builds a
 * PurchaseProcess for ITEM_SKU. Its callbacks put the price on the pay button and, for a completed
 * purchase, start RegAsyncTask and acknowledge the purchase through the billing client. onTouch
 * dispatches the buttons, some on press and others on release. RegAsyncTask posts the user fields
 * to a server while a spinner shows, then reports either an error text or the pro-version alert.
 */
package com.bralevex.calendardc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DESedeEncrypter;
import com.bralevex.calendardc.util.PurchaseProcess;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class PaymentActivity extends RootActivity implements View.OnTouchListener
{
	/**
	 * Product id handed to PurchaseProcess.
	 */
	private String ITEM_SKU = "calendardc_mobile_code";

	// Debug TAG
	private static final String TAG = "PaymentActivity";
	
	private Button btnPay = null;
	private Button btnForVietnamese = null;
	private Button btnTestReg = null;
	private TextView btnGetExistingCode = null;
	private PurchaseProcess purchaseProcess;
	/**
	 * Filled from the intent extras in onCreate and sent as form fields by RegAsyncTask; empty
	 * strings until then.
	 */
	private String userName = "";
	private String email = "";
	private String isdn = "";

	protected void onCreate(Bundle savedInstanceState)
	{		
		try
		{
			key = ActivityManager.PAYMENT_ACTIVITY;
			super.onCreate(savedInstanceState);
			setContentView(R.layout.payment_activity);	
			
			btnPay = (Button) findViewById(R.id.btnPay);
			btnForVietnamese = (Button) findViewById(R.id.btnForVietnamese);
			btnGetExistingCode = (TextView) findViewById(R.id.btnGetExistingCode); 	
			btnTestReg = (Button) findViewById(R.id.btnTestReg); 
						
			btnPay.setOnTouchListener(this);
			btnForVietnamese.setOnTouchListener(this);
			btnGetExistingCode.setOnTouchListener(this);
			
			btnTestReg.setOnTouchListener(this);
			
			userName = (String)getIntent().getSerializableExtra("UserName");
			email = (String)getIntent().getSerializableExtra("Email");
			isdn = (String)getIntent().getSerializableExtra("ISDN");


			purchaseProcess = new PurchaseProcess(this, ITEM_SKU) {
				@Override
				public void updatePrice(String price) {
					// The price callback may arrive off the main thread, so the button text is set
					// through runOnUiThread, as widgets must be changed on the UI thread.
					runOnUiThread(() -> btnPay.setText(getString(R.string.pro_version_button, price)));
				}

				@Override
				public void handlePurchase(Purchase purchase, Object developerPayload) {
					// Registration is started before the acknowledgement request, and both run for
					// every purchase passed to this callback.
					purchaseSuccess(purchase.getOrderId(), purchase.getPurchaseToken());
					verifyPurchaseWithGoogle(purchase);
				}
			};

			// The local-payment button stays visible only when the device language code is "vi".
			if(!getResources().getConfiguration().locale.getLanguage().equals("vi"))
				btnForVietnamese.setVisibility(View.GONE);				

		} 
		catch (Exception e)
		{			
		}
	}



	private void purchaseSuccess(String orderID, String packageName){
		new RegAsyncTask(PaymentActivity.this).execute(new String[] {  });
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// The existing-code link and the test registration act on ACTION_DOWN; the Vietnamese and
		// pay buttons act on ACTION_UP. Down and up are consumed; other actions such as move or
		// cancel return false.
		int intKey = event.getAction();
		
		if( intKey== MotionEvent.ACTION_DOWN)
		{
			if(v.equals(btnGetExistingCode))
				btnGetExistingCode_onTouch();

			if(v.equals(btnTestReg))
				btnTestReg_onTouch();

			return true;
		}
		else
		if( intKey== MotionEvent.ACTION_UP)
		{
			if(v.equals(btnForVietnamese))
				btnForVietnamese_onTouch();
			else
			if(v.equals(btnPay))
				btnPay_onTouch();
			
			return true;
		}
		return false;
	}
	
	private void btnForVietnamese_onTouch()
	{
		startActivity(new Intent(this, WebActivity.class));
	}
	
	private void btnPay_onTouch()
	{	
		try
		{			
			purchaseProcess.processPayment();

		}
		catch(Exception ex)
		{
			AppUtil.showAlertDialog(this, "CalendarDC", R.string.error00016);
			Log.e("onScrollStateChanged", ex.toString());
		}
	}
	
	private void btnTestReg_onTouch()
	{
		new RegAsyncTask(PaymentActivity.this).execute(new String[] {  });
	}
	
	private void btnGetExistingCode_onTouch()
	{
		Intent intentReg = new Intent("android.intent.action.VIEW", Uri.parse("https://calendar-service.example/regapp/reset_reg_code.php"));
		startActivity(intentReg);
	}

	
	public void btnCancel_click(View view)
	{
		// Ends the billing flow before leaving; the null check covers onCreate failing before
		// purchaseProcess was built.
		if(purchaseProcess != null)
		purchaseProcess.endPurchasingProcess();
		onBackPressed();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////	
	/////////////////////////////////////////////////////////////////////////////////////////////////////	
	@Override
	public void onDestroy() 
	{
		try
		{
			super.onDestroy();		
		}
		catch(Exception ex)
		{ 
			Log.d(TAG, "onDestroy with error: " + ex);
		}
	}

	private void verifyPurchaseWithGoogle(Purchase purchase) {
		// Only purchases not yet acknowledged get an acknowledge request, keyed by their purchase
		// token.
		if (!purchase.isAcknowledged()) {
			AcknowledgePurchaseParams acknowledgePurchaseParams =
					AcknowledgePurchaseParams.newBuilder()
							.setPurchaseToken(purchase.getPurchaseToken())
							.build();
			purchaseProcess.billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
				@Override
				public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
					billingResult.getResponseCode();
				}
			});
		}
	}



	class RegAsyncTask extends AsyncTask<String, String, Void>{
		/**
		 * An empty response means success; any non-empty value is the error message shown to the
		 * user.
		 */
		private ProgressDialog progressDialog =null;
		private String response = "";
		private String regCode = "";
		private RootActivity mActivity;

		public RegAsyncTask(RootActivity mActivity) {
			super();
			this.mActivity = mActivity;
			progressDialog = new ProgressDialog(mActivity);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage(mActivity.myRes.getString(R.string.account_reg_process_title));
			progressDialog.setIndeterminate(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false); 
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.getWindow().setBackgroundDrawable(new   
				    ColorDrawable(android.graphics.Color.TRANSPARENT));
		    progressDialog.getWindow().setGravity(Gravity.CENTER);

			progressDialog.show();
		    progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Void doInBackground(String... params) {
		
			try
			{

				Random rand = new Random();
			    String randomNo = String.valueOf(rand.nextInt(1000000));
				DESedeEncrypter encrypter = DESedeEncrypter.getInstance();

				HttpClient httpClient = new DefaultHttpClient();
				// The endpoint URL is stored encrypted and decrypted at run time with
				// DESedeEncrypter.
				HttpPost httpPost = new HttpPost(encrypter.decrypt("Dk1EAAfOjfzejBEtFPlshOSI9pFicGwX7j4gLzEipBTGzkQrhQE6D/ezXJDJhtiM5hdTg7qLF6M=\n"));
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			    // Form fields: username, email and isdn from the intent, a fixed app version,
			    // device "android" and the current locale's language code, sent UTF-8 form
			    // encoded.
			    nameValuePairs.add(new BasicNameValuePair("username", userName));
			    nameValuePairs.add(new BasicNameValuePair("email", email));
			    nameValuePairs.add(new BasicNameValuePair("isdn", isdn));
			    nameValuePairs.add(new BasicNameValuePair("version", "4.0.78"));
				nameValuePairs.add(new BasicNameValuePair("device", "android"));
				Locale current = getResources().getConfiguration()
						.locale;
			    nameValuePairs.add(new BasicNameValuePair("lang", current.getLanguage()));   
			    
			    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"utf-8")); 
			    HttpResponse response1 = httpClient.execute(httpPost);
			    InputStream is = response1.getEntity().getContent();	
			    String strResult = AppUtil.inputStreamAsString(is);

				// Any reply without the substring "success" counts as a failure; a reply that
				// contains it anywhere leaves response empty.
				if(strResult.indexOf("success") < 0)
					response = mActivity.myRes.getString(R.string.warning_register_error);
			}
			catch (Exception e)    
			{    
				// Network or parse errors also set the error text, so onPostExecute always shows
				// one of its two outcomes.
				response = mActivity.myRes.getString(R.string.warning_register_error);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			try{
				
				// The spinner is dismissed first so the result alert is not hidden behind it.
				progressDialog.dismiss();
				
				// An empty response means registration succeeded and shows the pro-version alert;
				// otherwise the stored error text is shown.
				if(response.equals("") == false)
					AppUtil.showAlertDialog(mActivity, "CalendarDC", response);
				else{
					AppUtil.showAlertDialog(mActivity, "CalendarDC", R.string.pro_version_alert);
				}
			} catch (Exception e) {
				AppUtil.showAlertDialog(mActivity, "CalendarDC", e.toString());
			} 
		}
	}//RegAsyncTask
	/////////////////////////////////////////////////////////////////////////////////////////////////////
}
