/*
 * Shows one day as a calendar page: the solar date and weekday, the lunar date and its texts, a
 * random idiom line, an optional historical event, six good hours with round images, the should
 * and should-not lists, and the events stored for that date. The date arrives through
 * setArguments, and onCreateView falls back to today if none came. onCreateView sizes the layouts
 * and then calls initCalendar, which fills every view and calls loadEvent. loadEvent fills the
 * shared event array that the list's click handler reads later, and refresh reruns it for the same
 * date; both need listEvent, which only initCalendar assigns.
 */
package com.bralevex.calendardc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qwerjk.better_text.MagicTextView;
import com.bralevex.calendardc.adapter.EventListMainAdapter;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.resource.AppResource;
import com.bralevex.calendardc.util.AppMain;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.ImageUtil;
import com.bralevex.calendardc.util.Util;
import com.bralevex.calendardc.vietnam.CalConverterVN;
import com.bralevex.calendardc.vietnam.CalUtil;
import com.bralevex.calendardc.vietnam.Global;
import com.bralevex.calendardc.vietnam.LunarDate;
import com.bralevex.calendardc.vietnam.MonthModel;
import com.bralevex.calendardc.vietnam.astro.Location;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * One instance per page. It keeps the page date, the loaded events and the list view between
 * initCalendar, loadEvent and the click handler.
 */
public class SlideDayCalendarFragment extends Fragment {
    private int width = 0;
    private int height = 0;
    /**
     * Events shown in the list, in adapter order, so a clicked row position indexes straight into
     * this array. It is replaced on each loadEvent and is never left empty there.
     */
    private DateEvent[] meventList = null;
    private Global calc = Global.getSingleton();
    /**
     * Reused by initCalendar; after setTime it holds the page date, and every later field read in
     * that method relies on it.
     */
    private Calendar calendar = Calendar.getInstance();
    private Date mdtCurDate = null;
    private ScrollView scrollMain = null;
    private ListView listEvent = null;
    private Date today = null;
    private Context mContext;
    private int mPageNumber;

    /**
     * Takes the context and raw screen size from ActivityManager slot 0 and derives a cell size.
     * Width becomes the screen width / 7 minus 1; height becomes the screen height less the header
     * and status bar, divided by 6. For example, 1080 x 2340 with a 150 px header and a 60 px
     * status bar gives 153 x 355.
     */
    public SlideDayCalendarFragment() {
        mContext = ActivityManager.get(0);
        width = ActivityManager.ScreenSize[0];
        height = ActivityManager.ScreenSize[1];
        int headerHeight = mContext.getResources().getDimensionPixelSize(R.dimen.header_activity_height);
        int statusBarHeight = ActivityManager.get(0).getStatusBarHeight();
        height = height - headerHeight - statusBarHeight;
        width = width / 7;
        width = width - 1;
        height = height / 6;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        mPageNumber = args.getInt("position");
        mdtCurDate = (Date) args.getSerializable("date");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.day_calendar_activity, container, false);
        LinearLayout layoutRoot = (LinearLayout) rootView.findViewById(R.id.layoutRoot);
        LinearLayout layoutMain = (LinearLayout) rootView.findViewById(R.id.layoutMain);
        LinearLayout layoutLunarDate = rootView.findViewById(R.id.layoutLunarDate);
        LinearLayout layoutLunarMonth = rootView.findViewById(R.id.layoutLunarMonth);
        ScrollView scrollMain = (ScrollView) rootView.findViewById(R.id.scrollMain);
        // Any failure in this block, such as the context not being a MainActivity, is swallowed,
        // and the layouts keep their XML sizes.
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            ((MainActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The two lunar blocks split the screen width in half, with the date block 2 px
            // narrower.
            ViewGroup.LayoutParams lunarMonthLayoutParams = layoutLunarMonth.getLayoutParams();
            lunarMonthLayoutParams.width = metrics.widthPixels / 2;
            layoutLunarMonth.setLayoutParams(lunarMonthLayoutParams);
            ViewGroup.LayoutParams lunarDateLayoutParams = layoutLunarDate.getLayoutParams();
            lunarDateLayoutParams.width = (metrics.widthPixels / 2) - 2;
            layoutLunarDate.setLayoutParams(lunarDateLayoutParams);

            // bottom_nav_height is read in px and divided by density to get dp, so the fixed 160 +
            // 50 dp can be added before converting back. With a 56 dp bar on a density-3 screen
            // 2340 px tall, 266 dp becomes 798 px, and layoutMain gets 1542 px.
            int navBarHeightDp = (int) (getResources().getDimension(R.dimen.bottom_nav_height) / getResources().getDisplayMetrics().density);
            int adjustmentHeight = navBarHeightDp + 160 + 50;
            int adjustedHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adjustmentHeight, mContext.getResources().getDisplayMetrics());
            int totalTargetHeight = metrics.heightPixels - adjustedHeightPx;
            ViewGroup.LayoutParams rootParams = layoutMain.getLayoutParams();
            rootParams.height = totalTargetHeight;
            layoutMain.setLayoutParams(rootParams);
        } catch (Exception ignored) {
        }

        // With no date argument the page shows today. The fallback is stored so that refresh and
        // getSelectedDate see the same date.
        if (mdtCurDate == null) {
            mdtCurDate = DateUtil.today();
        }
        initCalendar(rootView, mdtCurDate);
        return rootView;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    private int[] colorPlate = new int[]{
        -5317774, -3811983, -789776, -3345676, -4662796, -1445390, -1642762, -1, -869632,
        -1715757, -1184534, -2496521, -1315869, -1317919, -929887, -2039055, -398884, -2631721, -1969414, -1,
        -853770, -1454152, -328966, -74629, -196867, -1, -1, -1642762, -1, -1, -1, -4334153, -7354226, -10509005,
        -1, -8793106, -1, -1642753, -1642762, -266550, -1, -3149125, -1, -132369, -1, -2432055, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
    };

    private int[] headerBackground = new int[]{R.drawable.blockcal_sunday_header,
            R.drawable.blockcal_monday_header,
            R.drawable.blockcal_tuesday_header,
            R.drawable.blockcal_wednesday_header,
            R.drawable.blockcal_thursday_header,
            R.drawable.blockcal_friday_header,
            R.drawable.blockcal_saturday_header
    };

    private int[] footerBackground = new int[]{R.drawable.blockcal_sunday_footer,
            R.drawable.blockcal_monday_footer,
            R.drawable.blockcal_tuesday_footer,
            R.drawable.blockcal_wednesday_footer,
            R.drawable.blockcal_thursday_footer,
            R.drawable.blockcal_friday_footer,
            R.drawable.blockcal_saturday_footer
    };

    /**
     * Fills every view of the page from date in one pass. It must find listEvent before loadEvent
     * runs, because loadEvent sets the adapter on it. The lunar date from a fresh converter drives
     * the displayed texts, while ldate from the shared converter supplies jd for the term lookup
     * and the should-do lists.
     */
    public void initCalendar(ViewGroup rootView, Date date) {
        calendar.setTime(date);
        int dow = calendar.get(Calendar.DAY_OF_WEEK);//Day of week (1: Sun, 2: Mon,...)
        scrollMain = (ScrollView) rootView.findViewById(R.id.scrollMain);
        listEvent = (ListView) rootView.findViewById(R.id.lvEventList);
        MagicTextView txtDate = rootView.findViewById(R.id.txtDate);
        MagicTextView txtWeekDay = rootView.findViewById(R.id.txtWeekDay);
        MagicTextView txtHisEvent = rootView.findViewById(R.id.txtHisEvent);
        MagicTextView txtIdiom = rootView.findViewById(R.id.txtIdiom);
        TextView txtLunarDate = rootView.findViewById(R.id.txtLunarDate);
        TextView txtLunarDateDesc = rootView.findViewById(R.id.txtLunarDateDesc);
        TextView txtTiet = rootView.findViewById(R.id.txtTiet);
        TextView txtLunarMonthTitle = rootView.findViewById(R.id.txtLunarMonthTitle);
        TextView txtLunarMonth = rootView.findViewById(R.id.txtLunarMonth);
        TextView txtLunarMonthDesc = rootView.findViewById(R.id.txtLunarMonthDesc);
        TextView txtShouldDo = rootView.findViewById(R.id.txtShouldDo);
        TextView txtShouldNotDo = rootView.findViewById(R.id.txtShouldNotDo);
        LinearLayout layoutRoot = (LinearLayout) rootView.findViewById(R.id.layoutRoot);
        LinearLayout layoutMain = (LinearLayout) rootView.findViewById(R.id.layoutMain);

        // Both background arrays are ordered Sunday first, matching dow-1 as 0 to 6.
        layoutMain.setBackgroundResource(headerBackground[dow-1]);
        layoutRoot.setBackgroundResource(footerBackground[dow-1]);

        // listener for event list
        listEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the array at click time, so rows follow the latest loadEvent. The position
                // matches because the adapter was built from this same array.
                DateEvent dateEvent = meventList[i];
                if (dateEvent == null) return;
                viewEvent(dateEvent);
            }
        });

        loadEvent(date);

        txtDate.addOuterShadow(20.0f, 0.0f, 2.0f, 0xFFFFFFFF);
        txtWeekDay.addOuterShadow(20.0f, 0.0f, 0.0f,0xFFFFFFFF);
        txtHisEvent.addOuterShadow(20.0f, 0.0f, 0.0f,0xFFFFFFFF);
        txtIdiom.addOuterShadow(5.0f, 0.0f, 0.0f,0xFFFFFFFF);
        // The string array must hold seven names in the same Sunday-first order. The chosen name
        // is upper-cased with the default locale.
        txtWeekDay.setText(this.getResources().getStringArray(R.array.dayofweekfull)[dow-1].toUpperCase());
        if(dow == Calendar.SUNDAY){//Sunday
            txtWeekDay.setTextColor(Color.RED);
            txtDate.setTextColor(Color.RED);
        }

        //Idiom
        String[] strs_idioms = AppResource.readTextFile(mContext.getAssets(), "text/idiom.txt");
        // Each page build picks a new random line. An empty idiom file would make nextInt(0) throw
        // IllegalArgumentException.
        Random rand = new Random();
        int idx = rand.nextInt(strs_idioms.length);
        txtIdiom.setText(strs_idioms[idx]);

        CalConverterVN vn_calc = new CalConverterVN();
        LunarDate lunarDate = vn_calc.computeLunarDate(calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
        //"(Đ)" when a lunar day 30 falls within the next 30 days, otherwise "(T)"
        txtLunarMonthTitle.setText(mContext.getString(R.string.month) + " (T)");
        Calendar cal = Calendar.getInstance();
        // Checks the page date itself (i = 0) and the next 29 days, stopping at the first lunar
        // day 30. For example, if the page date is lunar day 26 of a month that reaches day 30, i
        // = 4 hits it; if no day 30 falls in the window, the default title stays.
        for (int i = 0; i < 30; i++) {
            Date dt = DateUtil.addDay(date, i);
            cal.setTime(dt);
            LunarDate ld = vn_calc.computeLunarDate(cal.get(Calendar.DAY_OF_MONTH),
                    cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
            int d = ld.getDay();
            if(d == 30){
                txtLunarMonthTitle.setText(mContext.getString(R.string.month) + " (Đ)");
                break;
            }
        }
        txtDate.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        txtLunarDate.setText(String.valueOf(lunarDate.getDay()));//Ngay Am
        if(lunarDate.getDay() == 1){
            txtLunarDate.setTextColor(Color.RED);
        }

        // The historical line is shown only when the global flag is on and the event has a
        // non-empty description. In every other case it is cleared and set GONE so it takes no
        // space. A solar event turns the solar date texts red and a lunar event the lunar ones;
        // both flags can apply together.
        if (AppMain.EVENT_ON_CALENDAR) {
            HisDateEvent hisEvent = new HisDateEvent(mContext, date);
            if (hisEvent.getEvent() != null
                    && hisEvent.getEvent().EventDesc != null
                    && !hisEvent.getEvent().EventDesc.isEmpty()) {
                txtHisEvent.setVisibility(View.VISIBLE);
                txtHisEvent.setText(hisEvent.getEvent().EventDesc);
                if(hisEvent.getEvent().SolarEvent){
                    txtWeekDay.setTextColor(Color.RED);
                    txtDate.setTextColor(Color.RED);
                    txtHisEvent.setTextColor(Color.RED);
                }
                if(hisEvent.getEvent().LunarEvent){
                    txtLunarDate.setTextColor(Color.RED);
                    txtLunarDateDesc.setTextColor(Color.RED);
                }
            } else {
                txtHisEvent.setText("");
                txtHisEvent.setVisibility(View.GONE);
            }
        } else {
            txtHisEvent.setText("");
            txtHisEvent.setVisibility(View.GONE);
        }

        txtLunarMonth.setText(String.valueOf(lunarDate.getMonth()));//Thang Am

        // A second conversion of the same date, through the shared converter. Its jd feeds the
        // term lookup, and its getTotXau gives the should and should-not lists.
        LunarDate ldate = calc.getConverterVN().computeLunarDate(calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
        int jd = ldate.getJd();
        String[] canchiDate = lunarDate.getCanChi();
        // The term index comes from jd + 1 at Location.HANOI. An empty entry leaves txtTiet with
        // its layout text.
        String tiet = MonthModel.TIETKHI[CalUtil.getTiet(jd + 1, Location.HANOI)];
        String canChiDay = canchiDate[0];//Can Chi Ngay
        if(tiet.length() > 0)
            txtTiet.setText(" (Tiết: " + tiet + ")");//Tiet
        txtLunarDateDesc.setText(canChiDay);
        txtLunarMonthDesc.setText(canchiDate[1] + "\n" + canchiDate[2]);//Can Chi Thang, Nam

        //Gio hoang dao
        TextView txtZodiacHour1 = rootView.findViewById(R.id.txtZodiacHour1);
        TextView txtZodiacHour2 = rootView.findViewById(R.id.txtZodiacHour2);
        TextView txtZodiacHour3 = rootView.findViewById(R.id.txtZodiacHour3);
        TextView txtZodiacHour4 = rootView.findViewById(R.id.txtZodiacHour4);
        TextView txtZodiacHour5 = rootView.findViewById(R.id.txtZodiacHour5);
        TextView txtZodiacHour6 = rootView.findViewById(R.id.txtZodiacHour6);
        TextView txtZodiacTime1 = rootView.findViewById(R.id.txtZodiacTime1);
        TextView txtZodiacTime2 = rootView.findViewById(R.id.txtZodiacTime2);
        TextView txtZodiacTime3 = rootView.findViewById(R.id.txtZodiacTime3);
        TextView txtZodiacTime4 = rootView.findViewById(R.id.txtZodiacTime4);
        TextView txtZodiacTime5 = rootView.findViewById(R.id.txtZodiacTime5);
        TextView txtZodiacTime6 = rootView.findViewById(R.id.txtZodiacTime6);
        ImageView imgZodiacHour1 = rootView.findViewById(R.id.imgZodiacHour1);
        ImageView imgZodiacHour2 = rootView.findViewById(R.id.imgZodiacHour2);
        ImageView imgZodiacHour3 = rootView.findViewById(R.id.imgZodiacHour3);
        ImageView imgZodiacHour4 = rootView.findViewById(R.id.imgZodiacHour4);
        ImageView imgZodiacHour5 = rootView.findViewById(R.id.imgZodiacHour5);
        ImageView imgZodiacHour6 = rootView.findViewById(R.id.imgZodiacHour6);
        // get list of good hour
        String[] goodZodiacHours = CalUtil.getGioHoangDao(lunarDate.getJd(), " ").split(",");
        String[] parts1 = goodZodiacHours[0].split(" ");
        txtZodiacHour1.setText(parts1[0]);
        txtZodiacTime1.setText(parts1[1]);
        formatConGiapImage(imgZodiacHour1, parts1[0]);
        String[] parts2 = goodZodiacHours[1].trim().split(" ");
        txtZodiacHour2.setText(parts2[0]);
        txtZodiacTime2.setText(parts2[1]);
        formatConGiapImage(imgZodiacHour2, parts2[0]);
        String[] parts3 = goodZodiacHours[2].trim().split(" ");
        txtZodiacHour3.setText(parts3[0]);
        txtZodiacTime3.setText(parts3[1]);
        formatConGiapImage(imgZodiacHour3, parts3[0]);
        String[] parts4 = goodZodiacHours[3].trim().split(" ");
        txtZodiacHour4.setText(parts4[0]);
        txtZodiacTime4.setText(parts4[1]);
        formatConGiapImage(imgZodiacHour4, parts4[0]);
        String[] parts5 = goodZodiacHours[4].trim().split(" ");
        txtZodiacHour5.setText(parts5[0]);
        txtZodiacTime5.setText(parts5[1]);
        formatConGiapImage(imgZodiacHour5, parts5[0]);
        String[] parts6 = goodZodiacHours[5].trim().split(" ");
        txtZodiacHour6.setText(parts6[0]);
        txtZodiacTime6.setText(parts6[1]);
        formatConGiapImage(imgZodiacHour6, parts6[0]);
        //Nen, khong nen
        String[] totXau = ldate.getTotXau(canChiDay, lunarDate.getMonth());
        txtShouldDo.setText(totXau[0]);
        txtShouldNotDo.setText(totXau[1]);
    }

    /**
     * Rows with an empty strTime open nothing. The event goes through EventManager's static
     * selection, which is set before startActivity so the new activity can read it; the page date
     * travels as the "DateEvent" extra.
     */
    private void viewEvent(DateEvent dateEvent) {
        if (dateEvent.strTime.isEmpty()) return;
        Intent intent = new Intent(mContext, EventViewActivity.class);
        intent.putExtra("DateEvent", mdtCurDate);
        EventManager.setSelectedEvent(dateEvent);
        startActivity(intent);
    }

    /**
     * Scales the named drawable to 64 x 64 with filtering, then crops it to a circle with the
     * white colour from Util. The drawable is cast to BitmapDrawable, so the resource must be a
     * bitmap. A name getImage does not know yields -1, and the resource lookup then throws
     * Resources.NotFoundException.
     */
    private void formatConGiapImage(ImageView image, String content) {
        Bitmap roundBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) mContext.getResources().getDrawable(getImage(content))).getBitmap(),
                64, 64, true);
        roundBitmap = ImageUtil.getCircleBitmap(roundBitmap, Util.getPredefinedColor(mContext, R.color.white));
        image.setImageBitmap(roundBitmap);
    }

    /**
     * Lower-cases the name with the default locale and matches it against the twelve names.
     * Anything else, including a name with a leading space, returns -1.
     */
    private int getImage(String imageName) {
        imageName = imageName.toLowerCase();
        if (imageName.equals("tý"))
            return R.drawable.ty_lunar;
        else if (imageName.equals("sửu"))
            return R.drawable.suu_lunar;
        else if (imageName.equals("dần"))
            return R.drawable.dan_lunar;
        else if (imageName.equals("mão"))
            return R.drawable.mao_lunar;
        else if (imageName.equals("thìn"))
            return R.drawable.thin_lunar;
        else if (imageName.equals("tỵ"))
            return R.drawable.ti_lunar;
        else if (imageName.equals("ngọ"))
            return R.drawable.ngo_lunar;
        else if (imageName.equals("mùi"))
            return R.drawable.mui_lunar;
        else if (imageName.equals("thân"))
            return R.drawable.than_lunar;
        else if (imageName.equals("dậu"))
            return R.drawable.dau_lunar;
        else if (imageName.equals("tuất"))
            return R.drawable.tuat_lunar;
        else if (imageName.equals("hợi"))
            return R.drawable.hoi_lunar;
        else return -1;
    }

    /**
     * Reloads only the event list for the stored date; the rest of the page keeps what
     * initCalendar drew. It needs listEvent, so it works only after onCreateView.
     */
    public void refresh() {
        loadEvent(mdtCurDate);
    }

    /**
     * Loads the events for date and substitutes one placeholder when there are none, then hides
     * the action on every row.
     */
    public void loadEvent(Date date) {
        meventList = EventManager.getDateEvent(mContext, date);
        if (meventList.length == 0) {
            meventList = new DateEvent[1];
            meventList[0] = initDefaultEvent();
        }
        for (int i = 0; i < meventList.length; i++) {
            meventList[i].setShowAction(false);
        }
        EventListMainAdapter adapter = new EventListMainAdapter(mContext, meventList, date);
        listEvent.setAdapter(adapter);
        // Measures each row unconstrained, adds the dividers between rows, and fixes the list
        // height to that total so all rows show at once. For example, 3 rows of 120 px with a 2 px
        // divider give 360 + 2 * 2 = 364 px.
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listEvent);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listEvent.getLayoutParams();
        params.height = totalHeight + (listEvent.getDividerHeight() * (listEvent.getCount() - 1));
        listEvent.setLayoutParams(params);
    }

    /**
     * Init default when there's no event for current date
     *
     * @return DateEvent class
     */
    private DateEvent initDefaultEvent() {
        // Starts from AppUtil's default event and only replaces its content with the no-event
        // text.
        DateEvent event = AppUtil.initDefaultEvent();
        event.strContent = mContext.getString(R.string.no_event);
        return event;
    }

    /**
     * Returns the argument date, or today once onCreateView has run without one. Before that it
     * can be null.
     */
    public Date getSelectedDate() {
        return mdtCurDate;
    }
}
