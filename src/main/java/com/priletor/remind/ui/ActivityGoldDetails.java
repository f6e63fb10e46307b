/*
 * Shows the user's gold change history as a list backed directly by DataMgr's shared
 * GoldDetailList. On start it registers a receiver for the load_gold_detail_finish broadcast,
 * fills the shared list from the local database if it is empty, and then asks DataMgr to load all
 * details. When the broadcast arrives, the adapter is told to redraw. The adapter keeps no copy
 * and reads the shared list on every call. The receiver is registered in onStart and unregistered
 * in onStop, so the two calls stay paired across visibility changes.
 */
package com.priletor.remind.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.struct.GoldDetailStruct;
import com.priletor.remind.ui.base.activity.BaseActivity;

import java.util.Collections;

public class ActivityGoldDetails extends BaseActivity implements View.OnClickListener{

    private ListView mGoldDetailsList;

    /**
     * One receiver instance is reused for every start and stop cycle, so the register and
     * unregister calls always refer to the same object.
     */
    private ActivityGoldDetailsBroadcastReciver receiver = new ActivityGoldDetailsBroadcastReciver();

    public ActivityGoldDetails()
    {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so refresh broadcasts stop reaching this screen
        // once it is hidden.
        unregisterReceiver(receiver);
    }

    public static void show(Context context)
    {
        // No extras are needed, because everything shown comes from DataMgr.
        context.startActivity(new Intent(context, ActivityGoldDetails.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gold_details;
    }

    @Override
    protected void initView() {
        setStatusBarDarkMode();
        findViewById(R.id.back_btn).setOnClickListener(this);
        mGoldDetailsList = (ListView)findViewById(R.id.all_gold_detail_list);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter tmpFilter = new IntentFilter();
        tmpFilter.addAction("load_gold_detail_finish");
        // Registered before the load request further down, so a finish broadcast sent for that
        // request can reach this screen.
        registerReceiver(receiver,tmpFilter);
        // Stored rows are read only when the shared list is empty, so a list already in memory is
        // not replaced. The loaded rows are sorted by GoldDetailStruct's own ordering.
        if (DataMgr.get().GoldDetailList.isEmpty())
        {
            DataMgr.get().GoldDetailList = DataMgr.get().DBHelper.getLocalGoldDetails();
            Collections.sort(DataMgr.get().GoldDetailList);
        }
        // Requested on every start, even right after local rows were loaded. Completion is
        // signalled by the load_gold_detail_finish broadcast handled below.
        DataMgr.get().loadMyGoldDetailAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((BaseAdapter)mGoldDetailsList.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void initData() {
        mGoldDetailsList.setAdapter(new BaseAdapter() 
        {
            @Override
            public View getView(int index, View convertView, ViewGroup parent) {
                viewHoder holder;
                View result;
                // A row is inflated only when no recycled view is passed in. Its holder is stored
                // as the view tag, so reused rows skip the findViewById lookups.
                if (convertView == null)
                {
                    holder = new viewHoder();
                    result = LayoutInflater.from(ActivityGoldDetails.this).inflate(R.layout.item_list_gold_detail,null);
                    holder.root = result;
                    holder.tv_content = (TextView) result.findViewById(R.id.tv_content);
                    holder.tv_time = (TextView) result.findViewById(R.id.tv_time);
                    holder.root.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            viewHoder tag = (viewHoder)v.getTag();
                            GoldDetailStruct tmpGoldDetail = DataMgr.get().GoldDetailList.get(tag.index);

                        }
                    });
                    result.setTag(holder);
                }
                else
                {
                    holder = (viewHoder)convertView.getTag();
                    result = convertView;
                }
                // Reset on every bind, because a recycled row may now show a different position
                // than when it was inflated.
                holder.index = index;
                GoldDetailStruct tmpDetail = DataMgr.get().GoldDetailList.get(index);
                String str = "";
                // The row text is a type label, then the signed change, the old amount and the new
                // balance. A type outside 1 to 6 gets no label. For example, type 3 with
                // ChangeGold -2, OldGold 10 and NewGold 8 gives the type 3 label followed by
                // -2，原金额 10，余额 8.
                if (tmpDetail.GoldDetailType == 1)
                {
                    str = str + "注册赠送：";
                }
                else if (tmpDetail.GoldDetailType == 2)
                {
                    str = str + "充值购买：";
                }
                else if (tmpDetail.GoldDetailType == 3)
                {
                    str = str + "提醒消耗：";
                }
                else if (tmpDetail.GoldDetailType == 4)
                {
                    str = str + "打卡赠送：";
                }
                else if (tmpDetail.GoldDetailType == 5)
                {
                    str = str + "系统返还：";
                }
                else if (tmpDetail.GoldDetailType == 6)
                {
                    str = str + "系统赠送：";
                }
                // Only positive changes get an explicit plus. A negative value already carries its
                // minus when appended, and zero shows as 0 with no sign.
                if (tmpDetail.ChangeGold > 0)
                {
                    str = str + "+";
                }
                str = str + tmpDetail.ChangeGold;
                str = str + "，原金额 ";
                str = str + tmpDetail.OldGold;
                str = str + "，余额 ";
                str = str + tmpDetail.NewGold;
                holder.tv_content.setText(str);
                holder.tv_time.setText(tmpDetail.getDisplayTimeStr());
                return result;
            }

            @Override
            public Object getItem(int position) {
                // Returns the position rather than the struct, because rows are looked up by index
                // in the shared list.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getCount() {
                // Read on each call, so the row count follows the shared list after every
                // notifyDataSetChanged.
                return DataMgr.get().GoldDetailList.size();
            }

            class viewHoder
            {
                public int index;
                public View root;
                public TextView tv_content;
                public TextView tv_time;
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn)
        {
            finish();
        }
    }

    private class ActivityGoldDetailsBroadcastReciver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action registered in onStart triggers a redraw of the list from the shared
            // data.
            if (intent.getAction().equals("load_gold_detail_finish"))
            {
                ((BaseAdapter)mGoldDetailsList.getAdapter()).notifyDataSetChanged();

            }
        }
    }
}
