/*
 * Shows the details of one calendar event and lets the user act on it. onCreate picks the event,
 * either by the id a home-screen widget puts in the intent or by whatever EventManager already
 * holds as selected. viewEvent then turns that event into icon-and-text rows for a list and sets
 * which buttons and panels are visible. Touch handlers edit, copy or delete the event, join an
 * invitation, or mark the event finished for the shown day. AsyncTasks fetch attached files from
 * the server, add thumbnails to a horizontal strip, and queue downloads with the system
 * DownloadManager. Most methods share mEvent, the single popupWindow reference and the lazily
 * built progress dialog, and mEvent must be set before viewEvent runs.
 */
package com.bralevex.calendardc;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevex.calendardc.adapter.EventRowParamAdapter;
import com.bralevex.calendardc.adapter.ImageRowAdapter;
import com.bralevex.calendardc.bean.ActionDateEvent;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.bean.ImageSpinnerBean;
import com.bralevex.calendardc.business.AccountInfor;
import com.bralevex.calendardc.business.AndroidEvent;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.db.ActionDateEventDao;
import com.bralevex.calendardc.ui.DialogButtonStyle;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DESedeEncrypter;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.EventUtil;
import com.bralevex.calendardc.util.ImageUtil;
import com.bralevex.calendardc.util.StreamUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnTouchListener so that one handler serves all the action buttons and the join label.
 * Implements PopupMenu.OnMenuItemClickListener to handle the menu item that opens the
 * accepted-event screen.
 */
public class EventViewActivity extends RootActivity implements View.OnTouchListener, PopupMenu.OnMenuItemClickListener {
    private final static String TAG = "EventViewActivity";
    /**
     * Base endpoint for both the thumbnail fetches in DownloadImageTask and the DownloadManager
     * requests in performDownloading. Each caller appends its own email, mac and server_name
     * query.
     */
    private static final String URL_DOWNLOAD_IMG = "https://wwww.calendar-host.example/api/download_attached_file.php";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final static int REQUEST_WRITE_CALENDAR = 1;

    private TextView tvContent, tvInvitation, tvJoin, tvTime, tvFinishTask, tvFinishTaskIcon;
    private Button btnEdit;
    private Button btnClose;
    private Button btnRemove;
    private Button btnCopy;
    private Button btnExtraMenu;
    /**
     * The event being shown. It is taken from EventManager's selected event in onCreate, and the
     * join flow changes it in place.
     */
    private DateEvent mEvent;
    private Context context;
    private LinearLayout layoutMain = null;
    private RelativeLayout loInvitation = null, loFinishTask = null, loFile = null;
    private LinearLayout loFileList = null;
    private ProgressDialog mProgressDialog = null;
    private ArrayList<ImageSpinnerBean> eventParam = null;
    private ProgressBar progressBar;
    /**
     * Day the screen was opened for, if the caller passed one. When it is null, the finish-task
     * state is read and written for today.
     */
    private Date date;
    /**
     * Finish-task record for mEvent on the shown day. It stays null until the DAO returns one or
     * the first tap creates one.
     */
    private ActionDateEvent actionDateEvent = null;
    /**
     * Set once the finish state is toggled, so that closing the screen refreshes the main
     * activity.
     */
    private boolean hasChanged = false;
    private ListView lvEventParam;
    /**
     * One reference shared by the image preview and the extra menu. Opening either one replaces
     * the reference, and dismissPopupMenu closes whichever is current.
     */
    private PopupWindow popupWindow = null;
    /**
     * Account email. When it is empty, onCreate skips the attachment fetch entirely.
     */
    private String email = "";
    private String mac = "";
    /**
     * Date text built by viewEvent. It is passed on to AcceptedEventActivity as the event time.
     */
    private String timeDesc = "";
    /**
     * Invitation key as it was before tvJoin_OnTouch added the joined flag. JoiningThread restores
     * it when the server does not confirm.
     */
    private String keyBeforeJoin = null;
    /**
     * Size in pixels for every attachment thumbnail. The same instance is applied to all views in
     * the strip, so changing it changes them all.
     */
    private final LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(90, 100);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.event_viewer);

            // Cleared on entry. afterDelete sets it back to true once an event has been removed.
            GlobalApp.gblnNeedSynchronizing = false;
            this.layoutMain = this.findViewById(R.id.layoutBGEvent);
            this.loInvitation = this.findViewById(R.id.loInvitation);
            this.loFinishTask = this.findViewById(R.id.loFinishTask);
            this.tvContent = this.findViewById(R.id.tvContent);
            this.tvInvitation = this.findViewById(R.id.tvInvitation);
            this.tvJoin = this.findViewById(R.id.tvJoin);
            this.tvTime = this.findViewById(R.id.tvTime);
            this.tvFinishTask = this.findViewById(R.id.tvFinishTask);
            this.tvFinishTaskIcon = this.findViewById(R.id.tvFinishTaskIcon);
            this.lvEventParam = this.findViewById(R.id.lvEventParam);
            this.btnEdit = this.findViewById(R.id.btnEdit);
            this.btnClose = this.findViewById(R.id.btnClose);
            this.btnRemove = this.findViewById(R.id.btnRemove);
            this.btnCopy = this.findViewById(R.id.btnDuplicate);
            this.btnExtraMenu = this.findViewById(R.id.btnExtraMenu);
            this.loFile = this.findViewById(R.id.loFile);
            this.loFileList = this.findViewById(R.id.loFileList);
            this.progressBar = this.findViewById(R.id.progressBar);

            this.paramsLayout.setMarginStart(10);
            paramsLayout.setMarginEnd(10);
            try {
                // A widget launch carries the event id. Without that extra, the null Integer fails
                // to unbox and the catch below leaves the event the caller already selected in
                // EventManager.
                int event_id = (Integer) getIntent().getSerializableExtra("com.bralevex.calendardc.widget.WIDGET_EVENT_DATA");
                // The widget can open this screen before anything has loaded the event list, so it
                // is loaded on demand.
                if (EventManager.getEventList() == null) {
                    EventManager.loadAllDateEvent(this);
                }
                Log.i("event_id click", String.valueOf(event_id));
                EventManager.setSelectedEvent(EventManager.getEvent(event_id));
            } catch (Exception excep) {
                Log.i("Error when click widget", excep.toString());
            }

            try {
                this.date = (Date) getIntent().getSerializableExtra("DateEvent");
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.btnExtraMenu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPopupMenu(btnExtraMenu);
                }
            });

            this.tvFinishTaskIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    tvFinishTaskIcon_onClick();
                }
            });

            // Must be read after the widget block above, because that block may have just replaced
            // the selected event.
            mEvent = EventManager.getSelectedEvent();
            this.btnEdit.setOnTouchListener(this);
            this.btnClose.setOnTouchListener(this);
            this.btnRemove.setOnTouchListener(this);
            this.btnCopy.setOnTouchListener(this);
            this.btnExtraMenu.setOnTouchListener(this);
            this.tvJoin.setOnTouchListener(this);
            // Set before viewEvent, which compares it with the invitation owner to decide which
            // controls to show.
            email = (new AccountInfor(this)).getAccount().getEmail();
            viewEvent();
            // The application context is assigned here, before the attachment task starts, because
            // that task and its image downloads build their ImageViews from it.
            this.context = getApplicationContext();

            if (!this.email.isEmpty()) {
                mac = AppUtil.getWifiMAC(this);
                new GettingAttachedFilesTask().execute("https://www.calendar-host.example/api/sync_event_file.php");
            }

            // The permission is requested only while neither calendar setting has been stored.
            // After the user answers once, onRequestPermissionsResult stores a value and this
            // prompt is not shown again.
            if (AppProperties.getValue("ALLOW_READ_CALENDAR").isEmpty() && AppProperties.getValue("ALLOW_WRITE_CALENDAR").isEmpty()) {
                if (checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, REQUEST_WRITE_CALENDAR);
                }
            }
        } catch (Exception ex) {
            Log.i(TAG, "Error when on onCreate: " + ex.toString());
        }
    }

    /**
     * Rebuilds the list rows and visibility from mEvent, and is run again after a successful edit.
     * Rows are added in a fixed order: duration, repeat, date, location, email, SMS, then content.
     */
    public void viewEvent() {
        this.tvContent.setText(this.mEvent.strContent.trim());
        // The time is left blank only when it is "00:00" and the duration is -1. Any other
        // combination shows strTime.
        if (!this.mEvent.strTime.equals("00:00") || this.mEvent.duration != -1) {
            this.tvTime.setText(this.mEvent.strTime);
        }
        // Events marked not editable, and rules that use BYYEARDAY or BYWEEKNO, lose both edit and
        // remove.
        if (this.mEvent.editable == 0 || (!mEvent.rrule.isEmpty() && (mEvent.rrule.contains("BYYEARDAY") || mEvent.rrule.contains("BYWEEKNO")))) {
            this.btnEdit.setVisibility(View.GONE);
            this.btnRemove.setVisibility(View.GONE);
        }
        this.eventParam = new ArrayList<>();

        //set duration
        if (this.mEvent.duration != 0) {
            ImageSpinnerBean bean = new ImageSpinnerBean();
            bean.setImageName("icon/duration.png");
            if (this.mEvent.duration > 5) {
                bean.setText(convertDurationToString(mEvent.duration));
                this.eventParam.add(bean);
            }
            if (this.mEvent.duration == -1) {
                bean.setText(getResources().getStringArray(R.array.event_duration)[6]);
                this.eventParam.add(bean);
            }
        }

        // Parsed once and passed to the date formatters below. A non-numeric type throws out of
        // viewEvent.
        int eventType = Integer.parseInt(this.mEvent.strType);

        //set repeat
        if (this.mEvent.intRepeat > 1) {
            ImageSpinnerBean bean = new ImageSpinnerBean();
            bean.setImageName("icon/repeat.png");
            bean.setText(getString(R.string.repeat_eventview_acitvity, String.valueOf(this.mEvent.intRepeat), String.valueOf(this.mEvent.intDelayTime)));
            this.eventParam.add(bean);
        }

        //set date
        if (this.mEvent.dtFromDate.compareTo(this.mEvent.dtToDate) == 0) {
            ImageSpinnerBean bean = new ImageSpinnerBean();
            bean.setImageName("icon/planner.png");
            this.timeDesc = this.mEvent.dtToDate.toString(eventType);
            if (this.mEvent.strType.equals("1")) {
                bean.setText(this.timeDesc + " \uD83C\uDF19");
            } else {
                bean.setText(this.timeDesc);
            }
            this.eventParam.add(bean);
        } else { // recurring or repeating
            StringBuffer sbDate = new StringBuffer().append(EventUtil.getRecurringDesc(this, this.mEvent));
            ImageSpinnerBean bean = new ImageSpinnerBean();
            bean.setImageName("icon/planner.png");
            // Trims stray commas from the recurring description before the grey HTML date range is
            // appended, and upper-cases the first letter of the combined text.
            sbDate = new StringBuffer(StringUtil.trim(sbDate.toString().trim(), ","));
            this.timeDesc = sbDate.append("<br><font color='#a0a0a0'>").append(AppUtil.getEventRepeatingDateDesc(this, this.mEvent, eventType)).append("</font>").toString();
            bean.setText(StringUtil.upperFirstLetter(this.timeDesc));
            this.eventParam.add(bean);
        }

        //set location
        if (!this.mEvent.location.isEmpty()) {
            ImageSpinnerBean bean = new ImageSpinnerBean();
            bean.setImageName("icon/location.png");
            // The tag lets EventRowParamAdapter tell this row apart from the plain ones.
            bean.setTag("location");
            bean.setText(this.mEvent.location);
            this.eventParam.add(bean);
        }

        //set email
        if (this.mEvent.blnEmail && !this.mEvent.strEmail.isEmpty()) {
            ImageSpinnerBean bean = new ImageSpinnerBean();
            bean.setImageName("icon/email.png");
            bean.setTag("email_list");
            bean.setText(this.mEvent.strEmail);
            this.eventParam.add(bean);
        }

        //set phoneNumber
        if (this.mEvent.blnMobile && !this.mEvent.strMobile.isEmpty()) {
            ImageSpinnerBean bean = new ImageSpinnerBean();
            bean.setImageName("icon/sms.png");
            bean.setText(this.mEvent.strMobile);
            this.eventParam.add(bean);
        }

        //set content
        ImageSpinnerBean bean = new ImageSpinnerBean();
        bean.setImageName("");
        // The content row is HTML: a red label, then the text with each newline turned into a
        // break tag.
        bean.setText(new StringBuffer("<font color='#f44336'>").append(getString(R.string.txtEventContent)).append("</font>").append("<br>").append(this.mEvent.strContent.replaceAll("\n", "<br>")).toString());
        this.eventParam.add(bean);

        try {
            // check if it is invitation
            if (DateEvent.getEventParam(this.mEvent.strKey, "require_response").equals("1")) {
                String owner_email = DateEvent.getEventParam(mEvent.strKey, "owner");
                if (DateEvent.getEventParam(mEvent.strKey, "owner").equals(email)) {
                    this.btnExtraMenu.setVisibility(View.VISIBLE);
                    this.loInvitation.setVisibility(View.GONE);
                    this.btnEdit.setVisibility(View.GONE);
                } else {
                    this.btnExtraMenu.setVisibility(View.GONE);
                    this.loInvitation.setVisibility(View.VISIBLE);
                    this.tvInvitation.setText(getString(R.string.invitation, owner_email));
                    // The label shows the joined state only if the key already records joined=1.
                    // Otherwise it keeps its default text.
                    if (DateEvent.getEventParam(mEvent.strKey, "joined").equals("1")) {
                        this.tvJoin.setText(getString(R.string.joined_event));
                    }
                    this.btnEdit.setVisibility(View.GONE);
                }
            } else {
                this.loInvitation.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Date fDate = this.date;
        // Without a day from the intent, the finish state applies to today.
        if (fDate == null) fDate = DateUtil.today();
        if (fDate != null) {
            this.tvFinishTask.setText(getString(R.string.finish_task, StringUtil.format(fDate, "dd/MM/yyyy")));
            // Reads any stored finish record for this event on that day. Only action 1 switches
            // the icon to checked.
            actionDateEvent = (new ActionDateEventDao(this)).getActionEvent(this.mEvent.ID, fDate);
            if (actionDateEvent != null) {
                if (actionDateEvent.action == 1) {
                    tvFinishTaskIcon.setBackgroundResource(R.drawable.radio_checked_24);
                }
            }
        } else {
            loFinishTask.setVisibility(View.GONE);
        }

        // The final false argument is passed unchanged to EventRowParamAdapter.
        EventRowParamAdapter adapter = new EventRowParamAdapter(this, R.layout.event_param_item, this.eventParam, false);
        this.lvEventParam.setAdapter(adapter);
    }

    /**
     * Splits a duration given in minutes into hours and remainder. For example, 90 becomes 1 and
     * 30 and uses the hours-and-minutes string, 120 uses the hours-only string, and 45 uses the
     * minutes-only string.
     */
    private String convertDurationToString(int duration) {
        int hour = duration / 60;
        int min = duration % 60;
        if (hour > 0 && min == 0) {
            return getString(R.string.other_duration_by_hour, String.valueOf(hour));
        } else if (hour > 0 && min != 0) {
            return getString(R.string.other_duration_by_hour_minutes, String.valueOf(hour), String.valueOf(min));
        } else return getString(R.string.other_duration_by_minutes, String.valueOf(min));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // darken the background while pressed
            v.getBackground().setColorFilter(0x33000000, PorterDuff.Mode.SRC_ATOP);
            v.invalidate();
            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            v.getBackground().clearColorFilter();
            v.invalidate();
            // Dispatches by identity to the view's action. Every registered view is matched, so
            // any other view only gets the tint.
            if (v.equals(this.btnEdit)) {
                btnEdit_OnTouch();
            } else if (v.equals(this.btnClose)) {
                btnClose_OnTouch();
            } else if (v.equals(this.btnRemove)) {
                btnRemove_OnTouch();
            } else if (v.equals(this.btnCopy)) {
                btnCopy_OnTouch();
            } else if (v.equals(this.tvJoin)) {
                tvJoin_OnTouch();
            } else if (v.equals(this.btnExtraMenu)) {
                btnExtraMenu_OnTouch();
            }
            return true;
        }
        // All other actions, such as move, are consumed with no effect.
        return true;
    }

    /**
     * Shows a full-screen preview of a downloaded thumbnail with its name, a close control and a
     * download control. The header strip is the bg0 drawable scaled to the screen width and 128
     * pixels high, with rounded borders.
     */
    private void openImagePopup(Bitmap bitmap, final String fileName, final String serverName) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.image_popup_dialog, null);
        final ImageView imvImage = view.findViewById(R.id.imvImage);
        TextView tvFileName = view.findViewById(R.id.tvFileName);
        TextView tvClose = view.findViewById(R.id.tvClose);
        TextView tvDownload = view.findViewById(R.id.tvDownload);
        ImageView imvHeader = view.findViewById(R.id.imvHeader);

        imvImage.setImageBitmap(bitmap);
        tvFileName.setText(fileName);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Bitmap map = Bitmap.createScaledBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.bg0)).getBitmap(), dm.widthPixels, 128, true);
        map = ImageUtil.createBorderToRoundedBitmap(map, 54);
        imvHeader.setBackground(new BitmapDrawable(getResources(), map));
        // The new window replaces whatever popupWindow held before, including an open extra menu.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tvClose.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                popupWindow = null;
                return false;
            }
        });

        tvDownload.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Downloads the original file by its server name. The bitmap shown here is the
                // rounded thumbnail.
                performDownloading(fileName, serverName);
                return false;
            }
        });

        popupWindow.setAnimationStyle(R.style.AnimationPopup);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Queues the attachment with the system DownloadManager and saves it under the public
     * Downloads folder. Failures show a toast and are not retried.
     */
    private void performDownloading(String fileName, String serverName) {
        try {
            // When the Downloads UI activity cannot be resolved, the method returns without any
            // message.
            if (!isDownloadManagerAvailable(this)) {
                return;
            }

            String query = "?email=" + this.email + "&mac=" + this.mac + "&server_name=" + serverName;
            String url = URL_DOWNLOAD_IMG + query;
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setDescription("Downloading file " + fileName);
            request.setTitle(fileName);
            request.setVisibleInDownloadsUi(true);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
            // Only the last path segment of the server-supplied name is used as the local file
            // name. An invalid name throws here and lands in the catch below.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, lastPathSegment(fileName));

            // get download service and enqueue file
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
        } catch (Exception e) {
            Toast.makeText(this, "Error downloading file: " + fileName, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Keeps the text after the last '/' or '\' separator. If neither appears, lastIndexOf gives -1
     * and the whole name is kept. For example, "docs/report.pdf" gives "report.pdf" and "a\b.png"
     * gives "b.png". A name ending in a separator, or equal to "." or "..", throws IOException.
     */
    private static String lastPathSegment(String fileName) throws IOException {
        String name = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return name;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the same close logic as the close button. Every key returns true, so no key
        // reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btnClose_OnTouch();
        }
        return true;
    }

    /**
     * Checks for the system Downloads list activity by its explicit component name, and treats any
     * lookup error as not available.
     */
    public static boolean isDownloadManagerAvailable(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return list.size() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private void btnExtraMenu_OnTouch() {
        showPopupMenu(this.btnExtraMenu);
    }

    /**
     * Opens a full-screen sheet from the bottom with one action that leads to the accepted-event
     * screen. Touching the empty area (tvNull) closes the sheet.
     */
    private void showPopupMenu(View view) {
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View viewPopupMenu = inflater.inflate(R.layout.extra_menu, null);
        TextView tvNull = viewPopupMenu.findViewById(R.id.tvNull);
        ListView lvViewType = viewPopupMenu.findViewById(R.id.lvViewType);

        tvNull.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopupMenu();
                return false;
            }
        });

        popupWindow = new PopupWindow(viewPopupMenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.AnimationExtraMenu);
        popupWindow.showAtLocation(viewPopupMenu, Gravity.BOTTOM, 0, 0);

        ArrayList<String[]> listMenu = new ArrayList<>();
        // Each entry is {label, icon asset path}. An empty path leaves the row without an icon.
        listMenu.add(new String[]{myRes.getString(R.string.accepted_event_menu), "icon/accept_52.png"});

        ArrayList<ImageSpinnerBean> listItem = new ArrayList<>();
        ImageSpinnerBean bean;
        for (int i = 0; i < listMenu.size(); i++) {
            bean = new ImageSpinnerBean();
            bean.setText(listMenu.get(i)[0]);
            if (!listMenu.get(i)[1].equals("")) {
                bean.setImageName(listMenu.get(i)[1]);
            }
            // The tag is the row index.
            bean.setTag(i);
            listItem.add(bean);
        }

        // Every row shares this listener, so whichever row is tapped closes the sheet and opens
        // the accepted-event screen.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupMenu();
                openAcceptedEventActivity();
            }
        };

        ImageRowAdapter adapter = new ImageRowAdapter(this, R.layout.extra_menu_adapter, listItem, onClick);
        lvViewType.setAdapter(adapter);
    }

    /**
     * Safe to call when nothing is open. Clearing the field keeps a later call from dismissing a
     * window twice.
     */
    public void dismissPopupMenu() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Toggles the finished state for this event on the shown day. The first tap inserts a record
     * with action 1. Later taps flip the action between 1 and 0 and update the record. Every
     * change sets changed to 1, and the widget is told to redraw.
     */
    private void tvFinishTaskIcon_onClick() {
        try {
            ActionDateEventDao dao = new ActionDateEventDao(this);
            if (this.actionDateEvent == null) {
                this.actionDateEvent = new ActionDateEvent();
                this.actionDateEvent.dateEventId = this.mEvent.ID;
                this.actionDateEvent.userEventId = this.mEvent.intEventId;
                this.actionDateEvent.action = 1;
                this.actionDateEvent.changed = 1;
                // The record's day is stored as yyyyMMdd, using the same fallback to today as
                // viewEvent, so both read and write the same day.
                this.actionDateEvent.date = StringUtil.format(this.date != null ? this.date : DateUtil.today(), "yyyyMMdd");
                this.tvFinishTaskIcon.setBackgroundResource(R.drawable.radio_checked_24);
                dao.insert(actionDateEvent);
            } else {
                if (actionDateEvent.action == 1) {
                    this.actionDateEvent.action = 0;
                    tvFinishTaskIcon.setBackgroundResource(R.drawable.radio_unchecked_24);
                } else {
                    this.actionDateEvent.action = 1;
                    tvFinishTaskIcon.setBackgroundResource(R.drawable.radio_checked_24);
                }
                this.actionDateEvent.changed = 1;
                dao.update(this.actionDateEvent);
            }
            hasChanged = true;
            notifyWidgetToChange();
        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtil.showAlertDialog(this, "CalendarDC", ex.getMessage());
        }
    }

    /**
     * The editor reads the event from EventManager, so the selection is set before the activity
     * starts. Request code 1 brings the result back to onActivityResult.
     */
    private void btnEdit_OnTouch() {
        Intent intent = new Intent(this, AddingEventActivity.class);
        EventManager.setSelectedEvent(this.mEvent);
        startActivityForResult(intent, 1);
    }

    /**
     * Joins an invitation by updating its key and posting it to the server. The key in mEvent is
     * changed before the request is sent, and JoiningThread either keeps the new key or restores
     * keyBeforeJoin.
     */
    private void tvJoin_OnTouch() {
        try {
            String def_joined = DateEvent.getEventParam(this.mEvent.strKey, "joined");
            if (!def_joined.equals("1")) {
                // Joining is refused once the current time is past one full day after the event's
                // end date.
                if ((new Date()).after(DateUtil.addDay(this.mEvent.dtToDate.getSolarDate(), 1))) {
                    AppUtil.showAlertDialog(this, "CalendarDC", R.string.alert_00001);
                    return;
                }
                String def = this.mEvent.strKey;
                keyBeforeJoin = def;
                // With no joined value, or joined=-1, the flag is appended. Any other value is
                // rewritten, so for example ";joined=0" becomes ";joined=1".
                if (def_joined.isEmpty() || def_joined.equals("-1")) {
                    this.mEvent.strKey = this.mEvent.strKey + ";joined=1";
                } else {
                    String new_def = StringUtil.replaceAll(def, ";joined=" + def_joined, ";joined=1");
                    this.mEvent.strKey = new_def;
                }
                showProgressDialog();
                DESedeEncrypter.getInstance();
                new JoiningThread().execute(new String[]{"https://calendar-host.example/api/user_join_event.php"});
            }
        } catch (Exception ex) {
            Toast.makeText(this, getString(R.string.error00014), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the spinner dialog only once and reuses it until hideProgressDialog clears it.
     */
    private void showProgressDialog() {
        try {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage(getString(R.string.loading));
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mProgressDialog.getWindow().setGravity(Gravity.CENTER);
            }
            mProgressDialog.show();
            // Set after show(), because ProgressDialog builds its own layout when it is first
            // shown and would replace a view set earlier.
            mProgressDialog.setContentView(R.layout.progress_dialog);
        } catch (Exception ex) {
            Log.i(TAG, "View processing dialog: " + ex.toString());
        }
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            // Dropping the reference means the next show builds a new dialog.
            mProgressDialog = null;
        }
    }

    /**
     * Posts the join request. The background step returns the raw response of the last URL, or an
     * empty string if posting threw.
     */
    class JoiningThread extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            String code = "";
            try {
                for (String url : urls) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("email", email);
                    // The server is told the event id together with the key that already carries
                    // joined=1.
                    params.put("event_id", String.valueOf(mEvent.intEventId));
                    params.put("key_event", mEvent.strKey);

                    String rs = AppUtil.postContent(url, params);
                    code = rs;
                }
            } catch (Exception e) {
                Log.i(TAG, "" + e.toString());
            }
            return code;
        }

        @Override
        protected void onPostExecute(String code) {
            if (code == null) return;
            try {
                JSONObject json = new JSONObject(code);
                // Success is any response code ending in "100". The new key is saved through
                // EventManager and copied into the cached event with the same local ID, so other
                // screens see the joined state.
                if (json.getString("code").endsWith("100")) {
                    EventManager.updateKey(EventViewActivity.this, mEvent);
                    DateEvent e = EventManager.getEvent(mEvent.ID);
                    e.strKey = mEvent.strKey;
                    tvJoin.setText(getString(R.string.joined_event));
                } else {
                    mEvent.strKey = keyBeforeJoin;
                }
            } catch (Exception ex) {
                // An empty or non-JSON response ends up here, which rolls the key back and reports
                // an error.
                mEvent.strKey = keyBeforeJoin;
                AppUtil.showAlertDialog(EventViewActivity.this, "CalendarDC", R.string.error00014);
            } finally {
                // Runs on success and on failure, so the dialog closes either way.
                hideProgressDialog();
            }
        }
    }

    /**
     * Fetches the list of files attached to the event and fills the attachment strip. Only the
     * first URL passed is used.
     */
    class GettingAttachedFilesTask extends AsyncTask<String, Void, String> {
        private JSONArray imageList = null;

        @Override
        protected String doInBackground(String... urls) {
            String code = null;
            int count = 0;
            for (String url : urls) {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    if (count == 0) {
                        params.put("email", email);
                        params.put("mac", mac);
                        params.put("event_id", String.valueOf(mEvent.intEventId));
                        // "-1" is sent as the file id list.
                        params.put("file_ids", "-1");
                        String rs = AppUtil.postContent(url, params);
                        code = rs;
                        JSONObject json = new JSONObject(rs);
                        // Only a code ending in "100" stores the file list and returns the code.
                        // Any other response is returned as-is, without setting imageList.
                        if (json.getString("code").endsWith("100")) {
                            this.imageList = json.getJSONArray("new_list");
                            return json.getString("code");
                        }
                    }
                } catch (Exception e) {
                    hideProgressDialog();
                    e.printStackTrace();
                }
                count++;
            }
            return code;
        }

        @Override
        protected void onPostExecute(String code) {
            // A null or empty result means nothing was fetched, so the strip stays hidden.
            if (code == null || code.isEmpty()) return;
            try {
                JSONObject element;
                // Image files get a thumbnail task that adds its view when the bitmap arrives.
                // Other files get a document icon added at once. Because of this, document icons
                // can appear ahead of images listed earlier.
                for (int i = 0; i < this.imageList.length(); i++) {
                    element = this.imageList.getJSONObject(i);
                    String serverName = element.getString("server_name");
                    String fileName = element.getString("file_name");
                    ImageView imv = new ImageView(context);
                    // The tag carries the display name to DownloadImageTask, which reads it back
                    // for the preview title.
                    imv.setTag(fileName);
                    if (isImageFile(fileName)) {
                        final HashMap<String, String> params = new HashMap<>();
                        params.put("email", email);
                        params.put("mac", mac);
                        params.put("server_name", serverName);
                        new DownloadImageTask(imv, params).execute(URL_DOWNLOAD_IMG, fileName);
                    } else {
                        imv.setBackgroundResource(R.drawable.bg_trans);
                        imv.setImageResource(R.drawable.document_48);
                        imv.setLayoutParams(paramsLayout);
                        loFileList.addView(imv);
                        loFile.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Downloads one thumbnail with its query parameters, rounds its corners, and adds it to the
     * strip with a touch handler that opens the preview.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView bmImage;
        private HashMap<String, String> params;

        public DownloadImageTask(ImageView bmImage, HashMap<String, String> params) {
            this.bmImage = bmImage;
            this.params = params;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urlDisplay = urls[0];
            String fileName = urls[1];
            InputStream in = null;
            Bitmap bitmap = null;
            try {
                StringBuffer buffer = new StringBuffer();
                int count = 0;
                // Joins the parameters as name=value pairs separated by "&". The order follows
                // HashMap iteration and the values are added as they are.
                Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> item = it.next();
                    String name = item.getKey();
                    String value = item.getValue();
                    if (count != 0) {
                        buffer.append("&");
                    }
                    buffer.append(name);
                    buffer.append("=");
                    buffer.append(value);
                    count++;
                }
                in = new URL(urlDisplay + "?" + buffer.toString()).openStream();
                byte[] data = StreamUtil.readStreamToByteArray(in);
                // decodeByteArray returns null for data that is not an image. In that case no
                // border is drawn and no view is added.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null) {
                    bitmap = ImageUtil.createBorderToRoundedBitmap(bitmap, 10);
                }
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            } finally {
                // Runs whether the fetch succeeded or threw, and is given null when the stream was
                // never opened.
                StreamUtil.closeQuietly(in);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A failed fetch adds nothing, so that file has no entry in the strip.
            if (bitmap == null) return;
            final String fileName = this.bmImage.getTag().toString();
            this.bmImage.setBackgroundResource(R.drawable.bg_trans);
            this.bmImage.setImageBitmap(bitmap);
            this.bmImage.setLayoutParams(paramsLayout);
            this.bmImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The preview uses the decoded bitmap and the server name for its download
                    // button.
                    openImagePopup(bitmap, fileName, params.get("server_name").toString());
                    return false;
                }
            });

            loFileList.addView(this.bmImage);
            loFile.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Case-insensitive extension check. For example, "Photo.JPG" is an image and "scan.webp" is
     * not.
     */
    private boolean isImageFile(String fileName) {
        String str = fileName.toLowerCase();
        return str.endsWith(".png") || str.endsWith(".jpg") || str.endsWith(".gif") || str.endsWith(".tif") || str.endsWith(".jpeg") || str.endsWith(".bmp");
    }

    private void btnRemove_OnTouch() {
        // Asks for confirmation before deleting. The theme is given as the numeric constant 5.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
        builder.setTitle("CalendarDC");
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface DeleteDialog, int id) {
                try {
                    // An event with no server id but with a device calendar id is deleted right
                    // away on this thread. Every other event is marked deleted by DeleteEventTask
                    // in the background.
                    if (mEvent.intEventId == -1 && mEvent.intAndroidId != -1) {
                        mEvent.intStatus = 0;
                        // The flag stays set while the delete is in progress. afterDelete or the
                        // task's onPostExecute clears it.
                        AppParam.isEditingEvent = true;
                        EventManager.delete(EventViewActivity.this, mEvent);
                        EventViewActivity.this.afterDelete();
                    } else {
                        AppParam.isEditingEvent = true;
                        (new DeleteEventTask(DeleteDialog)).execute(new DateEvent[]{mEvent});
                    }
                } catch (Exception ex) {
                    AppUtil.showAlertDialog(EventViewActivity.this, "CalendarDC", getString(R.string.main_delete_error) + ex.getMessage());
                }
            }
        });
        builder.setMessage(getString(R.string.main_delete_event));
        // Cancel only closes the dialog and leaves the event untouched.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.setOnShowListener(new DialogButtonStyle(alert));
        alert.show();
    }

    /* Deletes the event in the background */
    private class DeleteEventTask extends AsyncTask<DateEvent, Void, Exception> {
        private DialogInterface dialog;

        public DeleteEventTask(DialogInterface dialog) {
            this.dialog = dialog;
        }

        /**
         * Closes the confirmation dialog and shows the inline progress bar before the background
         * work starts.
         */
        @Override
        protected void onPreExecute() {
            this.dialog.dismiss();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Exception doInBackground(DateEvent... params) {
            try {
                DateEvent event = params[0];
                // The event is marked with status 0 and passed to updateStatus, rather than being
                // handed to EventManager.delete.
                event.intStatus = 0;
                try {
                    // The copy in the device calendar is removed only if the event has an Android
                    // id and write access was granted. An error there is only printed, so the
                    // status update below still runs.
                    if (mEvent.intAndroidId != -1 && checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                        String calendarId = AppProperties.getValue("GOOGLE_CALENDAR_ID");
                        AndroidEvent.deleteEvent(EventViewActivity.this, event, calendarId);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                EventManager.updateStatus(EventViewActivity.this, event);
                return null;
            } catch (Exception ex) {
                // The exception is returned instead of thrown, so onPostExecute can show it on the
                // UI thread.
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            progressBar.setVisibility(View.INVISIBLE);
            AppParam.isEditingEvent = false;
            if (e == null) {
                try {
                    EventViewActivity.this.afterDelete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                AppUtil.showAlertDialog(EventViewActivity.this, "CalendarDC", getString(R.string.main_delete_error) + e.getMessage());
            }
        }
    }

    /**
     * Reloads all events, then refreshes the main screen if one is open, or the widget if not. It
     * then marks a sync as needed. If there is no main screen, it goes to the home screen instead
     * of going back.
     */
    private void afterDelete() throws Exception {
        EventManager.loadAllDateEvent(this);
        try {
            if (ActivityManager.mainActivity != null) {
                ActivityManager.mainActivity.refresh();
            } else {
                notifyWidgetToChange();
            }
            GlobalApp.gblnNeedSynchronizing = true;
            AppParam.isEditingEvent = false;
        } catch (Exception ignored) {
        }

        if (ActivityManager.mainActivity == null) {
            Intent myIntent = new Intent(Intent.ACTION_MAIN);
            myIntent.addCategory(Intent.CATEGORY_HOME);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myIntent);
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppProperties.open();
        if (requestCode == REQUEST_WRITE_CALENDAR) {
            if (grantResults.length == 1 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AppProperties.setValue("ALLOW_WRITE_CALENDAR", "0");
            } else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppProperties.setValue("ALLOW_WRITE_CALENDAR", "1");
            }
        }
        AppProperties.commit();
    }

    /**
     * Opens the editor on a clone with every identifier set to -1 and marked editable, so the copy
     * carries none of the original's ids.
     */
    private void btnCopy_OnTouch() {
        Intent intent = new Intent(this, AddingEventActivity.class);
        DateEvent temp = this.mEvent.clone();
        temp.ID = -1;
        temp.intEventId = -1;
        temp.intAndroidId = -1;
        temp.editable = 1;
        EventManager.setSelectedEvent(temp);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a saved edit the shown event holds the new values; after a copy it is unchanged.
        if (resultCode == RESULT_OK) {
            viewEvent();
        }
    }

    /**
     * With a main screen open, it refreshes that screen if the finish state changed and then goes
     * back. When launched from the widget without a main screen, it closes the whole task.
     */
    private void btnClose_OnTouch() {
        if (ActivityManager.mainActivity != null) {
            if (hasChanged) {
                try {
                    ActivityManager.mainActivity.refresh();
                } catch (Exception e) {
                }
            }
            onBackPressed();
        } else {
            finishAffinity();
            // Terminates the process running for your app.
            System.exit(0);
        }
    }

    /**
     * Forwards to AppUtil so that widgets redraw after a finish-state change or a delete.
     */
    private void notifyWidgetToChange() {
        AppUtil.notifyWidgetToChange(this);
    }

    /**
     * Passes the account, the content, the date text built by viewEvent and the local ID as a
     * string.
     */
    private void openAcceptedEventActivity() {
        Intent i = new Intent(EventViewActivity.this, AcceptedEventActivity.class);
        i.putExtra("user_email", email);
        i.putExtra("content", mEvent.strContent);
        i.putExtra("time", timeDesc);
        i.putExtra("local_event_id", String.valueOf(mEvent.ID));
        startActivity(i);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Item id 1 opens the accepted-event screen. Any other id is left unhandled.
        switch (item.getItemId()) {
            case 1:
                openAcceptedEventActivity();
                return true;
            default:
                return false;
        }
    }

    /*Class for downloading attached file*/
    class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context mContext;
        private File mTargetFile;
        private ProgressDialog mPDialog;
        private PowerManager.WakeLock mWakeLock;


        public DownloadTask(Context context, File tf) {
            this.mContext = context;
            this.mTargetFile = tf;

            mPDialog = new ProgressDialog(context);
            mPDialog.setMessage("Download");
            mPDialog.setIndeterminate(true);
            mPDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mPDialog.setCancelable(true);
            DownloadTask me = this;
            // Cancelling the dialog cancels the task. The read loop then notices isCancelled and
            // stops.
            mPDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    me.cancel(true);
                }
            });
            Log.i("DownloadTask", "Constructor done");
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // Any status other than 200 is returned as a message and nothing is written.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                Log.i("DownloadTask", "Response " + connection.getResponseCode());

                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // false means an existing file is overwritten, not appended to.
                output = new FileOutputStream(this.mTargetFile, false);

                byte[] data = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        Log.i("DownloadTask", "Cancelled");
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            mPDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            mPDialog.setIndeterminate(false);
            mPDialog.setMax(100);
            mPDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("DownloadTask", "Work Done! PostExecute");
            mWakeLock.release();
            mPDialog.dismiss();
            if (result != null)
                Toast.makeText(mContext, "Download error: " + result, Toast.LENGTH_LONG).show();
            else if (!this.mTargetFile.exists())
                Toast.makeText(mContext, "Can't make file: " + this.mTargetFile.getName(), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(mContext, "File Downloaded", Toast.LENGTH_SHORT).show();
        }
    }
}
