/*
 * Shows three statistics over DataMgr's RemindList: the total count, how many reminders fall on
 * today's date, and the done share as a whole percentage. initData computes them through
 * notifyDataSetChanged, which returns early until initView has found the three text views.
 */
package com.priletor.remind.ui.remindsubs;

import android.widget.TextView;

import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.struct.RemindStruct;
import com.priletor.remind.ui.base.fragment.BaseFragment;
import com.priletor.remind.utils.DateUtil;

import java.util.Calendar;
import java.util.List;

public class RemindSubDataFragment extends BaseFragment {

    private TextView remind_count ;
    private TextView today_count ;
    private TextView finish_percent ;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_remind_sub_data;
    }

    @Override
    protected void initView() {
        remind_count = (TextView)mRootView.findViewById(R.id.remind_count);
        today_count = (TextView)mRootView.findViewById(R.id.today_count);
        finish_percent = (TextView)mRootView.findViewById(R.id.finish_percent);

    }

    @Override
    protected void initData() {
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged(){
        // remind_count is null before initView; the other two views are set in the same step, so
        // checking one of them is enough.
        if (remind_count == null){return;   }
        remind_count.setText("" + DataMgr.get().RemindList.size());

        List<RemindStruct> remindList = DataMgr.get().RemindList ;

        // Holds the current device time; each reminder is compared with it by calendar day through
        // DateUtil.CalendarIsSameDay.
        Calendar calendarToday = Calendar.getInstance();
        calendarToday.setTimeInMillis(System.currentTimeMillis());

        int tCount = 0 ;
        int fCount = 0;
        for (int i = 0 ; i< remindList.size() ; i++){
            RemindStruct remindStruct = remindList.get(i);
            Calendar curCalendar = Calendar.getInstance();
            // Time is stored in seconds and is scaled to milliseconds for the Calendar.
            curCalendar.setTimeInMillis(remindStruct.Time*1000);

            if (DateUtil.CalendarIsSameDay(curCalendar,calendarToday)){
                tCount++;
            }

            if (remindStruct.isDone()){
                fCount++;
            }
        }

        today_count.setText("" + tCount);
        if (remindList.size() > 0){
            // Integer division truncates the result: 2 done out of 3 gives 200/3 = 66, which is
            // shown as 66%.
            finish_percent.setText(fCount*100/remindList.size() + "%");
        }else{
            // An empty list shows a placeholder text instead of dividing by zero.
            finish_percent.setText("暂无数据");
        }
    }
}
