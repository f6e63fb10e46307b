/*
 * Builds the history list from DataMgr's RemindList. Each reminder whose Time in seconds is before
 * the current second is kept, whether or not it is done, and bucketed by its day in the default
 * time zone. Days run newest first, and each day's reminders are sorted in RemindStruct's natural
 * order before resetGroups receives them. resetData returns whether any past reminder exists, so
 * the page can choose between the list and its empty view.
 */
package com.priletor.remind.ui.remindsubs;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.struct.RemindStruct;
import com.priletor.remind.ui.group.GroupRecyclerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RemindHistoryAdapter extends GroupRecyclerAdapter<String, RemindStruct> {

    public RemindHistoryAdapter(Context context) {
        super(context);
    }

    public boolean resetData(){
        LinkedHashMap<String, List<RemindStruct>> groups = new LinkedHashMap<>();
        List<String> groupStrs = new ArrayList<>();

        HashMap<String,List<RemindStruct>> sourceMap = new HashMap() ;

        for (int i = 0 ; i< DataMgr.get().RemindList.size() ;i++){
            RemindStruct remindStruct = DataMgr.get().RemindList.get(i);
            Calendar remindCalendar = Calendar.getInstance();
            remindCalendar.setTimeInMillis(remindStruct.Time*1000);

            // 比较时间 ， 时间过期才列出
            int nowTime = (int)(System.currentTimeMillis()/1000);
            // The comparison is strict, so a reminder due in the current second is left out until
            // the next one.
            if (remindStruct.Time  < nowTime){
                // Time is a long, so ×1000 cannot overflow as an int would. The key is the day in
                // the default time zone.
                String key = new SimpleDateFormat("yyyy/MM/dd").format(remindStruct.Time*1000);
                List<RemindStruct> list = sourceMap.get(key);
                if (list == null){
                    list = new ArrayList<>();
                    sourceMap.put(key,list);
                }
                list.add(remindStruct);
            }
        }

        // Copies the bucket keys out so that they can be sorted; HashMap iteration order carries
        // no meaning.
        Iterator entries = sourceMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            groupStrs.add((String)entry.getKey());
        }

        // Zero-padded yyyy/MM/dd keys sort as text in date order, and reversing them puts the most
        // recent day first.
        Collections.sort(groupStrs);
        Collections.reverse(groupStrs);

        for (int i = 0 ; i< groupStrs.size() ; i++){
            String key = groupStrs.get(i);
            List<RemindStruct> value = sourceMap.get(key);
            // Sorts the day's reminders in place by RemindStruct's compareTo before the list is
            // stored in groups.
            Collections.sort(value);
            groups.put(key,value);
        }

        resetGroups(groups, groupStrs);
        // True when at least one past reminder exists, whether or not it is done.
        if (sourceMap.size() > 0){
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

        if (remind.TimeRemind != 0){
            item.mImageView.setImageResource(R.drawable.clock_01);
        }else{
            item.mImageView.setImageResource(R.drawable.jihua_01);
        }
        // Past reminders can be either done or not done, so setFinish receives both flags to draw
        // the matching state.
        item.setFinish(remind.isDone(),remind.AutoDone);
        item.mRemind = remind;
    }



}
