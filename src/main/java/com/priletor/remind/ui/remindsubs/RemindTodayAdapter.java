/*
 * Lists the reminders that fall on the day held in DataMgr's CurSelectCalendar, split into
 * morning, afternoon and evening groups by their local hour. Each group is sorted in
 * RemindStruct's natural order. All three groups are always passed to resetGroups in the same
 * fixed order, even when some are empty. resetData returns true when any group holds a reminder,
 * and rows use the _03 icon variants.
 */
package com.priletor.remind.ui.remindsubs;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.struct.RemindStruct;
import com.priletor.remind.ui.group.GroupRecyclerAdapter;
import com.priletor.remind.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class RemindTodayAdapter extends GroupRecyclerAdapter<String, RemindStruct> {

    public RemindTodayAdapter(Context context) {
        super(context);
    }

    public boolean resetData(){
        LinkedHashMap<String, List<RemindStruct>> groups = new LinkedHashMap<>();
        List<String> groupStr =  new ArrayList<>();

        List<RemindStruct> listMorning = new ArrayList<>();
        List<RemindStruct> listAfternoon = new ArrayList<>();
        List<RemindStruct> listNight = new ArrayList<>();

        for (int i = 0 ; i< DataMgr.get().RemindList.size() ;i++){
            RemindStruct remindStruct = DataMgr.get().RemindList.get(i);
            Calendar remindCalendar = Calendar.getInstance();
            remindCalendar.setTimeInMillis(remindStruct.Time*1000);


            // Copies the selected day's millis into a fresh Calendar on each pass, so
            // CurSelectCalendar itself is never modified.
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTimeInMillis(DataMgr.get().CurSelectCalendar.getTimeInMillis());

            // 只显示选中的日期
            boolean isSameDay = DateUtil.CalendarIsSameDay(remindCalendar,currentCalendar);
            if (isSameDay){
                // Hours 0–11 go to morning, 12–17 to afternoon and 18–23 to evening; for example,
                // 17:59 lands in afternoon and 18:00 in evening. The < 24 check always holds,
                // because HOUR_OF_DAY never goes above 23.
                if (remindCalendar.get(Calendar.HOUR_OF_DAY) < 12){
                    //上午
                    listMorning.add(remindStruct);
                }else if (remindCalendar.get(Calendar.HOUR_OF_DAY) < 18){
                    //下午
                    listAfternoon.add(remindStruct);
                }else if (remindCalendar.get(Calendar.HOUR_OF_DAY) < 24){
                    //晚上
                    listNight.add(remindStruct);
                }
            }
        }

        Collections.sort(listMorning);
        Collections.sort(listAfternoon);
        Collections.sort(listNight);

        // Empty lists are still stored, so every one of the three keys reaches resetGroups.
        groups.put("上午",listMorning);
        groups.put("下午",listAfternoon);
        groups.put("晚上",listNight);

        groupStr.add("上午");
        groupStr.add("下午");
        groupStr.add("晚上");

        resetGroups(groups, groupStr);
        // The page shows its empty view only when all three groups are empty.
        if (listMorning.size() > 0 || listAfternoon.size() > 0 || listNight.size() >0){
            return true;
        }
        return false;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType) {
        return new RemindViewHolder(mInflater.inflate(R.layout.item_list_article, parent, false));
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, RemindStruct remind, int position) {
        RemindViewHolder item = (RemindViewHolder) holder;
        item.mTextTitle.setText(remind.Title);
        item.mTextTime.setText(remind.getDisplayTimeStr());
        // Uses the clock_03 and jihua_03 icons, unlike the _01 icons used by the finished and
        // history adapters.
        if (remind.TimeRemind != 0){
            item.mImageView.setImageResource(R.drawable.clock_03);
        }else{
            item.mImageView.setImageResource(R.drawable.jihua_03);
        }
        item.setFinish(remind.isDone(),remind.AutoDone);
        item.mRemind = remind;
    }



}
