/*
 * Three pickers, each with a unit label, choose how long before an event to remind, from 0 up to
 * 30 days 23 hours 59 minutes. getTimeStamp turns them into seconds, and getTimeStr turns them
 * into the text shown to the user.
 */
package com.priletor.remind.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/*
* 提前提醒时间选择：天 小时 分钟，默认0（准点）
* getTimeStr 如 "提前 1天2小时30分钟"，getTimeStamp 为秒
* */
public class MyTimePicker extends LinearLayout {

    private NumberPicker mDay;
    private NumberPicker mHour;
    private NumberPicker mMinute;

    public MyTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        mDay = addPicker(30, "天");
        mHour = addPicker(23, "小时");
        mMinute = addPicker(59, "分钟");
    }

    private NumberPicker addPicker(int max, String unit) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(0);
        picker.setMaxValue(max);
        addView(picker);
        TextView text = new TextView(getContext());
        text.setText(unit);
        addView(text);
        return picker;
    }

    public String getTimeStr() {
        // All three at zero is the only case that gives the on-time text. Otherwise units that are
        // zero are left out, so 0 days, 0 hours, 5 minutes gives only the minute part.
        if (getTimeStamp() == 0) {
            return "准点提醒";
        }
        String str = "提前 ";
        if (mDay.getValue() > 0) {
            str += mDay.getValue() + "天";
        }
        if (mHour.getValue() > 0) {
            str += mHour.getValue() + "小时";
        }
        if (mMinute.getValue() > 0) {
            str += mMinute.getValue() + "分钟";
        }
        return str;
    }

    public long getTimeStamp() {
        // Example: 1 day 2 hours 30 minutes is 86400 + 7200 + 1800 = 95400 seconds.
        return mDay.getValue() * 86400L + mHour.getValue() * 3600L + mMinute.getValue() * 60L;
    }
}
