package com.bralevex.calendardc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.calendar.Utils;
import com.android.calendar.alerts.AlertService;
import com.android.calendar.alerts.NotificationMgr;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bralevex.calendardc.adapter.DateCell;
import com.bralevex.calendardc.adapter.EventListMainAdapter;
import com.bralevex.calendardc.adapter.ImageRowAdapter;
import com.bralevex.calendardc.adapter.MainMenuItemAdapter;
import com.bralevex.calendardc.adapter.WeekListColumnAdapter;
import com.bralevex.calendardc.bean.AccountBean;
import com.bralevex.calendardc.bean.Contact;
import com.bralevex.calendardc.bean.ContactRowBean;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.bean.ImageSpinnerBean;
import com.bralevex.calendardc.bean.Note;
import com.bralevex.calendardc.bean.VietDate;
import com.bralevex.calendardc.business.AccountInfor;
import com.bralevex.calendardc.business.ContactManager;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.business.GoogleSyncEvent;
import com.bralevex.calendardc.business.NoteManager;
import com.bralevex.calendardc.business.SynchronizingThread;
import com.bralevex.calendardc.db.ApParamDao;
import com.bralevex.calendardc.db.EventDao;
import com.bralevex.calendardc.dialogs.QuestionDialog;
import com.bralevex.calendardc.layout.EventListLayout;
import com.bralevex.calendardc.layout.NoteListLayout;
import com.bralevex.calendardc.services.ServiceNoDelay;
import com.bralevex.calendardc.ui.DialogButtonStyle;
import com.bralevex.calendardc.util.AppMain;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DESedeEncrypter;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.EventUtil;
import com.bralevex.calendardc.util.ImageUtil;
import com.bralevex.calendardc.util.StreamUtil;
import com.bralevex.calendardc.util.StringUtil;
import com.bralevex.calendardc.util.Util;
import com.bralevex.calendardc.vietnam.CalConverterVN;
import com.bralevex.calendardc.vietnam.LunarDate;
import com.bralevex.calendardc.widget.BottomNavMenu;
import com.bralevex.calendardc.widget.FixedTableLayout;
import com.bralevex.calendardc.widget.WidgetDCUpdateService;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class MainActivity extends RootActivity implements View.OnTouchListener {

	/**
	 * Message code for processUpdateUI that reloads only the event list, for the date held in
	 * GlobalApp.getSelectedDate(), without rebuilding the calendar pages.
	 */
	public final static int DO_UPDATE_MONTH = 1;
	private final static String SYNC_WORK_TASK = "calendardc.periodwork.request.sync";

    private static final String TAG = "MainActivity";

	/**
	 * COPA_MESSAGE is the int extra that carries the message code. COPA_RESULT is the broadcast
	 * action that sendResult sends and that the receiver registered in onStart listens for.
	 */
	private static final String COPA_MESSAGE = "com.bralevex.calendardc.COPAService.COPA_MSG";
	private static final String COPA_RESULT = "com.bralevex.calendardc.COPAService.REQUEST_PROCESSED";

	/**
	 * Request codes for permission prompts; their answers arrive in onRequestPermissionsResult.
	 * The CANCEL_ codes are sent when the user refuses the app's own explanation dialog, and they
	 * make the handler store "0" whatever the system returns.
	 */
	private static final int REQUEST_READ_CONTACTS = 0;
	private static final int CANCEL_READ_CONTACTS = 3;

    /**
     * Passed to startActivityForResult for the overlay settings screen, so its answer arrives in
     * onActivityResult rather than in the permission callback. That keeps it apart from
     * REQUEST_READ_CALENDAR, which shares the value 1 with the event screens' request code but
     * goes to a different callback.
     */
    private static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 2;

	private static final int REQUEST_READ_CALENDAR = 1;
	private static final int CANCEL_READ_CALENDAR = 4;
    private static final int NOTIFICATION_PERMISSION_CODE = 123;

	/**
	 * Message value that makes processUpdateUI reload every event from storage and redraw all
	 * views. The receiver reads the extra with a default of -1, so a broadcast without it matches
	 * neither this code nor DO_UPDATE_MONTH.
	 */
	private int DO_REFRESH = 0;
	
	/**
	 * Display size in pixels. It stays -1 until onCreate reads the display metrics and is copied
	 * into ActivityManager.ScreenSize for other classes to use.
	 */
	private int SCREEN_WIDTH = -1;
	private int SCREEN_HEIGHT = -1;
	
	// Pager page for swipe animation
    private int miInitialPage = 480;

	private RelativeLayout mainLayout = null;
	public TextView txtCurMonth = null;	
	public TextView txtSelectedDate = null;
	public TextView txtIdiom = null;
	public TextView txtSun = null;
    public TextView txtSun2 = null;
	private RelativeLayout layoutCalendar = null;

	private DayCalendarLayout layoutBlockCalendar = null;

    private EventWeekLayout layoutWeekCalendar = null;
	private FixedTableLayout layoutTableEvent = null;
	private FixedTableLayout layoutOneDayTableEvent = null;
	private EventListLayout layoutListEvent = null;
	
	private NoteListLayout layoutListNote = null;
	
	/**
	 * Maps a localized menu title to the view it names. Because the keys are resource strings, a
	 * language change makes them stale, so onResume clears the map and rebuilds it through
	 * initHashScreenLayout.
	 */
	private final HashMap<String, View> hasScreenLayout = new HashMap<>();
	
	private ListView listEvent = null;

	private ListView lvWeek = null;
    private CalendarLayout layoutMonthCalendar = null;
	private EventFullMonthLayout layoutFullMonthCalendar = null;
	private BottomNavMenu navBottomMenu = null;
	private LinearLayout calendarLayout;
	private LinearLayout layoutSearch = null;
	private LinearLayout layoutNoEvent = null;
	private Button btnAdd = null;	
	private Button btnMenu = null;
	private Button btnDelete = null;
	private Button btnCancel = null;
	private Button btnCurDate = null;
	private Button btnExtraMenu = null;
	private Button btnClearText = null;
	private ImageView btnSearch = null;
	private ImageView btnCloseSearch = null;
	private ImageView imvCircularProcess = null;
	private ImageView imvPullDown = null;

    private EditText txtSearch = null;

    private PopupWindow popupWindow = null;
	private MenuPopupMain mainMenu = null;	


	private WrapContentHeightViewPager pagerMonthCalendar;
	private PagerAdapter mPagerAdapter = null;
	/**
	 * Pager position currently on screen; the adapter and the page listener compare it with
	 * miInitialPage to find how many months or weeks away from the anchor it is.
	 */
	private int miSelectedPage = 0;
	
	private BroadcastReceiver receiver = null;
	/**
	 * mdtCurDate is the anchor date for page offsets and the date the other views jump to.
	 * mdtCurMonth is the first day of the anchor's month, and mdtSelectedMonth is the month (or,
	 * in week mode, the week date) of the page on screen.
	 */
	private Date mdtCurDate = null;
	private Date mdtCurMonth = null;
	private Date mdtSelectedMonth = null;
	/**
	 * Backs listEvent: an item click reads the entry at the clicked position. When a day has no
	 * events it holds one placeholder created by initDefaultEvent, so the array is never empty
	 * after loadEvent has run.
	 */
	private DateEvent[] meventList = null;
	private DateEvent mSelectedEvent = null;

	private EventListMainAdapter eventListAdapter = null;

	/**
	 * addNewEvent acts only when this is above -1.
	 */
	private int miLastPosition = -1;
	/**
	 * Day of month last written on btnCurDate; updateCurrentDate compares against it to skip
	 * redundant updates.
	 */
	private int miRealDate = -1;
	/**
	 * Shared by updateCurrentDate and displayWeek. displayWeek changes its first day of week and
	 * its time, so any code reading it must set the time first.
	 */
	private Calendar calendar = Calendar.getInstance();


    /**
     * When true, performMenuItemClick only closes the popup and ignores the chosen entry.
     */
    private boolean blnForceCloseMenu = false;

    /**
     * Deadline for a second back press; onKeyDown sets it two seconds ahead on the first press.
     */
    private Date dtTimeClose = null;

    /**
     * Live page fragments keyed by pager position. getItem adds them and destroyItem removes them,
     * so a lookup returns null for any position the pager has not built or has already released.
     */
    private SparseArray<SlideEventMonthGridFragment> mPageReferenceMap = new SparseArray<>();

	private LocalBroadcastManager broadcaster = null;
	private boolean finishProcess = false;

	/**
	 * Blocks a second tap on the add button from opening another editor; it is cleared only in
	 * onActivityResult, when the opened screen returns.
	 */
	private boolean clickNewButton = false;
	/**
	 * Calendar strip heights in pixels for one week row and for six rows. Both hold 60 until
	 * setCalendarHeight replaces them with values derived from the measured row height.
	 */
	private int singleCalendarHeight = 60;
	private int fullCalendarHeight = 60;
	/**
	 * weatherHandler posts to the main thread, so openWeatherScreen can show a dialog. Both the
	 * pending weather call and syncTimer are cancelled in onDestroy.
	 */
	private final Handler weatherHandler = new Handler(Looper.getMainLooper());
	private final Runnable weatherRunnable = this::openWeatherScreen;
	private final Timer syncTimer = new Timer();

	public MainActivity() {
		key = 0;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {

		// The whole setup runs in one try block. An exception skips every later step, and its
		// stack trace is posted by SyncErrorTask instead of crashing the screen.
		try {

			super.onCreate(savedInstanceState);
			Locale.getDefault().getDisplayLanguage();
			// Publishes this instance in ActivityManager.mainActivity before any view is built, so
			// other classes can reach the main screen during setup.
			ActivityManager.mainActivity = this;

			try {
				// An inflation failure is only printed, and setup continues with whatever views
				// exist.
				setContentView(R.layout.activity_main);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
            // Pixel size of the default display, taken once at creation: index 0 of
            // ActivityManager.ScreenSize holds the width and index 1 the height.
            final DisplayMetrics dm = new DisplayMetrics();   
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            SCREEN_WIDTH = dm.widthPixels;
            SCREEN_HEIGHT = dm.heightPixels;
            
            ActivityManager.ScreenSize[0] = SCREEN_WIDTH;
            ActivityManager.ScreenSize[1] = SCREEN_HEIGHT;

			try {
				// Recent events load synchronously so the first page can show them. Older events
				// follow in GetElderEventThread, off the UI thread.
				EventManager.loadRecentEvent(getApplicationContext());

				//  load elder event
				GetElderEventThread thread = new GetElderEventThread();
				thread.execute();

			} catch (Exception e) {
				e.printStackTrace();
			}

			navBottomMenu = findViewById(R.id.navBottomMenu);

            // Must precede every AppProperties.getValue call below, because initResources is where
            // AppProperties.init runs and where the lunar-view default is first written.
            initResources();


			mainLayout = findViewById(R.id.mainLayout);
			layoutMonthCalendar = findViewById(R.id.layoutMonthCalendar);
	        layoutCalendar = findViewById(R.id.layoutCalendar);
			layoutNoEvent = findViewById(R.id.layoutNoEvent);
			layoutSearch = findViewById(R.id.layoutSearch);
			calendarLayout = findViewById(R.id.calendarLayout);

            btnAdd = findViewById(R.id.btnNewEvent);
            btnMenu = findViewById(R.id.btnMenu);
			btnDelete = findViewById(R.id.btnDelete);
			btnCancel = findViewById(R.id.btnCancel);
			btnCurDate = findViewById(R.id.btnCurrDate);
			btnSearch = findViewById(R.id.btnSearch);
			btnCloseSearch = findViewById(R.id.btnCloseSearch);
			btnExtraMenu = findViewById(R.id.btnExtraMenu);
			btnClearText = findViewById(R.id.btnClearText);
			imvPullDown = findViewById(R.id.imvPullDown);
            txtCurMonth = findViewById(R.id.month);		
	        txtIdiom = findViewById(R.id.txtIdiom);
	        txtSelectedDate = findViewById(R.id.txtSelectedDate);
	        txtSun = findViewById(R.id.sun);
            txtSun2 = findViewById(R.id.sun2);

			txtSearch = findViewById(R.id.txtSearch);
            listEvent = findViewById(R.id.listEvent);

            lvWeek = findViewById(R.id.listWeek);
			//set search layout invisible
            layoutSearch.setVisibility(View.GONE);


	        imvCircularProcess = findViewById(R.id.imvCircularProcessing);

			pagerMonthCalendar = findViewById(R.id.pagerMonthCalendar);
	        //get view type, full view month or one week
			String viewMonth = AppProperties.getValue("view_full_month");
			// Only the stored value "1" selects the six-row month strip; an empty or any other
			// value gives the one-week strip.
			if(viewMonth.equals("1")){
				AppMain.viewFullMonth = true;
			}else{
				AppMain.viewFullMonth = false;
			}

	        // Instantiate a ViewPager and a PagerAdapter.
	        mPagerAdapter = new ScreenSlidePagerAdapter(ActivityManager.get(0)
							.getSupportFragmentManager());
			pagerMonthCalendar.setAdapter(mPagerAdapter);

            // Turns a page position into a date. In month mode the offset from miInitialPage
            // counts months; in week mode it counts 7-day steps. For example, with miInitialPage
            // 480, position 482 in week mode means mdtCurDate plus 14 days.
            pagerMonthCalendar.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				// Cached row height for the week-number column. It stays -1 until the first built
				// page is available, after which DateCell's height is reused for every later page.
				int weekHeight = -1;
                @Override
                public void onPageSelected(int position) {

                    miSelectedPage = position;
					if(AppMain.viewFullMonth){
						mdtSelectedMonth = DateUtil.addMonth(mdtCurMonth, position - miInitialPage);
					}else{
						mdtSelectedMonth = DateUtil.addDay(mdtCurDate, (position - miInitialPage)*7 );
					}

					Date monthDate = mdtSelectedMonth;

					String title = getMonthTitle(mdtSelectedMonth);
					setMonthText(title);
					SlideEventMonthGridFragment pageFragment = mPageReferenceMap.get(position);
					if(pageFragment != null){
						// getCellAdapter is called before the first read of
						// DateCell.getCellHeight; after that the cached value is used without
						// calling it again.
						if(weekHeight < 0){
							pageFragment.getCellAdapter();
							weekHeight = DateCell.getCellHeight();
						}
						displayWeek(DateUtil.getFirstDate(monthDate), weekHeight );
					}

					// The list date is counted from mdtCurDate, not from mdtSelectedMonth, so in
					// month mode the anchor's day number is carried into the target month rather
					// than the month's first day being used.
					Date dtDate = null;
					if(AppMain.viewFullMonth){
						dtDate = DateUtil.addMonth(mdtCurDate, position - miInitialPage);
					}else{
						dtDate = DateUtil.addDay(mdtCurDate, (position - miInitialPage)*7);
						if(DateCell.getCellHeight() > 0) {
							displayWeek(dtDate, DateCell.getCellHeight());
						}
					}
					// Redraws the event markers of the newly selected page before its event list
					// is loaded.
					viewEventNodes(miSelectedPage);

                    loadEvent(dtDate);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

                @Override
                public void onPageScrollStateChanged(int state) { }
            });

			// The clicked position indexes meventList directly. The no-event placeholder has an
			// empty strTime, so viewEvent opens the editor for it instead of the viewer.
			listEvent.setOnItemClickListener(
					(parent, clickedView, position, id) -> {
						DateEvent dateEvent = meventList[position];
						if(dateEvent == null) return;
						viewEvent(dateEvent);
					});

			// Tapping the empty-day panel starts a new event from the same default that the
			// placeholder uses.
			layoutNoEvent.setOnClickListener(
					clickedView -> {
						DateEvent dtEvent = initDefaultEvent();
						viewEvent(dtEvent);
					});

			//xử lý btn menu tại nav bottom menu
			navBottomMenu.onTouchMenuListener(new BottomNavMenu.OnTouchMenuListener() {
				@Override
				public void onClick(int menu) {
					navBottomMenu_onTouchMenuListener(menu);
				}
			});


            // Only afterTextChanged does work; it runs after every edit, including programmatic
            // setText calls such as clearing the box, and routes the text to the event or note
            // filter.
            txtSearch.addTextChangedListener(new TextWatcher(){

				public void afterTextChanged(Editable s) {
					txtSearch_afterTextChanged(s);
				}
				public void beforeTextChanged(CharSequence s, int start,int count, int after) { }
				public void onTextChanged(CharSequence s, int start, int before,int count) { }
            });
            
            // Every control below shares onTouch, which tells them apart by comparing the touched
            // view with each field.
            btnCurDate.setOnTouchListener(this);            
            btnMenu.setOnTouchListener(this);
			btnDelete.setOnTouchListener(this);
			btnCancel.setOnTouchListener(this);
			btnSearch.setOnTouchListener(this);
			btnCloseSearch.setOnTouchListener(this);
			btnExtraMenu.setOnTouchListener(this);
			btnClearText.setOnTouchListener(this);
			imvPullDown.setOnTouchListener(this);

            // mdtCurDate is assigned only after the adapter is attached. getItem copes with a null
            // mdtCurDate by using today, so pages built earlier still get a date.
            updateCurrentDate();
            mdtCurDate = DateUtil.today();
            mdtCurMonth = DateUtil.getFirstDate(mdtCurDate);

            // Starting at page 480 instead of 0 leaves 480 pages to swipe back through. The
            // adapter reports Integer.MAX_VALUE pages, so swiping forward is effectively
            // unbounded.
            miSelectedPage = miInitialPage;
            pagerMonthCalendar.setCurrentItem(miSelectedPage);
	
			broadcaster = LocalBroadcastManager.getInstance(this);	        
	        // Setup receiver for UI update messages
	        receiver = new BroadcastReceiver() {
			  @Override
			  public void onReceive(Context context, Intent intent) {
				  int msg = intent.getIntExtra(COPA_MESSAGE, -1);
				  processUpdateUI(msg);
			  }
			};

			// The stored key, such as "week_calendar", is turned back into its localized menu
			// title, because viewCalendar only understands titles; an empty or unknown key opens
			// the month view.
			AppParam.CURRENT_TYPE_CALENDAR = AppProperties.getValue("CalendarType");
			viewCalendar( parseCalendarTypeToMenu(AppParam.CURRENT_TYPE_CALENDAR));

			setBackgroundImage(AppProperties.getValue("BackgroundImage"));

			// Delayed two seconds and skipped if the screen is already closing. An empty property
			// means the user has never answered that prompt, so each prompt appears until an
			// answer is stored.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(() -> {
				if(isFinishing() || isDestroyed())
					return;

				if (AppProperties.getValue("ALLOW_READ_CALENDAR").isEmpty()){
					mayRequestCalendar();
				}

				if(AppProperties.getValue("ALLOW_OVERLAY_PERMISSION").isEmpty()) {
					mayRequestOverLay();
				}
			}, 2000);

			//check show weather screen
			weatherHandler.postDelayed(weatherRunnable, 2000);

			// check new version
			try {
				// Limits the version check to once a day. With a stored time T, the task runs only
				// when now is later than T + 86,400,000 ms. A first launch just stores the time,
				// and the time is saved before the request is sent, so a failed check still waits
				// a full day.
				String lastTimeCheck = AppProperties.getValue("lasttime_check_update");
				Date today = new Date();
				long nCurrentTime = today.getTime();
				AppProperties.open();
				if (lastTimeCheck.isEmpty()) {
					AppProperties.setValue("lasttime_check_update", String.valueOf(nCurrentTime));
					AppProperties.commit();
				} else {
					long nOldTime = Long.parseLong(lastTimeCheck);
					if ((nOldTime + 1000l*60l*60l*24l) < nCurrentTime) {
						AppProperties.setValue("lasttime_check_update", String.valueOf(nCurrentTime));
						AppProperties.commit();
						CheckNewVersionTask newVersionObj = new CheckNewVersionTask();
						newVersionObj.execute();
					}
				}

				// Shares this try block with the version check, so a stored time that
				// Long.parseLong cannot read also skips the token upload.
				sendFirebaseToken();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// create notification channel for android oreo and newer
			NotificationMgr mgr = new AlertService.NotificationMgrWrapper((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
			if (Utils.isOreoOrLater()) {
				CharSequence name = getString(R.string.app_name);
				String id = "alert_calendardc_channel_01";
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel mChannel = new NotificationChannel(id, name,
						importance);
				mChannel.enableLights(true);
				mChannel.enableVibration(true);
				mChannel.setLightColor(Color.GREEN);
				mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
				mgr.createNotificationChannel(mChannel);
			}

			// create and run service android oreo and newer
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				ServiceNoDelay restartServiceBroadcastReceiver = new ServiceNoDelay(getApplicationContext());
				Intent mServiceIntent = new Intent(getApplicationContext(), restartServiceBroadcastReceiver.getClass());
				if (!isMyServiceRunning(restartServiceBroadcastReceiver.getClass())) {
					startService(mServiceIntent);
				}
			}
			
			//refresh widget
			Handler handler1 = new Handler(Looper.getMainLooper());
			handler1.postDelayed(new Runnable() {
				@Override
				public void run() {
					AppUtil.notifyWidgetToChange(MainActivity.this);
				}
			}, 1000);

			// check event need sync
			// The TimerTask runs on the Timer's own thread, first after 5 ms and then every 10,000
			// ms. createAutoSyncTask starts a SynchronizingThread only while
			// GlobalApp.gblnIsSynchronizing is false.
			syncTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					createAutoSyncTask();
				}
			}, 5, 10000);

        } catch(Exception e) {
			e.printStackTrace();
			SyncErrorTask errorSync = new SyncErrorTask();
			errorSync.execute(AppUtil.getErrorTrace(e, Thread.currentThread().getStackTrace()));
        }
    }

    /**
     * Receives the height of one week row and derives both strip heights from it, adding 10 pixels
     * to each. For example, a 60-pixel row gives 70 for one week and 370 for six. It also re-reads
     * view_full_month and resets AppMain.viewFullMonth and the arrow icon to match.
     */
    public void setCalendarHeight(int calendarHeight) {
		//This function will set calendar layout height from the week row height
		String viewMonth = AppProperties.getValue("view_full_month");

		ViewGroup.LayoutParams lp;
		lp = calendarLayout.getLayoutParams();
		singleCalendarHeight = 10 + calendarHeight;
		fullCalendarHeight = 10 + (6 * calendarHeight);
		if(viewMonth.equals("1")){
			AppMain.viewFullMonth = true;
			imvPullDown.setImageResource(R.drawable.arrow_up);
			lp.height = fullCalendarHeight;
		}else{
			pagerMonthCalendar.setRowNum(1);
			imvPullDown.setImageResource(R.drawable.arrow_down);
			lp.height = singleCalendarHeight;
			AppMain.viewFullMonth = false;
		}
		calendarLayout.setLayoutParams(lp);

	}

	/**
	 * Runs two seconds after creation, and only once the calendar prompt has been answered. It
	 * proceeds when weather parameters exist but no location method is set. If location permission
	 * is also missing, it asks the question and opens the weather screen on acceptance. Every
	 * failure is swallowed, so the check never interrupts the main screen.
	 */
	private void openWeatherScreen() {
		try {
			if (!AppProperties.getValue("ALLOW_READ_CALENDAR").isEmpty()) {
				//check location method
				ApParamDao apParamDao = new ApParamDao(this);
				String method = "";
				List<String> locationList = null;
				try {
					// If reading the parameters fails, method stays "" and locationList stays
					// null, which skips the dialog.
					method = apParamDao.getParam("Weather", "location_method");
					locationList = apParamDao.getAllParamTypes("Weather");
				} catch (Exception e) {
				}
				if (locationList != null && !locationList.isEmpty() && method.isEmpty()) {
					//check permission location
					boolean permission = AppUtil.hasLocationPermission(this);
					if (!permission) {
						if (!this.isFinishing() && !isDestroyed()) {
							new QuestionDialog(this, getString(R.string.weather_location_automatically_alert)) {
								@Override
								public void accept() {
									//open weather screen
									AppUtil.openWeatherScreen(MainActivity.this);
								}
							}.show();
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Fetches the Firebase instance token asynchronously. If it equals the saved device_token,
	 * nothing happens. Otherwise the device subscribes to the "all" topic and SyncDeviceTask posts
	 * the MAC, token and account email. The token is saved only when the server answers "1", so a
	 * failed upload is retried on the next launch.
	 */
	private void sendFirebaseToken() {

        FirebaseApp.initializeApp(MainActivity.this);
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) {
							Log.w(TAG, "getInstanceId failed", task.getException());
							return;
						}

						// Get new Instance ID token
						String token = task.getResult().getToken();
						String savedToken = AppProperties.getValue("device_token");
						if (savedToken.equals(token)) {
							return;
						}

						FirebaseMessaging.getInstance().subscribeToTopic("all");

						//send token to server
						SyncDeviceTask sendDeviceTask = new SyncDeviceTask();
						AccountInfor accountInfor = new AccountInfor(MainActivity.this);
						sendDeviceTask.execute(AppUtil.getWifiMAC(getApplicationContext()), token, accountInfor.getAccount().getEmail());
					}
				});
    }

	/**
	 * Compares fully qualified class names against every running service reported by the system,
	 * logging the outcome for each call.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		android.app.ActivityManager manager = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (android.app.ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				Log.i ("isMyServiceRunning?", "true");
				return true;
			}
		}
		Log.i ("isMyServiceRunning?", "false");
		return false;
	}

	/**
	 * Returns at once if the notification policy permission is granted. Otherwise it explains the
	 * request in a dialog. Both buttons start the system request: cancel uses the
	 * CANCEL_READ_CONTACTS code, and agree uses NOTIFICATION_PERMISSION_CODE, whose answer is
	 * stored as ALLOW_NOTIFY_PERMISSION.
	 */
	private void mayRequestNotify() {
		if(ContextCompat.checkSelfPermission(MainActivity.this,
				Manifest.permission.ACCESS_NOTIFICATION_POLICY) == PackageManager.PERMISSION_GRANTED) {
			return;
		}
		ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
				Manifest.permission.ACCESS_NOTIFICATION_POLICY);

		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, 5);
		builder.setTitle(getString(R.string.request_permission));
		builder.setMessage(getString(R.string.send_popup_notification));
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityCompat.requestPermissions(MainActivity.this, new String[] {
						Manifest.permission.ACCESS_NOTIFICATION_POLICY}, CANCEL_READ_CONTACTS);
			}
		});
		builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// show popup notification
				ActivityCompat.requestPermissions(MainActivity.this, new String[] {
						Manifest.permission.ACCESS_NOTIFICATION_POLICY}, NOTIFICATION_PERMISSION_CODE);
			}
		});
		AlertDialog diag = builder.create();
		diag.setOnShowListener(new DialogButtonStyle(diag));
		diag.show();
	}

	/**
	 * Both buttons lead to the system prompt for GET_ACCOUNTS. Cancel sends the CANCEL code, so
	 * "0" is stored whatever the user picks there. Agree requests with REQUEST_READ_CONTACTS only
	 * when no rationale should be shown; otherwise it does nothing.
	 */
	private void mayRequestContacts() {

    	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, 5);
		builder.setTitle(getString(R.string.request_permission));
		builder.setMessage(getString(R.string.request_read_contact));
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	ActivityCompat.requestPermissions(MainActivity.this, new String[] { Manifest.permission.GET_ACCOUNTS },
						CANCEL_READ_CONTACTS);
            }
        });
		builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.GET_ACCOUNTS)) {
    				ActivityCompat.requestPermissions(MainActivity.this, new String[] { Manifest.permission.GET_ACCOUNTS },
    						REQUEST_READ_CONTACTS);
    		    } 	
            }
        });
		AlertDialog diag = builder.create();
		diag.setOnShowListener(new DialogButtonStyle(diag));
		diag.show();
	}
	
	/**
	 * Asks for read and write calendar access together. Refusing the explanation still opens the
	 * system prompt, but under CANCEL_READ_CALENDAR, so ALLOW_READ_CALENDAR becomes "0" and the
	 * prompt is not repeated on later launches.
	 */
	private void mayRequestCalendar() {
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, 5);
		builder.setTitle(getString(R.string.request_permission));
		builder.setMessage(getString(R.string.request_read_calendar));
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	ActivityCompat.requestPermissions(MainActivity.this, new String[] { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR },
						CANCEL_READ_CALENDAR);
            }
        });
		builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
    			ActivityCompat.requestPermissions(MainActivity.this, new String[] { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
    					REQUEST_READ_CALENDAR);
            }
        });
		AlertDialog diag = builder.create();
		diag.setOnShowListener(new DialogButtonStyle(diag));
		try {
			// The dialog is shown from a delayed callback, so the window may already be gone; a
			// BadTokenException is dropped and the dialog is not shown.
			diag.show();
		} catch (WindowManager.BadTokenException e) {

		}
	}
    /**
     * Does nothing if overlays are already allowed. In that case ALLOW_OVERLAY_PERMISSION stays
     * empty, so onCreate calls this again on every launch; the call simply returns.
     */
    public void mayRequestOverLay() {
		if (!Settings.canDrawOverlays(this)) {
			// The overlay permission is given on its settings screen; onActivityResult records
			// the answer.
			startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + getPackageName())), ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
		}
    }
	/**
	 * Opens the system prompt to exempt this package from battery optimization, but only if the
	 * PowerManager reports it is not exempt yet.
	 */
	private void requestIgnoreBatteryOptimization() {
		//request ignore battery optimizations
		String packageName = this.getPackageName();
		Intent intent = new Intent();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		Boolean isWhitelisted = pm.isIgnoringBatteryOptimizations(packageName);
		if(isWhitelisted == false) {
			//chua enable ==> hien popup request background
			intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
			intent.setData(Uri.parse("package:" + packageName));
			startActivity(intent);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		AppProperties.open();
		if (requestCode == REQUEST_READ_CALENDAR) {
			if (grantResults.length == 2 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				AppProperties.setValue("ALLOW_READ_CALENDAR", "0");
			} else if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				AppProperties.setValue("ALLOW_READ_CALENDAR", "1");
			} else {
				AppProperties.setValue("ALLOW_READ_CALENDAR", "0");
			}
		}
		if (requestCode == CANCEL_READ_CALENDAR) {
			AppProperties.setValue("ALLOW_READ_CALENDAR", "0");
		}

		if (requestCode == REQUEST_READ_CONTACTS) {
			if (grantResults.length == 1 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				AppProperties.setValue("ALLOW_READ_CONTACT", "0");
			} else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				AppProperties.setValue("ALLOW_READ_CONTACT", "1");
			}
		}
		if (requestCode == CANCEL_READ_CONTACTS) {
			AppProperties.setValue("ALLOW_READ_CONTACT", "0");
		}

		if (requestCode == NOTIFICATION_PERMISSION_CODE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				AppProperties.setValue("ALLOW_NOTIFY_PERMISSION", "1");
			} else {
				AppProperties.setValue("ALLOW_NOTIFY_PERMISSION", "0");
			}
		}
		AppProperties.commit();
    }
	
	@Override
	public void onResume() {	//Should refresh here when return from other activity
	    super.onResume();

        if(this.isLanguageChanged()) {
        	hasScreenLayout.clear();
        	initHashScreenLayout();
			refresh();
			updateLanguage();
        	navBottomMenu.updateLanguage();
        	navBottomMenu.updateMenuAppearance();
			setLanguageChanged(false);
		} else {
			// Check if widget need refresh
			WidgetDCUpdateService.start(this);
		}
    }
	
	/**
	 * Asks the page fragment at the given position to redraw its event markers; a position with no
	 * built page is ignored.
	 */
	public void viewEventNodes(int iPosition) {

		SlideEventMonthGridFragment pageFragment = mPageReferenceMap.get(iPosition);
		if(pageFragment != null) {
			pageFragment.viewEventNodes();	
		}	
	}
	
	/**
	 * Broadcasts through LocalBroadcastManager, so the message stays inside this app and reaches
	 * processUpdateUI through the receiver while the screen is started.
	 */
	public void sendResult(int message) {
	   Intent intent = new Intent(COPA_RESULT);
	   intent.putExtra(COPA_MESSAGE, message);
	   broadcaster.sendBroadcast(intent);
	}
	
	// Refresh events on UI after a broadcast message
	public void processUpdateUI(int msg) {
		
		// Code 0 reloads all events from storage, then redraws pages and views; a failure is only
		// logged. Code 1 reloads the list for the globally selected date. Any other value does
		// nothing.
		if(msg == DO_REFRESH) {
			try {				
				EventManager.loadAllDateEvent(this);
				refresh();
			} catch(Exception e) {
				Log.i("refresh", e.toString());
			}
		}
		
		if(msg == DO_UPDATE_MONTH) { 
			Date dtDate = GlobalApp.getSelectedDate();
			loadEvent(dtDate);
		}
	}

	@Override
	public void onDestroy() {
		// Also finishes the splash activity if it is still referenced, so it cannot be returned to
		// after the main screen is gone.
		super.onDestroy();	
	    try {
	    	if(ActivityManager.splashActivity != null) {
				ActivityManager.splashActivity.finish();	// close splash screen
			}

			// The pending weather check and the sync checks are dropped so they cannot run after
			// destroy.
			weatherHandler.removeCallbacks(weatherRunnable);
			syncTimer.cancel();
	    } catch(Exception e) {
	    	
	    }
	}
	
	@Override
	public void onStart() {
	    // Registered here and removed in onStop, so processUpdateUI runs only while the screen is
	    // visible.
	    super.onStart();

	    // Register to receive messages.
		LocalBroadcastManager.getInstance(this).registerReceiver((receiver),
		        new IntentFilter(COPA_RESULT)
		);
	}
	
	@Override
	public void onStop() {
	  // Unregister since the activity is no longer visible
	  LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	  super.onStop();
	}

	/**
	 * Runs on syncTimer's own thread every ten seconds. It starts a new SynchronizingThread only
	 * while the global synchronizing flag is false, and any exception is printed so the timer
	 * keeps running.
	 */
	private void createAutoSyncTask() {
		try {
			if(GlobalApp.gblnIsSynchronizing == false ) {
				SynchronizingThread sync = new SynchronizingThread(this);
				sync.start();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override	
	public boolean onTouch(View view, MotionEvent event) {

		if(event.getAction() == MotionEvent.ACTION_DOWN) {			
			if(view.equals(btnDelete) || view.equals(btnCancel)) {				
				return onButtonDown((Button)view);
			}
			return true;
		} else if(event.getAction() == MotionEvent.ACTION_UP) {
			
			if(view.equals(btnCurDate)) {
                btnCurDate_touch();
            } else if(view.equals(btnMenu)) {
				btnMenu_touch();
			}
			if(view.equals(btnDelete)) {
				btnDelete.setBackgroundResource(R.color.transparent);
				btnDelete_touch();

			} else if(view.equals(btnCancel)) {
				btnCancel.setBackgroundResource(R.color.transparent);
				btnCancel_touch();

			} else if(view.equals(btnSearch)) {
				btnSearch_touch();

			} else if(view.equals(btnCloseSearch)) {
				btnCloseSearch_touch();

			} else if(view.equals(btnExtraMenu)) {
				btnExtraMenu_touch();
			} else if(view.equals(btnClearText)) {
				btnClearText_touch();
			} else if(view.equals(imvPullDown)) {
				imvPullDown_touch();
			}
		}	
		return false;
	}

	/**
	 * Switches between the one-row and six-row strip, persists the choice and resizes the
	 * container. It then re-anchors the pager: the current page becomes miInitialPage and its
	 * selected date becomes mdtCurDate, so offset 0 is the visible page. Every cached page is
	 * rebuilt from that date, a month or 7 days per step. For example, in week mode the page to
	 * the right of the current one shows the selected date plus 7 days.
	 */
	private void imvPullDown_touch() {

		ViewGroup.LayoutParams lp;
		lp = calendarLayout.getLayoutParams();

		if(AppMain.viewFullMonth == true){
			imvPullDown.setImageResource(R.drawable.arrow_down);
			pagerMonthCalendar.setRowNum(1);
			lp.height = singleCalendarHeight;
		}else{
			imvPullDown.setImageResource(R.drawable.arrow_up);
			pagerMonthCalendar.setRowNum(6);
			lp.height = fullCalendarHeight;
		}
		AppMain.viewFullMonth = !AppMain.viewFullMonth;

		AppProperties.setValue("view_full_month", AppMain.viewFullMonth ? "1" : "0");
		AppProperties.commit();
		calendarLayout.setLayoutParams(lp);

		SlideEventMonthGridFragment pageFragment = mPageReferenceMap.get(miSelectedPage);

		miInitialPage = miSelectedPage;
		mdtCurMonth = DateUtil.getFirstDate(pageFragment.getSelectedDate());
		mdtCurDate = pageFragment.getSelectedDate();

		pageFragment.resetLastView();
		pageFragment.initCalendar(pageFragment.getSelectedDate(), true);
		for(int i = 0; i < mPageReferenceMap.size(); i++) {
			int iPage = mPageReferenceMap.keyAt(i);
			SlideEventMonthGridFragment page = mPageReferenceMap.get(iPage);

			page.dateCells = null;	// reset date cell <button> define on calendar
			if(AppMain.viewFullMonth){
				if(iPage != miInitialPage) {
					page.initCalendar(DateUtil.addMonth(pageFragment.getSelectedDate(),
							iPage - miSelectedPage));
				}else{
					page.initCalendar(pageFragment.getSelectedDate());
					pageFragment.getCellAdapter();
					displayWeek(mdtCurMonth, DateCell.getCellHeight());
				}
			}else{	//	one week

				page.initCalendar( DateUtil.addDay(pageFragment.getSelectedDate(), (iPage - miSelectedPage)*7) );
				Date dtDate = pageFragment.getSelectedDate();
				pageFragment.getCellAdapter();
				displayWeek(dtDate, DateCell.getCellHeight() );
			}
		}
	}

	private void btnClearText_touch() {
		txtSearch.setText("");
	}

	/**
	 * Shows a full-screen popup anchored at the bottom. Touching its empty tvNull area dismisses
	 * it. The popup replaces whatever popupWindow held, and its list is filled after it is shown.
	 */
	private void btnExtraMenu_touch() {
		LayoutInflater inflatorPopup = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		final View outsideView = inflatorPopup.inflate(R.layout.extra_menu, null);
		TextView tvNull = outsideView.findViewById(R.id.tvNull);
		ListView lvViewType = outsideView.findViewById(R.id.lvViewType);

		tvNull.setOnTouchListener((touchedView, e) -> {
			dismissPopupMenu();
			return false;
		});

		popupWindow = new PopupWindow(
				outsideView,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		popupWindow.setAnimationStyle(R.style.AnimationExtraMenu);

		popupWindow.showAtLocation(outsideView, Gravity.BOTTOM, 0, 0);

		initMenuExtra(lvViewType);
	}

	/**
	 * Each row is {text, asset image, flag}, and a non-empty flag marks the row as selected. In
	 * list mode two view choices are offered: view type 2 is the plain list and 0 is the by-date
	 * view. The refresh entry is always present. Clicks are dispatched by row text in
	 * performMenuItemClick.
	 */
	private void initMenuExtra(ListView listView) {
		ArrayList<String[]> menuList = new ArrayList<>();
		if(AppParam.CURRENT_TYPE_CALENDAR.equals("list_calendar")) {
			if(layoutListEvent.getCurrentViewType() == 2) {
				menuList.add(new String[] { myRes.getString(R.string.eventlist_view_bylist),
						"icon/select.png", "1" });
			} else {
				menuList.add(new String[] { myRes.getString(R.string.eventlist_view_bylist),
						"images/null.png", ""});
			}

			if(layoutListEvent.getCurrentViewType() == 0) {
				menuList.add(new String[]{myRes.getString(R.string.eventlist_view_bydate),
						"icon/select.png", "1"});
			} else {
				menuList.add(new String[]{myRes.getString(R.string.eventlist_view_bydate),
						"images/null.png", ""});
			}
		}

		menuList.add(new String[] { myRes.getString(R.string.menu_refresh), "images/null.png", ""});

		ArrayList<ImageSpinnerBean> imageSpinnerList = new ArrayList<ImageSpinnerBean>();

		for (int i = 0; i < menuList.size(); i++) {
			ImageSpinnerBean bean = new ImageSpinnerBean();
			bean.setText(menuList.get(i)[0]);
			if (!menuList.get(i)[1].equals("")) {
				bean.setImageName(menuList.get(i)[1]);
			}
			if (!menuList.get(i)[2].equals("")) {
				bean.setSeleteced(true);
			}

			bean.setTag(i);
			imageSpinnerList.add(bean);
		}
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				performMenuItemClick(view);
			}
		};
		ImageRowAdapter adapter = new ImageRowAdapter(this
				, R.layout.extra_menu_adapter, imageSpinnerList, onClickListener);

		listView.setAdapter(adapter);
	}

	/**
	 * Swaps the header into search mode by hiding the title and menus and showing the text box,
	 * which then takes half the row. In list mode's by-date view, the full list is loaded first so
	 * the search has every event to filter.
	 */
	private void btnSearch_touch() {
		txtCurMonth.setVisibility(View.GONE);
		btnSearch.setVisibility(View.GONE);
		btnCloseSearch.setVisibility(View.VISIBLE);
		txtSearch.setVisibility(View.VISIBLE);
		btnClearText.setVisibility(View.VISIBLE);
		btnMenu.setVisibility(View.GONE);
		btnExtraMenu.setVisibility(View.GONE);
		setSearchLayout(true);

		if(layoutListEvent != null && Objects.equals(AppParam.CURRENT_TYPE_CALENDAR, "list_calendar")) {
			if(layoutListEvent.getCurrentViewType() == 0) {
				layoutListEvent.initAllList();
			}
		}

	}

	/**
	 * With width 0 and weight 0.5, the search box shares the header row by weight; with
	 * wrap-content and weight 0, it shrinks to its contents.
	 */
	private void setSearchLayout(boolean value) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)layoutSearch.getLayoutParams();
		if(value) {
			lp.width = 0;
			lp.weight = (float) 0.5;
		} else {
			lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.weight = 0;
		}
		layoutSearch.setLayoutParams(lp);
	}

	/**
	 * Leaves search mode. In note mode the search layout keeps its space with the box invisible.
	 * In the plain list, the text is cleared, which the text watcher turns into an empty search.
	 * In the by-date list, the text stays but every event is shown again.
	 */
	private void btnCloseSearch_touch() {
		hideKeyInput();
		btnSearch.setVisibility(View.VISIBLE);
		btnCloseSearch.setVisibility(View.GONE);
		btnClearText.setVisibility(View.GONE);
		btnMenu.setVisibility(View.VISIBLE);
		btnExtraMenu.setVisibility(View.VISIBLE);

		if(Objects.equals(AppParam.CURRENT_TYPE_CALENDAR, "list_note")) {
			txtSearch.setVisibility(View.INVISIBLE);
			setSearchLayout(true);
		} else {
			txtSearch.setVisibility(View.GONE);
			setSearchLayout(false);
		}

		if(layoutListEvent != null && Objects.equals(AppParam.CURRENT_TYPE_CALENDAR, "list_calendar")) {
			if(layoutListEvent.getCurrentViewType() == 2) {	// list
				txtCurMonth.setVisibility(View.GONE);
				txtSearch.setText("");
			} else if(layoutListEvent.getCurrentViewType() == 0) {	// theo ngày
				txtCurMonth.setVisibility(View.VISIBLE);
				layoutListEvent.showAllEvent();
			}
		} else {
			txtSearch.setText("");
		}
	}

	private void hideKeyInput() {
		// Sets the window's keyboard state to hidden and also closes any keyboard already open for
		// the search box.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
	}

	private void btnCancel_touch() {
		layoutListEvent.cancel();
	}

	/**
	 * Takes one of View's visibility constants for the add button.
	 */
	public void showNewButton(int nVisible) {
		btnAdd.setVisibility(nVisible);
	}

	/**
	 * Builds the side menu only when popupWindow is null. Because dismissPopupMenu nulls that
	 * field, the menu is rebuilt on every opening and always shows the current account and
	 * highlighted view. A registered account shows its name, email and avatar; otherwise the
	 * default email and a registration button appear, and both the avatar and the button open
	 * AccountActivity.
	 */
	private void initMainMenu() {
		LayoutInflater inflatorPopup = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		final View outsideView = inflatorPopup.inflate(R.layout.menu_event_list, null);

		if(popupWindow == null) {

			AccountInfor accountInfor = new AccountInfor(this);
			AccountBean account = accountInfor.getAccount();

			ListView lvViewType = outsideView.findViewById(R.id.lvViewType);
			TextView tvNullText = outsideView.findViewById(R.id.tvNullText);
			TextView tvNullText2 = outsideView.findViewById(R.id.tvNullText2);
			TextView tvAccount = outsideView.findViewById(R.id.tvAccount);
			TextView tvEmail = outsideView.findViewById(R.id.tvEmail);
			CircleImageView imvAvatar = outsideView.findViewById(R.id.imvAvatar);
			TextView tvReg = outsideView.findViewById(R.id.tvReg);

			if(!account.getEmail().equals("")) {
				tvAccount.setText(account.getUsername());
				tvEmail.setText(account.getEmail());

				//read default avatar
				try {
					// The stored avatar is shown first so an image is visible while
					// GetImageFromUrl downloads. That task replaces the image and saves the new
					// one in its place.
					setDefaultAvatar(imvAvatar);

					//get avatar from server
					String wifi = AppUtil.getWifiMAC(MainActivity.this);
					String strAvatarUrl = AppUtil.getAvatarImageUrl(account, wifi);
					if(strAvatarUrl != null && !strAvatarUrl.isEmpty()){
						GetImageFromUrl downloadAvatar = new GetImageFromUrl(imvAvatar);
						downloadAvatar.execute(strAvatarUrl);
					}
				} catch (Exception e) {
					Log.i("Get avatar", String.valueOf(e.getMessage()));
					setDefaultAvatar(imvAvatar);
				}
				tvReg.setVisibility(View.GONE);

				imvAvatar.setOnTouchListener((touchedView, e) -> {
					dismissPopupMenu();
					mnuReg_click();
					return false;
				});

			} else {
				final String defaultEmail = accountInfor.getDefaultEmail();
				tvAccount.setVisibility(View.GONE);
				tvEmail.setText(defaultEmail);

				setDefaultAvatar(imvAvatar);

				//button border
				Bitmap conner = BitmapFactory.decodeResource(getResources(), R.drawable.button_bg);
				// Rounds the corners of the button background bitmap before it is used as the
				// registration button's border.
				conner = ImageUtil.createBorderToRoundedBitmap(conner, 24);
				Drawable borderButton = new BitmapDrawable(getResources(), conner);
				tvReg.setBackground(borderButton);

				tvReg.setOnTouchListener((touchedView, e) -> {
					dismissPopupMenu();
					mnuReg_click();
					return false;
				});
			}

            tvNullText2.setOnTouchListener((touchedView, e) -> {
				dismissPopupMenu();
				return false;
			});

            tvNullText.setOnTouchListener((touchedView, e) -> {
				dismissPopupMenu();
				return false;
			});

			popupWindow = new PopupWindow(
					outsideView,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);

			popupWindow.setAnimationStyle(R.style.AnimationMainMenuLeftRightShow);

			initMenuItem(lvViewType);
		}
	}

	/**
	 * If no avatar is stored as Base64 under account/account_avatar_base64, the bundled account
	 * icon is scaled to 200×200. Either bitmap is cut to a circle over the menu background colour.
	 * Any failure only prints, and the DAO is closed in finally on both paths.
	 */
	private void setDefaultAvatar(ImageView imvAvatar) {
		//read default avatar
		ApParamDao dao = new ApParamDao(this);
		try {
			dao.open();
			String strBase64 = dao.getParam("account", "account_avatar_base64");
			if(strBase64.isEmpty()){
				BitmapDrawable icon = (BitmapDrawable) getResources().getDrawable(R.drawable.account2);
				Bitmap scaleAvatar = Bitmap.createScaledBitmap(icon.getBitmap(), 200, 200, true);
				int filterColor = Util.getPredefinedColor(this, R.color.account_menu_background);
				Bitmap image = ImageUtil.getCircleBitmap(scaleAvatar, filterColor);
				imvAvatar.setImageBitmap(image);
			}else{
				byte[] retval = Base64.decode(strBase64, Base64.DEFAULT);
				Bitmap decodedByte = BitmapFactory.decodeByteArray(retval, 0, retval.length);	// lay ra byte cua anh de hien thi
				int filterColor = Util.getPredefinedColor(this, R.color.account_menu_background);
				Bitmap image = ImageUtil.getCircleBitmap(decodedByte, filterColor);
				imvAvatar.setImageBitmap(image);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dao.close();
		}
	}

	/**
	 * The freshly inflated view is used only as the anchor token for showAtLocation. The y offset
	 * of the status bar height makes the menu start just below it. The list's action panel is
	 * hidden so it does not stay open behind the menu.
	 */
	private void btnMenu_touch() {	//Event menu list
		try {
			LayoutInflater inflatorPopup = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			final View outsideView = inflatorPopup.inflate(R.layout.menu_event_list, null);
			if(popupWindow == null) {
				initMainMenu();
			}
			if(popupWindow != null) {
				popupWindow.showAtLocation(outsideView, Gravity.TOP | Gravity.LEFT, 0, getStatusBarHeight());
			}
			if(layoutListEvent != null) {
				layoutListEvent.hideButtonPanel();
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Entry order sets menu order. An image ending in "_select.png" marks the current view as both
	 * selected and loaded, and an empty or unrecognized current type highlights the month view.
	 * The block view and the solar-lunar converter appear only for Vietnamese, and registration
	 * appears only when the account has no email.
	 */
	private void initMenuItem(ListView listView) {
		ArrayList<String[]> menuList = new ArrayList<String[]>();


		Locale current = getResources().getConfiguration().locale;

		if(!AppParam.CURRENT_TYPE_CALENDAR.isEmpty() &&
				!AppParam.CURRENT_TYPE_CALENDAR.equals("month_calendar")) {
			menuList.add(new String[] { myRes.getString(R.string.menu_event_list_by_month),
					"icon/main_menu/month.png"});
		}else {
			menuList.add(new String[] { myRes.getString(R.string.menu_event_list_by_month),
					"icon/main_menu/month_select.png"});
		}


		if(current.getLanguage().equals("vi")) {
			if(AppParam.CURRENT_TYPE_CALENDAR.equals("block_calendar")) {
				menuList.add(new String[]{myRes.getString(R.string.menu_event_list_by_block),
						"icon/main_menu/block_cal_select.png"});
			}else{
				menuList.add(new String[]{myRes.getString(R.string.menu_event_list_by_block),
						"icon/main_menu/block_cal.png"});
			}
		}

		if(AppParam.CURRENT_TYPE_CALENDAR.equals("3day_calendar")){
			menuList.add(new String[] { myRes.getString(R.string.menu_event_list_by_3day),
					"icon/main_menu/date_select.png"});
		}else{
			menuList.add(new String[] { myRes.getString(R.string.menu_event_list_by_3day),
					"icon/main_menu/date.png"});
		}

		if(AppParam.CURRENT_TYPE_CALENDAR.equals("1day_calendar")) {
			menuList.add(new String[] { myRes.getString(R.string.menu_event_list_by_1day),
					"icon/main_menu/day_view_select.png"});
		} else {
			menuList.add(new String[] { myRes.getString(R.string.menu_event_list_by_1day),
					"icon/main_menu/day_view.png"});
		}

		if(AppParam.CURRENT_TYPE_CALENDAR.equals("full_month_calendar")) {
			menuList.add(new String[] { myRes.getString(R.string.menu_event_list_full_month),
					"icon/main_menu/full_month_select.png"});
		} else {
			menuList.add(new String[] { myRes.getString(R.string.menu_event_list_full_month),
					"icon/main_menu/full_month.png"});
		}

		if(AppParam.CURRENT_TYPE_CALENDAR.equals("week_calendar")) {
			menuList.add(new String[] { myRes.getString(R.string.menu_event_list_by_week),
					"icon/main_menu/week_select.png"});
		} else {
			menuList.add(new String[] { myRes.getString(R.string.menu_event_list_by_week),
					"icon/main_menu/week.png"});
		}

		if(AppParam.CURRENT_TYPE_CALENDAR.equals("list_calendar")) {
			menuList.add(new String[] { myRes.getString(R.string.menu_event_list_by_list),
					"icon/main_menu/list_select.png"});
		} else {
			menuList.add(new String[] { myRes.getString(R.string.menu_event_list_by_list),
					"icon/main_menu/list.png"});
		}

		menuList.add(new String[] { myRes.getString(R.string.menu_goto), "icon/main_menu/goto.png" });
		menuList.add(new String[] { myRes.getString(R.string.menu_synchronize), "icon/main_menu/synchronize.png"});
		menuList.add(new String[] { myRes.getString(R.string.menu_sharing), "icon/main_menu/share.png" });


		if(current.getLanguage().equals("vi")) {
			menuList.add(new String[] { myRes.getString(R.string.menu_solar_2_lunar), "icon/main_menu/nguhanh_50.png" });
		}

		if(AppParam.viewWithLunarDate) {
			menuList.add(new String[] { myRes.getString(R.string.menu_view_with_lunar), "icon/main_menu/checkbox_selected.png"});
		} else {
			menuList.add(new String[] { myRes.getString(R.string.menu_view_with_lunar), "icon/main_menu/checkbox_unchecked.png"});
		}
		menuList.add(new String[] { myRes.getString(R.string.menu_group_contact), "icon/main_menu/group_contact.png" });
		// The history entry has no image, so no image name is set on its bean.
		menuList.add(new String[] { myRes.getString(R.string.event_history), "" });

		menuList.add(new String[] { myRes.getString(R.string.rating_app), "icon/main_menu/rating_app.png" });
		menuList.add(new String[] { myRes.getString(R.string.menu_setting), "icon/main_menu/settings.png" });
		AccountInfor accountInfor = new AccountInfor(this);
		AccountBean account = accountInfor.getAccount();
		if(account.getEmail().equals("")) {
			menuList.add(new String[] { myRes.getString(R.string.menu_registration), "icon/main_menu/upgrade.png"});
		}
		menuList.add(new String[] { myRes.getString(R.string.menu_about), "icon/main_menu/info.png" });
		menuList.add(new String[] { myRes.getString(R.string.menu_close), "icon/main_menu/exit.png"});

		ArrayList<ImageSpinnerBean> imageSpinnerList = new ArrayList<ImageSpinnerBean>();
		
		for (int i = 0; i < menuList.size(); i++) {
			ImageSpinnerBean bean = new ImageSpinnerBean();
			bean.setText(menuList.get(i)[0]);
			if(menuList.get(i)[1].endsWith("_select.png")) {
				bean.setSeleteced(true);
				bean.setLoaded(true);
			}
			if (!menuList.get(i)[1].equals("")) {
				bean.setImageName(menuList.get(i)[1]);
			}

			bean.setTag(i);
			imageSpinnerList.add(bean);			
		}
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				performMenuItemClick(view);
			}
		};
		MainMenuItemAdapter adapter	= new MainMenuItemAdapter(this
				, R.layout.main_menu_adapter, imageSpinnerList, onClickListener);
		
		listView.setAdapter(adapter);
	}

	/**
	 * Dispatches by the clicked row's visible text, compared with resource strings. viewCalendar
	 * is called with every title; titles that name no view pass through it without switching
	 * layouts, and the chain below then runs the matching action.
	 */
	private void performMenuItemClick(View view) {

		dismissPopupMenu();
		TextView tvText = (TextView) view;
		String menuTitle = tvText.getText().toString();

		if(blnForceCloseMenu == true) return;

		viewCalendar(menuTitle);

		if(menuTitle.equals(myRes.getString(R.string.menu_goto))) {
			btnJumpToDate_onPopupButtonUp();

		} else if(menuTitle.equals(myRes.getString(R.string.menu_synchronize))) {
			btnSync_touch();

		} else if(menuTitle.equals(myRes.getString(R.string.menu_view_with_lunar))) {
			btnLunarViewer_touch();

		} else if(menuTitle.equals(myRes.getString(R.string.menu_group_contact))) {
			mnuGroupContact_click();

		} else if(menuTitle.equals(myRes.getString(R.string.menu_solar_2_lunar))) {
			mnuSolar2Lunar_click();

		} else if(menuTitle.equals(myRes.getString(R.string.event_history))) {
			covid19Menu_click();

		} else if(menuTitle.equals(myRes.getString(R.string.rating_app))) {
			mnuRatingApp_Click();

		} else if(menuTitle.equals(myRes.getString(R.string.menu_setting))) {
			mnuSetting_click();

		} else if(menuTitle.equals(myRes.getString(R.string.menu_about))) {
			mnuAbout_click();

		} else if(menuTitle.equals(myRes.getString(R.string.menu_registration))) {
			mnuReg_click();

		} else if(menuTitle.equals(myRes.getString(R.string.menu_sharing))) {
			mnuSharing_touch();

		} else if(menuTitle.equals(myRes.getString(R.string.menu_close))) {
			mnuClose_click();
		} else if(menuTitle.equals("Clear data")) {
			btnDeleteAll_touch();
		} else if(menuTitle.equals(myRes.getString(R.string.eventlist_view_bylist))) {
			mnuViewByList_click();
		} else if(menuTitle.equals(myRes.getString(R.string.eventlist_view_bydate))) {
			mnuViewByDate_click();
		} else if(menuTitle.equals(myRes.getString(R.string.eventlist_view_bycategory))) {
			mnuViewByCategory_click();
		} else if(menuTitle.equals(myRes.getString(R.string.menu_refresh))) {
			btnRefresh_touch();
		}
	}

	/**
	 * Maps each bottom-bar item to a menu title. For the note list, the note layout's saved search
	 * key is copied back into the box, and the text watcher reapplies it as a filter.
	 */
	private void navBottomMenu_onTouchMenuListener(int iMenuValue) {

		if(iMenuValue == BottomNavMenu.Menu.HOME.getValue()) {
			hideKeyInput();
			viewCalendar(myRes.getString(R.string.menu_event_list_by_month));
		} else if(iMenuValue == BottomNavMenu.Menu.CAL_BLOCK.getValue()) {
			hideKeyInput();
			viewCalendar(myRes.getString(R.string.menu_event_list_by_block));
		} else if(iMenuValue == BottomNavMenu.Menu.EVENT_LIST.getValue()) {
			viewCalendar(myRes.getString(R.string.menu_event_list_by_list));
		} else if(iMenuValue == BottomNavMenu.Menu.NOTE_LIST.getValue()) {
			viewCalendar(myRes.getString(R.string.note_list));
			txtSearch.setText(layoutListNote.getSearchKey());
		} else if(iMenuValue == BottomNavMenu.Menu.ADVANCE.getValue()) {
			advanceMenu_click();
		} else if(iMenuValue == BottomNavMenu.Menu.FULL_MONTH.getValue()) {
			viewCalendar(myRes.getString(R.string.menu_event_list_full_month));
		} else if(iMenuValue == BottomNavMenu.Menu.CAL_3DAY.getValue()) {
			viewCalendar(myRes.getString(R.string.menu_event_list_by_3day));
		}
	}

	private void advanceMenu_click() {
		AppUtil.openActivity(this, AdvanceActivity.class);
	}

	private void covid19Menu_click() {

		AppUtil.openActivity(this, EventHistoryActivity.class);
	}

	/**
	 * Persists the by-date list type as 0 in CalendarListType. The plain list stores 2, while the
	 * category view (type 1) is applied without being saved.
	 */
	public void mnuViewByDate_click() {
		txtCurMonth.setVisibility(View.VISIBLE);
		AppProperties.setValue("CalendarListType", String.valueOf(0));
		AppProperties.commit();

		if(layoutListEvent != null) {
			layoutListEvent.setCurrentViewType(0);
		}
	}

	private void mnuViewByCategory_click() {
		layoutListEvent.setCurrentViewType(1);
	}

	private void mnuViewByList_click() {
		txtCurMonth.setVisibility(View.GONE);
		AppProperties.setValue("CalendarListType", String.valueOf(2));
		AppProperties.commit();
		layoutListEvent.setCurrentViewType(2);
	}

	private void mnuSolar2Lunar_click() {
		AppUtil.openActivity(this, Solar2LunarActivity.class);
	}

	private void mnuRatingApp_Click() {
        try {
        	AppVersionManager appVer = new AppVersionManager(this);
            appVer.setTitle(getString(R.string.rating_us));
            appVer.setMessage(getString(R.string.rating_message));
            appVer.setAskForRatePositiveLabel(getString(R.string.rating_ok));
            appVer.setAskForRateNegativeLabel(getString(R.string.rating_not_now));
            appVer.askForRate();
        } catch(Exception e) {
            e.printStackTrace();
        }
	}
	/**
	 * Opens AccountActivity through AppUtil.openActivity, the same path the avatar and
	 * registration button take.
	 */
	private void mnuReg_click() {
		AppUtil.openActivity(this, AccountActivity.class);	
	}


	/**
	 * RefreshTask shows its progress dialog in its constructor, reloads events and notes in the
	 * background, and then redraws through refresh.
	 */
	private void btnRefresh_touch() {
		RefreshTask refreshTask = new RefreshTask(this);
		refreshTask.execute("");
    }

	/**
	 * Takes a localized menu title, not a stored key. It first adjusts the header controls, then
	 * switches to the matching view. Each view is built on first use, added to layoutCalendar and
	 * recorded in hasScreenLayout. A view's block runs only when that view is missing or hidden,
	 * so choosing the current view again changes nothing, except for the list and note views. The
	 * type key is stored in the CalendarType property and in AppParam.CURRENT_TYPE_CALENDAR.
	 */
	public void viewCalendar(String calendarType) {
		initHashScreenLayout();
		//Change layout
		AppProperties.open();

		Locale current = getResources().getConfiguration().locale;

		if(calendarType.endsWith(myRes.getString(R.string.menu_event_list_by_list))
				|| calendarType.equals(myRes.getString(R.string.menu_search))
				|| calendarType.equals(myRes.getString(R.string.note_list))
		) {
			if(layoutListEvent != null) {
				if(layoutListEvent.getCurrentViewType() == 2) {
					txtCurMonth.setVisibility(View.GONE);
				} else if(layoutListEvent.getCurrentViewType() == 0) {
					txtCurMonth.setVisibility(View.VISIBLE);
				}
			} else {
				txtCurMonth.setVisibility(View.GONE);
			}

			btnCurDate.setVisibility(View.GONE);
			layoutSearch.setVisibility(View.VISIBLE);

		} else if(calendarType.endsWith(myRes.getString(R.string.menu_event_list_by_block))
				||calendarType.endsWith(myRes.getString(R.string.menu_event_list_by_3day))
				||calendarType.endsWith(myRes.getString(R.string.menu_event_list_by_1day))
				|| calendarType.equals(myRes.getString(R.string.menu_event_list_by_week))
				|| calendarType.equals(myRes.getString(R.string.menu_event_list_by_month))
				|| calendarType.equals(myRes.getString(R.string.menu_event_list_full_month))){
			btnMenu.setVisibility(View.VISIBLE);
			txtCurMonth.setVisibility(View.VISIBLE);
			btnCurDate.setVisibility(View.VISIBLE);
			layoutSearch.setVisibility(View.GONE);
		}

		Resources resources = this.getApplicationContext().getResources();
		// Converts the bottom bar height from pixels to dp, truncates it to a whole number and
		// converts it back. For example, 154 pixels at density 2.75 is 56 dp and returns to 154
		// pixels; a fractional dp value loses its fraction.
		float dpHeight = getResources().getDimension(R.dimen.bottom_nav_height) / getResources().getDisplayMetrics().density;
		int bottomNavHeightInPx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				(int) dpHeight,
				resources.getDisplayMetrics()
		);

		// Content views get a bottom margin equal to the bar height, so they end above the bottom
		// bar instead of under it.
		RelativeLayout.LayoutParams layoutParamsContentActivity = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParamsContentActivity.setMargins(0, 0, 0, bottomNavHeightInPx);

		// The add button sits 50 dp up while the bottom bar is shown and 10 dp up when it is
		// hidden; its existing layout params are changed in place.
		FrameLayout.LayoutParams layoutParamsBtnAdd =  (FrameLayout.LayoutParams) btnAdd.getLayoutParams();
        int botmargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (int) 50,
                resources.getDisplayMetrics()
        );
		int botSmallMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				10,
				resources.getDisplayMetrics()
		);

		/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		if(calendarType.equals(myRes.getString(R.string.menu_event_list_by_block))) {
			if (layoutBlockCalendar == null || layoutBlockCalendar.getVisibility() != View.VISIBLE) {
				hideOtherLayouts(calendarType);

				if(layoutBlockCalendar == null) {
					layoutBlockCalendar = new DayCalendarLayout(this, null);
					layoutCalendar.addView(layoutBlockCalendar);
					hasScreenLayout.put(calendarType, layoutBlockCalendar);
				}

				layoutBlockCalendar.setLayoutParams(layoutParamsContentActivity);
				navBottomMenu.setVisibility(View.VISIBLE);

				// The block view jumps only when its date differs from the shared current date, so
				// returning to it keeps its position for an unchanged date.
				int compareDate = mdtCurDate.compareTo(layoutBlockCalendar.getCurrentDate());
				if(compareDate != 0) {
					layoutBlockCalendar.jumpToDate(mdtCurDate);
				}

				AppProperties.setValue("CalendarType", "block_calendar");
				AppParam.CURRENT_TYPE_CALENDAR = "block_calendar";

				navBottomMenu.setActiveMenu(BottomNavMenu.Menu.CAL_BLOCK.getValue());

				layoutParamsBtnAdd.bottomMargin = botmargin;
			}
		}

		if(calendarType.equals(myRes.getString(R.string.menu_event_list_by_3day))) {
			if (layoutTableEvent == null || layoutTableEvent.getVisibility() != View.VISIBLE) {
				hideOtherLayouts(calendarType);

				if(layoutTableEvent == null) {
					layoutTableEvent = new FixedTableLayout(this, null);
					layoutCalendar.addView(layoutTableEvent);
					hasScreenLayout.put(calendarType, layoutTableEvent);
				}

				layoutTableEvent.jumpToDate(mdtCurDate);
				// Scrolls to the next event only when the view shows today; other dates keep their
				// own scroll position.
				if(mdtCurDate.compareTo(DateUtil.today()) == 0) {
					layoutTableEvent.scrollToNextEvent();
				}
				AppProperties.setValue("CalendarType", "3day_calendar");
				AppParam.CURRENT_TYPE_CALENDAR = "3day_calendar";

				// In Vietnamese the 3-day view hides the bottom bar and keeps its own layout
				// params. Other languages reserve space for the bar and highlight its 3-day item.
				if(current.getLanguage().equals("vi")) {
					navBottomMenu.setVisibility(View.GONE);
					layoutParamsBtnAdd.bottomMargin = botSmallMargin;
				} else {
					layoutTableEvent.setLayoutParams(layoutParamsContentActivity);
					navBottomMenu.setVisibility(View.VISIBLE);
					navBottomMenu.setActiveMenu(BottomNavMenu.Menu.CAL_3DAY.getValue());
					layoutParamsBtnAdd.bottomMargin = botmargin;
				}
			}
		}

		if(calendarType.equals(myRes.getString(R.string.menu_event_list_by_1day))) {
			if (layoutOneDayTableEvent == null || layoutOneDayTableEvent.getVisibility() != View.VISIBLE) {
				hideOtherLayouts(calendarType);

				if(layoutOneDayTableEvent == null) {
					layoutOneDayTableEvent = new FixedTableLayout(this, null, 1);
					layoutCalendar.addView(layoutOneDayTableEvent);
					hasScreenLayout.put(calendarType, layoutOneDayTableEvent);
				}

				layoutOneDayTableEvent.jumpToDate(mdtCurDate);
				if(mdtCurDate.compareTo(DateUtil.today()) == 0) {
					layoutOneDayTableEvent.scrollToNextEvent();
				}
				AppProperties.setValue("CalendarType", "1day_calendar");
				AppParam.CURRENT_TYPE_CALENDAR = "1day_calendar";

				// The one-day, week and full-month branches return right after their own commit,
				// so the list and note branches below are not evaluated.
				navBottomMenu.setVisibility(View.GONE);

				layoutParamsBtnAdd.bottomMargin = botSmallMargin;

				AppProperties.commit();
				return;
			}
		}

		if(calendarType.equals(myRes.getString(R.string.menu_event_list_by_week))) {
			if (layoutWeekCalendar == null || layoutWeekCalendar.getVisibility() != View.VISIBLE) {
				hideOtherLayouts(calendarType);

				if(layoutWeekCalendar == null) {
					layoutWeekCalendar = new EventWeekLayout(this, null);
					layoutCalendar.addView(layoutWeekCalendar);
					hasScreenLayout.put(calendarType, layoutWeekCalendar);
				}

				navBottomMenu.setVisibility(View.GONE);

				int compareDate = layoutWeekCalendar.getCurrentDate().compareTo(mdtCurDate);
				if(compareDate != 0) {
					layoutWeekCalendar.jumpToDate(mdtCurDate);
				}
				layoutWeekCalendar.updateCalendarTitle();

				AppProperties.setValue("CalendarType", "week_calendar");
				AppParam.CURRENT_TYPE_CALENDAR = "week_calendar";

				layoutParamsBtnAdd.bottomMargin = botSmallMargin;
				AppProperties.commit();
				return;
			}
		}

		if(calendarType.equals(myRes.getString(R.string.menu_event_list_by_month))){
			// The month layout comes from the XML layout, so it is never null here; it is only
			// added to the map if missing.
			if (layoutMonthCalendar.getVisibility() != View.VISIBLE) {
				if(hasScreenLayout.get(calendarType) == null) {
					hasScreenLayout.put(calendarType, layoutMonthCalendar);
				}
				hideOtherLayouts(calendarType);
				updateCalendarTitle();
				AppProperties.setValue("CalendarType", "month_calendar");
				AppParam.CURRENT_TYPE_CALENDAR = "month_calendar";

				navBottomMenu.setVisibility(View.VISIBLE);
				navBottomMenu.setActiveMenu(BottomNavMenu.Menu.HOME.getValue());
				layoutParamsBtnAdd.bottomMargin = botmargin;
			}
		}

		if(calendarType.equals(myRes.getString(R.string.menu_event_list_full_month))) {
			if (layoutFullMonthCalendar == null || layoutFullMonthCalendar.getVisibility() != View.VISIBLE) {
				hideOtherLayouts(calendarType);

				if (layoutFullMonthCalendar == null) {
					layoutFullMonthCalendar = new EventFullMonthLayout(this, null);
					layoutCalendar.addView(layoutFullMonthCalendar);
					hasScreenLayout.put(calendarType, layoutFullMonthCalendar);
				}

				layoutFullMonthCalendar.jumpToDate(mdtCurDate);
				layoutFullMonthCalendar.updateCalendarTitle();

				AppProperties.setValue("CalendarType", "full_month_calendar");
				AppParam.CURRENT_TYPE_CALENDAR = "full_month_calendar";

				if(current.getLanguage().equals("vi")) {
					navBottomMenu.setVisibility(View.GONE);
					layoutParamsBtnAdd.bottomMargin = botSmallMargin;
				} else {
					layoutFullMonthCalendar.setLayoutParams(layoutParamsContentActivity);
					navBottomMenu.setVisibility(View.VISIBLE);
					navBottomMenu.setActiveMenu(BottomNavMenu.Menu.FULL_MONTH.getValue());
					layoutParamsBtnAdd.bottomMargin = botmargin;
				}
				AppProperties.commit();
				return;
			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		if(calendarType.equals(myRes.getString(R.string.menu_event_list_by_list))
				|| calendarType.equals(myRes.getString(R.string.menu_search))
		) {

			// The list and search titles share one EventListLayout and the same list_calendar key.
			// The search title opens the search box, and any other title closes it.
			hideOtherLayouts(calendarType);

			if(layoutListEvent == null) {

				layoutListEvent = new EventListLayout(this, null);

				if(layoutListEvent.getCurrentViewType() == 2) {
					txtCurMonth.setVisibility(View.GONE);
				} else if(layoutListEvent.getCurrentViewType() == 0) {
					txtCurMonth.setVisibility(View.VISIBLE);
				}

				layoutCalendar.addView(layoutListEvent);

				hasScreenLayout.put(calendarType, layoutListEvent);
			}

			layoutListEvent.updateCalendarTitle();
			
			// Change calendar type
			AppProperties.setValue("CalendarType", "list_calendar");
			AppParam.CURRENT_TYPE_CALENDAR = "list_calendar";

			if(calendarType.equals(myRes.getString(R.string.menu_search))) {
				btnSearch_touch();
			} else {
				btnCloseSearch_touch();
			}

			layoutListEvent.setLayoutParams(layoutParamsContentActivity);
			navBottomMenu.setVisibility(View.VISIBLE);
			navBottomMenu.setActiveMenu(BottomNavMenu.Menu.EVENT_LIST.getValue());

			layoutParamsBtnAdd.bottomMargin = botmargin;
		}


		if(calendarType.equals(myRes.getString(R.string.note_list))) {

			hideOtherLayouts(calendarType);

			if(layoutListNote == null) {

				layoutListNote = new NoteListLayout(this, null);

				layoutCalendar.addView(layoutListNote);

				hasScreenLayout.put(calendarType, layoutListNote);
			}

			layoutListNote.updateActivityTitle();

			// Change calendar type
			AppProperties.setValue("CalendarType", "list_note");
			AppParam.CURRENT_TYPE_CALENDAR = "list_note";

			layoutListNote.setLayoutParams(layoutParamsContentActivity);
			navBottomMenu.setVisibility(View.VISIBLE);
			navBottomMenu.setActiveMenu(BottomNavMenu.Menu.NOTE_LIST.getValue());

			layoutParamsBtnAdd.bottomMargin = botmargin;

			// A note list with a saved search key keeps the search bar visible; otherwise the
			// search UI is reset.
			if(!layoutListNote.getSearchKey().isEmpty()) {
				layoutSearch.setVisibility(View.VISIBLE);
			} else {
				btnCloseSearch_touch();
			}
		}


		AppProperties.commit();
 	}

	/**
	 * Fills the map only when it is empty, using the current language's titles for every view
	 * already built. After a language change the caller must clear the map first, or the old
	 * titles stay as keys.
	 */
	private void initHashScreenLayout() {

		if(!hasScreenLayout.isEmpty()) {
			return;	// already initialized
		}

		if(layoutMonthCalendar != null) {
			hasScreenLayout.put(getString(R.string.menu_event_list_by_month), layoutMonthCalendar);
		}
		if(layoutWeekCalendar != null) {
			hasScreenLayout.put(getString(R.string.menu_event_list_by_week), layoutWeekCalendar);
		}
		if(layoutTableEvent != null) {
			hasScreenLayout.put(getString(R.string.menu_event_list_by_3day), layoutTableEvent);
		}
		if(layoutOneDayTableEvent != null) {
			hasScreenLayout.put(getString(R.string.menu_event_list_by_1day), layoutOneDayTableEvent);
		}
		if(layoutFullMonthCalendar != null) {
			hasScreenLayout.put(getString(R.string.menu_event_list_full_month), layoutFullMonthCalendar);
		}
		if(layoutListEvent != null) {
			hasScreenLayout.put(getString(R.string.menu_event_list_by_list), layoutListEvent);
		}
		if(layoutListNote != null) {
			hasScreenLayout.put(getString(R.string.note_list), layoutListNote);
		}
		if(layoutBlockCalendar != null) {
			hasScreenLayout.put(getString(R.string.menu_event_list_by_block), layoutBlockCalendar);
		}
	}
	
	/**
	 * Sets the view registered under activeScreen to visible and every other registered view to
	 * gone. A title with no registered view therefore hides them all.
	 */
	private void hideOtherLayouts(String activeScreen) {

		for(String screen : hasScreenLayout.keySet()) {
			View view = hasScreenLayout.get(screen);
			if(view == null) continue;
			if(screen.equals(activeScreen)) {
				view.setVisibility(View.VISIBLE);
			} else {				
				view.setVisibility(View.GONE);				
			}
		}		
	}

	/**
	 * Inverse of the keys that viewCalendar stores; an empty or unknown key falls back to the
	 * month title.
	 */
	private String parseCalendarTypeToMenu(String calendarType) {
		if(calendarType.equals("3day_calendar")) {
			return myRes.getString(R.string.menu_event_list_by_3day);
		} else if(calendarType.equals("1day_calendar")) {
			return myRes.getString(R.string.menu_event_list_by_1day);
		} else if(calendarType.equals("week_calendar")) {
			return myRes.getString(R.string.menu_event_list_by_week);
		} else if(calendarType.equals("month_calendar")) {
			return myRes.getString(R.string.menu_event_list_by_month);
		} else if(calendarType.equals("full_month_calendar")) {
			return myRes.getString(R.string.menu_event_list_full_month);
		} else if(calendarType.equals("list_calendar")) {
			return myRes.getString(R.string.menu_event_list_by_list);
		} else if(calendarType.equals("block_calendar")) {
			return myRes.getString(R.string.menu_event_list_by_block);
		} else if(calendarType.equals("list_note")) {
			return myRes.getString(R.string.note_list);
		}
		return myRes.getString(R.string.menu_event_list_by_month);
	}

	/**
	 * The saved value is computed from the old flag before the flag is flipped, so both end up
	 * with the new setting. Pages, views and widgets are then redrawn to add or drop lunar dates.
	 */
	private void btnLunarViewer_touch() {
		try {
			AppProperties.open();
			if(AppParam.viewWithLunarDate) {
				AppProperties.setValue("ViewWithLunarDate", "0");
			} else {
				AppProperties.setValue("ViewWithLunarDate", "1");
			}

			AppProperties.commit();
			AppParam.viewWithLunarDate = !AppParam.viewWithLunarDate;
			refresh();

			AppUtil.notifyWidgetToChange(MainActivity.this);

		} catch(Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}		
	}

	/**
	 * Deletes every stored event through EventDao, reloads the empty set and redraws; a failure
	 * shows its message in a toast.
	 */
	private void btnDeleteAll_touch() {
		try {
			EventDao dao = new EventDao(this);
			dao.open();
			dao.deleteAll();
			dao.close();

			EventManager.loadAllDateEvent(this);
			refresh();
		} catch(Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
	}

	private void mnuClose_click() {
		// finishAffinity closes this task's activities, and System.exit then ends the process.
		finishAffinity();
		System.exit(0);
	}
	
	private void mnuAbout_click() {
		AppUtil.openActivity(this, InforActivity.class);
	}
	
	/**
	 * Opens group contacts only for registered accounts. checkRegistered shows the registration
	 * dialog and returns false when the account is not registered.
	 */
	private void mnuGroupContact_click() {

		if(!AccountInfor.checkRegistered(this)) {
			if(!checkRegistered()) {
				return;
			}

		}
		
    	AppUtil.openActivity(this, GroupContactActivity.class);
	}
	
	private void mnuSetting_click() {
		AppUtil.openActivity(this, SettingActivity.class);
	}
	
	/**
	 * Sends the shared subject and body as plain text through the system chooser, so the user
	 * picks the receiving app.
	 */
	private void mnuSharing_touch() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND); 
		shareIntent.setType("text/plain"); 
		String strBody = this.getResources().getString(R.string.sharing_body);
		
        String subject = getResources().getString(R.string.sharing_subject);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);			
		shareIntent.putExtra(Intent.EXTRA_TEXT, strBody);
								
		startActivity(Intent.createChooser(shareIntent, 
				getResources().getString(R.string.sharing_title)));
	}
	
	/**
	 * translateID and resID are parallel arrays of nine entries each. Both Sunday columns get the
	 * same label, because the week header has a Sunday at either end. The header is redrawn from
	 * the date stored in txtSelectedDate's tag.
	 */
	public void updateLanguage() {

		int[] translateID = {R.id.sun, R.id.mon, R.id.tues, R.id.wed, 
				R.id.thurs, R.id.fri, R.id.sat, R.id.sun2, R.id.tvNoEvent};
		int[] resID = {R.string.CN, R.string.T2, R.string.T3, R.string.T4, 
				R.string.T5, R.string.T6, R.string.T7, R.string.CN, R.string.main_add_event};
		
		for(int i=0; i<translateID.length; i++) {
			TextView txtView = findViewById(translateID[i]);
			txtView.setText(getString(resID[i]));			
		}
						
		txtSearch.setHint(getString(R.string.main_search_hint));

		if (txtSelectedDate.getTag() != null) {
			Date date = (Date) txtSelectedDate.getTag();
			displaySelectedDateInfo(date);
		}

		updateCalendarTitle();
		
	}

	/**
	 * Updates the title of the month, week or block view, whichever is visible; other views keep
	 * their current title.
	 */
	public void updateCalendarTitle() {

		if(layoutMonthCalendar.getVisibility() == View.VISIBLE){
			String title = getMonthTitle(mdtSelectedMonth);
			setMonthText(title);
		} else if(layoutWeekCalendar != null && layoutWeekCalendar.getVisibility() == View.VISIBLE) {
			layoutWeekCalendar.updateCalendarTitle();

		} else if(layoutBlockCalendar != null && layoutBlockCalendar.getVisibility() == View.VISIBLE) {
			layoutBlockCalendar.updateCalendarTitle();

		}
	}
	
	/**
	 * Opens a bottom-sheet picker that shows only day, month and year. The chosen date becomes the
	 * current date and is passed to jumpToDate.
	 */
	private void btnJumpToDate_onPopupButtonUp() {
		String title = getString(R.string.dateSliderTitle);

		new SingleDateAndTimePickerDialog.Builder(this)
				.bottomSheet()
				.curved()
				.mainColor(Util.getPredefinedColor(this, R.color.selected_date_bg))
				.displayHours(false)
				.displayMinutes(false)
				.displayDays(false)
				.displayMonth(true)
				.displayYears(true)
				.displayDaysOfMonth(true)
				.displayMonthNumbers(true)
				.displayCalType(true)
				.displayListener(new SingleDateAndTimePickerDialog.DisplayListener() {
					@Override
					public void onDisplayed(SingleDateAndTimePicker picker) {
					}
				})
				.title(title)
				.listener(new SingleDateAndTimePickerDialog.Listener() {
					@Override
					public void onDateSelected(Date date) {
						try {
							mdtCurDate = date;
							jumpToDate(date);
						} catch(Exception e) {
							AppUtil.showAlertDialog(MainActivity.this, "CalendarDC", "" + e.toString());
						}
					}

					@Override
					public void onClosed() {
					}
				}).display();
	}

	/**
	 * Moves whichever view is visible to the date. The list view receives the date truncated to
	 * the start of its day.
	 */
	public void jumpToDate(Date date) {
		mdtCurDate = date;
		if(layoutMonthCalendar.getVisibility() == View.VISIBLE) {
			Date dtDate1 = mdtSelectedMonth;
			Date dtDate2 = DateUtil.getFirstDate(date);

			int diff = DateUtil.getDifferenceDays(dtDate1, dtDate2);
			// A zero-day difference means the target's first-of-month equals mdtSelectedMonth, so
			// the date is already on the current page and only the selection has to move. Pages
			// built before the first day of the week changed (the header they set shows the other
			// first day) are built again through the re-anchoring below.
			if (diff == 0 && (txtSun2.getVisibility() == View.VISIBLE) == (AppMain.FIRST_DAY_OF_WEEK == Calendar.MONDAY)) {	// same month
				SlideEventMonthGridFragment pageFr = mPageReferenceMap.get(miSelectedPage);
				if(pageFr != null) {
					pageFr.onSelectDate(date);
				}

			} else {
				// Re-anchors the pager by making a page three positions ahead the new initial page
				// and scrolling to it. That page's offset is zero, so getItem builds it from the
				// new mdtCurDate; being past the neighbours already built at ±1, it is created
				// fresh rather than reused.
				mdtCurDate = date;
				mdtCurMonth = DateUtil.getFirstDate(date);
				miSelectedPage += 3;
				miInitialPage = miSelectedPage;
				pagerMonthCalendar.setCurrentItem(miSelectedPage, true);
			}
		} else if(layoutWeekCalendar != null && layoutWeekCalendar.getVisibility() == View.VISIBLE) {
			layoutWeekCalendar.jumpToDate(date);
		} else if(layoutTableEvent != null && layoutTableEvent.getVisibility() == View.VISIBLE) {
			layoutTableEvent.jumpToDate(date);
		} else if(layoutOneDayTableEvent != null && layoutOneDayTableEvent.getVisibility() == View.VISIBLE) {
			layoutOneDayTableEvent.jumpToDate(date);
		} else if(layoutFullMonthCalendar != null && layoutFullMonthCalendar.getVisibility() == View.VISIBLE) {
			layoutFullMonthCalendar.jumpToDate(date);
		} else if(layoutBlockCalendar != null && layoutBlockCalendar.getVisibility() == View.VISIBLE) {
			layoutBlockCalendar.jumpToDate(date);
		} else if(layoutListEvent != null && layoutListEvent.getVisibility() == View.VISIBLE) {	//	for list event
			Date date2 = DateUtil.trunc(date);
			layoutListEvent.jumpToDate(date2);
		}
	}
	
	public Date getCurrentDate() { 
		return mdtCurDate;
	}
	
	/**
	 * Opens DateDetailActivity with the date as a serializable extra named "Date".
	 */
	public void btnDetail_onPopupButtonUp(Date date) {
		Intent intent = new Intent(this, DateDetailActivity.class);
        intent.putExtra("Date", date);
        this.startActivity(intent);
	}
	
	/**
	 * On the month view's anchor page, today is first selected in place. If that page cannot
	 * select it, the pager is re-anchored three pages ahead, as in jumpToDate. Off the anchor page
	 * it goes through jumpToDate. Other views just jump, and the list view is not moved.
	 */
	private void btnCurDate_touch() {	//selected month now.
		Date date = DateUtil.today();


		if(layoutMonthCalendar.getVisibility() == View.VISIBLE) {
			if(miSelectedPage == miInitialPage) {
				SlideEventMonthGridFragment pageFr = mPageReferenceMap.get(miSelectedPage);

				if(!pageFr.onSelectDate(date)) {
					if(layoutMonthCalendar.getVisibility() == View.VISIBLE) {
						mdtCurDate = date;
						mdtCurMonth = DateUtil.getFirstDate(date);
						miSelectedPage += 3;
						miInitialPage = miSelectedPage;
						pagerMonthCalendar.setCurrentItem(miSelectedPage, true);
					}
				}
			} else {
				mdtCurDate = date;
				if(layoutMonthCalendar.getVisibility() == View.VISIBLE) {
					jumpToDate(mdtCurDate);
				}
			}
		} else if(layoutWeekCalendar != null && layoutWeekCalendar.getVisibility() == View.VISIBLE) {
			mdtCurDate = date;
			layoutWeekCalendar.jumpToDate(date);
		} else if(layoutTableEvent != null && layoutTableEvent.getVisibility() == View.VISIBLE) {
			mdtCurDate = date;
			layoutTableEvent.jumpToDate(date);
		} else if(layoutOneDayTableEvent != null && layoutOneDayTableEvent.getVisibility() == View.VISIBLE) {
			mdtCurDate = date;
			layoutOneDayTableEvent.jumpToDate(date);
		} else if(layoutFullMonthCalendar != null && layoutFullMonthCalendar.getVisibility() == View.VISIBLE) {
			mdtCurDate = date;
			layoutFullMonthCalendar.jumpToDate(date);
		} else if(layoutBlockCalendar != null && layoutBlockCalendar.getVisibility() == View.VISIBLE) {
			mdtCurDate = date;
			layoutBlockCalendar.jumpToDate(date);
		}
	}
	
	/**
	 * The guard stays set until onActivityResult, so repeated taps open one editor at most. When
	 * the note list is visible the tap creates a note instead of an event.
	 */
	public void btnAdd_touch(View view) {

		if(clickNewButton) return;
		clickNewButton = true;

		if(layoutListNote != null && layoutListNote.getVisibility() == View.VISIBLE) {
			layoutListNote.createNewNote();
		} else {
			DateEvent dtEvent = initDefaultEvent();
			viewEvent(dtEvent);
		}
	}
		
		
	/**
	 * Has two phases. First, if syncing with the device calendar is allowed and no sync is
	 * running, it imports device events, merges them and posts either the error log or the event
	 * count. Then, for registered accounts, it asks for confirmation before a full note and event
	 * sync, with the message chosen by network type.
	 */
	private void btnSync_touch() {
        try {

            this.discardActionOnEvent();

            // Records whether this call set the global flag, so the finally block clears only a
            // flag it owns and not one set by another running sync.
            boolean gblnCheckSynchronize = false;
            try {
                if(!GlobalApp.gblnIsSynchronizing) {
                    gblnCheckSynchronize = true;
                    GlobalApp.gblnIsSynchronizing = true;

                    if(AppUtil.isAllowSyncGGCalendar(this)) {
                        ArrayList<DateEvent> allAndroidEvents = GoogleSyncEvent.getAndroidEvents(this);
                        // GoogleSyncEvent.errorSync is a shared builder. If it holds text after
                        // the import, the text is posted as an error report; otherwise the number
                        // of events read is posted.
                        if(!GoogleSyncEvent.errorSync.toString().isEmpty()) {
                            SyncErrorTask errorSync = new SyncErrorTask();
                            errorSync.execute(GoogleSyncEvent.errorSync.toString());
                        } else {
                            SyncErrorTask errorSync = new SyncErrorTask();
                            errorSync.execute("Number of event: " + allAndroidEvents.size());
                        }
                        EventManager.mergeEvents(this, allAndroidEvents, EventManager.getEventList());
                    }
                }
            } catch(Exception ex) {
                GoogleSyncEvent.errorSync.append("\n").
                        append(AppUtil.getErrorTrace(ex, Thread.currentThread().getStackTrace()));
                SyncErrorTask errorSync = new SyncErrorTask();
                errorSync.execute(GoogleSyncEvent.errorSync.toString());
                AppUtil.showAlertDialog(this, "CalendarDC", "Error when synchronizing events in Google Calendar. Please contact us for supporting");
            } finally {
                if(gblnCheckSynchronize) {
                    GlobalApp.gblnIsSynchronizing = false;
                }
            }

            if(AppUtil.checkRegistered(this) == false) {
                return;
            }

            // The Wi-Fi network is checked before the mobile one. Mobile data also needs
            // AppUtil.checkInternetConnection to pass before the confirm dialog is shown;
            // otherwise the no-network alert appears.
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo  = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
            builder.setTitle("CalendarDC");
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.confirm, (dialog, id) -> {
                        // Sync
                        try {
                            SynchronizingThread.doSyncAllNoteEvent(this);
                        } catch (Exception ex) {
                            SyncErrorTask errorSync = new SyncErrorTask();
                            errorSync.execute(AppUtil.getErrorTrace(ex, Thread.currentThread().getStackTrace()));
                            AppUtil.showAlertDialog(this, "CalendarDC", getString(R.string.main_sync_error) + " (2030)" + ex.getMessage());
                        }

                    }
            )

                    .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
            if(wifiInfo.isAvailable()) {
                builder.setMessage(getString(R.string.main_sync_wifi));
                AlertDialog diag = builder.create();
                diag.setOnShowListener(new DialogButtonStyle(diag));
                diag.show();
            } else if(mobileInfo != null && mobileInfo.isAvailable()) {
                if(AppUtil.checkInternetConnection(this)) {
                    builder.setMessage(getString(R.string.main_sync_3g));
                    AlertDialog diag = builder.create();
                    diag.setOnShowListener(new DialogButtonStyle(diag));
                    diag.show();
                } else {
                    AppUtil.showAlertDialog(this, "CalendarDC", getString(R.string.main_sync_nonetwork));
                }
            } else {
                AppUtil.showAlertDialog(this, "CalendarDC", getString(R.string.main_sync_nonetwork));
            }
        } catch (Exception e) {
	    	e.printStackTrace();
	    	Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
	    }
	}
	
	/**
	 * Closes any open popup and shows the pressed colour. Returning true consumes the down event
	 * so the matching up event reaches onTouch.
	 */
	private boolean onButtonDown(Button btn) {		
		dismissPopupMenu();	
		btn.setBackgroundResource(R.color.button_selected);
		return true;	
	}
	
	private void btnDelete_touch() {
	}
	
	/**
	 * Returns true when the account is registered. Otherwise it shows a dialog offering to open
	 * AccountActivity and returns false without waiting for the answer.
	 */
	private boolean checkRegistered() {
		if(!AccountInfor.checkRegistered(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
			builder.setTitle("CalendarDC");
			builder.setMessage(myRes.getString(R.string.ask_00002));
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							AppUtil.openActivity(MainActivity.this, AccountActivity.class);
						}
					})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog diag = builder.create();
			// A lighting filter that multiplies by white and then adds white saturates every
			// channel, turning the dialog background white.
			diag.getWindow().getDecorView().getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFFFFFFFF));
			diag.setOnShowListener(new DialogButtonStyle(diag));
			diag.show();
			return false;			
		}
		return true;
	}
	
	public void dismissPopupMenu() {
		
        if(popupWindow != null) {
        	popupWindow.dismiss();   	
        	popupWindow = null;
        }
	}	
	
	/**
	 * Order matters. Asset resources and AppProperties are set up first, then a missing lunar-view
	 * setting defaults to "1" for Vietnamese and "0" otherwise, and AppMain.init runs last.
	 */
	private void initResources() throws Exception {

		AppUtil.initAppResource(getAssets());

		AppProperties.init(this);

        Locale current = getResources().getConfiguration().locale;
		String viewWithLundate = AppProperties.getValue("ViewWithLunarDate");
		if(viewWithLundate.isEmpty()) {
			AppProperties.open();
			if(current.getLanguage().equals("vi")) {
				AppProperties.setValue("ViewWithLunarDate", "1");
			} else {
				AppProperties.setValue("ViewWithLunarDate", "0");
			}
			AppProperties.commit();
		}
		
		AppMain.init(this);
		
	}
	
	/**
	 * Skips the update when the day of month equals the last one shown. The button shows only that
	 * number, so the same number in another month needs no redraw.
	 */
	private void updateCurrentDate() {
		final Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DATE);
		
		int nRealDate = day;
		if(nRealDate == miRealDate) return;
		
		Date dtDate = new Date();
		calendar.setTime(dtDate);
		nRealDate = calendar.get(Calendar.DAY_OF_MONTH);		
		miRealDate = nRealDate;	
		
		btnCurDate.setText(String.valueOf(miRealDate));
	}
	
	/**
	 * Fills the week-number column beside the calendar strip. It sets the first day of the week
	 * from the locale, then moves dtDate to the last date of its week in months 1 to 11 and to the
	 * first date in December. It then reads WEEK_OF_YEAR once for the one-week strip, or six times
	 * at 7-day steps for the full month.
	 */
	public void displayWeek(Date dtDate, int cellHeight) {

		int firstDayOfWeek = AppUtil.getFirstDayOfWeek(this, this.getResources().getConfiguration().locale);

		if(firstDayOfWeek == Calendar.MONDAY) {
			calendar.setFirstDayOfWeek(Calendar.MONDAY);
		} else {
			calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		}

		calendar.setTime(dtDate);
		int m = calendar.get(Calendar.MONTH) + 1;		// 1 - 12
		if(m < 12) {
			dtDate =  DateUtil.getLastDateOfWeek(dtDate, firstDayOfWeek);
		} else {
			dtDate = DateUtil.getFirstDateOfWeek(dtDate, firstDayOfWeek);
		}
		calendar.setTime(dtDate);

		String[] weeks;
		if(AppMain.viewFullMonth){
			weeks = new String[6];
			int w = calendar.get(Calendar.WEEK_OF_YEAR);
			for(int i = 0; i < weeks.length; i++) {
				weeks[i] = String.valueOf(w);
				calendar.add(Calendar.DATE, 7);
				w = calendar.get(Calendar.WEEK_OF_YEAR);
			}
		}else{
			weeks = new String[1];
			weeks[0] = String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR));
		}

		WeekListColumnAdapter weekAdapter = new WeekListColumnAdapter(this, weeks, cellHeight);
		
		lvWeek.setAdapter(weekAdapter);

	}
	/**
	 * Uses "MMMM" for the current year and "MMMM-yyyy" otherwise, then upper-cases the result in
	 * the current locale. In English, a month of the current year reads as "MARCH" and one of
	 * another year as "MARCH-" followed by that year.
	 */
	public String getMonthTitle(Date dtDate) {

		Locale current = AppUtil.getCurrentLocale(this);

		String strYear = StringUtil.format(dtDate, "yyyy");
		Calendar calendar = Calendar.getInstance();

		String format = "MMMM";
		if(calendar.get(Calendar.YEAR) != Integer.parseInt(strYear)) {
			format = "MMMM-yyyy";
		}

		String strValue = StringUtil.format(dtDate, format, current);
		return strValue.toUpperCase(current);
	}
	
	public void setMonthText(String strText) {
	    if(txtCurMonth != null) {
	    	txtCurMonth.setText(strText);
	    }
	}

	/**
	 * Marks the current page and its two neighbours for redraw and reloads the list for the
	 * current page's selected date. It then refreshes each alternative view already built (the
	 * week view only while visible) and notifies widgets from a background task.
	 */
	public void refresh() {
		SlideEventMonthGridFragment pageFragment = mPageReferenceMap.get(miSelectedPage);
		if (pageFragment != null) {
			pageFragment.isDisplayPage(true);
			loadEvent(pageFragment.getSelectedDate());
			SlideEventMonthGridFragment pageFragmentLeft = mPageReferenceMap.get(miSelectedPage-1);
			if(pageFragmentLeft!=null) {
				pageFragmentLeft.isDisplayPage(true);
			}
			SlideEventMonthGridFragment pageFragmentRight = mPageReferenceMap.get(miSelectedPage+1);
			if(pageFragmentRight!=null) {
				pageFragmentRight.isDisplayPage(true);
			}
		}

		if(layoutWeekCalendar != null && layoutWeekCalendar.getVisibility() == View.VISIBLE) {
			layoutWeekCalendar.refresh();
		}
		if(layoutTableEvent != null) {
			layoutTableEvent.refresh();
		}

		if(layoutListEvent != null) {
			layoutListEvent.showAllEvent();
		}

		if(layoutOneDayTableEvent != null) {
			layoutOneDayTableEvent.refresh();
		}

		if(layoutFullMonthCalendar != null) {
			layoutFullMonthCalendar.refresh();
		}

		if(layoutBlockCalendar != null) {
			layoutBlockCalendar.refresh();
		}

		finishProcess = true;
		new SendingBroadcastWidgetTask().execute();
	}

	/**
	 * Reapplies the search box text as the note filter when the note list allows a refresh; a
	 * failure is only printed.
	 */
	public void refreshNoteList() {

		if(layoutListNote != null) {
			try {
				if(layoutListNote.isAllowRefreshable()) {
					layoutListNote.filter(txtSearch.getText().toString());
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Builds the header HTML. For the "zn" language code it is a fixed-pattern date plus the
	 * weekday name, whose index is DAY_OF_WEEK minus 1 (Sunday, which is 1, becomes 0). For other
	 * languages it is the bold locale full date with a capital first letter, and in Vietnamese
	 * with lunar view on a grey second line from getLunarInfo follows. The tag keeps the date so
	 * updateLanguage can redraw it.
	 */
	private void displaySelectedDateInfo(Date dtDate) {

		Locale current = AppUtil.getCurrentLocale(this);

		String strHtmlString;

		String strHeader = "";

		if (current.getLanguage().startsWith("zn")) {

			strHeader = StringUtil.format(dtDate, "yyyy年MM月dd日");
			String[] dayName = AppUtil.getResArrayStringLanguage(this, R.array.dayofweekfull, "zn");

			Calendar c = Calendar.getInstance();
			c.setTime(dtDate);
			int nDayOfWeek = c.get(Calendar.DAY_OF_WEEK);

			strHeader = strHeader + ", " + dayName[nDayOfWeek - 1];

			strHtmlString = strHeader + "</b>";

		} else {
			strHeader = "<b>" + StringUtil.upperFirstLetter(DateFormat.getDateInstance(DateFormat.FULL, current).
					format(dtDate));

			if (current.getLanguage().equals("vi")) {
				if (AppParam.viewWithLunarDate) {
					strHeader += "</b>";
					strHeader += "<br><font color='#A0A0A0'>" + getLunarInfo(dtDate);
					strHeader += "</font>";
				} else {
					strHeader = strHeader + "</b>";
				}
			} else {
				strHeader = strHeader + "</b>";
			}

			strHtmlString = strHeader;
		}

		txtSelectedDate.setText(Html.fromHtml(strHtmlString, Html.FROM_HTML_MODE_LEGACY));
		txtSelectedDate.setTag(dtDate);
	}
	
	/**
	 * Formats the lunar date as day/month/year followed by the three CanChi names from the
	 * converter: index 0 for the day, 1 for the month and 2 for the year. The month part carries
	 * the marker "Đ" if a lunar 30th falls within the 30 days starting at the selected date, and
	 * "T" otherwise.
	 */
	private String getLunarInfo(Date dtSelected) {
		int day, month, year;
		Calendar c = Calendar.getInstance();
		c.setTime(dtSelected);
		day = c.get(Calendar.DAY_OF_MONTH);
		month = c.get(Calendar.MONTH) + 1;
		year = c.get(Calendar.YEAR);

		CalConverterVN cvt = new CalConverterVN();
		LunarDate lunar = cvt.computeLunarDate(day, month, year);
		StringBuilder sb = new StringBuilder();
		String ngay = "T";
		// look for a 30th lunar day within the next 30 days
		for (int i = 0; i < 30; i++) {
			LunarDate lunarDay = cvt.computeLunarDate(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
			if (lunarDay.getDay() == 30) {
				ngay = "Đ";
				break;
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}

		String[] canchi = lunar.getCanChi();

		sb.append(lunar.getDay());
		sb.append("/").append(lunar.getMonth()).append("/").append(lunar.getYear());
		sb.append(" - Ngày ");
		sb.append(canchi[0]);
		sb.append(", tháng  ");
		sb.append(canchi[1]);
		sb.append("(").append(ngay).append(") ");
		sb.append(", năm ");
		sb.append(canchi[2]);

		return sb.toString();
	}

	/**
	 * The header is updated at once. The event list is filled 50 ms later from a runnable posted
	 * on listEvent. An empty day is replaced by a one-item placeholder and shows the no-event
	 * panel with one of six random images. Every entry's action buttons are reset, and the idiom
	 * line is shown only when AppMain.EVENT_ON_CALENDAR is set and the day has a description.
	 */
	public void loadEvent(final Date date) {

		final Date dtDate = date;

		// Change date on header
		displaySelectedDateInfo(dtDate);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				listEvent.postDelayed(new Runnable() {

					@Override
					public void run() {

						meventList = EventManager.getDateEvent(MainActivity.this, dtDate);

						boolean blnHasRecord = true;
						if(meventList.length == 0) {
							DateEvent dtEvent = initDefaultEvent();
							meventList = new DateEvent[1];
							meventList[0] = dtEvent;
							
							blnHasRecord = false;
						}
						
						// Turn off event action
						for(int iCtr = 0; iCtr < meventList.length; iCtr++) {
							meventList[iCtr].setShowAction(false);
						}
						txtIdiom.setTextColor(Util.getPredefinedColor(MainActivity.this, R.color.black));
						txtSelectedDate.setTextColor(Util.getPredefinedColor(MainActivity.this, R.color.black));
						
						// Add event list
						if(AppMain.EVENT_ON_CALENDAR) {
							HisDateEvent todayEvent = new HisDateEvent(MainActivity.this, dtDate);
							if(todayEvent.getEvent()==null || todayEvent.getEvent().EventDesc.isEmpty()) {
								txtIdiom.setVisibility(View.GONE);
							} else {
								txtIdiom.setText(todayEvent.getEvent().EventDesc);
								txtIdiom.setVisibility(View.VISIBLE);
								
								// Event types 1 and 2, or a red event colour, switch both the
								// idiom and the date header to the header colour; otherwise both
								// stay black as set above.
								if(todayEvent.getEvent().EventType == 1 || todayEvent.getEvent().EventType == 2 
										|| todayEvent.getEvent().EventColor == Color.RED) {
									txtIdiom.setTextColor(Util.getPredefinedColor(MainActivity.this, R.color.header_activity));
									txtSelectedDate.setTextColor(Util.getPredefinedColor(MainActivity.this, R.color.header_activity));
								}																	
							}							
						} else {
							txtIdiom.setVisibility(View.GONE);
						}					
		                			                	
						
						if(blnHasRecord == true) {
							layoutNoEvent.setVisibility(View.GONE);
							listEvent.setVisibility(View.VISIBLE);

							eventListAdapter = null;

							eventListAdapter = new EventListMainAdapter(MainActivity.this, meventList, dtDate);
							listEvent.setAdapter(eventListAdapter);

						} else {
							layoutNoEvent.setVisibility(View.VISIBLE);
							listEvent.setVisibility(View.GONE);

							int[] emotionID = {R.drawable.crazy_gesture_emoji, R.drawable.hi_there, R.drawable.shrug_smiley
									, R.drawable.relieved_smiley, R.drawable.thumbs_up_emoji, R.drawable.waving_emoji};
							ImageView imgEmotion = findViewById(R.id.imgEmotion);
							Random random = new Random();
							imgEmotion.setImageResource(emotionID[random.nextInt(6)]);

						}
						
						// Calling this last updates the day number on btnCurDate when a list load
						// happens after the date has changed.
						updateCurrentDate();
					}
						
				}, 50);			
			}
		});
	}

	/**
	 * Returns early when an adapter exists and shows no actions, or when no list has been loaded.
	 * Otherwise it hides the action buttons on every entry and asks the adapter to redraw.
	 */
	private void discardActionOnEvent() {
		if(eventListAdapter != null && !eventListAdapter.isActionShow())
			return;
		if(meventList == null) {
			return ;
		}
		for(int iCtr = 0; iCtr < meventList.length; iCtr++) {
			meventList[iCtr].setShowAction(false);
		}
		
		if(eventListAdapter != null)
			eventListAdapter.notifyDataSetChanged();
	}
	
	private DateEvent initDefaultEvent() {
		// AppUtil's default has an empty strTime, which marks an unsaved event: viewEvent opens
		// AddingEventActivity for it instead of EventViewActivity.
		DateEvent dtEvent = AppUtil.initDefaultEvent();
		dtEvent.strContent = myRes.getString(R.string.main_add_event);
		return dtEvent;
	}
	
	/**
	 * Routes the text to the event list search or to the note filter, chosen by the current view
	 * type; in other views typing has no effect.
	 */
	private void txtSearch_afterTextChanged(Editable s) {
		String key = txtSearch.getText().toString();
		if(layoutListEvent != null && AppParam.CURRENT_TYPE_CALENDAR == "list_calendar") {
			layoutListEvent.search(key);
		} else if(layoutListNote != null && AppParam.CURRENT_TYPE_CALENDAR == "list_note") {
			try {
				layoutListNote.filter(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * An empty strTime opens the editor and any other value opens the viewer, both with request
	 * code 1. The DateEvent extra is the month page's selected date, the by-date list's current
	 * date, or today. EventManager.setSelectedEvent makes the event available to the opened
	 * screen.
	 */
	private void viewEvent(DateEvent dtEvent) {		
				
		dismissPopupMenu();
		
		mSelectedEvent = dtEvent;

		Intent intent;
		if(dtEvent.strTime.isEmpty()) {
    		intent = new Intent(this, AddingEventActivity.class);    		
    	} else {
    		intent = new Intent(this, EventViewActivity.class);
    	}

		if(layoutMonthCalendar != null && layoutMonthCalendar.getVisibility() == View.VISIBLE) {
			intent.putExtra("DateEvent", mPageReferenceMap.get(miSelectedPage).getSelectedDate());
		} else if(layoutListEvent != null && layoutListEvent.getVisibility() == View.VISIBLE
				&& layoutListEvent.getCurrentViewType() == 0) {	// dạng xem theo ngày
			intent.putExtra("DateEvent", layoutListEvent.getCurDate());
		} else {
			intent.putExtra("DateEvent", DateUtil.today());
		}

		EventManager.setSelectedEvent(dtEvent);

		if(dtEvent.strTime.isEmpty()) {
	    	startActivityForResult(intent, 1);

		} else {
   			startActivityForResult(intent,1);
	    }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);

		clickNewButton = false;

	   if(requestCode == 1) {

		   // Refresh
			if(GlobalApp.gblnNeedSynchronizing == true && GlobalApp.gblnIsSynchronizing==false) {
				SynchronizingThread synizedTask = new SynchronizingThread(this);
				synizedTask.start();
			}
	   } else if(requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
		   AppProperties.open();
		   AppProperties.setValue("ALLOW_OVERLAY_PERMISSION", Settings.canDrawOverlays(this) ? "1" : "0");
		   AppProperties.commit();
	   } else if(requestCode == 20) {
		   if(resultCode == RESULT_OK) {
			   String action = data.getStringExtra("note_action");
			   Note note = (Note) data.getSerializableExtra("note");

			   if(action.equals("create")) {
				   layoutListNote.addNewItem(note);
			   } else if(action.equals("update")) {
				   layoutListNote.updateNoteItem(note);
			   } else if(action.equals("delete")) {
				   layoutListNote.deleteNoteItem(note);
			   }

				// Refresh
				if(GlobalApp.gblnIsSynchronizing==false) {
					SynchronizingThread synizedTask = new SynchronizingThread(this);
					synizedTask.start();
				}
		   }
	   } else if(requestCode == 7) {
		   // ContactActivity leaves the chosen rows checked in AppMain.contactData.
		   if(resultCode == RESULT_OK) {
			   importBirthdays();
		   }
	   }
	}

	/**
	 * Each chosen contact's birthday (yyyy-MM-dd, or --MM-dd without a year, as the contacts
	 * store it) becomes a yearly all-day event in the birthday category.
	 */
	private void importBirthdays() {
		try {
			int count = 0;
			for(ContactRowBean row : AppMain.contactData) {
				Contact person = row.getPerson();
				String birthday = person.getBirthday();
				if(!row.isCheck() || birthday == null || birthday.isEmpty()) continue;
				if(birthday.startsWith("--")) {
					// A birthday without a year gets the current year. substring(1) drops one
					// leading dash, so "--07-04" becomes the year followed by "-07-04", which the
					// yyyy-MM-dd pattern can read.
					birthday = Calendar.getInstance().get(Calendar.YEAR) + birthday.substring(1);
				}
				Date date = DateUtil.toDate(birthday, "yyyy-MM-dd");
				if(date == null) continue;

				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				DateEvent dateEvent = EventManager.initDefaultEvent(this);
				dateEvent.strContent = myRes.getString(R.string.import_birthday_cotent, person.getName());
				// The midnight start time together with a duration of -1 produces the all-day
				// event described above.
				dateEvent.strTime = "00:00";
				dateEvent.duration = -1;
				dateEvent.dtFromDate = new VietDate(date);
				// The yearly repeat covers 100 years from the birthday. Every weekday is allowed,
				// so only the day-of-month and month fields limit when it recurs.
				dateEvent.dtToDate = new VietDate(DateUtil.addYear(date, 100));
				dateEvent.strDays = ",1,2,3,4,5,6,7,";
				dateEvent.strDates = EventUtil.standardDateValues(cal.get(Calendar.DAY_OF_MONTH));
				dateEvent.strMonths = EventUtil.standardDateValues(cal.get(Calendar.MONTH) + 1);
				dateEvent.intRepeatingType = DateEvent.YEARLY_REPEAT;
				dateEvent.intIcon = 8;
				dateEvent.category_uuid = "08807140-2cdb-4cd2-b504-af861c984c34";
				// The key and the data blob are derived from the fields above, so they must be
				// built after those fields are set.
				dateEvent.strKey = EventManager.buildKeyEvent(dateEvent);
				dateEvent.data = EventUtil.getEventData(dateEvent);
				dateEvent.intChanged = 1;
				EventManager.insertEvent(this, dateEvent);
				count++;
			}
			// count holds only the events actually inserted. An exception stops the loop and shows
			// the error alert, skipping the reload and the sync flag; otherwise the flag makes the
			// next editor return with code 1 start a sync.
			EventManager.loadAllDateEvent(this);
			refresh();
			GlobalApp.gblnNeedSynchronizing = true;
			AppUtil.showAlertDialog(this, "CalendarDC", myRes.getString(R.string.import_birthday_success, count));
		} catch(Exception e) {
			AppUtil.showAlertDialog(this, "CalendarDC", myRes.getString(R.string.import_birthday_error));
		}
	}
	
	/**
	 * Shows a one-item import choice. Picking it resets AppMain.contactData to null and calls
	 * ContactManager.loadContact with the BIRTHDAY filter.
	 */
	public void showImportOption() {
		try {
			CharSequence [] items = new CharSequence[1];
			items[0] = myRes.getString(R.string.menu_import_contact);

            ContextThemeWrapper context = new ContextThemeWrapper(this, R.style.AlertDialogTheme);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.menu_import_dialog_title);
			builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

			    public void onClick(DialogInterface dialog, int id) {
			    	if(id==0) {
			    		AppMain.contactData = null;
			    		ContactManager.loadContact("BIRTHDAY", MainActivity.this);
			    	}
			        dialog.dismiss();
			    }
			});
			AlertDialog diag = builder.create();
			diag.setOnShowListener(new DialogButtonStyle(diag));
			diag.show();
		} catch(Exception e) {
			AppUtil.showAlertDialog(this, "CalendarDC", e.toString());
		}
	}

	/**
	 * Only when miLastPosition is above -1 and the month view is hidden, it redraws the week view
	 * or the 3-day view, whichever is visible.
	 */
	public void addNewEvent() {
		if(miLastPosition > -1 && layoutMonthCalendar.getVisibility()  != View.VISIBLE) {	//	Xem tuần hoặc xem 3 ngày
			if(layoutWeekCalendar.getVisibility() == View.VISIBLE) {
				layoutWeekCalendar.viewWholeActivity();
				
			} else if(layoutTableEvent.getVisibility() == View.VISIBLE) {
				layoutTableEvent.refresh();
			}
		}
	}

	public DateEvent getSelectedEvent() {
		return mSelectedEvent;
	}

	/**
	 * An empty name falls back to bg000.jpg from the bundled backgrounds. A name containing "/"
	 * marks a custom image stored in the database. If loading that image fails, drawBg stays null
	 * and the layout is set with no background.
	 */
	public void setBackgroundImage(String strImage) {
		try {
			if(strImage == null || strImage.isEmpty()) {
				strImage = "bg000.jpg";
			}
			BitmapDrawable drawBg = null;
			if(strImage.contains("/")) {
				//custom image
				try {
					drawBg = AppUtil.getDBBackgroundImage(this);
				} catch(Exception e) {
					Log.i("load image", e.toString());
				}
			} else {
				Bitmap bmp = AppUtil.getBitmapFromAsset(this, "images/background/" + strImage);
				drawBg = new BitmapDrawable(getResources(), bmp);
			}

	        mainLayout.setBackground(drawBg);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {	//Listen button back

		try {
			if(keyCode == KeyEvent.KEYCODE_BACK) {

				// if press back when popup is visible
				if(popupWindow != null) {
					dismissPopupMenu();
					return true;
				}

				if(mainMenu != null) {
					mainMenu.dismiss();
					mainMenu = null;
					return true;
				}

				// Only the first entry's flag is checked. Each non-null entry's flag is then
				// flipped on its own, which turns the actions off on every entry that had them on.
				if(meventList != null && meventList.length > 0 && meventList[0].blnShowAction==true) {
					// Turn off event action
					for(int iCtr = 0; iCtr < meventList.length; iCtr++) {
						if(meventList[iCtr] != null) {
							meventList[iCtr].setShowAction(!meventList[iCtr].blnShowAction);
						}
					}

					if(eventListAdapter != null)
						eventListAdapter.notifyDataSetChanged();
					return true;
				}

				Date dtCurDate = new Date();

				// A first press, or one after the deadline, sets a new deadline two seconds ahead.
				// A press before the deadline goes to the home screen only while the splash
				// activity is still referenced, and returns true either way.
				if(dtTimeClose == null || dtTimeClose != null && dtTimeClose.before(dtCurDate)) {
					// Ask to press again within 2 seconds to close
					Calendar calendar1 = Calendar.getInstance();
					calendar1.add(Calendar.SECOND, 2);
					dtTimeClose = calendar1.getTime();
					Toast.makeText(this, myRes.getString(R.string.main_alert_close), Toast.LENGTH_SHORT).show();
				} else	if(dtCurDate.before(dtTimeClose)) {
					// Go to home device
					if(ActivityManager.splashActivity != null) {
						AppUtil.gotoHomeDevice(this);
					}
					return true;
				}
			} else if(keyCode == KeyEvent.KEYCODE_MENU) {

				// if press menu when popup is visible
				if(popupWindow != null) {
					dismissPopupMenu();
					return true;
				}

				if(mainMenu != null) {
					if(mainMenu.isShowing()) {
						mainMenu.dismiss();
						mainMenu = null;
					} else {
						mainMenu = new MenuPopupMain(this);
					}
				} else {
					mainMenu = new MenuPopupMain(this);
				}
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
		return true;
	}

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
		return true;
    }

	/**
	 * Downloads the account avatar off the UI thread. The first URL whose bytes arrive is saved as
	 * NO_WRAP Base64 under account/account_avatar_base64, which setDefaultAvatar reads back, and
	 * is decoded for display. onPostExecute sets the bitmap on the UI thread and leaves the
	 * current image if every URL failed.
	 */
	class GetImageFromUrl extends AsyncTask<String, Void, Bitmap> {
		private ImageView imvAvatar;

		public GetImageFromUrl(ImageView avatarImage) {
			this.imvAvatar = avatarImage;
		}

		@Override
		protected Bitmap  doInBackground(String... urls) {
			for (String url : urls) {
				byte[] strImage = downloadImage(url);
				if(strImage == null) {
					continue;
				}
				String strBase64 = Base64.encodeToString(strImage, Base64.NO_WRAP);

				ApParamDao dao = new ApParamDao(MainActivity.this);
				try {
					dao.open();
					dao.updateParam("account", "account_avatar_base64", strBase64);
					return BitmapFactory.decodeByteArray(strImage, 0, strImage.length);
				} catch (Exception e) {
					Log.e("Save avatar", String.valueOf(e.getMessage()));
				} finally {
					dao.close();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if(result == null) return;
			imvAvatar.setImageBitmap(result);
		}

		// Downloading image as a byte array
		private byte[] downloadImage(String urlString) {
			InputStream in = null;
			try {
				in = getHttpConnection(urlString);
				if (in == null) return null;
				byte[] bytearray = StreamUtil.readStreamToByteArray(in);
				return bytearray;
			} catch (IOException e1) {
				e1.printStackTrace();
				return null;
			} finally {
				StreamUtil.closeQuietly(in);
			}
		}

		/**
		 * Picks the HTTPS or HTTP connection class by the URL prefix and returns the body stream
		 * only on a 200 response. Errors after the connection is opened are printed and yield
		 * null; a malformed URL throws an IOException to the caller.
		 */
		private InputStream getHttpConnection(String urlString) throws IOException {
			InputStream in = null;
			int response;

			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();

			try {
				if(urlString.startsWith("https://")){
					HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
					httpsConn.setRequestMethod("GET");
					httpsConn.connect();
					response = httpsConn.getResponseCode();

					if (response == HttpsURLConnection.HTTP_OK) {
						in = httpsConn.getInputStream();
					}

				}else{			//http connection

					HttpURLConnection httpConn = (HttpURLConnection) conn;
					httpConn.setRequestMethod("GET");
					httpConn.connect();
					response = httpConn.getResponseCode();

					if (response == HttpURLConnection.HTTP_OK) {
						in = httpConn.getInputStream();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return in;
		}
	}
	
	/**
	 * getCount returns Integer.MAX_VALUE, so the pager has no practical forward end. Pages are
	 * built on demand with a date offset from the current anchor, and the fragment map is kept in
	 * step through getItem and destroyItem.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }
		@Override
        public Fragment getItem(int position) {
			// A page may be requested before onCreate assigns mdtCurDate, so today is used in that
			// case.
			if(mdtCurDate == null) mdtCurDate = DateUtil.today();

			// In month mode the offset counts months, so position 479 is one month before
			// mdtCurDate. In week mode it counts 7-day steps, so position 479 is 7 days before
			// mdtCurDate.
			Date dtSelectMonth = DateUtil.addMonth(mdtCurDate, position - miInitialPage);
			Date dtDate = dtSelectMonth;
			if(!AppMain.viewFullMonth){
				dtDate = DateUtil.addDay(mdtCurDate, (position - miInitialPage)*7 );
			}

			SlideEventMonthGridFragment pageFr = new SlideEventMonthGridFragment();

			Bundle args = new Bundle();
			args.putSerializable("date", dtDate);

			// Only the first page built while the map is empty gets displayPage true; pages built
			// after it start with false.
			if(mPageReferenceMap.size() == 0) {
				args.putBoolean("displayPage", true);
			}else {
				args.putBoolean("displayPage", false);
			}
            mPageReferenceMap.put(position, pageFr);

			pageFr.setArguments(args);

			return pageFr;
        }

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
    		// Dropping the map entry makes later lookups return null, so callers skip pages the
    		// pager has released.
    		super.destroyItem(container, position, object);
    		mPageReferenceMap.remove(position);
		}

		@Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

		@Override
		public void restoreState(Parcelable savedState, ClassLoader loader) {
		}
    }

	/**
	 * Loads older events in the background after the recent ones have been loaded synchronously in
	 * onCreate; any failure is only printed.
	 */
	class GetElderEventThread extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... params) {
			try {
				EventManager.loadElderEvent(MainActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
		protected void onPostExecute(String result) {
		}
	}

	/**
	 * The indeterminate dialog is shown in the constructor, before execute. Cancelling the dialog
	 * cancels the task, in which case AsyncTask skips onPostExecute. A background failure is
	 * swallowed and the redraw still runs.
	 */
	private class RefreshTask extends AsyncTask<String, String, Void> {
		private ProgressDialog progressDialog =  null;
			
		public RefreshTask(Activity activity) {
			progressDialog = new ProgressDialog(activity, R.style.TransparentDialog);
			progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
			progressDialog.setIndeterminate(true);
			progressDialog.show();

		}
		
		@Override
		protected void onPreExecute() {
			try {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				    @Override
				    public void onCancel(DialogInterface dialog) {
				    	RefreshTask.this.cancel(true);
				    }
				});
			} catch (Exception ignored) {
			}
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try {
				EventManager.loadAllDateEvent(MainActivity.this);
				NoteManager.loadAllNotes(MainActivity.this);
			} catch(Exception e) {
				e.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				progressDialog.dismiss();
				refresh();
			} catch(Exception e) {
			}
		}
	}

	/**
	 * Posts the built-in version number 243 and the OS name. The result is "1" only when the JSON
	 * field "require" equals "1"; anything else, including a failed request, returns null and
	 * shows nothing.
	 */
	private class CheckNewVersionTask extends AsyncTask<Void, String, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				HashMap<String, String> paramlist = new HashMap<String, String>();
				paramlist.put("version", String.valueOf(243));
				paramlist.put("os", "android");

				String strURL = "https://app-backend.example/update/check_new_version.php";
				String strResult = AppUtil.postContent(strURL, paramlist);

				JSONObject jsonObject = new JSONObject(strResult);
				String strRequire = jsonObject.getString("require");

				if(strRequire.equals("1")) {
					return "1";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String outValues) {

			if(outValues == null) return;

			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, 5);
				builder.setTitle(R.string.notification);
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								final String appPackageName = getPackageName();
								try {
									// Opens the store app by its market URI; if no app handles
									// that URI, the store web page for the same package opens
									// instead.
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
								} catch (ActivityNotFoundException anfe) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
								}

								dialog.dismiss();
							}
						})
						.setMessage(myRes.getString(R.string.new_version))
						.setNegativeButton(R.string.ignore_version,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();

									}
								});
				AlertDialog diag = builder.create();
				diag.setOnShowListener(new DialogButtonStyle(diag));
				diag.show();
			} catch(Exception ignored) {
			}
		}
	}

	/**
	 * Runs the widget notification on a background thread, so refresh does not block the UI thread
	 * while widgets are told to update.
	 */
	private class SendingBroadcastWidgetTask extends AsyncTask<String, String, Void> {

		public SendingBroadcastWidgetTask() {

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... params) {
			AppUtil.notifyWidgetToChange(MainActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}

	/**
	 * Parameters arrive in the order MAC, token, account email. The endpoint address is decrypted
	 * at run time before the post. mac and token are kept in fields so onPostExecute can save
	 * them, which happens only when the server answers result "1".
	 */
	private class SyncDeviceTask extends AsyncTask<String, String, String> {
		private String token;
		private String mac;

		@Override
		protected String doInBackground(String... params) {
			try {
				mac = params[0];
				token = params[1];
                // get account to sync device
                String account = params[2];

				HashMap<String, String> paramlist = new HashMap<String, String>();
				paramlist.put("device_id", mac);
				paramlist.put("token", token);
                paramlist.put("user_email", account);
				paramlist.put("app_type", "android");

				String strURL = DESedeEncrypter.getInstance().decrypt("Dk1EAAfOjfzejBEtFPlshOSI9pFicGwXsxL2d+4YJBQ1zictppNdCt9tLJ4Vu9tjNsZ4gH5z9vAv\nqQU3vzwKILzkCdFjaGJG");
				String strResult = AppUtil.postContent(strURL, paramlist);

				JSONObject jsonObject = new JSONObject(strResult);
				String strResult2 = jsonObject.getString("result");

				if(strResult2.equals("1")) {
					return "1";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String outValues) {

			if(outValues == null) return;

			// save to local db
			AppProperties.open();
			AppProperties.setValue("device_id", mac);
			AppProperties.setValue("device_token", token);
			AppProperties.commit();

		}
	}

	/**
	 * Posts the text in its first parameter together with the default email, the device brand and
	 * model, the SDK level and the app type. Failures are only logged, so error reporting never
	 * raises a second error.
	 */
	private class SyncErrorTask extends AsyncTask<String, String, Void> {
		@Override
		protected Void doInBackground(String... strings) {
			try {
				AccountInfor accountInfor = new AccountInfor(MainActivity.this);
				String mail = StringUtil.nvl(accountInfor.getDefaultEmail(), "");

				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("task_error", strings[0]);
				hashMap.put("email", mail);
				hashMap.put("brand", Build.BRAND);
				hashMap.put("model", Build.MODEL);
				hashMap.put("sdk_version", String.valueOf(Build.VERSION.SDK_INT));
				hashMap.put("app_type", "android");

				String strURL = "https://app-backend.example/api/sync_error_google_calendar_task.php";
				AppUtil.postContent(strURL, hashMap);

			} catch(Exception e) {
				Log.i("SyncErrorTask", String.valueOf(e.getMessage()));
			}
			return null;
		}
	}
}
