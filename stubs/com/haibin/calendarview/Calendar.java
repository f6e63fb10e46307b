/*
 * Plain fields with getters and setters; only getTimeInMillis computes, and it clears the other
 * calendar fields before setting the date.
 */
package com.haibin.calendarview;

/**
 * Stands for com.haibin.calendarview.Calendar (the calendar library is not served): one day of
 * the calendar, month 1-12, with its lunar text (filled by LunarCalendar.setupLunarCalendar).
 */
public class Calendar {
    private int mYear;
    private int mMonth;
    private int mDay;
    private String mLunar = "";

    public int getYear() { return mYear; }
    public void setYear(int year) { mYear = year; }
    public int getMonth() { return mMonth; }
    public void setMonth(int month) { mMonth = month; }
    public int getDay() { return mDay; }
    public void setDay(int day) { mDay = day; }
    public String getLunar() { return mLunar; }
    public void setLunar(String lunar) { mLunar = lunar; }

    /** Local midnight at the start of this day. */
    public long getTimeInMillis() {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.clear();
        cal.set(mYear, mMonth - 1, mDay);
        return cal.getTimeInMillis();
    }
}
