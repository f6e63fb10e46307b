package com.haibin.calendarview;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stands for com.haibin.calendarview.CalendarUtil (the calendar library is not served): only
 * getDate, one field of a date as a number ("yyyy", "MM" 1-12, "dd").
 */
public final class CalendarUtil {
    public static int getDate(String formatStr, Date date) {
        return Integer.parseInt(new SimpleDateFormat(formatStr).format(date));
    }
}
