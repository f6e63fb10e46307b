/*
 * Groups reminders whose time is still in the future by calendar day and shows them as one list
 * section per day, earliest day first. resetData reads the shared DataMgr reminder list, fills a
 * day-to-reminders map and hands the ordered sections to resetGroups. Each row is drawn with a
 * RemindViewHolder, which is also given the reminder it shows so its click handlers can act on it.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

//未开始的日程
public class RemindUnStartAdapter extends GroupRecyclerAdapter<String, RemindStruct> {

    public RemindUnStartAdapter(Context context) {
        super(context);
    }

    /**
     * Rebuilds every section from DataMgr on each call and returns true only if at least one
     * future reminder exists, so a caller can tell whether the list is empty.
     */
    public boolean resetData() {
        LinkedHashMap<String, List<RemindStruct>> groups = new LinkedHashMap<>();
        List<String> titles = new ArrayList();
        HashMap<String, List<RemindStruct> > mapList = new HashMap<>();

        for(int i = 0;i<DataMgr.get().RemindList.size();i++){
            RemindStruct remind = DataMgr.get().RemindList.get(i);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(remind.Time*1000L);
            // Time is in epoch seconds, so it is compared with the current time in seconds; a
            // reminder due exactly now is left out.
            if(remind.Time > (int)(System.currentTimeMillis()/1000)) {
                // The key is the local-timezone date, so all reminders on the same day share one
                // section.
                String key = new SimpleDateFormat("yyyy/MM/dd").format(remind.Time * 1000L);
                List<RemindStruct> list = mapList.get(key);
                if(list == null){
                    list = new ArrayList<>();
                    mapList.put(key,list);
                }
                list.add(remind);
            }
        }

        for (Map.Entry<String, List<RemindStruct>> entry : mapList.entrySet()) {
            titles.add(entry.getKey());
        }
        // Plain string sorting gives day order because the format pads month and day to two
        // digits, so month 09 sorts before 10.
        Collections.sort(titles);

        for(int i = 0;i<titles.size();i++){
            String key = titles.get(i);
            List<RemindStruct> reminds = mapList.get(key);
            // Within a day, order comes from RemindStruct's own natural ordering.
            Collections.sort(reminds);
            groups.put(key, reminds);
        }

        resetGroups(groups, titles);
        return mapList.size()>0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType) {
        return new RemindViewHolder(mInflater.inflate(R.layout.item_list_article, parent, false));
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, RemindStruct item, int position) {
        RemindViewHolder rvh = (RemindViewHolder) holder;
        rvh.mTextTitle.setText(item.Title);
        rvh.mTextTime.setText(item.getDisplayTimeStr());
        // A nonzero TimeRemind selects the clock icon; zero selects the plan icon.
        if (item.TimeRemind != 0) {
            rvh.mImageView.setImageResource(R.drawable.clock_02);
        } else {
            rvh.mImageView.setImageResource(R.drawable.jihua_02);
        }
        rvh.setFinish(item.isDone(),item.AutoDone);
        // Must be set on every bind, since the holder is reused and its click handlers act on this
        // field.
        rvh.mRemind = item;
    }
}
