/*
 * Renders ImageSpinnerBean items as rows for both the closed view and the drop-down list, with
 * both paths going through getCustomView. Each row shows the bean's text parsed as HTML and an
 * image taken from the bean's bitmap, or else loaded by name from storage through
 * ImageListManager, with a bundled asset as the fallback. Every render ends by marking the bean
 * loaded. A selected bean therefore gets its highlighted background only from its second render
 * onward. The constructors differ only in an optional click listener for the text and whether the
 * text and image may take clicks and focus.
 */
package com.bralevex.calendardc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.ImageSpinnerBean;
import com.bralevex.calendardc.business.ImageListManager;
import com.bralevex.calendardc.util.AppUtil;

import java.util.ArrayList;

public class ImageRowAdapter extends ArrayAdapter<ImageSpinnerBean>
{
  private Context context;
  private int textViewResourceId;
  private ArrayList<ImageSpinnerBean> data;
  /**
   * Holds the bean of the row being built; getCustomView overwrites it on each call.
   */
  ImageSpinnerBean tempValues = null;
  LayoutInflater inflater;
  /**
   * When false, getCustomView makes the text and image neither clickable nor focusable.
   */
  private boolean blnSubItemFocusable = true;
  private View.OnClickListener listener = null;

  /**
   * Plain form: no text listener, and sub-views stay clickable and focusable.
   */
  public ImageRowAdapter(final Context context, final int textViewResourceId,final ArrayList<ImageSpinnerBean> data)
  {
    
    super(context, textViewResourceId, data);
    this.context = context;
    this.textViewResourceId=textViewResourceId;
    this.data=data;
    inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
  }//constructor 

  /**
   * Attaches the listener to every row's text view.
   */
  public ImageRowAdapter(final Context context, final int textViewResourceId,final ArrayList<ImageSpinnerBean> data, final View.OnClickListener listener)
  {
    
    super(context, textViewResourceId, data);
    this.context = context;
    this.textViewResourceId=textViewResourceId;
    this.data=data;
    this.listener = listener;
    inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
  }//constructor 

  /**
   * Lets the caller turn off clicks and focus on each row's text and image.
   */
  public ImageRowAdapter(final Context context, final int textViewResourceId, final ArrayList<ImageSpinnerBean> data, final boolean blnSubItemFocusable)
  {
    
    super(context, textViewResourceId, data);
    this.blnSubItemFocusable = blnSubItemFocusable;
    this.context = context;
    this.textViewResourceId=textViewResourceId;
    this.data=data;
    inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
  }//constructor 

  @Override
  public View getDropDownView(final int position, View convertView, final ViewGroup parent)
  {
    return getCustomView(position,convertView,parent);
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent)
  {
    return getCustomView(position,convertView,parent);
  }

  public View getCustomView(final int position, View convertView, final ViewGroup parent) 
  {
      // A new row is inflated on every call and convertView is ignored, so no row state carries
      // over between items.
      final View row = inflater.inflate(textViewResourceId, parent, false);
      tempValues=null;
      tempValues = data.get(position);
      TextView txtText = (TextView) row.findViewById(R.id.txtText);
      ImageView imgImage = (ImageView) row.findViewById(R.id.imgImage);
      if (this.listener != null)
      {
        txtText.setOnClickListener(listener);
      }
      if (!blnSubItemFocusable)
      {
        txtText.setClickable(false);
        txtText.setFocusable(false);
        imgImage.setFocusable(false);
        imgImage.setClickable(false);
      }
      // The highlight needs both selected and loaded. Loaded is set only at the end of a render,
      // so a selected bean drawn for the first time keeps the plain background.
      if (data.get(position).isSeleteced())
      {
        if (tempValues.isLoaded())
        {
          row.setBackgroundResource(R.drawable.selected_menu_item_background2);
          txtText.setBackgroundColor(Color.TRANSPARENT);
        }
      }
      // A null or empty image name hides the image view and skips all image loading.
      if (tempValues.getImageName()!=null && !tempValues.getImageName().equals(""))
      {
        // The special text color applies only when the bean is selected and its image name does
        // not contain the text "null". Every other case gets black.
        if (!tempValues.getImageName().contains("null") && (data.get(position).isSeleteced()))
        {
          txtText.setTextColor(ContextCompat.getColor(context, R.color.color_sat_date));
        }
        else
        {
          txtText.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        // When the bean already holds a bitmap, that bitmap is set on imgImage directly.
        if (tempValues.getImage()==null)
        {
          Bitmap image = null;
          try
          {
            // Any exception from storage loading falls through to the asset lookup under the same
            // name. If both fail, image stays null and the view is given no bitmap.
            image = ImageListManager.loadImageFromStorage(context, tempValues.getImageName());
          }
          catch (Exception e)
          {
            // fall back to the bundled asset
            try
            {
              image = AppUtil.getBitmapFromAsset(context, tempValues.getImageName());
            }
            catch (Exception ie)
            {}
          }
          imgImage.setImageBitmap(image);
        }
        else
        {
          imgImage.setImageBitmap(tempValues.getImage());
        }
      }
      else
      {
        imgImage.setVisibility(ImageView.GONE);
      }
      // The bean's text is parsed as HTML, so markup in it shows as styled text.
      txtText.setText(Html.fromHtml(tempValues.getText()), TextView.BufferType.SPANNABLE);
      tempValues.setLoaded(true);
      return row;
  }
}
