package net.renvonia.common.util;

import android.content.Context;

import net.renvonia.common.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date and time texts: long form yyyy-MM-dd HH:mm:ss, day form yyyy-MM-dd. */
public class DateUtil {
    private static final String LONG_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** A long time, or a day (at 00:00) when the text has no time part. */
    private static Date toDate(String text) {
        Date date = parse(text, LONG_TIME);
        return date != null ? date : parse(text, DATE);
    }

    public static String dateSwitchString(Date date) {
        return format(date, LONG_TIME);
    }

    public static String dateSwitchDateString(Date date) {
        return format(date, DATE);
    }

    public static String dateSwitchTimeString(Date date) {
        return format(date, "HH:mm:ss");
    }

    /** A time stamp usable in a file name. */
    public static String dateSwitchStringEx(Date date) {
        return format(date, "yyyyMMddHHmmss");
    }

    public static String secondSwitchHourString(int second) {
        return String.format(Locale.US, "%02d:%02d:%02d", second / 3600, second % 3600 / 60, second % 60);
    }

    public static Date StrLongTime2Date(String time) {
        return parse(time, LONG_TIME);
    }

    public static Date AddSecond(Date date, int second) {
        return new Date(date.getTime() + second * 1000L);
    }

    /** Above 0 when time1 is later than time2. */
    public static int compareStrLongTime(String time1, String time2) {
        return toDate(time1).compareTo(toDate(time2));
    }

    public static String getDateFromSeconds(String seconds) {
        return format(new Date(Long.parseLong(seconds) * 1000L), DATE);
    }

    public static String getCurrentDate() {
        return format(new Date(), DATE);
    }

    /** True when date1 is later than date2. */
    public static boolean isDateOneBigger(String date1, String date2) {
        return toDate(date1).after(toDate(date2));
    }

    /** True when the day of date1 is the day of date2 or later (times of day are ignored). */
    public static boolean isDateOneBiggerEx(String date1, String date2) {
        return parse(date1, DATE).compareTo(parse(date2, DATE)) >= 0;
    }

    public static String getFormatYearDate(String time) {
        return format(parse(time, DATE), DATE);
    }

    public static String getFormatHourMin(String time) {
        return format(toDate(time), "HH:mm");
    }

    /** "just now", minutes or hours ago within a day, else the day. */
    public static String CalculateTime(Context context, String time) {
        long minutes = (System.currentTimeMillis() - toDate(time).getTime()) / 60000L;
        if (minutes < 1) {
            return context.getString(R.string.time_just_now);
        } else if (minutes < 60) {
            return context.getString(R.string.time_minutes_ago, minutes);
        } else if (minutes < 24 * 60) {
            return context.getString(R.string.time_hours_ago, minutes / 60);
        }
        return getFormatYearDate(time);
    }
}
