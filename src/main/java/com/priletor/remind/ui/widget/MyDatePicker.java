/*
 * Row of five number pickers, each followed by its unit label, holding year, month, day, hour and
 * minute. Changes to year or month grow or shrink the day picker's range. setTime fills in only
 * the date part from text. The two getters read all five pickers back, either as padded text or as
 * epoch seconds in the device's time zone.
 */
package com.priletor.remind.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/*
* 日期时间选择：年 月 日 时 分，默认当前时间
* getTimeStr 为 "yyyy/MM/dd HH:mm"，getTimeStamp 为秒
* */
public class MyDatePicker extends LinearLayout {

    private NumberPicker mYear;
    private NumberPicker mMonth;
    private NumberPicker mDay;
    private NumberPicker mHour;
    private NumberPicker mMinute;

    public MyDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        Calendar now = Calendar.getInstance();
        // The picker shows months 1 to 12 while Calendar counts them from 0, hence the +1 here and
        // the -1 wherever a Calendar is set.
        mYear = addPicker(1970, 2100, now.get(Calendar.YEAR), "年");
        mMonth = addPicker(1, 12, now.get(Calendar.MONTH) + 1, "月");
        // The starting day range is the length of the current month; later months get theirs from
        // updateDayMax.
        mDay = addPicker(1, now.getActualMaximum(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_MONTH), "日");
        mHour = addPicker(0, 23, now.get(Calendar.HOUR_OF_DAY), "时");
        mMinute = addPicker(0, 59, now.get(Calendar.MINUTE), "分");

        //年月变化时，日的最大值跟着变（如2月）
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayMax();
            }
        };
        mYear.setOnValueChangedListener(listener);
        mMonth.setOnValueChangedListener(listener);
    }

    private NumberPicker addPicker(int min, int max, int value, String unit) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        addView(picker);
        TextView text = new TextView(getContext());
        text.setText(unit);
        addView(text);
        return picker;
    }

    private void updateDayMax() {
        Calendar cal = Calendar.getInstance();
        // Clearing first means only year and month decide the result, and day 1 is valid in every
        // month. Example: month 2 of a leap year gives 29, and month 2 of other years gives 28.
        cal.clear();
        cal.set(mYear.getValue(), mMonth.getValue() - 1, 1);
        // If the chosen day is above the new maximum, NumberPicker lowers it: day 31 becomes 30
        // when month 4 is picked.
        mDay.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    //time为"yyyy/MM/dd"，时分不变
    public void setTime(String time) {
        try {
            // A parse failure is only logged and leaves every picker as it was.
            Date date = new SimpleDateFormat("yyyy/MM/dd").parse(time);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            mYear.setValue(cal.get(Calendar.YEAR));
            mMonth.setValue(cal.get(Calendar.MONTH) + 1);
            // The day range must match the new month before the day is set; otherwise a day such
            // as 31 could be cut to the old month's end.
            updateDayMax();
            mDay.setValue(cal.get(Calendar.DAY_OF_MONTH));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getTimeStr() {
        // Each field is zero-padded, so month 3 and minute 7 come out as "03" and "07".
        return String.format("%04d/%02d/%02d %02d:%02d", mYear.getValue(), mMonth.getValue(), mDay.getValue(), mHour.getValue(), mMinute.getValue());
    }

    public long getTimeStamp() {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes the milliseconds, so the value divides into whole seconds counted from
        // the epoch in the local zone.
        cal.clear();
        cal.set(mYear.getValue(), mMonth.getValue() - 1, mDay.getValue(), mHour.getValue(), mMinute.getValue(), 0);
        return cal.getTimeInMillis() / 1000;
    }
}
