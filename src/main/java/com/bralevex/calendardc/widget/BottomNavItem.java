/*
 * Custom navigation item that inflates an icon and a label into itself, fills them from the src
 * and text XML attributes, and recolours the label when marked chosen. The setters can replace the
 * icon or the text at any time after construction.
 */
package com.bralevex.calendardc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevex.calendardc.R;

public class BottomNavItem extends RelativeLayout {
  private Context context;
  private ImageView imgItem;
  private TextView tvItem;
  private boolean chosen = false;

  public BottomNavItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    this.context = context;
    View view = inflate(context, R.layout.bottom_nav_item, this);
    imgItem = (ImageView) view.findViewById(R.id.imgItem);
    tvItem = (TextView) view.findViewById(R.id.mnuItem);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomNavItem);
    setSrc(a.getDrawable(R.styleable.BottomNavItem_src));
    setText(a.getText(R.styleable.BottomNavItem_text));
    // Recycled only after both attributes are read, since the TypedArray must not be used
    // afterwards.
    a.recycle();
  }

  /**
   * Only the label colour changes, black when chosen and dark grey otherwise; the icon keeps its
   * look.
   */
  public void setChosen(boolean chosen) {
    this.chosen = chosen;
    tvItem.setTextColor(context.getResources().getColor(
        chosen ? android.R.color.black : android.R.color.darker_gray));

  }

  /**
   * The id overload sets the image view's background, whereas the Drawable overload sets its image
   * content.
   */
  public void setSrc(int id) {
    imgItem.setBackgroundResource(id);
  }

  public void setSrc(Drawable id) {
    imgItem.setImageDrawable(id);
  }

  public void setText(CharSequence txt) {
    tvItem.setText(txt);
  }

  public void setText(int id) {
    tvItem.setText(id);
  }
}
