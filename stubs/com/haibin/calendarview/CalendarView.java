package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stands for com.haibin.calendarview.CalendarView (the calendar library is not served): a month
 * grid (a row of week names, then 6 weeks of day cells showing the day and its lunar name) with
 * one selected day. Tapping a day selects it (a day of the next or previous month also turns to
 * that month); a sideways swipe turns the month and selects its first day (today in the current
 * month). Each selection is reported to the OnCalendarSelectListener.
 */
public class CalendarView extends LinearLayout implements View.OnClickListener {

    /**
     * The library's listener also declares onCalendarOutOfRange, while this one has only
     * onCalendarSelect.
     */
    public interface OnCalendarSelectListener {
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private static final String[] WEEKS = {"日", "一", "二", "三", "四", "五", "六"};
    private final TextView[] mCells = new TextView[42];
    private final Calendar mToday = new Calendar();
    private Calendar mSelected;
    private int mShowYear;
    private int mShowMonth;
    private OnCalendarSelectListener mListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * Here attrs reach only LinearLayout, while the library's CalendarView reads its own
     * attributes, such as week start, colours, year range and month view class. This one fixes
     * Sunday as the first day, fixes its colours and sets no year range.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LinearLayout row = addRow();
        for (String week : WEEKS) {
            addCell(row).setText(week);
        }
        for (int i = 0; i < mCells.length; i++) {
            if (i % 7 == 0) {
                row = addRow();
            }
            mCells[i] = addCell(row);
            mCells[i].setMinHeight((int) (44 * getResources().getDisplayMetrics().density));
            mCells[i].setOnClickListener(this);
        }
        java.util.Calendar now = java.util.Calendar.getInstance();
        mToday.setYear(now.get(java.util.Calendar.YEAR));
        mToday.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        mToday.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        LunarCalendar.setupLunarCalendar(mToday);
        mSelected = mToday;
        showMonth(mToday.getYear(), mToday.getMonth());
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView addCell(LinearLayout row) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mListener = listener;
    }

    public int getCurYear() { return mToday.getYear(); }
    public int getCurMonth() { return mToday.getMonth(); }
    public int getCurDay() { return mToday.getDay(); }

    public Calendar getSelectedCalendar() {
        return mSelected;
    }

    public void scrollToCurrent() {
        select(mToday, false);
    }

    private void scrollToNext() {
        scrollToMonth(mShowMonth == 12 ? mShowYear + 1 : mShowYear, mShowMonth % 12 + 1);
    }

    private void scrollToPre() {
        scrollToMonth(mShowMonth == 1 ? mShowYear - 1 : mShowYear, mShowMonth == 1 ? 12 : mShowMonth - 1);
    }

    /**
     * The month changes at once with no paging animation, while the library pages through a
     * ViewPager of months.
     */
    private void scrollToMonth(int year, int month) {
        if (year == mToday.getYear() && month == mToday.getMonth()) {
            select(mToday, false);
            return;
        }
        Calendar first = new Calendar();
        first.setYear(year);
        first.setMonth(month);
        first.setDay(1);
        LunarCalendar.setupLunarCalendar(first);
        select(first, false);
    }

    @Override
    public void onClick(View v) {
        select((Calendar) v.getTag(), true);
    }

    private void select(Calendar calendar, boolean isClick) {
        mSelected = calendar;
        showMonth(calendar.getYear(), calendar.getMonth());
        if (mListener != null) {
            mListener.onCalendarSelect(calendar, isClick);
        }
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.getYear() == b.getYear() && a.getMonth() == b.getMonth() && a.getDay() == b.getDay();
    }

    /** Fills the 42 cells from the Sunday on or before the 1st of the month. */
    private void showMonth(int year, int month) {
        mShowYear = year;
        mShowMonth = month;
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.clear();
        day.set(year, month - 1, 1);
        day.add(java.util.Calendar.DAY_OF_MONTH, 1 - day.get(java.util.Calendar.DAY_OF_WEEK));
        for (TextView cell : mCells) {
            Calendar cal = new Calendar();
            cal.setYear(day.get(java.util.Calendar.YEAR));
            cal.setMonth(day.get(java.util.Calendar.MONTH) + 1);
            cal.setDay(day.get(java.util.Calendar.DAY_OF_MONTH));
            LunarCalendar.setupLunarCalendar(cal);
            String dayStr = String.valueOf(cal.getDay());
            SpannableString text = new SpannableString(dayStr + "\n" + cal.getLunar());
            text.setSpan(new RelativeSizeSpan(0.7f), dayStr.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(Color.GRAY), dayStr.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            cell.setText(text);
            cell.setTag(cal);
            if (isSameDay(cal, mToday)) {
                cell.setTextColor(Color.RED);
            } else {
                cell.setTextColor(cal.getMonth() == month ? Color.DKGRAY : Color.LTGRAY);
            }
            if (isSameDay(cal, mSelected)) {
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(0xFFD6E6FA);
                bg.setCornerRadius(12 * getResources().getDisplayMetrics().density);
                cell.setBackground(bg);
            } else {
                cell.setBackground(null);
            }
            day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
    }

    /** A sideways drag is taken from the day cells and turns the month when the finger lifts. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - mDownX);
            return dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - mDownX;
            if (dx < -mTouchSlop) {
                scrollToNext();
            } else if (dx > mTouchSlop) {
                scrollToPre();
            }
        }
        return true;
    }
}
