/*
 * Shows one widget item's image together with a vertically flipped copy. The image is fetched in
 * the background as soon as arguments are set. The download is scaled to the screen width, then
 * put into both image views, and the progress bar is hidden. The loaded bitmap and item can be
 * read back through the getters.
 */
package com.bralevex.calendardc.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.WidgetItemResponse;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.ImageUtil;

import java.io.InputStream;

public class WidgetPagerFragment extends Fragment {
	private ProgressBar progressBar;
	private ImageView mainImage;
	private ImageView flippedImage;
	/**
	 * Holds the scaled image once a download succeeds; it stays null otherwise.
	 */
	private Bitmap bitmap = null;
	private WidgetItemResponse item;
	private RelativeLayout layoutMain;
	
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.widget_image_layout, container, false);
		progressBar = rootView.findViewById(R.id.progressBar);
		mainImage = rootView.findViewById(R.id.mainImage);
		flippedImage = rootView.findViewById(R.id.flippedImage);
		
		return rootView;
	  }
	  
	  @Override
	  public void setArguments(Bundle bundle) {
	    super.setArguments(bundle);
	    if (bundle == null) return;
	    
	    // The bundle must carry a WidgetItemResponse under "item", and the download starts right
	    // away, possibly before onCreateView has found the views.
	    item = (WidgetItemResponse)bundle.getSerializable("item");
	    new GetImageFromUrl().execute(item.getImgPath());
	  }
	  
	  class GetImageFromUrl extends AsyncTask<String, Void, Bitmap> {
			public GetImageFromUrl() {}
			
			@Override
			protected Bitmap doInBackground(String... paths) {
				Bitmap bitmap = null;
				// Each path is fetched in turn, but only the last one's bitmap is returned.
				for (String imgPath : paths) {
					// Paths starting with "http" are used as full URLs; all others are appended to
					// a fixed image host.
					if (imgPath.startsWith("http")) {
						bitmap = downloadImage(imgPath);
					} else {
						bitmap = downloadImage("https://img.example/" + imgPath);
					}
				}
				
				return bitmap;
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				try {
					// The progress bar is hidden even when the download failed and there is no
					// image to show.
					progressBar.setVisibility(View.GONE);
					if (result == null) {
						return;
					}
					
					bitmap = result;
					mainImage.setImageDrawable(new BitmapDrawable(getResources(), result));
					flippedImage.setImageDrawable(new BitmapDrawable(getResources(), ImageUtil.flipImageVertically(result)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			private Bitmap downloadImage(String url) {
				Bitmap bitmap = null;
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at 4 bytes per pixel with alpha.
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				InputStream stream = null;
				
				try {
					stream = AppUtil.getHttpConnection(url);
					if (stream == null) {
						return null;
					}
					
					bitmap = BitmapFactory.decodeStream(stream , null , options);
					
					/* Get screen width in fact of current device screen */
					DisplayMetrics dm = new DisplayMetrics();
					// If the activity or window service is unavailable, the metrics stay at zero
					// and the width check below skips scaling.
					try {
						WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
						if (windowManager != null) {
							windowManager.getDefaultDisplay().getMetrics(dm);
						}
					} catch (Exception ignored) {}
					
					/* Scale image to the screen width, keeping its aspect ratio */
					int screenWidth = dm.widthPixels;
					int screenHeight = dm.heightPixels;
					if (bitmap != null) {
						// Keeps the aspect ratio: an 800x600 image on a 1080 px wide screen gets
						// height 600 * 1080 / 800 = 810.
						int scaledHeight = (int)(bitmap.getHeight() * (screenWidth * 1.0F) / bitmap.getWidth());
						
						// Scaling is skipped when the screen width or the computed height is 10 px
						// or less, for example when no metrics were read.
						if (screenWidth > 10 && scaledHeight > 10) {
							bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, scaledHeight, true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (Exception ignore) {}
					}
				}
				
				return bitmap;
			}
		}
	  
	  public Bitmap getImage() {
		  return this.bitmap;
	  }
	  
	  public WidgetItemResponse getItem() {
		  return this.item;
	  }
}
