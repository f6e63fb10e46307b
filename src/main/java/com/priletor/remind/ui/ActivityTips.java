/*
 * Lists the titles of every entry in DataMgr's QuestionList, using an anonymous BaseAdapter that
 * reuses row views through a holder stored as each row's tag. Tapping a row stores its position in
 * DataMgr's ParamMap under "question_index" and opens ActivityTipDetail, which reads that key. The
 * list is read live from DataMgr on every getCount and getView call rather than copied.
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
import com.priletor.remind.struct.QuestionStruct;
import com.priletor.remind.ui.base.activity.BaseActivity;

public class ActivityTips extends BaseActivity implements View.OnClickListener {

    private ListView mTipsList;

    public static void show(Context context) {
        context.startActivity(new Intent(context, ActivityTips.class));
    }

    @Override
    protected int getLayoutId() {
        // 初始化布局内容
        return R.layout.activity_tips;
    }

    @Override
    protected void initView() {
        setStatusBarDarkMode();
        findViewById(R.id.back_btn).setOnClickListener(this);
        mTipsList = (ListView) findViewById(R.id.all_tips_list);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void initData() {

        // 加载列表数据
        mTipsList.setAdapter(new BaseAdapter() {


            @Override
            public int getCount() {
                return DataMgr.get().QuestionList.size();
            }

            // Returns the position itself, not the question; nothing shown here reads the item.
            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View contentView = null;
                viewHoder vh = null;
                // A new row gets its holder and click listener once; a recycled row keeps both and
                // only has its data rebound below.
                if (convertView == null) {
                    vh = new viewHoder();
                    contentView = LayoutInflater.from(ActivityTips.this).inflate(R.layout.item_list_tips, null);
                    vh.root = contentView;
                    vh.tv_question = (TextView) contentView.findViewById(R.id.tv_question);
                    vh.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The holder is read from the tag at click time, so the index it
                            // reports is the one last bound to this row, not the one present when
                            // the listener was created.
                            viewHoder vh = (viewHoder) v.getTag();
                            DataMgr.get().ParamMap.put("question_index",vh.index);
                            ActivityTipDetail.show(ActivityTips.this);
                        }
                    });
                    contentView.setTag(vh);
                } else {
                    contentView = convertView;
                    vh = (viewHoder) contentView.getTag();
                }
                // Set on every bind, so a recycled row clicks through to its current position
                // rather than its first one.
                vh.index = position;
                QuestionStruct param = DataMgr.get().QuestionList.get(position);
                vh.tv_question.setText(param.Title);
                return contentView;
            }

            // Caches the row root, its title view and the position it currently shows.
            class viewHoder {
                public View root;
                public TextView tv_question;
                public int index;
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
