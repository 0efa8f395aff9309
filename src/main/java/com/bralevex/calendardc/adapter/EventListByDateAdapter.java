/*
 * Draws an agenda list from two parallel lists: eventList holds the beans and dateList holds, at
 * the same position, per-row date data such as first-of-day order, event flags, duration text and
 * separator hints. Rows fall into three view types: a month banner, a timed event and an untimed
 * event, each inflated from its own layout. Each view gets a ViewHolder that records its type, and
 * a recycled view is reused only when that type matches. The date column shows only on the first
 * row of a day. Icon bitmaps are loaded lazily into a map held by this adapter instance.
 */
package com.bralevex.calendardc.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.bean.RowEventByDateBean;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class EventListByDateAdapter extends ArrayAdapter<DateEvent> {
    private static final int TYPE_MONTH_BANNER = 0;
    private static final int TYPE_DAY_EVENT = 1;
    private static final int TYPE_DAY_EVENT_HIS = 2;

    /**
     * Indexed directly by a banner row's intIcon, so banner rows must carry 0 to 11, one per
     * month; any other value throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] MONTH_BACKGROUND = {
            R.drawable.list_month0,
            R.drawable.list_month1,
            R.drawable.list_month2,
            R.drawable.list_month3,
            R.drawable.list_month4,
            R.drawable.list_month5,
            R.drawable.list_month6,
            R.drawable.list_month7,
            R.drawable.list_month8,
            R.drawable.list_month9,
            R.drawable.list_month10,
            R.drawable.list_month11,
    };

    /**
     * "d" prints the day of the month without padding, e.g. 7.
     */
    private static final SimpleDateFormat fmtDate = new SimpleDateFormat("d");
    private final Context context;
    private final ArrayList<DateEvent> eventList;
    private HashMap<String, Bitmap> hasImage = null;
    private ArrayList<RowEventByDateBean> dateList = null;
    private LayoutInflater inflater;
    /**
     * Fixed when the adapter is built; a list kept open past midnight still highlights the earlier
     * day.
     */
    private Date today = DateUtil.today();
    private SimpleDateFormat fmtDay = null;

    /**
     * Minimum row height in pixels for rows after the first of a day, set in the constructor.
     */
    private Integer defaultHeight = -1;

    public EventListByDateAdapter(Context context, ArrayList<DateEvent> eventList, ArrayList<RowEventByDateBean> dateList){
        super(context, R.layout.event_row, eventList);
        this.context = context;
        this.eventList = eventList;
        this.dateList = dateList;

        inflater = LayoutInflater.from(context);

        Locale locale = context.getResources().getConfiguration().locale;
        // "E" gives the short weekday name in the device's configured locale.
        fmtDay = new SimpleDateFormat("E", locale);

        // 40dp in pixels
        float dpRatio = context.getResources().getDisplayMetrics().density;
        // Converts 40dp to pixels, rounded to the nearest pixel: at density 2.0 this gives 40 *
        // 2.0 + 0.5 = 80.5, truncated to 80.
        defaultHeight = (int) (40 * dpRatio + 0.5f);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DateEvent row = eventList.get(position);
        // dateList must be at least as long as eventList, since both are read at the same
        // position.
        final RowEventByDateBean dateRow = dateList.get(position);
        int viewType = getItemViewType(position);

        ViewHolder viewHolder;
        if(convertView == null) {
            convertView = inflateForType(viewType,parent);
            viewHolder = new ViewHolder(convertView, viewType);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // ListView normally passes a view of the matching type, but a holder of another type
            // would have the wrong fields, so the row is inflated again.
            if(viewHolder.viewType != viewType){
                convertView = inflateForType(viewType,parent);
                viewHolder = new ViewHolder(convertView, viewType);
                convertView.setTag(viewHolder);
            }
        }

        // Same test as getItemViewType: a banner shows its text over the month background and
        // returns early, skipping the day-row binding.
        if(row.ID == -1 && row.strKey!=null && row.strKey.equals("month_banner")){
            viewHolder.tvContent.setText(row.strContent);
            viewHolder.tvContent.setBackgroundResource(MONTH_BACKGROUND[row.intIcon]);
            return convertView;
        } else {
            // Resets every colour, typeface and visibility to the defaults captured in the holder.
            // The branches below only switch things to highlighted or hidden, so without this a
            // recycled view would keep the previous row's styling.
            viewHolder.tvEventContent.setTextColor(Color.GRAY);
            viewHolder.tvDay.setTextColor(viewHolder.dayColors);
            viewHolder.tvDate.setTextColor(viewHolder.dateColors);
            viewHolder.tvLunarDate.setTextColor(viewHolder.lunarColors);
            viewHolder.tvDate.setTypeface(viewHolder.dateTypeface);
            viewHolder.tvDay.setVisibility(View.VISIBLE);
            viewHolder.tvDate.setVisibility(View.VISIBLE);
            viewHolder.tvLunarDate.setVisibility(View.VISIBLE);

            // ord 0 marks the first row of a date and draws the weekday, day number and, if
            // enabled, the lunar "day/month" (e.g. "15/8"). Later rows of the same date hide that
            // column and use the 40dp height.
            if (dateRow.ord == 0) {
                viewHolder.tvDay.setText(fmtDay.format(dateRow.date.getSolarDate()));
                viewHolder.tvDate.setText(fmtDate.format(dateRow.date.getSolarDate()));

                if (AppParam.viewWithLunarDate){
                    viewHolder.tvLunarDate.setText(dateRow.date.getLunarDate().iDate + "/"
                                                    + dateRow.date.getLunarDate().iMonth);
                }
                // The order of these checks sets precedence: the today colour is applied first, so
                // a solar or lunar event turns the same fields red over it.
                if (dateRow.date.getSolarDate().compareTo(today) == 0){
                    viewHolder.tvDay.setTextColor(Util.getPredefinedColor(context, R.color.selected_date_bg));
                    viewHolder.tvDate.setTextColor(Util.getPredefinedColor(context, R.color.selected_date_bg));
                    viewHolder.tvDate.setTypeface(null, Typeface.BOLD);
                }

                if (dateRow.solarEvent){
                    viewHolder.tvDay.setTextColor(Color.RED);
                    viewHolder.tvDate.setTextColor(Color.RED);
                }

                // The lunar date turns red on lunar events and on lunar days 1 and 15.
                if (dateRow.lunarEvent || dateRow.date.getLunarDate().iDate == 1 || dateRow.date.getLunarDate().iDate==15){
                    viewHolder.tvLunarDate.setTextColor(Color.RED);
                }

                if (dateRow.lunarEvent || dateRow.solarEvent){
                    viewHolder.tvDay.setTextColor(Color.RED);
                    viewHolder.tvEventContent.setTextColor(Color.RED);
                }

                if (dateRow.isSpecial){
                    viewHolder.tvEventContent.setTextColor(Color.RED);
                }

                if (viewHolder.layoutContent!=null){
                    // setMinimumHeight takes pixels, so this is 190px whatever the screen density;
                    // the null check allows layouts without layoutContent.
                    viewHolder.layoutContent.setMinimumHeight(190);
                }

            } else {
                if (viewHolder.layoutContent!=null){
                    viewHolder.layoutContent.setMinimumHeight(defaultHeight);
                }

                viewHolder.tvDay.setVisibility(View.GONE);
                viewHolder.tvDate.setVisibility(View.GONE);
                viewHolder.tvLunarDate.setVisibility(View.GONE);

            }

            viewHolder.tvEventContent.setText(row.strContent);

            // Timed rows set black event text, which overrides the red set above for event days.
            if (row.strTime !=null && !row.strTime.isEmpty()){
                viewHolder.tvEventContent.setTextColor(Color.BLACK);
                viewHolder.tvTime.setText(dateRow.durationDesc);

                // Cache keys are the full asset paths, so image-URL icons and numbered icons
                // cannot clash. A failed URL load is swallowed and leaves whatever image the
                // recycled view already had.
                if (!row.icon_image_url.isEmpty()){
                    try {
                        if (hasImage==null) {
                            hasImage = new HashMap<>();
                        }
                        Bitmap bitmap = hasImage.get("icon/event_icon/" + row.icon_image_url);
                        if (bitmap==null){
                            bitmap = AppUtil.getBitmapFromAsset(context, "icon/event_icon/"
                                    + row.icon_image_url);
                            hasImage.put("icon/event_icon/" + row.icon_image_url, bitmap);
                        }

                        viewHolder.imageView.setImageBitmap(bitmap);
                    } catch (Exception ignored){ }

                } else {
                    //get asset
                    if (hasImage==null) {
                        hasImage = new HashMap<>();
                    }
                    Bitmap bitmap = hasImage.get("icon/event/icon" + row.intIcon + ".png");
                    if (bitmap==null){
                        bitmap = AppUtil.getBitmapFromAsset(context, "icon/event/"
                                + "icon" + row.intIcon + ".png");
                        hasImage.put("icon/event/icon" + row.intIcon + ".png", bitmap);
                    }

                    viewHolder.imageView.setImageBitmap(bitmap);
                }

                if (!dateRow.isDone){
                    viewHolder.imgEventDone.setVisibility(View.GONE);
                } else {
                    viewHolder.imgEventDone.setVisibility(View.VISIBLE);
                }

                if (!row.location.isEmpty()){
                    viewHolder.tvLocation.setText(row.location);
                    viewHolder.imvLocation.setVisibility(View.VISIBLE);
                    viewHolder.tvLocation.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imvLocation.setVisibility(View.GONE);
                    viewHolder.tvLocation.setVisibility(View.GONE);
                }

                // Guests are separated by semicolons: "a;b;c" shows "a" with a count of "2+". A
                // trailing ";" gives no count, because String.split drops trailing empty strings.
                String guest = row.strEmail;

                if (!guest.isEmpty()){
                    String[] arr = guest.split(";");

                    viewHolder.tvGuest.setText(arr[0]);
                    viewHolder.layoutGuest.setVisibility(View.VISIBLE);
                    if (arr.length>1){
                        viewHolder.layoutGuestCount.setVisibility(View.VISIBLE);
                        viewHolder.tvGuestCount.setText(String.valueOf(arr.length-1) + "+");
                    } else {
                        viewHolder.layoutGuestCount.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.layoutGuest.setVisibility(View.GONE);
                }
            } else {
                // The untimed layout may lack tvTime, so the time and the done mark are hidden
                // only when tvTime exists. INVISIBLE keeps the done mark's space in the layout.
                if (viewHolder.tvTime != null) {
                    viewHolder.tvTime.setVisibility(View.GONE);
                    viewHolder.imgEventDone.setVisibility(View.INVISIBLE);
                }
            }

            // Both separators are shown first, then one is hidden. hasNext (more rows on the same
            // date) keeps only the thin sub-separator; otherwise the full separator stays. The
            // full separator is also dropped before a month banner.
            viewHolder.tvSubSeparator.setVisibility(View.VISIBLE);
            viewHolder.tvSeparator.setVisibility(View.VISIBLE);

            if (dateRow.hasNext){
                viewHolder.tvSeparator.setVisibility(View.GONE);
            } else {
                viewHolder.tvSubSeparator.setVisibility(View.GONE);
            }
            if (position + 1 < eventList.size() && getItemViewType(position + 1) == TYPE_MONTH_BANNER){
                viewHolder.tvSeparator.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        DateEvent event = eventList.get(position);
        if (event.ID==-1 && "month_banner".equals(event.strKey)){
            return TYPE_MONTH_BANNER;
        } else {
            if (event.strTime!=null && !event.strTime.isEmpty()){
                return TYPE_DAY_EVENT;
            } else {
                return TYPE_DAY_EVENT_HIS;
            }
        }
    }

    private View inflateForType(int viewType, ViewGroup parent) {
        switch(viewType){
            case TYPE_MONTH_BANNER:
                return inflater.inflate(R.layout.month_banner_layout, parent, false);
            case TYPE_DAY_EVENT:
                return inflater.inflate(R.layout.day_event_layout, parent, false);
            case TYPE_DAY_EVENT_HIS:
            default:
                return inflater.inflate(R.layout.day_event_his_layout,parent, false);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType can return, or ListView's
        // recycler can mix types.
        return 3;
    }

    /**
     * A banner holder fills only tvContent; day holders fill the rest. The default colours and
     * typeface are captured at inflation, before any bind changes them, so getView can reset a
     * recycled row.
     */
    private static class ViewHolder {
        int viewType;
        TextView tvContent;
        RelativeLayout layoutContent;

        TextView tvDay;
        TextView tvDate;
        TextView tvLunarDate;
        TextView tvEventContent;
        TextView tvTime;
        ImageView imageView;
        ImageView imgEventDone;
        ImageView imvLocation;
        TextView tvLocation;
        TextView tvSeparator;
        TextView tvSubSeparator;
        LinearLayout layoutGuest;
        TextView tvGuest;
        RelativeLayout layoutGuestCount;
        TextView tvGuestCount;
        ColorStateList dayColors;
        ColorStateList dateColors;
        ColorStateList lunarColors;
        Typeface dateTypeface;

        ViewHolder(View view, int viewType){
            this.viewType = viewType;
            if(viewType==TYPE_MONTH_BANNER){
                tvContent = view.findViewById(R.id.tvContent);
            } else {
                layoutContent = view.findViewById(R.id.layoutContent);
                tvDay = view.findViewById(R.id.tvDay);
                tvDate = view.findViewById(R.id.tvDate);
                tvLunarDate = view.findViewById(R.id.tvLunarDate);
                tvEventContent = view.findViewById(R.id.tvEventContent);
                tvTime = view.findViewById(R.id.tvTime);
                imageView = view.findViewById(R.id.imgEventIcon);
                imgEventDone = view.findViewById(R.id.imgEventDone);
                imvLocation = view.findViewById(R.id.imvLocation);
                tvLocation = view.findViewById(R.id.tvLocation);
                tvSeparator = view.findViewById(R.id.tvSeparator);
                tvSubSeparator = view.findViewById(R.id.tvSubSeparator);
                layoutGuest = view.findViewById(R.id.layoutGuest);
                tvGuest = view.findViewById(R.id.tvGuest);
                layoutGuestCount = view.findViewById(R.id.layoutGuestCount);
                tvGuestCount = view.findViewById(R.id.tvGuestCount);
                dayColors = tvDay.getTextColors();
                dateColors = tvDate.getTextColors();
                lunarColors = tvLunarDate.getTextColors();
                dateTypeface = tvDate.getTypeface();
            }
        }
    }
}
