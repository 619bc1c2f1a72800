/*
 * Converts between millisecond timestamps and date-time strings in several fixed patterns, using
 * the JVM's default time zone and locale. A single shared instance comes from getInstance. Each
 * method that formats or parses builds its own SimpleDateFormat, so no formatter is shared between
 * calls. The String2TS methods return epoch milliseconds; when parsing fails they print the stack
 * trace and then throw NumberFormatException from Long.parseLong(null). String2TS_hour and getYear
 * call the formatting methods to fill in today's date.
 */
package com.mimero.healthrecord.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

//该类主要用于时间的格式的转化
public class DateFormate {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DateFormate dateFormate = null;

    private DateFormate() {
    }

    public static DateFormate getInstance() {
        if (dateFormate == null) {
            dateFormate = new DateFormate();
        }
        return dateFormate;
    }


    /**
     * Timestamp转换字符传,格式yyyy-MM-dd HH:mm
     */
    public String TS2String(long TS) {
        // The text is produced in the default time zone, so timestamp 0 prints as midnight only in
        // UTC; in UTC+8 the same value prints as 08:00.
        Date date = new Date();
        date.setTime(TS);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

    /**
     * Timestamp转换字符传,格式yyyy-MM-dd
     */
    public String TS2String_day(long TS) {
        Date date = new Date();
        date.setTime(TS);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * Timestamp转换字符传,格式MM-dd HH:mm
     */
    public String TS2String_dayandtime(long TS) {
        Date date = new Date();
        date.setTime(TS);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        return sdf.format(date);
    }

    /**
     * Timestamp转换字符传,格式MM-dd
     */
    public String TS2String_monthandday(long TS){
        Date date = new Date();
        date.setTime(TS);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        return sdf.format(date);
    }

    /**
     * Timestamp转换字符传,格式HH:mm
     */
    public String TS2String_time(long TS){
        Date date = new Date();
        date.setTime(TS);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }


    /**
     * 字符串 时间转长整型,精确到分钟
     */
    public long String2TS(String user_time) {
        String re_time = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d;
        try {
            d = sdf.parse(user_time);
            long l = d.getTime();
            // The milliseconds are turned into a String here and parsed back at the return.
            // Seconds and milliseconds are always zero, because the pattern stops at minutes.
            re_time = String.valueOf(l);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Long.parseLong(re_time);
    }

    /**
     * 字符串 时间转长整型,精确到天
     */
    public long String2TS_day(String user_time) {
        String re_time = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d;
        try {
            d = sdf.parse(user_time);
            long l = d.getTime();
            re_time = String.valueOf(l);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Long.parseLong(re_time);
    }

    /**
     * 字符串 时间转长整型,格式MM-dd
     */
    public long String2TS_month(String user_time){
        String re_time = null;
        // The pattern has no year, so SimpleDateFormat uses the epoch year for it. The returned
        // timestamp therefore lies in that year, not in the current one.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        Date d;
        try {
            d = sdf.parse(user_time);
            long l = d.getTime();
            re_time = String.valueOf(l);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Long.parseLong(re_time);
    }

    /**
     * 字符串 时间(HH:mm)转长整型,日期取当天
     */
    public long String2TS_hour(String user_time) {
        String re_time = null;
        // Puts today's date from the current clock, then a space, in front of the input. For
        // example "08:30" parses to 08:30 today in the default time zone.
        String currnetdate = TS2String_day(System.currentTimeMillis()) + " " + user_time;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d;
        try {
            d = sdf.parse(currnetdate);
            long l = d.getTime();
            re_time = String.valueOf(l);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Long.parseLong(re_time);
    }

    /**
     * 获取当前年份
     */
    public int getYear(){
        String time = TS2String(System.currentTimeMillis());
        // The yyyy-MM-dd HH:mm text is split at the space, then at the first dash, which leaves
        // the four-digit year.
        return Integer.parseInt(time.split(" ")[0].split("-")[0]);
    }

}
