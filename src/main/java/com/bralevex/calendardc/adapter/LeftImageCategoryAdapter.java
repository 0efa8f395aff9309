/*
 * Supplies one cell per Category, showing its name and an icon. Each cell is built once and cached
 * by position in cellList, so later getView calls return that same view and ignore convertView.
 * The icon starts as the default drawable. If the category has an icon URL, a GetImageFromUrl task
 * downloads it off the UI thread, scales it to 200 by 180 with rounded corners, and swaps it in on
 * the UI thread. A size from setImageSize affects only cells built after the call.
 */
package com.bralevex.calendardc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.vankhan.Category;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.ImageUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LeftImageCategoryAdapter extends BaseAdapter
{
  private Context mContext;
  /**
   * Must be non-null when passed in, since the constructor reads its length to size cellList.
   */
  private Category[] data;
  private Integer iconSize;
  /**
   * One slot per category position. A slot stays null until getView first builds that cell.
   */
  private View[] cellList;
  private Integer defaultDrawableIcon;

  public LeftImageCategoryAdapter(Context c, Category[] data, Integer defaultDrawableIconId)
  {
    mContext = c;
    this.data = data;
    this.cellList = new View[data.length];
    this.defaultDrawableIcon = defaultDrawableIconId;
  }
  
  /**
   * Cached cells keep their old size, so call this before the cells are first requested.
   */
  public void setImageSize(Integer imageSize)
  {
    this.iconSize = imageSize;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View cell = cellList[position];
    // A cached cell is returned as is, so a cell's name, icon and download are set up only once
    // per position.
    if (cell != null)
    {
      return cell;
    }

    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View cellView = inflater.inflate(R.layout.left_image_category_item_layout, null);
    TextView txtName = (TextView) cellView.findViewById(R.id.mnuItem);
    ImageView imgIcon = (ImageView) cellView.findViewById(R.id.imgItem);

    Category category = data[position];
    txtName.setText(category.getName());

    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgIcon.getLayoutParams();
    // With no size set, the icon keeps the width and height from the layout.
    if (this.iconSize != null)
    {
      params.height = this.iconSize;
      params.width = this.iconSize;
    }

    // The default shows at once and stays visible if there is no URL or the download yields
    // nothing.
    if (defaultDrawableIcon != null)
    {
      imgIcon.setImageResource(defaultDrawableIcon);
    }
    String iconUrl = category.getIconUrl();

    // A null or empty URL starts no download.
    if (iconUrl != null && ! iconUrl.isEmpty())
    {
      
      // Each newly built cell starts its own download, bound to that cell's image view.
      GetImageFromUrl getImageTask = new GetImageFromUrl(imgIcon); 
      getImageTask.execute(new String[] { iconUrl });
      
    }

    cellList[position] = cellView;
    return cellView;
  }

  @Override
  public int getCount()
  {
    if (data != null)
    {
      return data.length;
    }
    else
    {
      return 0;
    }
  }

  /**
   * Returns null for every position, so callers must read categories from their own array.
   */
  @Override
  public Object getItem(int arg0)
  {
    return null;
  }

  @Override
  public long getItemId(int arg0)
  {
    return 0;
  }

  /**
   * doInBackground runs the download on a worker thread. onPostExecute then sets the result on the
   * bound view on the UI thread.
   */
  public class GetImageFromUrl extends AsyncTask<String, Void, Bitmap>
  {
    private ImageView img;

    public GetImageFromUrl(ImageView img)
    {
      this.img = img;
    }

    @Override
    protected Bitmap doInBackground(String... url)
    {
      // Only the first URL passed to execute is used.
      String strURL = url[0];
      return downloadImage(strURL);
    }

    @Override
    protected void onPostExecute(Bitmap result)
    {
      // A null bitmap means the download or decode failed, so the current icon stays.
      if (result == null)
      {
        return;
      }

      img.setImageBitmap(result);
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
      // Forces the icon's layout to 200 by 180, matching the size the bitmap was scaled to.
      params.width = 200;
      params.height = 180;
    }

    private Bitmap downloadImage(String URL)
    {
      Bitmap bitmap = null;
      InputStream stream = null;
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = 1;

      try
      {
        // A null stream means no connection was made, and the method returns null right away.
        stream = AppUtil.getHttpConnection(URL);
        if (stream != null)
        {
          BufferedInputStream bis = new BufferedInputStream(stream);
          bitmap = BitmapFactory.decodeStream(bis);
          // Resizes first, then rounds the border with radius 10 on the resized bitmap.
          bitmap = ImageUtil.getResizedBitmap(bitmap, 200, 180);
          bitmap = ImageUtil.createBorderToRoundedBitmap(bitmap, 10);
          bis.close();
        }
        else
        {
          return null;
        }
      }
      catch (Exception e)
      {
        // Failures are only printed. The method returns whatever bitmap was assigned before the
        // failure, which is null if decoding never finished.
        e.printStackTrace();
      }
      finally
      {
        // Closes the raw stream on every path, including after an exception.
        try
        {
          if (stream != null)
          {
            stream.close();
          } 
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }

      return bitmap;
    }
  }
}
