/*
 * Lists message titles and times from DataMgr's shared MsgList and opens ActivityMsgDetail for a
 * tapped row. The adapter keeps no copy and reads the shared list on each call. Each row's holder
 * stores the position it currently shows, and the click handler passes it on as the msg_index
 * extra. onResume redraws the list, so changes made to MsgList while another screen was on top
 * appear on return.
 */
package com.priletor.remind.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.struct.MsgStruct;
import com.priletor.remind.ui.base.activity.BaseActivity;

public class ActivityMyMsg extends BaseActivity implements View.OnClickListener{

    private ListView mMsgList;

    public static void show(Context context)
    {
        context.startActivity(new Intent(context,ActivityMyMsg.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_msg;
    }

    @Override
    protected void initView() {
        setStatusBarDarkMode();
        findViewById(R.id.back_btn).setOnClickListener(this);
        mMsgList = (ListView)findViewById(R.id.all_msg_list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((BaseAdapter)mMsgList.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void initData() {
        mMsgList.setAdapter(new BaseAdapter()
        {
            @Override
            public View getView(int index, View convertView, ViewGroup parent) {
                viewHoder holder;
                View result;
                // A row is inflated only when no recycled view is passed in. Its holder is kept as
                // the view tag so reuse skips the lookups.
                if (convertView == null)
                {
                    holder = new viewHoder();
                    result = LayoutInflater.from(ActivityMyMsg.this).inflate(R.layout.item_list_msg,null);
                    holder.root = result;
                    holder.tv_content = (TextView) result.findViewById(R.id.tv_content);
                    holder.tv_time = (TextView) result.findViewById(R.id.tv_time);
                    // Attached once per inflated row. It reads the index from the row's tag at
                    // click time, so a recycled row opens the message it currently shows.
                    holder.root.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            viewHoder tag = (viewHoder)v.getTag();
                            MsgStruct tmpMsg = DataMgr.get().MsgList.get(tag.index);
                            Intent tmpIntent = new Intent(ActivityMyMsg.this,ActivityMsgDetail.class);
                            // Only the index is passed. The detail screen looks the message up in
                            // the same MsgList, so the index names the same message only while the
                            // list is unchanged.
                            tmpIntent.putExtra("msg_index",tag.index);
                            startActivity(tmpIntent);
                        }
                    });
                    result.setTag(holder);
                }
                else
                {
                    holder = (viewHoder)convertView.getTag();
                    result = convertView;
                }
                // Updated on every bind, because a recycled row may have shown another position
                // before.
                holder.index = index;
                MsgStruct tmpMsg = DataMgr.get().MsgList.get(index);
                holder.tv_content.setText(tmpMsg.Title);
                holder.tv_time.setText(tmpMsg.getDisplayTimeStr());
                return result;
            }

            @Override
            public Object getItem(int position) {
                // Returns the position rather than the message, because rows are looked up by
                // index in the shared list.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getCount() {
                // Read on each call, so the count follows the shared list whenever the list is
                // redrawn.
                return DataMgr.get().MsgList.size();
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
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn)
        {
            finish();
        }
    }
}
