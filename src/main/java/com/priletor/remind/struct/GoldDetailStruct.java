/*
 * Holds one record of a change to a user's gold and turns its creation time into a display label.
 * Instances sort newest first through compareTo. getDisplayTimeStr builds the label from
 * TimeCreate, and its format depends on whether that time falls in the current year.
 */
package com.priletor.remind.struct;

import com.priletor.remind.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GoldDetailStruct implements Comparable<GoldDetailStruct>{
    public int GoldDetailId;
    public int UserId;
    public long TimeCreate;
    public String Content;
    public int GoldDetailType;
    public int ChangeGold;
    public int OldGold;
    public int NewGold;

    @Override
    public int compareTo(GoldDetailStruct other) {
        // Newest first: a later TimeCreate sorts ahead, and equal times give 0.
        return Long.compare(other.TimeCreate, TimeCreate);
    }

    public String getDisplayTimeStr(){
        Calendar curCal = Calendar.getInstance();
        curCal.setTimeInMillis(System.currentTimeMillis());

        Calendar curRemindCal = Calendar.getInstance();
        // TimeCreate is stored in seconds, so it is scaled to milliseconds before Calendar and
        // SimpleDateFormat use it.
        curRemindCal.setTimeInMillis(TimeCreate*1000);

        String[] weeks = {"周天", "周一", "周二", "周三", "周四", "周五", "周六"};
        // Calendar numbers Sunday as 1, so subtracting one maps Sunday to index 0 of weeks; a
        // Wednesday (4) picks index 3.
        int weekIndex = curRemindCal.get(Calendar.DAY_OF_WEEK)-1;

        String timeStr1 = "";
        // In the current year the label reads like MM/dd HH:mm · 周三; other years put yyyy/ in
        // front.
        if (DateUtil.CalendarIsSameYear(curCal,curRemindCal)){
            timeStr1 = new SimpleDateFormat("MM/dd HH:mm").format(TimeCreate*1000);
        }else{
            timeStr1 = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(TimeCreate*1000);
        }
        timeStr1 += " · " + weeks[weekIndex];

        if (timeStr1.length()>30){
            timeStr1 = timeStr1.substring(0,30)+"...";
        }
        return timeStr1;
    }
}
