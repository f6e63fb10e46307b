package com.haibin.calendarview;

import cn.hutool.core.date.ChineseDate;

import java.time.LocalDate;

/**
 * Stands for com.haibin.calendarview.LunarCalendar (the calendar library is not served): hands a
 * day's lunar text on to hutool's ChineseDate (a lunar table for 1900-2099): the month name (正月,
 * 闰二月, 腊月 ...) on the first day of a lunar month, else the day name (初二 ... 三十).
 */
public final class LunarCalendar {
    public static void setupLunarCalendar(Calendar calendar) {
        ChineseDate date = new ChineseDate(LocalDate.of(calendar.getYear(), calendar.getMonth(), calendar.getDay()));
        // Festival and solar-term names never appear here, while the library's setupLunarCalendar
        // also fills those and shows them in place of the lunar day name.
        calendar.setLunar(date.getDay() == 1 ? date.getChineseMonthName() : date.getChineseDay());
    }
}
