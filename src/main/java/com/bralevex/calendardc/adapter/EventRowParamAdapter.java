/*
 * Binds ImageSpinnerBean items into rows for both a spinner's closed view and its dropdown. Each
 * row shows the bean's text as HTML with an optional asset icon, and is greyed when selected and
 * already loaded once. A bean tagged "email_list" instead expands its semicolon-separated text
 * into one avatar item per address or group. That row is cached in emailRow. GetImageFromEmail
 * asks a server for an account's image URL, downloads it and sets it, circled, on an ImageView.
 */
package com.bralevex.calendardc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.ImageSpinnerBean;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.ImageUtil;
import com.bralevex.calendardc.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class EventRowParamAdapter extends ArrayAdapter<ImageSpinnerBean>{
	private ArrayList<ImageSpinnerBean> data;
	LayoutInflater inflater;
	/**
	 * Overwritten with the bean of whichever position getCustomView is binding.
	 */
	ImageSpinnerBean tempValues = null;
	/**
	 * When false, the label and image are made non-clickable and non-focusable, so touches reach
	 * the row instead of those child views.
	 */
	private boolean blnSubItemFocusable=true;
	private View.OnClickListener listener=null;
	private  View emailRow = null;
	private Context context;
	private int textViewResourceId;
	public EventRowParamAdapter(Context context, int textViewResourceId,
			ArrayList<ImageSpinnerBean> objects) {
		super(context, textViewResourceId, objects);
		this.context=context;
		this.textViewResourceId=textViewResourceId;
		this.data=objects;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public EventRowParamAdapter(Context context, int textViewResourceId,
			ArrayList<ImageSpinnerBean> objects,View.OnClickListener listener) {
		super(context, textViewResourceId, objects);
		this.context=context;
		this.textViewResourceId=textViewResourceId;
		this.data=objects;
		this.listener=listener;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public EventRowParamAdapter(Context context, int textViewResourceId,
			ArrayList<ImageSpinnerBean> objects,boolean blnSubItemFocusable) {
		super(context, textViewResourceId, objects);
		this.blnSubItemFocusable=blnSubItemFocusable;
		this.context=context;
		this.textViewResourceId=textViewResourceId;
		this.data=objects;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
    /**
     * Dropdown and closed views come from the same method, so both look alike.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

       return getCustomView(position,convertView,parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(final int position, View convertView, ViewGroup parent) {

        // convertView is passed in, but a new row is inflated on every call.
        View row = inflater.inflate(textViewResourceId, parent, false);
        tempValues=null;
        tempValues = data.get(position);

       TextView labelTxt = (TextView) row.findViewById(R.id.txtText);
       ImageView image=(ImageView)row.findViewById(R.id.imgImage);
       //bind onclick for label
       if(listener!=null){
    	   labelTxt.setOnClickListener(listener);
       }
       //sub items are not focusable
       if(!blnSubItemFocusable)
       {
    	   labelTxt.setClickable(false);
    	   labelTxt.setFocusable(false);
    	   image.setFocusable(false);
    	   image.setClickable(false);
       }
       //if icon is empty don't load
        if(tempValues.getImageName()!=null && !tempValues.getImageName().equals(""))  
        {
        	
        	// isLoaded is only set true at the end of a bind, so a selected row turns grey from
        	// its second bind onward.
        	if(data.get(position).isSeleteced() && tempValues.isLoaded())
        	{
        		row.setBackgroundColor(Color.LTGRAY);
        		labelTxt.setBackgroundColor(Color.LTGRAY);
        	}
        	// The asset named by getImageName is loaded only when the bean holds no bitmap; a bean
        	// with a bitmap leaves the view's own image.
        	if(tempValues.getImage()==null){
        		image.setImageBitmap(AppUtil.getBitmapFromAsset(context, tempValues.getImageName()));
        	}
        }else
        	image.setVisibility(View.GONE);
        
        final ImageSpinnerBean bean = data.get(position);
        // The "email_list" row is built and kept in emailRow. Later calls return that same view
        // unless it is attached to another parent, so later changes to the bean's text are not shown.
        if(bean.getTag()!=null && bean.getTag().equals("email_list"))
        {
        	if(emailRow==null || (emailRow.getParent()!=null && emailRow.getParent()!=parent)){
        	labelTxt.setVisibility(View.GONE);
        	LinearLayout layoutContent = (LinearLayout)row.findViewById(R.id.layoutContent);
        	// Each semicolon-separated entry becomes one email_item view, added to layoutContent
        	// in order.
        	final String[] arrEmail = bean.getText().split(";"); 
        	Bitmap defaultAvatar=null;
    		Bitmap defaultGroupAvatar=null;
    		// One default avatar bitmap is shared by all plain entries, and the group avatar is
    		// built only when the first group entry appears.
    		defaultAvatar=getDefaultAvatar();
            
            	for(int i =0;i<arrEmail.length;i++){
            		ViewGroup emailView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.email_item, layoutContent, false);
            		final ImageView imgImage= (ImageView)emailView.findViewById(R.id.imgImage);
            		TextView txtText = (TextView)emailView.findViewById(R.id.txtText);
            		String email = arrEmail[i];
            		
            		// entries starting with "%" are groups
            		if(email.startsWith("%"))
            		{
            			if(defaultGroupAvatar==null) defaultGroupAvatar=getDefaultGroupAvatar();
            			// substring(1) drops the marker, so "%team" shows as "team".
            			txtText.setText(email.substring(1));
            			imgImage.setImageBitmap(defaultGroupAvatar);
            		}else
            		{
            			txtText.setText(email);
            			//set avatar
            			imgImage.setImageBitmap(defaultAvatar);
            			String avartaUrl = arrEmail[i].toLowerCase();
            			if(avartaUrl!=null && !avartaUrl.isEmpty()){
            			}
            		}
            		
            		
            		layoutContent.addView(emailView);
            	}
            	emailRow = row;
        	}else row = emailRow;
        }else
        	labelTxt.setText(Html.fromHtml(tempValues.getText()),TextView.BufferType.SPANNABLE);
        // Marked after the first bind; the highlight check above depends on this.
        tempValues.setLoaded(true);
        return row;
    }
    
    /**
     * Scales the account drawable to 200 by 200 and clips it to a circle on the
     * account_menu_background color; the cast requires that drawable to be a BitmapDrawable.
     */
    private Bitmap getDefaultAvatar(){
    	return ImageUtil.getCircleBitmap(
    			Bitmap.createScaledBitmap(((BitmapDrawable)context.getResources().getDrawable(R.drawable.account2)).getBitmap(),200,200,true), 
    			Util.getPredefinedColor(context, R.color.account_menu_background));
    }
    /**
     * Same as getDefaultAvatar, but built from the group_96 drawable.
     */
    private Bitmap getDefaultGroupAvatar(){
    	return ImageUtil.getCircleBitmap(
    			Bitmap.createScaledBitmap(((BitmapDrawable)context.getResources().getDrawable(R.drawable.group_96)).getBitmap(),200,200,true), 
    			Util.getPredefinedColor(context, R.color.account_menu_background));
    }
    
    /**
     * Fetches an avatar off the main thread and puts it into the ImageView given at construction.
     */
    public class GetImageFromEmail extends AsyncTask<String, Void, Bitmap>{
    	private ImageView imvAvatar;
		public GetImageFromEmail(ImageView imvImage) {
			 this.imvAvatar=imvImage;
		}

		@Override
		protected Bitmap doInBackground(String... param) {
			Bitmap bitmap=null;
			// Each address is downloaded in turn, and only the last result is kept and returned.
			for(String email:param)
			{
				bitmap = downloadImage(email); 
			}
			
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
		
			// A failed download gives null, which leaves whatever avatar the view already shows.
			if(result==null) return;
			int color= Util.getPredefinedColor(EventRowParamAdapter.this.context, R.color.account_menu_background);
			result = ImageUtil.getCircleBitmap(result,color);
			imvAvatar.setImageBitmap(result);
			
		}
		
		private Bitmap downloadImage(String email){
	        Bitmap bitmap = null;
	        InputStream stream = null;
	        BitmapFactory.Options bmOptions;
	        bmOptions = new BitmapFactory.Options();
	        bmOptions.inSampleSize = 1;
	        // First a form POST sends the address and "android" as os_name, and its response body
	        // is taken as an image URL. That URL is then fetched with GET and decoded at full
	        // size, since inSampleSize is 1.
	        try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost("https://calendar.example/regapp/get_account_img_path.php");
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("app_account",email));
					nameValuePairs.add(new BasicNameValuePair("os_name", "android"));		
	
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"utf-8"));		
	
					
				HttpResponse response = httpClient.execute(httpPost);
				String strRequest=EventManager.inputStreamAsString(response.getEntity().getContent());	
	        	stream =getHttpConnection(strRequest);
	        	if(stream == null) return null;
	        	bitmap = BitmapFactory.decodeStream(stream, null, bmOptions);
				stream.close();
			} catch (IOException e) {
			
				// On an IO failure the method returns whatever bitmap was decoded so far, which is
				// null if decoding had not finished.
				e.printStackTrace();
			}

	        return bitmap;
	    }
		private  InputStream getHttpConnection(String urlString)  throws IOException {
	        InputStream stream = null;
	        // The URL is built and opened outside the try, so a malformed one throws IOException
	        // to downloadImage, which then returns null.
	        URL url = new URL(urlString);
	        URLConnection connection = url.openConnection();
	       
	        try {   
	        	// The prefix check is case-sensitive. Any other string takes the HttpURLConnection
	        	// path, which also handles HTTPS, while a non-HTTP scheme fails the cast and is
	        	// caught below.
	        	if(urlString.startsWith("https://")){
	        		HttpsURLConnection httpConnection = (HttpsURLConnection) connection;
	        		httpConnection.setRequestMethod("GET");
	        		httpConnection.connect();
			        
			        // Only a 200 response yields a stream; any other code returns null.
			        if (httpConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
			            stream = httpConnection.getInputStream();
			        }
			      
	        	}
	        	else{
		            HttpURLConnection httpConnection = (HttpURLConnection) connection;
		            httpConnection.setRequestMethod("GET");
		            httpConnection.connect();
		            
		            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
		                stream = httpConnection.getInputStream();
		            }
	        	}
	        } catch (Exception ex) {
	            // Connection failures, including a failed cast, are printed and leave stream null.
	            ex.printStackTrace();
	        }
	        return stream;
	    }		
	}
}
