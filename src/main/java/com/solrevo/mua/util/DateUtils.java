package com.solrevo.mua.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The server writes times as UTC ISO strings, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"; the display texts are
 * in the device's time zone.
 */
public class DateUtils {

    private static final String ISO_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat format = new SimpleDateFormat(ISO_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * The current time as an HTTP date ("Tue, 15 Nov 1994 08:12:31 GMT"), the value of the Date
     * header that the request signature covers.
     */
    public static String getCurrentDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    public static Date stringToDate(String iso) throws ParseException {
        return isoFormat().parse(iso);
    }

    /**
     * The ISO string as a Date, null when it is null or not in that form.
     */
    public static Date getDate(String iso) {
        if (iso == null) {
            return null;
        }
        try {
            return stringToDate(iso);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * How long ago the time was: "刚刚", "N分钟前", "N小时前", "N天前" within a month, else the date
     * "yyyy-MM-dd". "" for an unreadable time.
     */
    public static String calculateDay(String iso) {
        Date date = getDate(iso);
        if (date == null) {
            return "";
        }
        long minutes = (System.currentTimeMillis() - date.getTime()) / (60 * 1000L);
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours + "小时前";
        }
        long days = hours / 24;
        if (days < 30) {
            return days + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * A child's age on this day from the birthday: "N岁M个月", "M个月D天" under a year, "D天" under
     * a month.
     */
    public static String getAge(Date birthday) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        Calendar now = Calendar.getInstance();
        if (now.before(birth)) {
            return "0天";
        }
        int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int months = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        int days = now.get(Calendar.DAY_OF_MONTH) - birth.get(Calendar.DAY_OF_MONTH);
        if (days < 0) {
            // borrow the length of the month before this one
            Calendar previous = (Calendar) now.clone();
            previous.add(Calendar.MONTH, -1);
            days += previous.getActualMaximum(Calendar.DAY_OF_MONTH);
            months--;
        }
        if (months < 0) {
            months += 12;
            years--;
        }
        if (years > 0) {
            return months > 0 ? years + "岁" + months + "个月" : years + "岁";
        }
        if (months > 0) {
            return days > 0 ? months + "个月" + days + "天" : months + "个月";
        }
        return days + "天";
    }

    /**
     * The time in digits, "yyyy-MM-dd HH:mm"; "" for an unreadable time.
     */
    public static String getDigitFormat(String iso) {
        Date date = getDate(iso);
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
    }

    /**
     * The day of the time, "yyyy-MM-dd"; "" for an unreadable time.
     */
    public static String getLocalDate(String iso) {
        Date date = getDate(iso);
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
