/*
 * Edits one DateEvent, held in mEvent, through a form whose working state lives in fields: mdtFrom
 * for the start date and time, mdtTo for the end of the repeat, mDuration for the minutes, and
 * mDays, mDates, mMonths, mDateMinus and mRecurringTimes for the custom repeat. onCreate copies
 * the event into those fields and the widgets. After that, the pickers, the duration spinner and
 * the results of the editor, category, contact and AdvanceDateActivity screens change the fields,
 * and each change is followed by showDate or showDuration. btnSave_click validates the form and
 * writes everything back into mEvent, using setRepeatLists to turn the checked repeat radio into
 * day, date and month lists, before it inserts or updates the event.
 */
package com.bralevex.calendardc;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralevex.calendardc.adapter.SimpleSpinnerAdapter;
import com.bralevex.calendardc.bean.CategoryBean;
import com.bralevex.calendardc.bean.ContactRowBean;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.bean.VietDate;
import com.bralevex.calendardc.business.AccountInfor;
import com.bralevex.calendardc.business.AndroidEvent;
import com.bralevex.calendardc.business.ContactManager;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.db.CategorySource;
import com.bralevex.calendardc.ui.DialogButtonStyle;
import com.bralevex.calendardc.util.AppMain;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.EmailValidator;
import com.bralevex.calendardc.util.EventUtil;
import com.bralevex.calendardc.util.NumberUtil;
import com.bralevex.calendardc.util.StringUtil;
import com.bralevex.calendardc.widget.DCWidgetProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Event editor. It edits the event EventManager.getSelectedEvent() holds: a new one while that
 * event has no time yet (the "+" buttons, the empty day) or when a widget opens the screen, a
 * stored one after EventViewActivity's Edit, and a copy (ids -1) after its Copy. A new event starts
 * on the "DateEvent" extra. Saving writes through EventManager, reloads the events, refreshes the
 * main screen (the widgets when there is none), asks for a sync and returns RESULT_OK.
 */
public class AddingEventActivity extends RootActivity implements View.OnClickListener {
    /**
     * Request code for CategoryActivity, matched in onActivityResult; the other request codes come
     * from ActivityManager.
     */
    private static final int CATEGORY_ACTIVITY = 25;

    /**
     * Value lists bounded by commas that mean every weekday, every date and every month. They
     * stand in wherever a repeat does not restrict that part, both in onCreate and in
     * setRepeatLists.
     */
    private static final String ALL_DAYS = ",1,2,3,4,5,6,7,";
    private static final String ALL_DATES = ",1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,";
    private static final String ALL_MONTHS = ",1,2,3,4,5,6,7,8,9,10,11,12,";

    // Minutes for each entry of R.array.event_duration. "Other" (-2) asks for the minutes, and
    // -1 is the whole day.
    private static final List<Integer> DURATIONS = Arrays.asList(0, 15, 30, 60, 120, -2, -1);

    private Button btnClose, btnSave, btnEdit, btnFromDate, btnStartTime, btnToDate, btnPickContact, btnPickMobile;
    private EditText txtContent, txtLocation, txtEmailList, txtNumberList;
    private Spinner spinnerCalType, spinnerDuration, spinnerAlertType, spinnerAlertTimeValue, spinnerTimeType;
    private RadioGroup repeatingLayout;
    private RadioButton radWeekly, radMonthly, radYearly, radCustom;
    private View layoutTodate;
    private TextView tvDuration, tvCategory;
    private CheckBox tgbRequireResponse;

    private DateEvent mEvent;
    // Start date with its time of day, and the last day of the repeat (null: no end).
    private Date mdtFrom;
    private Date mdtTo = null;
    /**
     * Length of the event in minutes, where -1 means a whole day; btnSave_click copies it to
     * mEvent.duration.
     */
    private int mDuration;
    // The lists AdvanceDateActivity chose, used by the custom repeat.
    private String mDays, mDates, mMonths;
    /**
     * These are set by AdvanceDateActivity and apply only when radCustom is checked. A count above
     * 0 hides the end-date row, and on save the end is derived from the count.
     */
    private int mDateMinus, mRecurringTimes;
    /**
     * Either "EMAIL" or "PHONE", set when a picker button is pressed so that onActivityResult
     * knows which list receives the choice.
     */
    private String mContactType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // key is assigned before super.onCreate so that it is already set while RootActivity's
        // onCreate runs.
        key = ActivityManager.ADD_EVENT_ACTIVITY;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_event);

        btnClose = findViewById(R.id.btnClose);
        btnSave = findViewById(R.id.btnSave);
        btnEdit = findViewById(R.id.btnEdit);
        btnFromDate = findViewById(R.id.btnFromDate);
        btnStartTime = findViewById(R.id.btnStartTime);
        btnToDate = findViewById(R.id.btnToDate);
        btnPickContact = findViewById(R.id.btnPickContact);
        btnPickMobile = findViewById(R.id.btnPickMobile);
        txtContent = findViewById(R.id.txtContent);
        txtLocation = findViewById(R.id.txtLocation);
        txtEmailList = findViewById(R.id.txtEmailList);
        txtNumberList = findViewById(R.id.txtNumberList);
        spinnerCalType = findViewById(R.id.spinnerCalType);
        spinnerDuration = findViewById(R.id.spinnerDuration);
        spinnerAlertType = findViewById(R.id.spinnerAlertType);
        spinnerAlertTimeValue = findViewById(R.id.spinnerAlertTimeValue);
        spinnerTimeType = findViewById(R.id.spinnerTimeType);
        repeatingLayout = findViewById(R.id.repeatingLayout);
        radWeekly = findViewById(R.id.radWeekly);
        radMonthly = findViewById(R.id.radMonthly);
        radYearly = findViewById(R.id.radYearly);
        radCustom = findViewById(R.id.radCustom);
        layoutTodate = findViewById(R.id.layoutTodate);
        tvDuration = findViewById(R.id.tvDuration);
        tvCategory = findViewById(R.id.tvCategory);
        tgbRequireResponse = findViewById(R.id.tgbRequireResponse);

        // One listener serves all these views, and onClick tells them apart by identity.
        for (View v : new View[]{btnClose, btnSave, btnEdit, btnFromDate, btnStartTime, btnToDate, btnPickContact, btnPickMobile, tvCategory}) {
            v.setOnClickListener(this);
        }
        // Every repeat radio gets the click listener so that onClick redraws after any choice, and
        // radCustom also opens AdvanceDateActivity.
        for (int i = 0; i < repeatingLayout.getChildCount(); i++) {
            repeatingLayout.getChildAt(i).setOnClickListener(this);
        }

        // A widget always adds a new event; otherwise a selected event without a time is new.
        mEvent = EventManager.getSelectedEvent();
        if (mEvent == null || getIntent().hasExtra(DCWidgetProvider.WIDGET_EVENT_NEW_EVENT)) {
            mEvent = EventManager.initDefaultEvent(this);
        }
        // An empty strTime marks an event that was never given a time. Its start is the chosen day
        // at the hour after now, so opening the screen at 14:37 gives 15:00. At 23:20 the hour
        // wraps to 00:00 of that same chosen day, because only the hour is taken from now + 1 h.
        if (mEvent.strTime.isEmpty()) {
            Date date = (Date) getIntent().getSerializableExtra("DateEvent");
            if (date == null) date = DateUtil.today();
            mdtFrom = DateUtil.toDate(StringUtil.format(date, "dd/MM/yyyy") + " " + StringUtil.format(DateUtil.addHour(new Date(), 1), "HH") + ":00", "dd/MM/yyyy HH:mm");
            // The main screen's placeholder text is no content.
            mEvent.strContent = "";
            mEvent.intIcon = DateEvent.DEFAULT_ICON;
        } else {
            // A stored event's start is rebuilt from its solar date string plus its "HH:mm"
            // strTime.
            mdtFrom = DateUtil.toDate(mEvent.dtFromDate.toString(VietDate.SOLAR) + " " + mEvent.strTime, "dd/MM/yyyy HH:mm");
            // An end within a hundred years of the start is a chosen one; further is "forever".
            Date dtTo = mEvent.dtToDate.getSolarDate();
            // With a repeat count, the end is derived on save, so mdtTo stays null. An end saved
            // as "forever" lies 100 years after the start (see btnSave_click), so it fails the
            // 99-year test and shows as forever again.
            if (mEvent.recurringTimes == 0 && dtTo.after(mdtFrom) && dtTo.before(DateUtil.addYear(mdtFrom, 99))) {
                mdtTo = dtTo;
            }
        }
        mDuration = mEvent.duration;
        // Empty lists are replaced by the full ones, so that AdvanceDateActivity starts with
        // everything selected.
        mDays = mEvent.strDays.isEmpty() ? ALL_DAYS : mEvent.strDays;
        mDates = mEvent.strDates.isEmpty() ? ALL_DATES : mEvent.strDates;
        mMonths = mEvent.strMonths.isEmpty() ? ALL_MONTHS : mEvent.strMonths;
        mDateMinus = mEvent.dateMinus;
        mRecurringTimes = mEvent.recurringTimes;

        txtContent.setText(mEvent.strContent);
        txtLocation.setText(mEvent.location);
        txtEmailList.setText(mEvent.strEmail);
        txtNumberList.setText(mEvent.strMobile);
        // The require-response flag is read back from the parameters kept in strKey, where "1"
        // means on.
        tgbRequireResponse.setChecked(DateEvent.getEventParam(mEvent.strKey, DateEvent.REQUIRE_RESPONSE).equals("1"));

        // strType holds the spinner position. The first item is solar and the second lunar, and
        // showDate compares this position with VietDate.LUNAR.
        initSpinner(spinnerCalType, Arrays.asList(getString(R.string.lblCalSolar), getString(R.string.lblCalLunar)), Integer.parseInt(mEvent.strType));
        ArrayList<String> alertValues = new ArrayList<>();
        for (int i = 1; i <= 60; i++) {
            alertValues.add(String.valueOf(i));
        }
        // Position = value - 1 for values 1 to 60, with alertTime clamped into that range. For
        // example, 90 becomes position 59 and 0 becomes position 0.
        initSpinner(spinnerAlertTimeValue, alertValues, Math.min(Math.max(mEvent.alertTime, 1), 60) - 1);
        // Position 0 ("nothing") stands for alertTime 0. Otherwise, ALERT_TYPE_AFTER maps to
        // position 2 and every other type to 1. btnSave_click reverses this mapping.
        initSpinner(spinnerAlertType, Arrays.asList(getString(R.string.nothing), getString(R.string.before), getString(R.string.after)),
                mEvent.alertTime == 0 ? 0 : (mEvent.alertType == DateEvent.ALERT_TYPE_AFTER ? 2 : 1));
        initSpinner(spinnerTimeType, Arrays.asList(getString(R.string.minute), getString(R.string.hour), getString(R.string.day)), mEvent.alertTimeType);
        initSpinner(spinnerDuration, Arrays.asList(getResources().getStringArray(R.array.event_duration)), durationPosition());

        spinnerCalType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showDate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerDuration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerDuration_onItemSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A start equal to the end means a one-off event.
        if (mEvent.dtFromDate.compareTo(mEvent.dtToDate) == 0) {
            repeatingLayout.check(R.id.radOnce);
        } else {
            int[] radios = {R.id.radRegular, R.id.radWeekly, R.id.radWorkingDay, R.id.radWorkingDay2, R.id.radMonthly, R.id.radYearly};
            int type = EventManager.getRepeatingType(mEvent);
            // radios is indexed by the value getRepeatingType returns. Custom is checked when the
            // type is negative or when a date offset or a repeat count is set, since the fixed
            // choices save both as 0.
            repeatingLayout.check(type >= 0 && mEvent.dateMinus == 0 && mEvent.recurringTimes == 0 ? radios[type] : R.id.radCustom);
        }
        // This runs after the radio is checked, so that the end-date row's visibility follows the
        // checked repeat.
        showDate();
        showDuration();
        showCategory();
    }

    private void initSpinner(Spinner spinner, List<String> items, int position) {
        spinner.setAdapter(new SimpleSpinnerAdapter(this, R.layout.spinner_item_left, items, spinner));
        spinner.setSelection(position);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btnClose)) {
            onBackPressed();
        } else if (v.equals(btnSave)) {
            btnSave_click();
        } else if (v.equals(btnEdit)) {
            Intent intent = new Intent(this, FullScreenEditActivity.class);
            intent.putExtra("Content", txtContent.getText().toString());
            intent.putExtra("SelectionStart", txtContent.getSelectionStart());
            startActivityForResult(intent, ActivityManager.EDIT_CONTENT_ACTIVITY);
        } else if (v.equals(btnFromDate)) {
            btnFromDate_click();
        } else if (v.equals(btnStartTime)) {
            btnStartTime_click();
        } else if (v.equals(btnToDate)) {
            btnToDate_click();
        } else if (v.equals(tvCategory)) {
            startActivityForResult(new Intent(this, CategoryActivity.class), CATEGORY_ACTIVITY);
        } else if (v.equals(btnPickContact) || v.equals(btnPickMobile)) {
            // ContactManager loads the contacts only while none are held, then opens ContactActivity.
            mContactType = v.equals(btnPickContact) ? "EMAIL" : "PHONE";
            AppMain.contactData = null;
            // onActivityResult reads the picks under ActivityManager.CONTACT_ACTIVITY, using
            // mContactType to choose between the email and the mobile list.
            ContactManager.loadContact(mContactType, this);
        } else if (v.equals(radCustom)) {
            // The current custom lists are passed so that the advanced screen opens with the last
            // choice rather than a fresh one.
            Intent intent = new Intent(this, AdvanceDateActivity.class);
            intent.putExtra("dayList", mDays);
            intent.putExtra("dateList", mDates);
            intent.putExtra("monthList", mMonths);
            intent.putExtra("dateMinus", mDateMinus);
            intent.putExtra("recurringTimes", mRecurringTimes);
            startActivityForResult(intent, ActivityManager.MORE_DATE_ACTIVITY);
        }
        // Any radio, including custom, redraws, so the end-date row hides for a one-off event or
        // for a custom repeat with a count.
        if (v instanceof RadioButton) {
            showDate();
        }
    }

    private void btnFromDate_click() {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(mdtFrom);
        // Only year, month and day change, so the start keeps its time of day.
        new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            cal.set(year, month, dayOfMonth);
            mdtFrom = cal.getTime();
            showDate();
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void btnStartTime_click() {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(mdtFrom);
        // Only hour and minute change, so the start keeps its date.
        new TimePickerDialog(this, (view, hourOfDay, minute) -> {
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            mdtFrom = cal.getTime();
            showDate();
        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), DateFormat.is24HourFormat(this)).show();
    }

    private void btnToDate_click() {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(mdtTo != null ? mdtTo : mdtFrom);
        DatePickerDialog dialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            cal.set(year, month, dayOfMonth);
            // The end is cut to midnight so that btnSave_click can compare it with the start's
            // day.
            mdtTo = DateUtil.trunc(cal.getTime());
            showDate();
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // "Forever" clears the end, and saving then writes the start plus 100 years.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.repeat_forever), (d, which) -> {
            mdtTo = null;
            showDate();
        });
        dialog.show();
    }

    /**
     * Shows the start, its time, the end of the repeat and the repeat choices that name the start.
     */
    private void showDate() {
        int calType = spinnerCalType.getSelectedItemPosition();
        VietDate from = new VietDate(mdtFrom);
        String text = StringUtil.format(mdtFrom, "EEE dd/MM/yyyy");
        if (calType == VietDate.LUNAR) {
            text += " (" + from.toString(VietDate.LUNAR) + " \uD83C\uDF19)";
        }
        btnFromDate.setText(text);
        btnStartTime.setText(StringUtil.format(mdtFrom, "HH:mm"));
        btnToDate.setText(mdtTo == null ? getString(R.string.repeat_forever) : getString(R.string.repeat_to_date, StringUtil.format(mdtTo, "dd/MM/yyyy")));

        String[] dayOfWeek = getResources().getStringArray(R.array.dayofweekfull);
        // getDayOfWeek counts from 1, so 1 is subtracted to index the day-name array.
        radWeekly.setText(getString(R.string.radWeekly, dayOfWeek[from.getDayOfWeek(calType) - 1]));
        radMonthly.setText(getString(R.string.radMonthly, String.valueOf(from.getDate(calType))));
        radYearly.setText(getString(R.string.radYearly, from.getDate(calType) + "/" + from.getMonth(calType)));
        layoutTodate.setVisibility(repeatingLayout.getCheckedRadioButtonId() == R.id.radOnce || (radCustom.isChecked() && mRecurringTimes > 0) ? View.GONE : View.VISIBLE);
    }

    /**
     * Maps mDuration to a spinner position. For example, 60 gives 3, while 45, which is not in
     * DURATIONS, gives the position of "Other" (5).
     */
    private int durationPosition() {
        int position = DURATIONS.indexOf(mDuration);
        return position < 0 ? DURATIONS.indexOf(-2) : position;
    }

    private void showDuration() {
        // Moves the spinner back to the entry mDuration maps to, for instance after "Other" is
        // cancelled while mDuration is still 30.
        if (spinnerDuration.getSelectedItemPosition() != durationPosition()) {
            spinnerDuration.setSelection(durationPosition());
        }
        // The minutes are written out only for a custom length, because a listed length is already
        // named by the spinner.
        tvDuration.setText(DURATIONS.contains(mDuration) ? "" : AppUtil.formatDurationDisplay(mDuration));
        // A whole-day event has no time.
        btnStartTime.setVisibility(mDuration == -1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Picking "Other" opens the dialog only when the current length is a listed one. When
     * showDuration itself moves the spinner to "Other" for a custom length, no dialog appears.
     */
    private void spinnerDuration_onItemSelected(int position) {
        int duration = DURATIONS.get(position);
        if (duration != -2) {
            mDuration = duration;
            showDuration();
        } else if (DURATIONS.contains(mDuration)) {
            final EditText edMinutes = new EditText(this);
            edMinutes.setInputType(InputType.TYPE_CLASS_NUMBER);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
            builder.setTitle(R.string.duration_in_minutes);
            builder.setView(edMinutes);
            builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
                // Input that is not numeric, or that is 0 or less, leaves mDuration unchanged and
                // shows an error.
                int minutes = NumberUtil.tryParseInt(edMinutes.getText().toString(), 0);
                if (minutes > 0) {
                    mDuration = minutes;
                } else {
                    AppUtil.showAlertDialog(this, "CalendarDC", R.string.lblDurationInvalid);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            // The dismiss listener runs after both confirm and cancel, so the spinner and label
            // always end up matching mDuration.
            builder.setOnDismissListener(dialog -> showDuration());
            AlertDialog alert = builder.create();
            alert.setOnShowListener(new DialogButtonStyle(alert));
            alert.show();
        }
    }

    private CategoryBean showCategory() {
        // The category map is keyed by uuid. An unknown or empty uuid finds nothing, and the label
        // then asks for a category.
        CategoryBean category = new CategorySource(this).getList().get(mEvent.category_uuid);
        tvCategory.setText(category == null ? getString(R.string.select_category) : category.name);
        return category;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen, or one that returned no data, changes nothing.
        if (resultCode != RESULT_OK || data == null) return;

        if (requestCode == ActivityManager.EDIT_CONTENT_ACTIVITY) {
            txtContent.setText(data.getStringExtra("content"));
        } else if (requestCode == ActivityManager.MORE_DATE_ACTIVITY) {
            mDays = data.getStringExtra("dayList");
            mDates = data.getStringExtra("dateList");
            mMonths = data.getStringExtra("monthList");
            mDateMinus = data.getIntExtra("dateMinus", 0);
            mRecurringTimes = data.getIntExtra("recurringTimes", 0);
            showDate();
        } else if (requestCode == CATEGORY_ACTIVITY) {
            mEvent.category_uuid = data.getStringExtra("category_uuid");
            CategoryBean category = showCategory();
            if (category != null) {
                // The first categories' codes are the indexes of R.array.Event_icon.
                mEvent.intIcon = NumberUtil.tryParseInt(category.category_code, mEvent.intIcon);
            }
        } else if (requestCode == ActivityManager.CONTACT_ACTIVITY) {
            if (mContactType.equals("PHONE")) {
                appendList(txtNumberList, data.getStringExtra("mobileList"));
            } else {
                // Email picks are read from the checked rows in AppMain.contactData, not from the
                // returned intent. Phone picks arrive in "mobileList".
                for (ContactRowBean row : AppMain.contactData) {
                    String email = row.getPerson().getEmail();
                    if (row.isCheck() && email != null && !email.isEmpty()) {
                        appendList(txtEmailList, email);
                    }
                }
            }
        }
    }

    /**
     * Joins with ";", the separator btnSave_click splits on: for example, "a@x" plus "b@y" gives
     * "a@x;b@y".
     */
    private void appendList(EditText editText, String values) {
        if (values == null || values.isEmpty()) return;
        String text = editText.getText().toString().trim();
        editText.setText(text.isEmpty() ? values : text + ";" + values);
    }

    /**
     * Sets the day, date and month lists of the chosen repeat. The single-day lists of a one-off
     * event and the "weekly", "monthly" and "yearly" choices follow the start in the chosen
     * calendar.
     */
    private void setRepeatLists(int calType) {
        // This reads mEvent.dtFromDate, which btnSave_click sets from mdtFrom just before calling,
        // so the call must come after that assignment.
        VietDate from = mEvent.dtFromDate;
        String day = EventUtil.standardDateValues(from.getDayOfWeek(calType));
        String date = EventUtil.standardDateValues(from.getDate(calType));
        String month = EventUtil.standardDateValues(from.getMonth(calType));
        // Row i belongs to the i-th child of repeatingLayout, so the rows follow the radios'
        // layout order: once, regular, weekly, the two working-day choices, monthly, yearly, and
        // custom last. For example, weekly keeps only the start's weekday together with every date
        // and every month.
        String[][] lists = {
                {day, date, month}, {ALL_DAYS, ALL_DATES, ALL_MONTHS}, {day, ALL_DATES, ALL_MONTHS},
                {",2,3,4,5,6,", ALL_DATES, ALL_MONTHS}, {",2,3,4,5,6,7,", ALL_DATES, ALL_MONTHS},
                {ALL_DAYS, date, ALL_MONTHS}, {ALL_DAYS, date, month}, {mDays, mDates, mMonths}};
        int checked = repeatingLayout.indexOfChild(findViewById(repeatingLayout.getCheckedRadioButtonId()));
        boolean custom = checked == lists.length - 1;
        mEvent.strDays = lists[checked][0];
        mEvent.strDates = lists[checked][1];
        mEvent.strMonths = lists[checked][2];
        // The fixed choices reset the offset and the count to 0, which onCreate needs in order to
        // map them back to their own radio.
        mEvent.dateMinus = custom ? mDateMinus : 0;
        mEvent.recurringTimes = custom ? mRecurringTimes : 0;
        // The type is computed from the lists set just above, and the hash maps are then rebuilt
        // from the same strings.
        mEvent.intRepeatingType = EventManager.getRepeatingType(mEvent);
        mEvent.days = DateEvent.valuesToHashMap(mEvent.strDays);
        mEvent.dates = DateEvent.valuesToHashMap(mEvent.strDates);
        mEvent.months = DateEvent.valuesToHashMap(mEvent.strMonths);
    }

    private void btnSave_click() {
        String content = txtContent.getText().toString().trim();
        // Each failed check returns before mEvent is touched.
        if (content.isEmpty()) {
            AppUtil.showAlertDialog(this, "CalendarDC", getString(R.string.error00001, getString(R.string.txtEventContent)));
            return;
        }
        String emails = txtEmailList.getText().toString().trim();
        // Every entry between ";" separators is trimmed and validated, and empty entries from ";;"
        // or a trailing ";" are skipped.
        for (String email : emails.split(";")) {
            if (!email.trim().isEmpty() && !new EmailValidator().validate(email.trim())) {
                AppUtil.showAlertDialog(this, "CalendarDC", R.string.error00005);
                return;
            }
        }
        boolean once = repeatingLayout.getCheckedRadioButtonId() == R.id.radOnce;
        // An end on the start's own day passes, because both sides are truncated to midnight. A
        // one-off event skips this check because its end is its start.
        if (!once && mdtTo != null && mdtTo.before(DateUtil.trunc(mdtFrom))) {
            AppUtil.showAlertDialog(this, "CalendarDC", R.string.warning_event_time);
            return;
        }

        try {
            int calType = spinnerCalType.getSelectedItemPosition();
            mEvent.strContent = content;
            mEvent.strType = String.valueOf(calType);
            mEvent.duration = mDuration;
            mEvent.strTime = mDuration == -1 ? "00:00" : StringUtil.format(mdtFrom, "HH:mm");
            mEvent.dtFromDate = new VietDate(mdtFrom);
            setRepeatLists(calType);
            // A repeat count sets the end and the list of dates it reaches.
            mEvent.dateEvents = "";
            mEvent.dateEventList = new HashMap<>();
            // For a one-off event the end equals the start, which onCreate reads back as "once".
            if (once) {
                mEvent.dtToDate = new VietDate(mdtFrom);
            } else if (mEvent.recurringTimes > 0) {
                mEvent.dtToDate = EventUtil.getEndDate(mEvent, mEvent.recurringTimes);
            } else {
                // With no chosen end, the end is set 100 years after the start, and onCreate's
                // 99-year test reads that back as "forever".
                mEvent.dtToDate = new VietDate(mdtTo != null ? mdtTo : DateUtil.addYear(mdtFrom, 100));
            }

            int alert = spinnerAlertType.getSelectedItemPosition();
            // The stored value is position + 1, and "nothing" stores 0 with the before type.
            mEvent.alertTime = alert == 0 ? 0 : spinnerAlertTimeValue.getSelectedItemPosition() + 1;
            mEvent.alertType = alert == 2 ? DateEvent.ALERT_TYPE_AFTER : DateEvent.ALERT_TYPE_BEFORE;
            mEvent.alertTimeType = spinnerTimeType.getSelectedItemPosition();

            mEvent.location = txtLocation.getText().toString().trim();
            mEvent.strEmail = emails;
            mEvent.blnEmail = !emails.isEmpty();
            mEvent.strMobile = txtNumberList.getText().toString().trim();
            mEvent.blnMobile = !mEvent.strMobile.isEmpty();
            mEvent.requireResponse = tgbRequireResponse.isChecked() ? 1 : 0;
            // The owner is the signed-in account's email, but only when a response is required.
            mEvent.owner = mEvent.requireResponse == 1 ? new AccountInfor(this).getAccount().getEmail() : "";

            // The key and data are built after every field is set, since the key carries
            // parameters such as the require-response flag.
            mEvent.strKey = EventManager.buildKeyEvent(mEvent);
            mEvent.data = EventUtil.getEventData(mEvent);
            mEvent.intChanged = 1;
            // An ID of -1 marks a new event or a copy.
            if (mEvent.ID == -1) {
                // A new event goes to the synced Android calendar too; AndroidEvent.deleteEvent
                // finds its rows again by the ids kept in data.
                AppProperties.init(this);
                String calendarId = AppProperties.getValue("GOOGLE_CALENDAR_ID");
                // An empty calendar id or "-1" means no Android calendar has been chosen.
                if (AppUtil.isAllowSyncGGCalendar(this) && !calendarId.isEmpty() && !calendarId.equals("-1")) {
                    StringBuffer androidIds = new StringBuffer();
                    mEvent.intAndroidId = (int) AndroidEvent.insertEvent(this, mEvent, calendarId, AppProperties.getValue("GOOGLE_CALENDAR_TIME_ZONE"), androidIds);
                    // The closing "}" of data's JSON object is cut off so that "android_ids" can
                    // be added as its last member, turning {"a":1} into
                    // {"a":1,"android_ids":"..."}.
                    mEvent.data = mEvent.data.substring(0, mEvent.data.length() - 1) + ",\"android_ids\":\"" + androidIds + "\"}";
                }
                // Until Android's sync gives its row a sync id, the calendar sync does not list it
                // and must not take the event for one deleted there.
                AppParam.lastNewEventId.add(EventManager.insertEvent(this, mEvent).ID);
            } else {
                EventManager.update(this, mEvent);
                // The Android row is updated only when the event is linked to one and the calendar
                // write permission is granted.
                if (mEvent.intAndroidId != -1 && checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                    AndroidEvent.updateEvent(this, mEvent);
                }
            }

            // The events are reloaded before the main screen or the widgets refresh, so that they
            // read the saved event.
            EventManager.loadAllDateEvent(this);
            if (ActivityManager.mainActivity != null) {
                ActivityManager.mainActivity.refresh();
            } else {
                AppUtil.notifyWidgetToChange(this);
            }
            GlobalApp.gblnNeedSynchronizing = true;
            // setResult is called before onBackPressed, so the caller receives RESULT_OK.
            setResult(RESULT_OK);
            onBackPressed();
        } catch (Exception ex) {
            // Any failure keeps the screen open with the message. mEvent keeps whatever values
            // were written before the failure.
            AppUtil.showAlertDialog(this, "CalendarDC", getString(R.string.AddEventError) + ex.getMessage());
        }
    }
}
