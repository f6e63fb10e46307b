/*
 * Represents a scheduled reminder whose Time and TimeRemind are timestamps in seconds, with
 * settings for where it is delivered and whether it completes on its own. isDone depends on
 * AutoDone: automatic reminders count as done once Time has passed, and others only when HasDone
 * is set. Reminders sort by Time, earliest first. clone gives each copy its own phone list, and
 * getDisplayTimeStr joins the reminder moment, weekday and lead time into one label.
 */
package com.priletor.remind.struct;

import com.priletor.remind.utils.DateUtil;
import com.priletor.remind.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class RemindStruct implements Comparable<RemindStruct>,Cloneable{
    public int RemindId;
    public int UserId;
    public long TimeCreate;

    public String Title;
    public String Content;          //TxtContent
    public long Time;

    //提醒类型
    public int RemindType = 1;
    //要提醒的电话号码列表
    public List<String> RemindPhones = new LinkedList<>();

    public boolean WxgzhRemind = false;//微信公众号 提醒
    public boolean HasRemind;       //是否已经提醒
    public long TimeRemind;         //延时提醒时间  0代表不提醒
    public String DingDingWebhook = "";//钉钉自定义机器人webhook
    public String QywxWebhook = ""; //企业微信机器人webhook
    public boolean AutoDone = true; //是否自动完成
    public String ExternParam = "";
    public boolean HasDone;         //用户是否已经完成
    public int GoldCost;
    public boolean HasPay;          //是否已支付（竹子）

    public boolean isDone(){
        if (AutoDone){
            return isTimeOver();
        }else{
            return HasDone;
        }
    }

    public boolean isTimeOver(){
        // Time is in seconds while currentTimeMillis is in milliseconds, hence the scaling;
        // exactly at Time the reminder does not yet count as over.
        return System.currentTimeMillis()>(Time*1000);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        RemindStruct remind = (RemindStruct)super.clone();
        // super.clone copies only the list reference, so a new list is filled to keep edits to one
        // copy's phones from reaching the other.
        remind.RemindPhones = new LinkedList<>();
        for (int i = 0; i < RemindPhones.size(); i++) {
            remind.RemindPhones.add(RemindPhones.get(i));
        }
        return remind;
    }

    @Override
    public int compareTo(RemindStruct other) {
        // Earliest Time first; equal times give 0.
        return Long.compare(Time, other.Time);
    }

    public String getDisplayPhoneStr(){
        String phones = "";
        for (int i = 0; i < RemindPhones.size(); i++) {
            // A comma goes before a number only once something has been gathered, so ["138","139"]
            // gives "138,139" and an empty list gives "".
            if (!StringUtil.isEmpty(phones)){
                phones += ",";
            }
            phones+=RemindPhones.get(i);
        }
        return phones;
    }

    public String getDisplayTimeStr(){
        Calendar curCal = Calendar.getInstance();
        curCal.setTimeInMillis(System.currentTimeMillis());

        Calendar curRemindCal = Calendar.getInstance();
        curRemindCal.setTimeInMillis(Time*1000);

        String[] weeks = {"周天", "周一", "周二", "周三", "周四", "周五", "周六"};
        int weekIndex = curRemindCal.get(Calendar.DAY_OF_WEEK)-1;

        String remindStr = "";
        if (TimeRemind==0){
            remindStr="不提醒";
        }else if (Time==TimeRemind){
            remindStr="准点提醒";
        }else{
            String timeStr = "提前 ";
            // The lead time is Time minus TimeRemind in seconds; 95400 gives day 1, hour 2 (9000 /
            // 3600) and min 30, and units that are zero are left out.
            int timeInterval = (int) (Time - TimeRemind);
            int day = timeInterval / (3600 * 24);
            int hour = (timeInterval % (3600 * 24)) / 3600;
            int min = ((timeInterval % (3600 * 24)) % 3600) / 60;
            if (day>0){
                timeStr += String.format("%d天",day);
            }

            if (hour>0){
                timeStr += String.format("%d小时",hour);
            }

            if (min>0){
                timeStr += String.format("%d分",min);
            }

            timeStr+=" 提醒";
            remindStr = timeStr;
        }


        String timeStr1 = "";
        if (DateUtil.CalendarIsSameYear(curCal,curRemindCal)){
            timeStr1 = new SimpleDateFormat("MM/dd HH:mm").format(Time*1000);
        }else{
            timeStr1 = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(Time*1000);
        }

        timeStr1 += " · " + weeks[weekIndex] + " · " + remindStr;

        // Labels with a lead time can pass 30 characters: the 11-character MM/dd HH:mm plus " · 周三
        // · 提前 1天2小时30分 提醒" makes 33, which is cut to 30 and ends in "30分...".
        if (timeStr1.length()>30){
            timeStr1 = timeStr1.substring(0,30)+"...";
        }
        return timeStr1;
    }
}
