/*
 * Turns the current clock, a shifted clock, or a parsed "yyyy-MM-dd HH:mm:ss" string into display
 * strings. Each static method builds its own SimpleDateFormat, which uses the default locale and
 * time zone. An instance instead holds a millisecond duration, which formatetime renders as
 * HH:mm:ss with each field padded by deal. Parse failures are printed, and the method then returns
 * 0 or an empty string instead of throwing.
 */
package com.beltenor.aicam.http;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    /**
     * Duration in milliseconds read by formatetime; as an int it cannot exceed about 596 hours.
     */
    private int milliseconds;

    public static String getYMDTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = new Date(System.currentTimeMillis());
        return sdf.format(dt);
    }

    public static String getYMDHMSTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date dt = new Date(System.currentTimeMillis());
        return sdf.format(dt);
    }

    public static String getTime() {
        long time = System.currentTimeMillis();
        Date data = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(data);
    }

    /**
     * The offset is subtracted, so a positive value gives an earlier time: at 12:00:10 an offset
     * of 5000 gives 12:00:05.
     */
    public static String getTimeShift(long offset) {
        long time = System.currentTimeMillis() - offset;
        Date data = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(data);
    }

    public static String getCurrentTime() {
        long time = System.currentTimeMillis();
        Date data = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(data);
    }

    public static String getDate() {

        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
        Date d = new Date(System.currentTimeMillis());
        return format.format(d);
    }

    public static String getWeek() {

        Date data = new Date();
        // EEEE yields the full weekday name in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");

        return sdf.format(data);
    }

    /**
     * Parses a yyyy-MM-dd HH:mm:ss string in the default time zone and returns whole seconds since
     * the epoch, dropping milliseconds. An input that does not parse, or null, gives 0.
     */
    public static long formatLongDate(String date) {
        Date d = null;
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The result is copied through MyDate; a null input makes parse throw, which the catch
            // turns into a 0 result.
            d = MyDate(sf.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Integer division truncates, so 1500 ms past a second still counts as that second.
        return d == null ? 0 : d.getTime() / 1000;
    }

    private static Date MyDate(Date date) {

        return new Date(date.getTime());
    }

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" into a month/day string, e.g. 07月20日.
     */
    public static String formatDate(String _date) {
        SimpleDateFormat sFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat format = new SimpleDateFormat(
                "MM"+"月"+"dd"+"日");
        String s = "";
        try {
            Date date = sFormat.parse(_date);
            s = format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" into an hour/minute string, e.g. 15:12.
     */
    public static String formatTime(String _date) {
        SimpleDateFormat sFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat format = new SimpleDateFormat(
                "HH:mm");
        String s = "";
        try {
            Date date = sFormat.parse(_date);
            s = format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    public TimeUtil(int milliseconds) {
        this.milliseconds = milliseconds;
    }

    /**
     * Example: 3723000 ms gives hour 1, minute 2, second 3, shown as "01:02:03". Hours never wrap
     * at 24, so 90000000 ms gives "25:00:00".
     */
    public String formatetime() {
        String hour = String.valueOf(milliseconds / (60 * 60 * 1000));
        String minute = String.valueOf(milliseconds % (60 * 60 * 1000) / (60 * 1000));
        String second = String.valueOf(milliseconds % (60 * 60 * 1000) % (60 * 1000) / 1000);
        hour = deal(hour);
        minute = deal(minute);
        second = deal(second);

        return hour + ":" + minute + ":" + second;

    }

    /**
     * Only one-character values are padded to two digits; longer ones, such as a hundred-plus hour
     * count, pass through unchanged.
     */
    private String deal(String time) {
        if (time.length() == 1) {
            if (time.equals("0")) {
                time = "00";
            } else {
                time = "0" + time;
            }
        }
        return time;
    }
}
