/*
 * Lets the user crop an image, shows it, uploads it and hands the result back to the calling
 * activity. onCreate opens the cropper, and onActivityResult puts the cropped image in the
 * ImageView and keeps its Uri. onSaveClick starts UploadingImageFile, whose worker thread runs
 * uploadFile. uploadFile posts the picture as Base64 JPEG form data and sets fileName only when
 * both the HTTP status and the JSON code are 200; it then stores the Base64 text through
 * ApParamDao. Back on the UI thread, onPostExecute calls sendResult only for "200" with a
 * non-empty fileName, so fileName is shared between the two threads.
 */
package com.bralevex.calendardc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.bralevex.calendardc.db.ApParamDao;
import com.bralevex.calendardc.util.AppMain;
import com.bralevex.calendardc.util.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EditAvatarActivity extends Activity {
	private static final String TAG = "EditAvatarActivity";
	
	ImageView image = null;
	/**
	 * Written by uploadFile on the worker thread and read by onPostExecute; an empty name means
	 * the upload gave no usable result.
	 */
	private String fileName = "";
	private Uri imageUri = null;
	private ProgressBar pbLoadingIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_avatar);	
		
		image = (ImageView) findViewById(R.id.quick_start_cropped_image);
		
		pbLoadingIndicator = (ProgressBar) findViewById(R.id.pbLoadingIndicator);
		pbLoadingIndicator.getIndeterminateDrawable().setColorFilter(0xa0ffffff, android.graphics.PorterDuff.Mode.MULTIPLY);
		
		// start crop image
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // onSelectImageClick never reads its view, so null is enough here.
                onSelectImageClick(null);
            }
        }, 50);
	}
	
	public void onSaveClick(View view) {
		// Uploading needs an image from the cropper; without one, only an alert is shown.
		if (image.getDrawable() == null) {
			AppUtil.showAlertDialog(EditAvatarActivity.this, "CalendarDC", getString(R.string.notification_need_choose_image));
		}
		else {
			pbLoadingIndicator.setVisibility(View.VISIBLE);			
			new UploadingImageFile().execute("");
		}
	}

	class UploadingImageFile extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {			
				// The code is returned as text so onPostExecute can compare it with "200".
				return String.valueOf(uploadFile());
			} catch(Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
	                public void run()
	                {
	                    Toast.makeText(EditAvatarActivity.this, getText(R.string.error_upload_file_found), Toast.LENGTH_SHORT).show();
	                }
	            });
				// A message here never equals "200", and a null message fails the null check, so
				// no result is sent.
				return e.getMessage();
			}
		}

		@Override
	    protected void onPostExecute(String result) {
			pbLoadingIndicator.setVisibility(View.GONE);				
			// Both checks are needed: uploadFile can return 200 with fileName still empty, for
			// example when the HTTP status is 200 but the JSON cannot be read.
			if ((result != null) && result.equals("200") && (!fileName.isEmpty())) {
		 		sendResult(imageUri, fileName);
			}
	    }
	}

	public void onSelectImageClick(View view) {
		CropImage.activity(null)
		.setGuidelines(CropImageView.Guidelines.ON)
		.start(this);
	}

	public void onBackClick(View view) {
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the cropper's request is handled; a cancelled crop changes nothing and keeps any
		// earlier image.
		if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			try {
				CropImage.ActivityResult result = CropImage.getActivityResult(data);
				if (resultCode == RESULT_OK) {
					// Kept so sendResult can return the same Uri that the ImageView shows.
					imageUri = result.getUri();
					image.setImageURI(result.getUri());					
				} else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
					Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
				}
			}
			catch(Exception e) {
				e.printStackTrace();
				Toast.makeText(this, getResources().getText(R.string.notification_error_reading_image, e.getMessage()), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void sendResult(Uri imageUri, String pFileName) {
		try {
			Intent mIntent = new Intent();
			mIntent.putExtra("image_uri", imageUri);
			mIntent.putExtra("file_name", pFileName);
			// The result is set before onBackPressed finishes the activity, so the caller receives
			// it.
			setResult(RESULT_OK, mIntent);
			
			onBackPressed();
		} catch (Exception e) {
			AppUtil.showAlertDialog(EditAvatarActivity.this, "CalendarDC", e.toString());
		}
	}
	public int uploadFile() throws Exception {
		int respCode = 0;
		HttpClient httpClient = null;
		try {
			// Cleared first so that a name from an earlier attempt cannot make a failed upload
			// look successful.
			fileName = "";
			
			// Assumes the ImageView holds a BitmapDrawable; a failed cast falls to the general
			// catch below.
			Bitmap bitmap = ((BitmapDrawable)image.getDrawable()).getBitmap();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// JPEG at quality 100, with NO_WRAP so the Base64 text is a single line for the form
			// field.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			String imageData = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
			
			ArrayList<NameValuePair> nameValues = new ArrayList<NameValuePair>();
			nameValues.add(new BasicNameValuePair("image_data", imageData));
			nameValues.add(new BasicNameValuePair("email", AppMain.account.getEmail()));
			nameValues.add(new BasicNameValuePair("mac", AppUtil.getWifiMAC(this)));
			// The image name is the current time in milliseconds plus ".jpg".
			nameValues.add(new BasicNameValuePair("image_name", System.currentTimeMillis() + ".jpg"));
			
			httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost("https://api.example/api/v1.0/account/upload_image.php");	
			httpPost.setEntity(new UrlEncodedFormEntity(nameValues));
			
			HttpResponse response = httpClient.execute(httpPost);
			// respCode first holds the HTTP status and on 200 is replaced by the JSON code, so a
			// 500 status returns 500, and status 200 with code "403" returns 403.
			respCode = response.getStatusLine().getStatusCode();
			if (respCode == HttpURLConnection.HTTP_OK)
			{
				String jsonOut = AppUtil.inputStreamAsString(response.getEntity().getContent());
				final JSONObject obj = new JSONObject(jsonOut.toString());
				// If the JSON is malformed or code is not a number, the general catch runs while
				// respCode is still 200 and fileName is still empty.
				respCode = Integer.parseInt(obj.getString("code"));
				if (respCode == HttpURLConnection.HTTP_OK) {
					fileName = obj.getString("file_name");
					
					ApParamDao dao = new ApParamDao(EditAvatarActivity.this);
		        	try {
		        		dao.open();
		        		// A failed local save is only logged, and the upload still counts as
		        		// successful.
		        		dao.updateParam("account", "account_avatar_base64", imageData);
		        	} catch (Exception e) {
		        		Log.e("Save avatar", String.valueOf(e.getMessage()));
		        	} finally {
		        		dao.close();
		    		}
				} else {
					runOnUiThread(new Runnable() {
		                public void run()
		                {
		                    try {
		                    	Toast.makeText(EditAvatarActivity.this, obj.getString("error"), Toast.LENGTH_SHORT).show();
		                    } catch(Exception ex) {}
		                }
		            });
				}
			} else {
				runOnUiThread(new Runnable() {
	                public void run()
	                {
	                    Toast.makeText(EditAvatarActivity.this, getText(R.string.error_upload_file_found), Toast.LENGTH_SHORT).show();
	                }
	            });
			}
		}
		catch (FileNotFoundException e) {
			// FileNotFoundException and MalformedURLException are subclasses of IOException, so
			// they must be caught before it to show their own messages.
			e.printStackTrace();
			runOnUiThread(new Runnable() {
                public void run()
                {
                    Toast.makeText(EditAvatarActivity.this, getString(R.string.error_file_not_found), Toast.LENGTH_SHORT).show();
                }
            });
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
                public void run()
                {
                    Toast.makeText(EditAvatarActivity.this, "URL error!", Toast.LENGTH_SHORT).show();
                }
            });

		}
		catch (IOException e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
                public void run()
                {
                    Toast.makeText(EditAvatarActivity.this, "Cannot Read/Write File!", Toast.LENGTH_SHORT).show();
                }
            });
		}
		catch(Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
                public void run()
                {
                    Toast.makeText(EditAvatarActivity.this, "Error when uploading image", Toast.LENGTH_SHORT).show();
                }
            });
		}
		finally {
			// Runs on every path and releases the client's connections.
			if (httpClient != null) httpClient.getConnectionManager().shutdown();
		}
		// Each failure path has already shown its own toast, so the caller sees only the code.
		return respCode;
	}
}
