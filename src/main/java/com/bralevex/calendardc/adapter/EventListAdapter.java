/*
 * Binds a list of DateEvent beans to event_row_item views and handles the row's check and delete
 * buttons. getView fills the content, the time or time range, a schedule description and an icon,
 * and colours or hides parts of the row according to the bean's flags. On a row's first bind it
 * stores the inflated styling in a tag, so a recycled view can be restored after showing a header
 * row. The check button flips the bean's blnCheck flag. The delete button asks for confirmation,
 * marks the event deleted through EventDao, drops it from this list and from EventManager's list,
 * and refreshes the list view. Icon bitmaps are cached in a static map that every instance of the
 * adapter shares.
 */
package com.bralevex.calendardc.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.db.EventDao;
import com.bralevex.calendardc.ui.DialogButtonStyle;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.EventUtil;
import com.bralevex.calendardc.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class EventListAdapter extends ArrayAdapter<DateEvent> {
    private final Context context;
    private ArrayList<DateEvent> eventList;
    /**
     * Rewritten by every getView call, so it holds the result for the row bound most recently, not
     * for the list as a whole.
     */
    private boolean isActionShow = false;
    private boolean isCheckable = false;
    /**
     * ID of the one row allowed to show its delete button; getView compares each row's ID against
     * it.
     */
    private long deletableEventId = 0;

    /**
     * Keyed by the built-in icon file name ("icon3.png") or by the icon_image_url value, so both
     * kinds of icon share one map. Nothing in this class removes entries, and the map is static,
     * so it lives as long as the class does.
     */
    private final static HashMap<String, Bitmap> hasIconList = new HashMap<>();
    /**
     * "H:mm" prints 24-hour time without a leading zero on the hour, e.g. 9:05 or 17:30.
     */
    private static final SimpleDateFormat fmtTime = new SimpleDateFormat("H:mm");
    /**
     * Scratch calendar reused on each bind to work out a timed event's end time.
     */
    private final Calendar cal = Calendar.getInstance();

    public ArrayList<DateEvent> getEventList(){
        return this.eventList;
    }

    /**
     * The same list is handed to ArrayAdapter, but getCount, getItem and getView read the
     * eventList field, so setEventList changes what is shown.
     */
    public EventListAdapter(Context context, ArrayList<DateEvent> eventList){
        super(context, R.layout.event_row_item, eventList);
        this.context = context;
        this.eventList = eventList;
    }

    public void setCheckable(boolean checkable){
        this.isCheckable = checkable;
    }

    /**
     * Only swaps the reference; the ArrayAdapter's own list from the constructor keeps pointing at
     * the old one.
     */
    public void setEventList(ArrayList<DateEvent> eventList){
        this.eventList = eventList;
    }

    @Override
    public int getCount() {
        return eventList.size();
    }

    @Override
    public DateEvent getItem(int position) {
        return eventList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if(rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.event_row_item, parent, false);
        }

        TextView tvSchedule;
        Button btnCheck, btnDelete;
        TextView tvTime;
        ImageView imgIcon;
        TextView tvContent;
        LinearLayout layoutContent;

        try {
            layoutContent = rowView.findViewById(R.id.layoutContent);
            tvContent = rowView.findViewById(R.id.tvContent);
            tvTime = rowView.findViewById(R.id.tvTime);
            tvSchedule = rowView.findViewById(R.id.tvSchedule);
            imgIcon = rowView.findViewById(R.id.imgIcon);
            TextView tvSync = rowView.findViewById(R.id.tvSync);
            btnDelete = rowView.findViewById(R.id.btnDelete);
            btnCheck = rowView.findViewById(R.id.btnCheck);

            // The inflated look of the row, kept so a recycled view can be restored.
            if (tvContent.getTag(R.id.tvContent) == null) {
                // Slot order is fixed and read back by index below: 0 text colours, 1 typeface, 2
                // gravity, 3 content background, 4 row background, 5 icon visibility, 6 schedule
                // visibility, 7 time visibility. The tag is keyed by R.id.tvContent and is set
                // only once, before any row changes the styling, so it always holds the layout's
                // own look.
                tvContent.setTag(R.id.tvContent, new Object[]{tvContent.getTextColors(), tvContent.getTypeface(),
                        tvContent.getGravity(), layoutContent.getBackground(), rowView.getBackground(),
                        imgIcon.getVisibility(), tvSchedule.getVisibility(), tvTime.getVisibility()});
            }
            final Object[] defaults = (Object[]) tvContent.getTag(R.id.tvContent);

            final DateEvent row = eventList.get(position);

            // A non-numeric strType throws here, and the outer catch then blanks the whole row.
            int scheType = Integer.parseInt(row.strType);

            tvContent.setText(row.strContent.trim());
            if (row.intChanged==1){
                tvSync.setTextColor(AppParam.UNSYNC_MARK);
            } else {
                tvSync.setTextColor(AppParam.SYNC_MARK);
            }
            String time = "";
            String strTime;

            // "00:00" is treated as an all-day event and shown with the whole_day string.
            if (!row.strTime.equals("00:00")){
                StringBuilder sb = new StringBuilder();
                // Durations over 5 minutes are shown as a range. For example, strTime "9:30" with
                // duration 90 gives "9:30 - 11:00 (" plus formatDurationDisplay(90) and ")". Only
                // the time of day is formatted, so a range that passes midnight shows just the
                // clock time.
                if (row.duration>5) {
                    cal.setTime(row.dtFromDate.getSolarDate());
                    String[] arr = row.strTime.split(":");
                    cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(arr[0]));
                    cal.set(Calendar.MINUTE, Integer.parseInt(arr[1]));
                    strTime = fmtTime.format(cal.getTime());
                    cal.add(Calendar.MINUTE, row.duration);
                    strTime = strTime + " - " + fmtTime.format(cal.getTime());
                    sb.append(strTime + " (" + AppUtil.formatDurationDisplay(row.duration) + ")");
                } else {
                    sb.append(row.strTime);
                }
                tvTime.setText(sb.toString());

            } else {
                tvTime.setText(context.getString(R.string.whole_day));
            }

            // A single-date event shows its date formatted by scheType; type "1" also gets a fixed
            // symbol appended. Events whose from and to dates differ get EventUtil's recurring
            // description instead.
            if (row.dtFromDate.compareTo(row.dtToDate)==0){
                time = row.dtToDate.toString(scheType);
                if (row.strType.equals("1")){
                    time = time + "\uD83C\uDF19";
                }
            } else {
                time = EventUtil.getRecurringDesc(context, row);
            }

            tvSchedule.setText(time);

            // Without an image URL the row uses the numbered asset icon/event/icon<n>.png. When
            // intIcon is negative, imgIcon is not touched.
            if (row.icon_image_url.isEmpty()) {
                if (row.intIcon > -1){
                    String path = "icon" + row.intIcon + ".png";
                    if(hasIconList.containsKey(path)){
                        Bitmap bitmap = hasIconList.get(path);
                        imgIcon.setImageBitmap(bitmap);
                    } else {
                        Bitmap bitmap = AppUtil.getBitmapFromAsset(context, "icon/event/"+ path);
                        imgIcon.setImageBitmap(bitmap);
                        hasIconList.put(path, bitmap);
                    }
                }
            } else {
                // If the URL asset fails to load, the numbered icon is used instead. That fallback
                // bitmap is not put in the cache, so it is read from assets again on each bind.
                try {
                    if(hasIconList.containsKey(row.icon_image_url)){
                        Bitmap bitmap = hasIconList.get(row.icon_image_url);
                        imgIcon.setImageBitmap(bitmap);
                    } else {
                        Bitmap bitmap = AppUtil.getBitmapFromAsset(context, "icon/event_icon/"+ row.icon_image_url);
                        imgIcon.setImageBitmap(bitmap);
                        hasIconList.put(row.icon_image_url, bitmap);
                    }
                } catch (Exception ex){
                    // Fall back to the numbered built-in icon
                    if (row.intIcon > -1) {
                        Bitmap bitmap = AppUtil.getBitmapFromAsset(context, "icon/event/"+ "icon" + row.intIcon + ".png");
                        imgIcon.setImageBitmap(bitmap);
                    }

                }
            }

            // Non-editable rows and header rows (ID -1) get grey text: dark grey when intEventId
            // is 0, plain grey otherwise. Editable rows get back the layout's own colours from
            // slot 0.
            if (row.editable==0 || row.ID==-1){
                if (row.intEventId==0) {
                    tvContent.setTextColor(Util.getPredefinedColor(context, R.color.dark_grey));
                } else {
                    tvContent.setTextColor(Util.getPredefinedColor(context, R.color.gray));
                }
            } else {
                tvContent.setTextColor((ColorStateList) defaults[0]);
            }

            // The action flag is true only when the row has a time, asks for actions and is
            // editable.
            if (row.strTime != null && !row.strTime.equals("") && row.blnShowAction && row.editable!=0) {
                isActionShow = true;
            } else {
                isActionShow = false;
                btnCheck.setVisibility(View.GONE);
            }

            // A header row (ID -1) is drawn bold, centred and transparent, with time and schedule
            // hidden, and the icon hidden only when intIcon is negative. Every other row restores
            // each property from the snapshot, so a view recycled from a header does not keep that
            // style.
            if (row.ID==-1){
                btnCheck.setVisibility(View.GONE);
                if (row.intIcon < 0) {
                    imgIcon.setVisibility(View.GONE);
                }
                tvSchedule.setVisibility(View.GONE);
                tvContent.setTypeface(null, Typeface.BOLD);
                tvContent.setGravity(Gravity.CENTER);
                layoutContent.setBackgroundResource(R.color.transparent);
                rowView.setBackgroundResource(R.color.transparent);
                tvTime.setVisibility(View.GONE);
            } else {
                tvContent.setTypeface((Typeface) defaults[1]);
                tvContent.setGravity((Integer) defaults[2]);
                layoutContent.setBackground((Drawable) defaults[3]);
                rowView.setBackground((Drawable) defaults[4]);
                imgIcon.setVisibility((Integer) defaults[5]);
                tvSchedule.setVisibility((Integer) defaults[6]);
                tvTime.setVisibility((Integer) defaults[7]);
            }

            // This decides the check button's final visibility and overrides the earlier GONE
            // settings: it is shown only in checkable mode and for rows with editable == 1.
            if (isCheckable && row.editable==1){
                btnCheck.setVisibility(View.VISIBLE);
            } else {
                btnCheck.setVisibility(View.GONE);
            }

            if (row.blnCheck){
                btnCheck.setBackgroundResource(R.drawable.radio_checked_24);
            } else {
                btnCheck.setBackgroundResource(R.drawable.radio_unchecked_gray_24);
            }

            // The delete button appears only on the row whose ID equals deletableEventId and only
            // if that row has editable == 1.
            if (row.ID==deletableEventId && row.editable == 1){
                btnDelete.setVisibility(View.VISIBLE);
            } else {
                btnDelete.setVisibility(View.GONE);
            }

            final Button tmpBtn = btnCheck;

            // Listeners are rebound on every bind, so a recycled view acts on its current row and
            // not on the row it showed before.
            btnCheck.setOnClickListener(v -> btnCheck_onClick(tmpBtn, row));

            btnDelete.setOnClickListener(v -> btnDelete_onClick(tmpBtn, row));

        } catch (Exception ex) {
            // Any failure while binding blanks the texts and the icon and detaches both listeners,
            // so the recycled view shows no stale data and does not act on an old row.
            Log.e("EventListAdapter", "Cannot bind event row " + position, ex);
            ((TextView) rowView.findViewById(R.id.tvContent)).setText("");
            ((TextView) rowView.findViewById(R.id.tvTime)).setText("");
            ((TextView) rowView.findViewById(R.id.tvSchedule)).setText("");
            ((ImageView) rowView.findViewById(R.id.imgIcon)).setImageDrawable(null);
            rowView.findViewById(R.id.btnCheck).setOnClickListener(null);
            rowView.findViewById(R.id.btnDelete).setOnClickListener(null);
        }

        return rowView;
    }

    public boolean isActionShow(){
        // Reflects only the row bound most recently by getView.
        return isActionShow;
    }

    private void btnCheck_onClick(Button btnCheck, DateEvent row){
        // The state lives on the bean, so it survives view recycling; getView redraws the button
        // from blnCheck.
        row.blnCheck = !row.blnCheck;
        if (row.blnCheck){
            btnCheck.setBackgroundResource(R.drawable.radio_checked_24);
        } else {
            btnCheck.setBackgroundResource(R.drawable.radio_unchecked_gray_24);
        }
    }

    public void setDeletableEventId(long deletableEventId) {
        // Takes effect only on the next getView; this setter does not refresh the list itself.
        this.deletableEventId = deletableEventId;
    }

    public long getDeletableEventId() {
        return deletableEventId;
    }

    private void btnDelete_onClick(Button btnCheck, DateEvent row){
        // Builds a confirmation dialog; the DAO is opened only if the user confirms, and it is
        // closed in finally whether the delete succeeds or fails.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        builder.setTitle("CalendarDC");
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EventDao eventDao = new EventDao(context);
                try {
                    eventDao.open();
                    // When intEventId is not -1, the event is only marked deleted by its ID and
                    // then removed from both in-memory lists. When it is -1, the row is passed to
                    // eventDao.delete, and that branch leaves both lists and the display as they
                    // were.
                    if(row.intEventId!=-1){
                        ArrayList<Integer> lstDeletedEvent = new ArrayList<>();
                        lstDeletedEvent.add(row.ID);
                        eventDao.updateDeletedEventsStatus(lstDeletedEvent);
                        eventList.remove(row);
                        ArrayList<DateEvent> lstAllEvent = EventManager.getEventList();
                        // Removes the first entry in EventManager's list with the same ID. The
                        // break stops the for-each loop right after the removal, which avoids the
                        // ConcurrentModificationException that continuing the iteration would
                        // throw.
                        for (DateEvent e : lstAllEvent) {
                            if ((e.ID == row.ID)) {
                                lstAllEvent.remove(e);
                                break;
                            }
                        }

                        notifyDataSetChanged();
                    } else {
                        eventDao.delete(row);
                    }
                } catch (Exception e) {
                    // The exception message is appended to the localised error text in an alert.
                    AppUtil.showAlertDialog(context, "CalendarDC", context.getString(R.string.main_delete_error) + e.getMessage());
                } finally {
                    eventDao.close();
                }
            }
        });

        builder.setMessage(context.getString(R.string.main_delete_event));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        // DialogButtonStyle runs when the dialog is shown, so it acts on buttons that already
        // exist.
        dialog.setOnShowListener(new DialogButtonStyle(dialog));

        dialog.show();
    }
}
