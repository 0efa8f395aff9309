/*
 * Static helpers for recurring DateEvent objects. They turn an event's month, date and weekday
 * sets into a localized description, derive a default RecurringRule from them, and walk the
 * calendar one day at a time to find where a recurrence ends. The walk records numbered occurrence
 * keys, and other helpers parse those keys back or serialize the event settings into a JSON-like
 * string. The sets are stored as comma-wrapped strings such as ",1,2,3,". The occurrence list uses
 * the form "20240305:1,20240312:2". The DateEvent passed in is the shared state:
 * getEndDateAndEventDates, getEndDate and getDateEvents write event.dateEvents, and the first and
 * last of these also fill event.dateEventList.
 */
package com.bralevex.calendardc.util;

import android.content.Context;
import android.util.SparseIntArray;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.bean.LunarDate;
import com.bralevex.calendardc.bean.RecurringRule;
import com.bralevex.calendardc.bean.VietDate;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.vietnam.VietCalendar;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class EventUtil {
    /**
     * Builds the sentence from the repeating type, appends an interval clause and a moon marker
     * when they apply, and capitalizes the first letter. The event is changed as a side effect
     * when its repeating type has to be recomputed.
     */
    public static String getRecurringDesc(Context context, DateEvent event) {
        String[] dayOfWeek = context.getResources().getStringArray(R.array.dayofweek);
        VietDate date1 = event.dtFromDate;

        // strType must be numeric or parseInt throws. The value 1 adds the moon symbol at the end,
        // and the same number is passed to getDayOfWeek.
        int caltype = Integer.parseInt(event.strType);

        // dow is 1-based, so it is used as dayOfWeek[dow - 1].
        int dow = date1.getDayOfWeek(caltype);

        StringBuilder desc = new StringBuilder();
        String freq = "";

        // Types 0 and -1 are recomputed through EventManager and written back to the event, so
        // later calls with a non-zero result skip this step.
        if (event.intRepeatingType == 0 || event.intRepeatingType == -1) {
            event.intRepeatingType = EventManager.getRepeatingType(event);
        }

        if (event.intRepeatingType == 0) {
            // dateMinus greater than zero means the event falls in the last dateMinus days of the
            // month, and that count is formatted into the text.
            if (event.dateMinus == 0) {
                desc.append(context.getString(R.string.radRegular));
            } else {
                desc.append(context.getString(R.string.InLastDayOfMonth, String.valueOf(event.dateMinus)));
            }
        } else if (event.intRepeatingType == 1) {
            desc.append(context.getString(R.string.radWeekly, dayOfWeek[dow - 1]));
            // freq holds the unit word that the interval clause below lowercases and inserts.
            freq = context.getString(R.string.month);
        } else if (event.intRepeatingType == 2) {
            desc.append(context.getString(R.string.radWorkingDay));
            freq = context.getString(R.string.date);
        } else if (event.intRepeatingType == 3) {
            desc.append(context.getString(R.string.radWorkingDay2));
            freq = context.getString(R.string.date);
        } else if (event.intRepeatingType == 4) {
            desc.append(context.getString(R.string.radMonthly, StringUtil.trim(event.strDates, ",")));
            freq = context.getString(R.string.month);
        } else if (event.intRepeatingType == 5) {
            String date = StringUtil.trim(event.strDates, ",") + "/" + StringUtil.trim(event.strMonths, ",");
            desc.append(context.getString(R.string.radYearly, date));
            freq = context.getString(R.string.year);
        } else {
            // For a custom rule, each set is described only when it is a restriction; a full set
            // of 31 dates, 7 weekdays or 12 months adds nothing.
            if (event.dates.size() != 31) {
                desc.append(context.getString(R.string.onDates));
                desc.append(StringUtil.trim(event.strDates, ","));
                desc.append(" ");
            }
            // Trimming removes the trailing space after the dates, so the ", " that starts the
            // weekday list follows the dates directly.
            desc = new StringBuilder(desc.toString().trim());
            if (event.days.size() != 7) {
                StringBuffer dayBuffer = new StringBuffer();
                // Each stored weekday value is 1-based and indexes dayOfWeek after subtracting
                // one.
                for (int i = 0; i < event.days.size(); i++) {
                    int day = event.days.valueAt(i);
                    dayBuffer.append(", ");
                    dayBuffer.append(dayOfWeek[day - 1]);
                }
                desc.append(dayBuffer);
            }
            if (event.months.size() != 12) {
                // When the text so far starts with a comma (dates omitted but weekdays listed), no
                // extra separator is added before the months.
                if (!desc.toString().startsWith(",")) {
                    desc.append(", ");
                }
                desc.append(context.getString(R.string.onMonths));
                desc.append(StringUtil.trim(event.strMonths, ","));
                desc.append(" ");
            }
        }
        if (event.interval > 0) {
            desc.append(", ").append(context.getString(R.string.IntervalDesc, String.valueOf(event.interval), freq.toLowerCase()));
        }
        // Strips commas left at the ends, such as the leading ", " produced when only weekdays
        // were listed.
        String strDsc = StringUtil.trim(desc.toString(), ",");
        if (caltype == 1) {
            strDsc = strDsc + " 🌙";
        }
        return StringUtil.upperFirstLetter(strDsc);
    }

    /**
     * Chooses the frequency by which sets are full. All three full gives DAILY. Full months and
     * dates with restricted weekdays gives WEEKLY. Full months and weekdays with restricted dates
     * gives MONTHLY. Anything else gives YEARLY with explicit parts. Example: strMonths ",3,", all
     * dates and all weekdays, start on 15 March gives YEARLY with byMonth "3" and byDate "15".
     */
    public static RecurringRule createDefaultRRule(DateEvent event) {
        Calendar cal = Calendar.getInstance();
        Date eventDate = event.dtFromDate.getSolarDate();
        cal.setTime(eventDate);

        RecurringRule rrule = new RecurringRule();
        // Every branch below sets the frequency again.
        rrule.frequence = "YEARLY";

        if (event.strMonths.equals(",1,2,3,4,5,6,7,8,9,10,11,12,") && event.strDates.equals(",1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,") && event.strDays.equals(",1,2,3,4,5,6,7,")) {
            rrule.frequence = "DAILY";
        } else if (event.strMonths.equals(",1,2,3,4,5,6,7,8,9,10,11,12,") && event.strDates.equals(",1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,")
                && !event.strDays.equals(",1,2,3,4,5,6,7,")) {
            rrule.frequence = "WEEKLY";
            rrule.byDayNumber = StringUtil.trim(event.strDays, ",");
        } else if (event.strMonths.equals(",1,2,3,4,5,6,7,8,9,10,11,12,") && !event.strDates.equals(",1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,")
                && event.strDays.equals(",1,2,3,4,5,6,7,")) {
            rrule.frequence = "MONTHLY";
            rrule.byDate = StringUtil.trim(event.strDates, ",");
        } else {
            rrule.frequence = "YEARLY";

            // An empty or full weekday set leaves byDayNumber unset in the yearly case.
            if (!event.strDays.isEmpty() && !event.strDays.equals(",1,2,3,4,5,6,7,")) {
                rrule.byDayNumber = StringUtil.trim(event.strDays, ",");
            }
            if (!event.strDates.isEmpty() && !event.strDates.equals(",1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,")) {
                rrule.byDate = StringUtil.trim(event.strDates, ",");
            } else {
                // An empty or full date set falls back to the start date's day of month.
                rrule.byDate = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
            }

            if (!event.strMonths.isEmpty() && !event.strMonths.equals(",1,2,3,4,5,6,7,8,9,10,11,12,")) {
                rrule.byMonth = StringUtil.trim(event.strMonths, ",");
            } else {
                // Calendar.MONTH is zero-based, so one is added to get 1 to 12.
                rrule.byMonth = String.valueOf(cal.get(Calendar.MONTH) + 1);
            }
        }

        // Turns the weekday numbers into short day names with getMonthDay, so "2,4" becomes
        // entries 1 and 3 of FULL_DAY_NAME_SHORT.
        if (!rrule.byDayNumber.isEmpty()) {
            rrule.byMonthDay = getMonthDay(rrule.byDayNumber);
        }
        rrule.interval = event.interval;
        rrule.count = event.recurringTimes;

        return rrule;
    }

    /**
     * Maps a comma list of 1-based day numbers to a comma list of short day names. A token that
     * does not parse, or whose index falls outside the name array, is skipped by the catch.
     */
    public static String getMonthDay(String byDayNum) {
        StringBuilder byMonthDay = new StringBuilder();
        for (String str : byDayNum.split(",")) {
            try {
                if (byMonthDay.length() > 0) {
                    byMonthDay.append(",");
                }
                int n = Integer.parseInt(str) - 1;
                byMonthDay.append(AppParam.FULL_DAY_NAME_SHORT[n]);
            } catch (Exception ignored) {
            }
        }
        return byMonthDay.toString();
    }

    /**
     * Starts at dtFromDate and checks each day against the month, weekday and date sets. Solar
     * events use the calendar values directly; other types convert each day to lunar first.
     * Matches are counted, and the method returns the day on which the count reaches
     * recurringTimes. Otherwise it returns wherever the walk stops. Solar matches are also written
     * as yyyyMMdd:n entries to event.dateEvents and event.dateEventList. freq only steers the
     * interval jumps.
     */
    public static VietDate getEndDateAndEventDates(DateEvent event, String freq, boolean hasUntil) {
        Calendar calEnd = Calendar.getInstance();
        calEnd.setTime(event.dtFromDate.getSolarDate());

        SparseIntArray dates = event.dates;
        SparseIntArray months = event.months;
        SparseIntArray days = event.days;

        // When there is neither a count nor an interval, nothing is walked: the start date comes
        // back and dateEvents is left untouched.
        if (event.recurringTimes == 0 && event.interval == 0) {
            return event.dtFromDate;
        }
        int firstDayOfWeek;
        // The week boundary used for WEEKLY interval jumps is Sunday when the app setting is
        // Sunday, and Monday for any other value.
        if (AppMain.FIRST_DAY_OF_WEEK == Calendar.SUNDAY) {
            firstDayOfWeek = Calendar.SUNDAY;
        } else {
            firstDayOfWeek = Calendar.MONDAY;
        }
        StringBuilder dateEvents = new StringBuilder();
        int counter = 0;

        Date maxDate = DateUtil.toDate("31/12/2100", "dd/MM/yyyy");
        if (hasUntil) {
            // One day is added because the loop uses a strict before, so dtToDate itself is still
            // examined.
            maxDate = DateUtil.addDay(event.dtToDate.getSolarDate(), 1);
        }
        // The walk is capped at 20000 steps, about 54 years of single days, and also ends at
        // maxDate.
        for (int ix = 0; ix < 20000 && calEnd.getTime().before(maxDate); ix++) {
            int dayx = calEnd.get(Calendar.DAY_OF_MONTH);
            int monthx = calEnd.get(Calendar.MONTH) + 1;
            int dayOfWeekx = calEnd.get(Calendar.DAY_OF_WEEK);
            int yearx = calEnd.get(Calendar.YEAR);
            if (event.strType.equals("0")) {
                boolean ok = false;
                if (months.indexOfKey(monthx) > -1 && days.indexOfKey(dayOfWeekx) > -1) {
                    // For dateMinus greater than zero, a day matches when it is in the date set
                    // and adding dateMinus days crosses into another month. Example: with
                    // dateMinus 3, 29 January + 3 = 1 February matches, but 28 January + 3 = 31
                    // January does not.
                    if (event.dateMinus == 0 && dates.indexOfKey(dayx) != -1) {
                        ok = true;
                    } else if (event.dateMinus > 0) {
                        // calEnd is the loop cursor, so the temporary shift is undone right after
                        // the month is read.
                        calEnd.add(Calendar.DAY_OF_MONTH, event.dateMinus);
                        int month2 = calEnd.get(Calendar.MONTH) + 1;
                        if (month2 != monthx && (dates.indexOfKey(dayx) != -1)) {
                            ok = true;
                        }
                        calEnd.add(Calendar.DAY_OF_MONTH, -event.dateMinus);
                    }
                    // strDayths holds an ordinal followed by a short day name. The day matches
                    // when strDayths starts with ndx plus the day name, or with a negative ordinal
                    // plus the day name.
                    if (event.strDayths != "") {
                        if (event.strDayths.contains(AppParam.FULL_DAY_NAME_SHORT[dayOfWeekx - 1])) {
                            ok = true;
                            int ndx = DateUtil.countDays(calEnd);
                            int day_of_week = -10;
                            try {
                                // Removing the day name should leave the bare ordinal. Anything
                                // that does not parse keeps the value -10, so only the ndx prefix
                                // can then match.
                                day_of_week = Integer.parseInt(event.strDayths.replace(AppParam.FULL_DAY_NAME_SHORT[dayOfWeekx - 1], ""));
                            } catch (Exception ignored) {
                            }
                            // Only -1 and -2 are accepted, meaning the last or second-to-last such
                            // weekday of the month. Example for -1 on 27 January: adding 7 days
                            // gives 3 February, a different month, so -1 is kept and can match. On
                            // 20 January, adding 7 days gives 27 January, so the value becomes
                            // -10.
                            if (day_of_week < 0 && day_of_week > -3) {
                                int days_add = -day_of_week * 7;
                                calEnd.add(Calendar.DAY_OF_MONTH, days_add);
                                int month2 = calEnd.get(Calendar.MONTH) + 1;
                                if (month2 == monthx) {
                                    day_of_week = -10;
                                }
                                calEnd.add(Calendar.DAY_OF_MONTH, -days_add);
                            } else {
                                day_of_week = -10;
                            }
                            // ok is reset, so once the day name appears in strDayths, only the
                            // ordinal test below decides, whatever the date check said.
                            ok = false;
                            if (event.strDayths.startsWith(ndx + AppParam.FULL_DAY_NAME_SHORT[dayOfWeekx - 1]) || event.strDayths.startsWith(day_of_week + AppParam.FULL_DAY_NAME_SHORT[dayOfWeekx - 1])) {
                                ok = true;
                            }
                        }
                    }
                    // Intervals above 1 and intervals of 0 or 1 record the match the same way. A
                    // negative interval records nothing.
                    if (ok) {
                        if (event.interval > 1) {
                            counter++;
                            // The key is year plus zero-padded month and day; for 5 March 2024 it
                            // is "20240305".
                            String key = yearx + StringUtil.lpad(String.valueOf(monthx), 2, '0') + StringUtil.lpad(String.valueOf(dayx), 2, '0');
                            if (dateEvents.length() == 0) {
                                dateEvents.append(key).append(":").append(counter);
                            } else {
                                dateEvents.append(",").append(key).append(":").append(counter);
                            }
                            event.dateEventList.put(key, counter);
                        } else if (event.interval == 0 || event.interval == 1) {
                            counter++;
                            String key = yearx + StringUtil.lpad(String.valueOf(monthx), 2, '0') + StringUtil.lpad(String.valueOf(dayx), 2, '0');
                            if (dateEvents.length() == 0) {
                                dateEvents.append(key).append(":").append(counter);
                            } else {
                                dateEvents.append(",").append(key).append(":").append(counter);
                            }
                            event.dateEventList.put(key, counter);
                        }
                    }
                    // The cursor has not moved yet, so the returned date is the matching day
                    // itself. A recurringTimes of 0 never stops here.
                    if (counter > 0 && counter == event.recurringTimes) {
                        if (dateEvents.length() > 0) {
                            event.dateEvents = dateEvents.toString();
                        }
                        return new VietDate(calEnd.getTime());
                    }
                }
            } else {
                // ret supplies the lunar day at index 0, month at 1 and leap flag at 3. The sets
                // are tested against these lunar values.
                int[] ret = VietCalendar.convertSolar2Lunar(dayx, monthx, yearx, 7.0);
                int isLeap = ret[3];
                int day = ret[0];
                int month = ret[1];
                if (months.indexOfKey(month) > -1 && days.indexOfKey(dayOfWeekx) > -1 && dates.indexOfKey(day) > -1) {
                    // A lunar match counts only if its leap flag is allowed by onLeap or nonLeap.
                    if (event.dateMinus == 0 && dates.indexOfKey(day) > -1 && ((event.onLeap == 1 && isLeap == 1) || (event.nonLeap == 1 && isLeap == 0))) {
                        counter++;
                    } else {
                        // With dateMinus 0 this shift is zero and month2 equals month, so a leap
                        // mismatch counts nothing. With dateMinus above 0, the day counts when the
                        // shift crosses into the next lunar month.
                        calEnd.add(Calendar.DAY_OF_MONTH, event.dateMinus);
                        int[] ret2 = VietCalendar.convertSolar2Lunar(calEnd.get(Calendar.DAY_OF_MONTH), calEnd.get(Calendar.MONTH) + 1, calEnd.get(Calendar.YEAR), 7.0);
                        int month2 = ret2[1];
                        if (month2 != month && ((event.onLeap == 1 && isLeap == 1) || (event.nonLeap == 1 && isLeap == 0))) {
                            counter++;
                        }
                        calEnd.add(Calendar.DAY_OF_MONTH, -event.dateMinus);
                    }
                    // Lunar matches are counted but not recorded as keys.
                    if (counter > 0 && counter == event.recurringTimes) {
                        return new VietDate(calEnd.getTime());
                    }
                }
            }
            // The cursor always moves one day. The block below then adds interval jumps on top of
            // that.
            calEnd.add(Calendar.DAY_OF_MONTH, 1);

            // DAILY makes each step exactly interval days long; for example, interval 3 steps 1 →
            // 4 → 7. WEEKLY jumps interval-1 weeks on landing on the first day of the week.
            // MONTHLY jumps interval-1 months on landing on the 1st. YEARLY jumps interval-1 years
            // on landing on 1 January. Example, MONTHLY with interval 2: stepping from 31 January
            // to 1 February jumps to 1 March.
            if (event.interval > 1) {
                if (freq.equals("DAILY")) {
                    calEnd.add(Calendar.DAY_OF_MONTH, event.interval - 1);
                } else if (freq.equals("WEEKLY")) {
                    int nDayOfWeek = calEnd.get(Calendar.DAY_OF_WEEK);
                    if (nDayOfWeek == firstDayOfWeek) {
                        calEnd.add(Calendar.DAY_OF_MONTH, (event.interval - 1) * 7);
                    }
                } else if (freq.equals("MONTHLY")) {
                    int nDayOfMonth = calEnd.get(Calendar.DAY_OF_MONTH);
                    if (nDayOfMonth == 1) {
                        calEnd.add(Calendar.MONTH, event.interval - 1);
                    }
                } else if (freq.equals("YEARLY")) {
                    int nDayOfMonth = calEnd.get(Calendar.DAY_OF_MONTH);
                    int month2 = calEnd.get(Calendar.MONTH);
                    if (nDayOfMonth == 1 && month2 == Calendar.JANUARY) {
                        calEnd.add(Calendar.YEAR, event.interval - 1);
                    }
                }
            }
        }
        // When the count is never reached, any keys collected are still stored. The returned date
        // is the first day at or past maxDate, or the cursor after 20000 steps.
        if (dateEvents.length() > 0) {
            event.dateEvents = dateEvents.toString();
        }
        return new VietDate(calEnd.getTime());
    }

    /**
     * Handles only rules starting with "DATE-TIME:". The first eight characters of each
     * comma-separated item become a key, numbered 1, 2, 3 in order of appearance. Any exception,
     * such as an item shorter than eight characters, ends parsing silently. Keys already put into
     * dateEventList stay there, while dateEvents is not updated.
     */
    public static void getDateEvents(DateEvent event, final String rrule) {
        try {
            if (rrule.startsWith("DATE-TIME:")) {
                // 10 is the length of the "DATE-TIME:" prefix.
                String strDate = rrule.substring(10);
                String[] dateArr = strDate.split(",");
                StringBuilder dateEvent = new StringBuilder();
                int cnt = 1;
                for (String str : dateArr) {
                    String key = str.substring(0, 8);
                    if (dateEvent.length() == 0) {
                        dateEvent.append(key).append(":").append(cnt);
                    } else {
                        dateEvent.append(",").append(key).append(":").append(cnt);
                    }
                    event.dateEventList.put(key, cnt);
                    cnt++;
                }
                if (dateEvent.length() > 0) {
                    event.dateEvents = dateEvent.toString();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the same day-by-day matching as getEndDateAndEventDates. It differs in these ways: it
     * runs a fixed 10000 steps with no maxDate and no interval jumps, and it writes only
     * event.dateEvents. It returns dtToDate when recurringTimes is 0. Solar matches stop at
     * recurringTimes, while lunar matches stop at counter2 and are keyed by lunar year, month and
     * day.
     */
    public static VietDate getEndDate(DateEvent event, int counter2) {
        Calendar calEnd = Calendar.getInstance();
        calEnd.setTime(event.dtFromDate.getSolarDate());

        SparseIntArray dates = event.dates;
        SparseIntArray months = event.months;
        SparseIntArray days = event.days;
        StringBuffer dateEvents = new StringBuffer();
        if (event.recurringTimes == 0) {
            return event.dtToDate;
        }
        int counter = 0;
        for (int ix = 0; ix < 10000; ix++) {
            int dayx = calEnd.get(Calendar.DAY_OF_MONTH);
            int monthx = calEnd.get(Calendar.MONTH) + 1;
            int dayOfWeekx = calEnd.get(Calendar.DAY_OF_WEEK);
            int yearx = calEnd.get(Calendar.YEAR);
            if (event.strType.equals("0")) {
                boolean ok = false;
                if (months.indexOfKey(monthx) > -1 && days.indexOfKey(dayOfWeekx) > -1) {
                    if (event.dateMinus == 0 && dates.indexOfKey(dayx) > -1) {
                        ok = true;
                    } else if (event.dateMinus > 0) {
                        calEnd.add(Calendar.DAY_OF_MONTH, event.dateMinus);
                        int month2 = calEnd.get(Calendar.MONTH) + 1;
                        if (month2 != monthx && (dates.indexOfKey(dayx) != -1)) {
                            ok = true;
                        }
                        calEnd.add(Calendar.DAY_OF_MONTH, -event.dateMinus);
                    }
                    // The same ordinal-plus-day-name rule as in getEndDateAndEventDates: only -1
                    // and -2 are accepted as negative ordinals, and the final test overrides the
                    // date check.
                    if (!event.strDayths.isEmpty()) {
                        if (event.strDayths.contains(AppParam.FULL_DAY_NAME_SHORT[dayOfWeekx - 1])) {
                            ok = true;
                            int ndx = DateUtil.countDays(calEnd);
                            int day_of_week = -10;
                            try {
                                day_of_week = Integer.parseInt(event.strDayths.replace(AppParam.FULL_DAY_NAME_SHORT[dayOfWeekx - 1], ""));
                            } catch (Exception ignored) {
                            }
                            if (day_of_week < 0 && day_of_week > -3) {
                                int days_add = -day_of_week * 7;
                                calEnd.add(Calendar.DAY_OF_MONTH, days_add);
                                int month2 = calEnd.get(Calendar.MONTH) + 1;
                                if (month2 == monthx) {
                                    day_of_week = -10;
                                }
                                calEnd.add(Calendar.DAY_OF_MONTH, -days_add);
                            } else {
                                day_of_week = -10;
                            }
                            ok = false;
                            if (event.strDayths.startsWith(ndx + AppParam.FULL_DAY_NAME_SHORT[dayOfWeekx - 1]) || event.strDayths.startsWith(day_of_week + AppParam.FULL_DAY_NAME_SHORT[dayOfWeekx - 1])) {
                                ok = true;
                            }
                        }
                    }
                    if (ok) {
                        if (event.interval > 1) {
                            counter++;
                            // The solar key is year plus zero-padded month and day.
                            String key = yearx + StringUtil.lpad(monthx + "", 2, '0') + StringUtil.lpad(dayx + "", 2, '0');
                            if (dateEvents.length() == 0) {
                                dateEvents.append(key);
                                dateEvents.append(":");
                                dateEvents.append(counter);
                            } else {
                                dateEvents.append(",");
                                dateEvents.append(key);
                                dateEvents.append(":");
                                dateEvents.append(counter);
                            }
                        } else if (event.interval == 0 || event.interval == 1) {
                            counter++;
                            String key = yearx + StringUtil.lpad(monthx + "", 2, '0') + StringUtil.lpad(dayx + "", 2, '0');
                            if (dateEvents.length() == 0) {
                                dateEvents.append(key);
                                dateEvents.append(":");
                                dateEvents.append(counter);
                            } else {
                                dateEvents.append(",");
                                dateEvents.append(key);
                                dateEvents.append(":");
                                dateEvents.append(counter);
                            }
                        }
                    }

                    if (counter > 0 && counter == event.recurringTimes) {
                        if (dateEvents.length() > 0) {
                            event.dateEvents = dateEvents.toString();
                        }
                        return new VietDate(calEnd.getTime());
                    }
                }
            } else {
                int[] ret = VietCalendar.convertSolar2Lunar(dayx, monthx, yearx, 7.0);
                int isLeap = ret[3];
                int day = ret[0];
                int month = ret[1];
                // The lunar year at index 2 is used only to build keys.
                int year = ret[2];
                if (months.indexOfKey(month) > -1 && days.indexOfKey(dayOfWeekx) > -1 && dates.indexOfKey(day) > -1) {
                    if (event.dateMinus == 0 && dates.indexOfKey(day) > -1 && ((event.onLeap == 1 && isLeap == 1) || (event.nonLeap == 1 && isLeap == 0))) {
                        counter++;
                        // The key comes from lunar values: lunar day 1 of month 1 in year 2024
                        // gives "20240101", not the solar date.
                        String key = year + StringUtil.lpad(month + "", 2, '0') + StringUtil.lpad(day + "", 2, '0');
                        if (dateEvents.length() == 0) {
                            dateEvents.append(key);
                            dateEvents.append(":");
                            dateEvents.append(counter);
                        } else {
                            dateEvents.append(",");
                            dateEvents.append(key);
                            dateEvents.append(":");
                            dateEvents.append(counter);
                        }
                    } else {
                        // With dateMinus 0 this shift is zero, so a leap mismatch records nothing.
                        calEnd.add(Calendar.DAY_OF_MONTH, event.dateMinus);
                        int[] ret2 = VietCalendar.convertSolar2Lunar(calEnd.get(Calendar.DAY_OF_MONTH), calEnd.get(Calendar.MONTH) + 1, calEnd.get(Calendar.YEAR), 7.0);
                        int month2 = ret2[1];
                        if (month2 != month && ((event.onLeap == 1 && isLeap == 1) || (event.nonLeap == 1 && isLeap == 0))) {
                            counter++;
                            String key = year + StringUtil.lpad(month + "", 2, '0') + StringUtil.lpad(day + "", 2, '0');
                            if (dateEvents.length() == 0) {
                                dateEvents.append(key);
                                dateEvents.append(":");
                                dateEvents.append(counter);
                            } else {
                                dateEvents.append(",");
                                dateEvents.append(key);
                                dateEvents.append(":");
                                dateEvents.append(counter);
                            }
                        }
                        calEnd.add(Calendar.DAY_OF_MONTH, -event.dateMinus);
                    }

                    // counter starts at 0, so a counter2 of 0 returns the first day that passes
                    // the set tests, before anything is counted.
                    if (counter == counter2) {
                        if (dateEvents.length() > 0) {
                            event.dateEvents = dateEvents.toString();
                        }
                        return new VietDate(calEnd.getTime());
                    }
                }
            }
            // The cursor moves exactly one day. The interval is only used to decide whether a
            // solar match is recorded, not to skip days.
            calEnd.add(Calendar.DAY_OF_MONTH, 1);
        }
        // When the loop ends without reaching the count, the collected keys are still saved. The
        // returned date is 10000 days after the start.
        if (dateEvents.length() > 0) {
            event.dateEvents = dateEvents.toString();
        }
        return new VietDate(calEnd.getTime());
    }

    /**
     * Wraps a value in commas, so "3" becomes ",3,", the same form as the stored sets compared in
     * createDefaultRRule.
     */
    public static String standardDateValues(String str) {
        return "," + str + ",";
    }

    public static String standardDateValues(int dd) {
        return "," + dd + ",";
    }

    /**
     * Passing null leaves the updateTime field out.
     */
    public static String getEventData(DateEvent event) {
        return getEventData(event, null);
    }

    /**
     * Always writes on_leap, none_leap and recurring_times. dayths, interval, rrule, dateEvents
     * and updateTime are added only when non-empty or non-zero. Values are concatenated as they
     * are, with no escaping. Example with nothing optional:
     * {"on_leap":1,"none_leap":0,"recurring_times":0}.
     */
    public static String getEventData(DateEvent event, String updateTime) {
        StringBuilder data = new StringBuilder();
        data.append("{");
        data.append("\"on_leap\":").append(event.onLeap);
        data.append(",\"none_leap\":").append(event.nonLeap);
        data.append(",\"recurring_times\":").append(event.recurringTimes);
        if (!event.strDayths.isEmpty()) {
            data.append(",\"dayths\":\"").append(event.strDayths).append("\"");
        }
        if (event.interval != 0) {
            data.append(",\"interval\":").append(event.interval);
        }
        if (!event.rrule.isEmpty()) {
            data.append(",\"rrule\":\"").append(event.rrule).append("\"");
        }
        if (!event.dateEvents.isEmpty()) {
            data.append(",\"dateEvents\":\"").append(event.dateEvents).append("\"");
        }
        if (updateTime != null && !updateTime.isEmpty()) {
            data.append(",\"updateTime\":\"").append(updateTime).append("\"");
        }
        data.append("}");
        return data.toString();
    }

    /**
     * Reverses the dateEvents form "key:n,key:n" into a map. Items without a colon, with a counter
     * that does not parse, or with a counter of 0 are dropped. For a duplicate key, the later
     * counter replaces the earlier one.
     */
    public static HashMap<String, Integer> getDateEventList(String strDateEvents) {
        HashMap<String, Integer> eventList = new HashMap<>();
        for (String item : strDateEvents.split(",")) {
            String[] parts = item.split(":");
            if (parts.length > 1) {
                try {
                    int counter = Integer.parseInt(parts[1]);
                    if (counter != 0) {
                        eventList.put(parts[0], counter);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return eventList;
    }

    /**
     * An event is invalid when its content equals the start date's lunar day and month joined by a
     * slash without padding. For example, lunar 15 of month 8 gives "15/8".
     */
    public static boolean isValidEvent(DateEvent event) {
        LunarDate desc = event.dtFromDate.getLunarDate();
        return !(desc.iDate + "/" + desc.iMonth).equals(event.strContent);
    }
}
