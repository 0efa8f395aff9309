/*
 * Renders ImageSpinnerBean menu entries as rows for both the closed view and the drop-down list,
 * with both paths going through getCustomView. Each row shows the bean's text as plain text and,
 * when an image name is set and the bean holds no bitmap, an image loaded from assets. A selected
 * bean is highlighted with a menu background and header text color only after it has been rendered
 * once, because each render ends by marking the bean loaded. The single constructor attaches the
 * given listener to every row's text.
 */
package com.bralevex.calendardc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.ImageSpinnerBean;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.Util;

import java.util.ArrayList;

public class MainMenuItemAdapter extends ArrayAdapter<ImageSpinnerBean>
{
  private Context context;
  private int textViewResourceId;
  private ArrayList<ImageSpinnerBean> data;
  ImageSpinnerBean tempValues = null;
  LayoutInflater inflater;
  private boolean blnSubItemFocusable = true;
  private View.OnClickListener listener;

  public MainMenuItemAdapter(Context context, int textViewResourceId, ArrayList<ImageSpinnerBean> data, View.OnClickListener listener)
  {
    super(context, textViewResourceId, data);
    this.context = context;
    this.textViewResourceId = textViewResourceId;
    this.data = data;
    this.listener = listener;
    inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }//constructor 

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent)
  {
    return getCustomView(position, convertView, parent);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    return getCustomView(position, convertView, parent);
  }

  public View getCustomView(final int position, View convertView, ViewGroup parent)
  {
    // A fresh row is inflated on each call and convertView is not reused.
    final View row = inflater.inflate(textViewResourceId, parent, false);

    tempValues = null;
    tempValues = data.get(position);
    LinearLayout layoutMenu = (LinearLayout) row.findViewById(R.id.layoutMenu);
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
    
    // Clears the text background on each row, so only layoutMenu carries the highlight.
    txtText.setBackgroundResource(android.R.color.transparent);
    // The highlight needs selected and loaded together. The first render of a selected bean sets
    // loaded and draws no highlight.
    if (data.get(position).isSeleteced())
    {
      if (tempValues.isLoaded())
      {
        layoutMenu.setBackgroundResource(R.drawable.selected_menu_item_background);
        txtText.setTextColor(Util.getPredefinedColor(context, R.color.header_activity));
      }
    }
    if (tempValues.getImageName()!=null && !tempValues.getImageName().equals(""))
    {
      // When the bean already holds a bitmap, nothing is set here, so the image view keeps
      // whatever the layout gives it.
      if (tempValues.getImage()==null)
      {
        try
        {
          // An asset that fails to load is ignored, and the image view keeps its layout content.
          imgImage.setImageBitmap(AppUtil.getBitmapFromAsset(context, tempValues.getImageName()));
        }
        catch (Exception e)
        {}
      }
    }
    else
    {
      // A null or empty image name removes the image view from the row layout.
      imgImage.setVisibility(ImageView.GONE);
    }
    
    txtText.setText(tempValues.getText(), TextView.BufferType.SPANNABLE);
    tempValues.setLoaded(true);
    return row;
  }
}
