/*
 * Same-day and same-year tests on Calendars, plus a millisecond overload that first builds
 * Calendars in the default zone. Each test compares calendar fields, not the time between the two
 * values.
 */
package com.priletor.remind.utils;

import java.util.Calendar;

/*
* 日期比较
* */
public class DateUtil {

    public static boolean CalendarIsSameDay(Calendar cal1, Calendar cal2) {
        // Day of year means something only once the year matches, hence the year check first;
        // 23:59 and 00:01 of the next day are different days although only two minutes apart.
        return CalendarIsSameYear(cal1, cal2) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    //两个毫秒时间是否同一天（本地时区）
    public static boolean CalendarIsSameDay(long time1, long time2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(time1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(time2);
        return CalendarIsSameDay(cal1, cal2);
    }

    public static boolean CalendarIsSameYear(Calendar cal1, Calendar cal2) {
        // Era is compared too, so a year counted before the era's start never matches the same
        // number counted after it.
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }
}
