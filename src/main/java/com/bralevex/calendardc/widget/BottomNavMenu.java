/*
 * Bottom navigation bar with seven items, each an icon, a label and a clickable container, three
 * of which also carry today's day or month text. Views are collected in init into parallel arrays
 * indexed by the Menu enum values, and a view-to-index map turns clicks into indices handed to the
 * registered listener. Highlighting is driven separately through setActiveMenu, which tracks the
 * current index in curMenu. The locale decides which items are visible.
 */
package com.bralevex.calendardc.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.util.StringUtil;

import java.util.Calendar;
import java.util.HashMap;

public class BottomNavMenu extends LinearLayout implements View.OnClickListener {
  /**
   * Colour for the icons, labels and date texts of unselected items; ACTIVE_COLOR marks the
   * selected one.
   */
  private static final int INACTIVE_COLOR = Color.parseColor("#95A5A6");
  private static final int ACTIVE_COLOR = Color.parseColor("#ff6b6b");
  private Context context;
  private ImageView[] imvIcon;
  private RelativeLayout[] mnuMenu;
  private TextView[] tvIcon;
  private TextView tvCurDate;
  private TextView tvCurDate3Day;
  private TextView tvCurMonth;
  /**
   * Index of the highlighted item; -1 only before the first setActiveMenu call, which init makes.
   */
  private int curMenu = -1;
  /**
   * Maps each clickable container to its array index so onClick can find which item was tapped.
   */
  private HashMap<View, Integer> hasMenu = new HashMap<>();
  private View layout_2 = null;
  private OnTouchMenuListener onTouchMenuListener;

  /**
   * Index that onClick treats as already selected; only setActiveMenu(int) updates it, so it
   * starts as HOME and setActiveMenu(Menu) leaves it unchanged.
   */
  private int lastSelectedMenu = Menu.HOME.getValue();

  public BottomNavMenu(Context context) {
    super(context);
    init(context);
  }

  public BottomNavMenu(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {

    this.context = context;
    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    layout_2 = layoutInflater.inflate(R.layout.bottom_nav_menu, this);
    tvCurDate = (TextView) layout_2.findViewById(R.id.tvCurDate);
    tvCurDate3Day = (TextView) layout_2.findViewById(R.id.tvCurDate3Day);
    tvCurMonth = (TextView) layout_2.findViewById(R.id.tvCurMonth);
    // The three arrays must stay in the same order as the Menu enum values, since every lookup
    // indexes them by Menu.getValue().
    imvIcon = new ImageView[]{(ImageView) layout_2.findViewById(R.id.imgHome), (ImageView) layout_2.findViewById(R.id.imgBlock), (ImageView) layout_2.findViewById(R.id.imgEventList),(ImageView) layout_2.findViewById(R.id.imgHisEventList), (ImageView) layout_2.findViewById(R.id.imgAdvance)
        ,(ImageView) layout_2.findViewById(R.id.imgFullMonth),(ImageView) layout_2.findViewById(R.id.img3DayCal)};
    tvIcon = new TextView[]{(TextView) layout_2.findViewById(R.id.tvHome), (TextView)
        layout_2.findViewById(R.id.tvBlock), (TextView) layout_2.findViewById(R.id.tvEventList), (TextView) layout_2.findViewById(R.id.tvHisEventList),
        (TextView) layout_2.findViewById(R.id.tvAdvance),
        (TextView) layout_2.findViewById(R.id.tvFullMonth),
        (TextView) layout_2.findViewById(R.id.tv3Day)};
    mnuMenu = new RelativeLayout[]{(RelativeLayout) layout_2.findViewById(R.id.mnuHome), (RelativeLayout) layout_2.findViewById(R.id.mnuCalBlock), (RelativeLayout) layout_2.findViewById(R.id.mnuEventList), (RelativeLayout) layout_2.findViewById(R.id.mnuHisEventList), (RelativeLayout) layout_2.findViewById(R.id.mnuAdvance),(RelativeLayout) layout_2.findViewById(R.id.mnuFullMonth)
        ,(RelativeLayout) layout_2.findViewById(R.id.mnu3DayCal)};
    // Starts every item inactive and registers the click handler; only imvIcon's length bounds the
    // loop, so the other arrays must be at least as long.
    for (int i = 0; i < imvIcon.length; ++i) {
      imvIcon[i].setColorFilter(INACTIVE_COLOR);
      tvIcon[i].setTextColor(INACTIVE_COLOR);
      mnuMenu[i].setOnClickListener(this);
      hasMenu.put(mnuMenu[i], i);
    }
    // Highlights HOME first, then sets visibility for the locale and fills the date texts.
    setActiveMenu(Menu.HOME);
    updateMenuAppearance();
  }
  public void hideMenu(int item){
    mnuMenu[item].setVisibility(GONE);
  }
  public void showMenu(int item){
    mnuMenu[item].setVisibility(VISIBLE);
  }
  /**
   * In Vietnamese, shows the block calendar and hides the full month item; otherwise the reverse.
   * The 3-day item is hidden and the advance item shown in both branches. Only visibility changes,
   * so a hidden item can still be the active one.
   */
  public void updateMenuAppearance() {
    if (getResources().getConfiguration().locale.getLanguage().equals("vi") == true) {
      hideMenu(Menu.FULL_MONTH.getValue());
      hideMenu(Menu.CAL_3DAY.getValue());
      showMenu(Menu.CAL_BLOCK.getValue());
      showMenu(Menu.ADVANCE.getValue());
    } else {
      showMenu(Menu.FULL_MONTH.getValue());
      hideMenu(Menu.CAL_3DAY.getValue());
      hideMenu(Menu.CAL_BLOCK.getValue());
      showMenu(Menu.ADVANCE.getValue());
    }
    setMenuDate();
  }

  @Override
  public void onClick(View v) {
    if (onTouchMenuListener != null) {
      // A tap on the item last set through setActiveMenu(int) is ignored, and with no listener set
      // every tap is ignored. Clicks never change the highlight themselves.
      if (lastSelectedMenu == hasMenu.get(v)) {
        return;
      }
      onTouchMenuListener.onClick(hasMenu.get(v));
    }
  }

  /**
   * Reloads every label from string resources, for use after the app language changes; visibility
   * is left to updateMenuAppearance.
   */
  public void updateLanguage() {
    TextView tvHome = (TextView) layout_2.findViewById(R.id.tvHome);
    tvHome.setText(R.string.home);
    TextView tvBlock = (TextView) layout_2.findViewById(R.id.tvBlock);
    tvBlock.setText(R.string.block_cal);
    TextView tvListing = (TextView) layout_2.findViewById(R.id.tvEventList);
    tvListing.setText(R.string.event_list);
    TextView tvNotes = (TextView) layout_2.findViewById(R.id.tvHisEventList);
    tvNotes.setText(R.string.note_list);
    TextView tvAdvance = (TextView) layout_2.findViewById(R.id.tvAdvance);
    tvAdvance.setText(R.string.advance);
    TextView tvFullMonth = (TextView) layout_2.findViewById(R.id.tvFullMonth);
    tvFullMonth.setText(R.string.full_month);
    TextView tv3Day = (TextView) layout_2.findViewById(R.id.tv3Day);
    tv3Day.setText(R.string.cal_3day);
  }

  public void onTouchMenuListener(OnTouchMenuListener onTouchMenuListener) {
    this.onTouchMenuListener = onTouchMenuListener;
  }

  /**
   * Highlights the given item and dims all others in one pass, so it also corrects any stale
   * colours. The date text is refreshed even when the item is already active.
   */
  public void setActiveMenu(BottomNavMenu.Menu menu) {
    setMenuDate();
    if (curMenu != -1 && curMenu == menu.getValue()) {
      return;
    }
    curMenu = menu.getValue();
    int id = menu.getValue();
    imvIcon[id].setColorFilter(ACTIVE_COLOR);
    tvIcon[id].setTextColor(ACTIVE_COLOR);
    if (id == BottomNavMenu.Menu.CAL_BLOCK.getValue()) {
      tvCurDate.setTextColor(ACTIVE_COLOR);
    }else if(id == BottomNavMenu.Menu.FULL_MONTH.getValue()){
      tvCurMonth.setTextColor(ACTIVE_COLOR);
    }else if(id == BottomNavMenu.Menu.CAL_3DAY.getValue()){
      tvCurDate3Day.setTextColor(ACTIVE_COLOR);
    }
    // Each non-selected index is dimmed, including its date text for the block, full month and
    // 3-day items.
    for (int i = 0; i < imvIcon.length; ++i) {
      if (i == id) {
        continue;
      }
      if (i == BottomNavMenu.Menu.CAL_BLOCK.getValue()) {
        tvCurDate.setTextColor(INACTIVE_COLOR);
      }
      if(i == BottomNavMenu.Menu.FULL_MONTH.getValue()){
        tvCurMonth.setTextColor(INACTIVE_COLOR);
      }
      if(i == BottomNavMenu.Menu.CAL_3DAY.getValue()){
        tvCurDate3Day.setTextColor(INACTIVE_COLOR);
      }
      imvIcon[i].setColorFilter(INACTIVE_COLOR);
      tvIcon[i].setTextColor(INACTIVE_COLOR);
    }
  }

  /**
   * Index-based variant that also records the index in lastSelectedMenu and dims only the
   * previously active item rather than all of them. A call with the current index returns early
   * after refreshing the date. The id must lie in 0..6 or the array access throws.
   */
  public void setActiveMenu(int id) {
    setMenuDate();
    if (curMenu != -1 && curMenu == id) {
      return;
    }
    lastSelectedMenu = id;

    if (curMenu != -1) {
      imvIcon[curMenu].setColorFilter(INACTIVE_COLOR);
      tvIcon[curMenu].setTextColor(INACTIVE_COLOR);
      if (curMenu == BottomNavMenu.Menu.CAL_BLOCK.getValue()) {
        tvCurDate.setTextColor(INACTIVE_COLOR);
      }else if(curMenu == BottomNavMenu.Menu.FULL_MONTH.getValue()){
        tvCurMonth.setTextColor(INACTIVE_COLOR);
      }else if(curMenu == BottomNavMenu.Menu.CAL_3DAY.getValue()){
        tvCurDate3Day.setTextColor(INACTIVE_COLOR);
      }
    }

    curMenu = id;
    imvIcon[id].setColorFilter(ACTIVE_COLOR);
    tvIcon[id].setTextColor(ACTIVE_COLOR);
    if (id == BottomNavMenu.Menu.CAL_BLOCK.getValue()) {
      tvCurDate.setTextColor(ACTIVE_COLOR);
    }else if(id == BottomNavMenu.Menu.FULL_MONTH.getValue()){
      tvCurMonth.setTextColor(ACTIVE_COLOR);
    }else if(id == BottomNavMenu.Menu.CAL_3DAY.getValue()){
      tvCurDate3Day.setTextColor(ACTIVE_COLOR);
    }
  }

  /**
   * Writes today's day of month into the block and 3-day date texts, and the short month name,
   * formatted with pattern MMM in the current locale, into the full month text. Uses the device
   * clock at call time.
   */
  public void setMenuDate() {
    Calendar today = Calendar.getInstance();
    int date = today.get(Calendar.DAY_OF_MONTH);
    String day = StringUtil.lpad(String.valueOf(date), 2, '0');
    tvCurDate.setText(day);
    tvCurDate3Day.setText(day);
    tvCurMonth.setText(StringUtil.format(today.getTime(),"MMM",getResources().getConfiguration().locale));
  }

  /**
   * Each value is the index into the view arrays built in init.
   */
  public enum Menu {HOME(0), CAL_BLOCK(1), EVENT_LIST(2), NOTE_LIST(3),ADVANCE(4), FULL_MONTH(5), CAL_3DAY(6);

    private int value;

    private Menu(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  /**
   * Receives the tapped item's index, which matches a Menu value.
   */
  public interface OnTouchMenuListener {
    void onClick(int menuId);
  }
}
