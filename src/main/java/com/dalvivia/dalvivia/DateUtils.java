/*
 * Converts between wall-clock text and Unix time in seconds, the unit Config.transStampToNormal
 * also expects. Parsing uses the device's default time zone.
 */
package com.dalvivia.dalvivia;

import java.text.ParseException;
import java.text.SimpleDateFormat;

//时间工具，时间戳均以秒为单位
public class DateUtils {

    public static long getLocalTime() {
        return System.currentTimeMillis() / 1000;
    }

    //"yyyy-MM-dd HH:mm:ss" 转为秒；无法解析时返回 0
    public static long getStringToDate(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
