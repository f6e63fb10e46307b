/*
 * Holds one message for a user, with a read flag, and turns its creation date into a display
 * label. Messages sort newest first, and getDisplayTimeStr shows the day and weekday but no clock
 * time.
 */
package com.priletor.remind.struct;

import com.priletor.remind.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MsgStruct implements Comparable<MsgStruct>{
    public int MsgId;
    public int UserId;
    public String Title;
    public String Content;
    public long TimeCreate;
    public int HasRead;

    @Override
    public int compareTo(MsgStruct other) {
        // Newest first: a later TimeCreate sorts ahead, and equal times give 0.
        return Long.compare(other.TimeCreate, TimeCreate);
    }

    public String getDisplayTimeStr(){
        Calendar curCal = Calendar.getInstance();
        curCal.setTimeInMillis(System.currentTimeMillis());

        Calendar curRemindCal = Calendar.getInstance();
        // TimeCreate holds seconds; multiplying by 1000 gives the milliseconds Calendar expects.
        curRemindCal.setTimeInMillis(TimeCreate*1000);

        String[] weeks = {"周天", "周一", "周二", "周三", "周四", "周五", "周六"};
        // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so subtracting one indexes weeks
        // directly.
        int weekIndex = curRemindCal.get(Calendar.DAY_OF_WEEK)-1;

        String timeStr1 = "";
        // Dates in the current year drop the year and give MM/dd · weekday; any other year gives
        // yyyy/MM/dd · weekday.
        if (DateUtil.CalendarIsSameYear(curCal,curRemindCal)){
            timeStr1 = new SimpleDateFormat("MM/dd").format(TimeCreate*1000);
        }else{
            timeStr1 = new SimpleDateFormat("yyyy/MM/dd").format(TimeCreate*1000);
        }
        timeStr1 += " · " + weeks[weekIndex];

        if (timeStr1.length()>30){
            timeStr1 = timeStr1.substring(0,30)+"...";
        }
        return timeStr1;
    }
}
