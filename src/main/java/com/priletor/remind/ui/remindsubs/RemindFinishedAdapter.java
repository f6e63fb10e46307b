/*
 * Builds the finished-reminders list. Every reminder in DataMgr's RemindList whose isDone is true
 * is bucketed by its calendar day, with the newest day first, and each day's reminders are sorted
 * in RemindStruct's natural order. resetData passes the groups and their ordered keys to
 * resetGroups and returns whether any day was found, which the owning page uses to choose between
 * the list and its empty view. Rows show the clock_01 icon when TimeRemind is nonzero and jihua_01
 * otherwise.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RemindFinishedAdapter extends GroupRecyclerAdapter<String, RemindStruct> {

    public RemindFinishedAdapter(Context context) {
        super(context);
    }

    public boolean resetData(){
        LinkedHashMap<String, List<RemindStruct>> groups = new LinkedHashMap<>();
        List<String> groupStrs = new ArrayList<>();

        // Holds the day buckets in no particular order; groupStrs fixes their order below.
        HashMap<String,List<RemindStruct>> sourceMap = new HashMap() ;

        for (int i = 0 ; i< DataMgr.get().RemindList.size() ;i++){
            RemindStruct remindStruct = DataMgr.get().RemindList.get(i);
            if (remindStruct.isDone()){

                // Time is in seconds. It is a long, so multiplying by 1000 cannot overflow, where
                // 2,000,000,000 × 1000 would overflow an int. The key uses the device's default
                // time zone.
                String key = new SimpleDateFormat("yyyy/MM/dd").format(remindStruct.Time*1000);
                List<RemindStruct> list = sourceMap.get(key);
                if (list == null){
                    list = new ArrayList<>();
                    sourceMap.put(key,list);
                }
                list.add(remindStruct);
            }
        }

        Iterator entries = sourceMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            groupStrs.add((String)entry.getKey());
        }

        // Zero-padded year/month/day text sorts in date order, so after the reverse the newest day
        // comes first.
        Collections.sort(groupStrs);
        Collections.reverse(groupStrs);

        for (int i = 0 ; i< groupStrs.size() ; i++){
            String key = groupStrs.get(i);
            List<RemindStruct> value = sourceMap.get(key);
            // Sorts the bucket in place using RemindStruct's compareTo; the same list object is
            // then stored in groups.
            Collections.sort(value);
            groups.put(key,value);
        }

        resetGroups(groups, groupStrs);
        // True when at least one done reminder was found; an empty result makes the page show its
        // empty view.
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
        item.setFinish(remind.isDone(),remind.AutoDone);
        // Stores the bound reminder on the holder, replacing whatever it held from an earlier
        // bind.
        item.mRemind = remind;
    }



}
