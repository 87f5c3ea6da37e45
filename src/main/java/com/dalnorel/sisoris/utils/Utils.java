/*
 * Static helpers for checking network status and for formatting dates and times as day.month.year
 * and hour:minute strings, each part zero-padded to two digits. The date helpers take or produce a
 * zero-based month, as Calendar.MONTH does, and add one when formatting. currentDateToString and
 * currentTimeToString read the clock through currentDatetime.
 */
package com.dalnorel.sisoris.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {
    public static boolean isOnline(Activity activity) {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, which counts as
        // offline; a connection still being set up counts as online.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    public static String getCurrentDate() {
        Date currentDate = new Date();
        // Building a new formatter on each call means no SimpleDateFormat, which is not
        // thread-safe, is ever shared; the default locale and time zone apply.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        String dateFormat = format.format(currentDate);
        return  dateFormat;
    }
    public static String getDateFormatter(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        String dateFormat = format.format(date);
        return  dateFormat;
    }

    public static DateTimeModel currentDatetime() {
        Calendar calendar = Calendar.getInstance();
        DateTimeModel model = new DateTimeModel();
        model.year = calendar.get(Calendar.YEAR);
        model.month = calendar.get(Calendar.MONTH);
        model.day = calendar.get(Calendar.DAY_OF_MONTH);
        model.hour = calendar.get(Calendar.HOUR_OF_DAY);
        model.minute = calendar.get(Calendar.MINUTE);

        return  model;
    }
    public static String currentDateToString(){

        DateTimeModel model = currentDatetime();

        String day = "";
        int mDay = model.day;
        if (mDay < 10){
            day += "0"+mDay;
        }else{
            day += ""+mDay;
        }
        String month = "";
        int mMonth = model.month;
        // The month is still zero-based here, so the cut is 9, not 10: index 8 becomes "09" and
        // index 9 becomes "10".
        if (mMonth < 9){
            month += "0"+(mMonth +1);
        }else{
            month += ""+(mMonth +1);
        }
        String year = "";
        int mYear = model.year;
        year += ""+mYear;
        return day+"."+month+"."+year;
    }
    /**
     * Expects a zero-based month like Calendar.MONTH; mDay 5 and mMonth 2 give "05.03." followed
     * by the year, which gets no padding.
     */
    public static String dateToString(int mYear, int mMonth, int mDay){
        String day = "";
        if (mDay < 10){
            day += "0"+mDay;
        }else{
            day += ""+mDay;
        }
        String month = "";
        if (mMonth < 9){
            month += "0"+(mMonth +1);
        }else{
            month += ""+(mMonth +1);
        }
        String year = "";
        year += ""+mYear;
        return day+"."+month+"."+year;
    }
    public static String currentTimeToString(){
        DateTimeModel model = currentDatetime();
        String hour = "";
        int mHour = model.hour;
        if (mHour < 10){
            hour = String.format("0%s",mHour);
        }else{
            hour += ""+mHour;
        }

        String minute = "";
        int mMinute = model.minute;
        if (mMinute < 10){
            minute = String.format("0%s", mMinute);
        }else{
            minute += ""+mMinute;
        }
        return hour+":"+minute;
    }
    /**
     * Expects a 24-hour hour and a minute; each value below 10 gets a leading zero through "0%s",
     * so 7 and 5 give "07:05".
     */
    public static String timeToString(int mHour, int mMinute){
        String hour = "";
        if (mHour < 10){
            hour = String.format("0%s",mHour);
        }else{
            hour += ""+mHour;
        }

        String minute = "";

        if (mMinute < 10){
            minute = String.format("0%s", mMinute);
        }else{
            minute += ""+mMinute;
        }
        return hour+":"+minute;
    }
}
