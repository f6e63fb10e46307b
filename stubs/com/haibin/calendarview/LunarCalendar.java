package com.haibin.calendarview;

import android.icu.util.ChineseCalendar;

import java.util.Date;

/**
 * Stands for com.haibin.calendarview.LunarCalendar (the calendar library is not served): sets a
 * day's lunar text from android.icu's ChineseCalendar: the month name (正月, 闰二月, 腊月 ...) on
 * the first day of a lunar month, else the day name (初二 ... 三十).
 */
public final class LunarCalendar {
    private static final String[] MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] TENS = {"初", "十", "廿"};
    private static final String[] DIGITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    public static void setupLunarCalendar(Calendar calendar) {
        ChineseCalendar cc = new ChineseCalendar(new Date(calendar.getTimeInMillis()));
        int day = cc.get(ChineseCalendar.DAY_OF_MONTH);
        if (day == 1) {
            String leap = cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
            calendar.setLunar(leap + MONTHS[cc.get(ChineseCalendar.MONTH)]);
        } else if (day == 20 || day == 30) {
            calendar.setLunar(DIGITS[day / 10] + "十");
        } else {
            calendar.setLunar(TENS[(day - 1) / 10] + DIGITS[day % 10]);
        }
    }
}
