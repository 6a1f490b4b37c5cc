/*
 * Static helpers that turn a Date into a year-month-day string and a duration into colon-separated
 * hours, minutes and seconds. The shorter overloads fill in defaults and delegate to the full
 * versions.
 */
package com.cocos.game.util;

import java.util.Date;

public class Utils {
    /**
     * 返回yyyy-M-d格式的日期
     */
    public static String dateFormat(Date date){
        return  dateFormat(date, false);
    }

    /**
     * 将毫秒时长格式化为HH:mm:ss
     */
    public static String timeFormat(long time){
        return timeFormat(time, true, true);
    }

    /**
     * 返回yyyy-MM-dd格式的日期
     * bool TFmt 月和日是否补零
     */
    public static String dateFormat(Date date, boolean TFmt){
        String formatStr = "";
        // Date counts its year from 1900 and its month from zero, so both are adjusted here.
        formatStr += (date.getYear()+1900) + "-";
        int month = date.getMonth() + 1;
        if(TFmt){
            if(month < 10)
                formatStr += "0";
            formatStr += month + "-";
        }else{
            formatStr +=  month + "-";
        }
        int day = date.getDate();
        if(TFmt){
            if(day < 10)
                formatStr += "0";
            formatStr += day;
        }else{
            formatStr +=  day;
        }
        return  formatStr;
    }

    /**
     * 将时长格式化为HH:mm:ss
     * bool isMillis 是否为毫秒时间
     */
    public static String timeFormat(long time, boolean isMillis){
        return timeFormat(time, isMillis, true);
    }

    /**
     * 将时长格式化为HH:mm:ss，不显示小时时为mm:ss
     * bool isMillis 是否为毫秒时间
     * bool TFmt 是否显示小时
     */
    public static String timeFormat(long time, boolean isMillis, boolean TFmt) {
        // Partial seconds round up, so 1500 ms becomes 2; the double-to-int cast caps very large
        // values at Integer.MAX_VALUE.
        int total = (int)Math.ceil(isMillis ? time/1000.0 : time);

        String formatStr = "";
        // 秒
        int second = total%60;
        if(second < 10) formatStr += "0" ;
        formatStr += second;

        // For 3725000 ms, total is 3725, second is 5 and printed as "05", and minutes is 62;
        // without hours this returns "62:05".
        int minutes = (total - second)/60;
        // 不显示小时时，分钟不取模
        if(!TFmt) return (minutes < 10 ? "0" : "") + minutes + ":" + formatStr;

        // 分
        int minute = minutes%60;
        if(minute < 10) formatStr = "0" + minute + ":" + formatStr;
        else formatStr = minute + ":" + formatStr;

        // 时
        int hour = (minutes - minute)/60;
        if(hour < 10) formatStr = "0" + hour + ":" + formatStr;
        else formatStr = hour + ":" + formatStr;

        return  formatStr;
    }
}
