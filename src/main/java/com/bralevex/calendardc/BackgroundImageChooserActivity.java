/*
 * Lets the user pick a background image, either from bundled asset images shown in a horizontal
 * list or from an external image picker, and then saves that choice. A picked external image is
 * shown in imvImage, with its file path as the view's tag. The visibility of imvChecker then acts
 * as the flag that says whether this external image, rather than the adapter's selection, is the
 * active choice. The OK handler reads that flag, stores the external bitmap scaled to the screen,
 * writes the chosen name to AppProperties and returns RESULT_OK.
 */
package com.bralevex.calendardc;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.bralevex.calendardc.adapter.ImageChooserCellAdapter;
import com.bralevex.calendardc.db.ImageTable;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.ImageUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.io.IOException;

public class BackgroundImageChooserActivity extends FragmentActivity implements View.OnTouchListener
{
	private HorizontalListView		lvBackgroundList	= null;
	private Button					btnOK				= null;
	private Button					btnClose			= null;
	private Button					btnChooseImage		= null;
	private Button					btnRotate			= null;
	private RelativeLayout			layoutImage			= null;
	private ImageView				imvImage			= null;
	private ImageView				imvChecker			= null;
	
	private ImageChooserCellAdapter		adapter			= null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.background_image_chooser_activity);
		
		lvBackgroundList	= (HorizontalListView) findViewById(R.id.lvBackgroundList);
		layoutImage 		= (RelativeLayout) findViewById(R.id.layoutImage);
		imvChecker			= (ImageView) findViewById(R.id.imvChecker);
		imvImage			= (ImageView) findViewById(R.id.imvImage);
		btnOK				= (Button) findViewById(R.id.btnOK);
		btnChooseImage		= (Button) findViewById(R.id.btnChooseImage);
		btnRotate			= (Button) findViewById(R.id.btnRotate);
		btnClose			= (Button) findViewById(R.id.btnClose);


		// Asset names under images/background feed the list; an unreadable folder yields an empty
		// list rather than an error.
		String[] images = listAssetFiles("images/background");

		adapter		= new ImageChooserCellAdapter(this,images);
		lvBackgroundList.setAdapter(adapter);
		
		btnOK.setOnTouchListener(this);
		btnChooseImage.setOnTouchListener(this);
		btnClose.setOnTouchListener(this);
		btnRotate.setOnTouchListener(this);
		
		imvImage.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motion)
			{
				onImageTouch(view, motion);
				return false;
			}
		});
		
	}


	private void onImageTouch(View view, MotionEvent motion)
	{
		// A view with no tag yields an empty string, so the adapter receives "" instead of null.
		String imageTag = StringUtil.nvl((String)view.getTag(), "");
		
		// Toggling the checker switches between the external image and the list selection;
		// btnOK_OnTouch reads this visibility to decide which one to save.
		if(imvChecker.getVisibility() == View.VISIBLE)
			imvChecker.setVisibility(View.GONE);
		else
			imvChecker.setVisibility(View.VISIBLE);

		adapter.setImageSelected(imageTag);
		
		// notifyDataSetChanged redraws the list so its cells reflect the new selection state.
		adapter.notifyDataSetChanged();
	}


	@Override
	public boolean onTouch(View view, MotionEvent motion)
	{
		// Returning true below keeps the whole gesture with this listener, so the ACTION_UP that
		// triggers the button action is delivered.
		int action = motion.getAction();
		if (action == MotionEvent.ACTION_DOWN)
		{
			// Darken the button while it is pressed
			view.getBackground().setColorFilter(0x33000000, PorterDuff.Mode.SRC_ATOP);
			view.invalidate();
		}
		else if (action == MotionEvent.ACTION_UP)
		{
			view.getBackground().clearColorFilter();
			view.invalidate();
			// The pressed view is matched by identity against the four buttons, and the action
			// runs on release, not on press.
			if (view.equals(btnOK))				btnOK_OnTouch();
			else if (view.equals(btnChooseImage))	btnChooseImage_OnTouch();
			else if (view.equals(btnRotate))	btnRotate_OnTouch();
			else if (view.equals(btnClose))		btnClose_OnTouch();
		}
		return true;
	}

	private void btnOK_OnTouch()
	{
		try
		{
			String sImageName = "";
			if(imvChecker.getVisibility() == View.VISIBLE)
			{
				Bitmap bitmap = ((BitmapDrawable) imvImage.getDrawable()).getBitmap();
				DisplayMetrics displayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				
				// The bitmap is stretched to the exact screen pixel size without keeping its
				// aspect ratio; for example, a 3000x2000 photo on a 1080x1920 screen is stored as
				// 1080x1920.
				Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, displayMetrics.widthPixels, displayMetrics.heightPixels, true);

				ImageTable imageTable = new ImageTable(this);
				imageTable.insertImage("BackgroundImage", ImageUtil.getBytes(bitmapResized));
				// The saved name is the path or URI string that getPathFromURI produced when the
				// image was picked.
				sImageName = (String) imvImage.getTag();
			}
			else
			{
				sImageName = (String)adapter.getImageSelected();
			}

			// The name is written between open and commit, so it is persisted along with the
			// stored image.
			AppProperties.open();
			AppProperties.setValue("BackgroundImage", sImageName);
			AppProperties.commit();

			((MainActivity)ActivityManager.get(0)).setBackgroundImage(sImageName);
			// RESULT_OK tells the caller a background was applied, and onBackPressed then closes
			// this screen.
			this.setResult(RESULT_OK, new Intent());
			this.onBackPressed();

		}
		catch(Exception ez)
		{
			// Any failure, from the drawable cast to the storage write, leaves the screen open and
			// only shows a toast.
			Log.i("Save image", ez.toString());
			Toast.makeText(this, "Error when getting image", Toast.LENGTH_LONG).show();
		}

	}

	private void btnChooseImage_OnTouch()
	{
		Intent intent	= new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Request code 13 identifies the image picker result
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), 13);
	}

	private void btnRotate_OnTouch()
	{
		Matrix matrix = new Matrix(); 
		// Each tap rotates the currently shown bitmap a further 90 degrees, so width and height
		// swap (800x600 becomes 600x800), and four taps restore the original orientation.
		matrix.postRotate(90); 

		Bitmap bitmap = ((BitmapDrawable) imvImage.getDrawable()).getBitmap();
		Bitmap bitmapRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
		imvImage.setImageBitmap(bitmapRotated);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent Data)
	{
		super.onActivityResult(requestCode, resultCode, Data);
		
		// Only results for the picker's request code that carry data are handled; a cancelled
		// picker changes nothing.
		if (requestCode == 13 && resultCode == RESULT_OK && Data != null) 
		{
			try
			{
				Uri selectedImage		= Data.getData();
				Bitmap b				= MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
				imvImage.setImageBitmap(b);

				String sPath = getPathFromURI(selectedImage);

				// The path becomes imvImage's tag, which OK later saves as the background name.
				imvImage.setTag(sPath);

				// Showing the preview, the checker and the rotate button marks the newly picked
				// image as the selected one.
				layoutImage.setVisibility(View.VISIBLE);
				imvChecker.setVisibility(View.VISIBLE);
				btnRotate.setVisibility(View.VISIBLE);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Hides the checker, so OK falls back to the adapter's selection instead of the external
	 * image.
	 */
	public void unSelectOutsideAppImage()
	{
		imvChecker.setVisibility(View.GONE);
	}

	
	/**
	 * Resolves a content URI to a file path through the MediaStore DATA column. If the query
	 * throws, returns no row or lacks the column, it falls back to the URI's own string form.
	 */
	public String getPathFromURI(Uri uri)
	{
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		String sPath = null;
		try
		{
			cursor = getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst())
			{
				int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (idx >= 0)
					sPath = cursor.getString(idx);
			}
		}
		catch (RuntimeException e)
		{
			Log.i("Image path", e.toString());
		}
		finally
		{
			// The cursor is closed here even when the query or read throws.
			if (cursor != null)
				cursor.close();
		}

		if(sPath == null)
			sPath = uri.toString();
		return sPath;
	}
	
	private void btnClose_OnTouch()
	{
		this.onBackPressed();
	}
	private String[] listAssetFiles(String path) 
	{

		String [] list;
		try 
		{
			list = getApplicationContext().getAssets().list(path);
			return list;
		} 
		catch (IOException e) 
		{
			return new String[0];
		}

	}
}
