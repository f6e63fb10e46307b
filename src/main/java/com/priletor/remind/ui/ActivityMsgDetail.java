/*
 * Shows one message from DataMgr's shared MsgList, chosen by the msg_index extra, and marks it
 * read. The title, time and body are filled in onStart. An unread message has HasRead set to 1 on
 * the shared object and is then saved through the database helper, so both the list and local
 * storage see the change.
 */
package com.priletor.remind.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.struct.MsgStruct;
import com.priletor.remind.ui.base.activity.BaseActivity;

public class ActivityMsgDetail extends BaseActivity implements View.OnClickListener{

    private TextView mTitleText;
    private TextView mContentText;

    private MsgStruct mCurMsg;

    private TextView mTimeText;

    public ActivityMsgDetail()
    {

    }

    public static void show(Context context)
    {
        context.startActivity(new Intent(context, ActivityMsgDetail.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_msg_detail;
    }

    @Override
    protected void initView() {
        setStatusBarDarkMode();
        findViewById(R.id.back_btn).setOnClickListener(this);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mContentText = (TextView) findViewById(R.id.content_text);
        mTimeText = (TextView) findViewById(R.id.time_text);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent tmpIntent = getIntent();
        if (tmpIntent != null)
        {
            Bundle tmpBundle = tmpIntent.getExtras();
            if (tmpBundle != null)
            {
                // getInt returns 0 when the key is absent, so a bundle without msg_index shows the
                // first message. An index outside MsgList throws.
                int tmpIndex = tmpBundle.getInt("msg_index");
                mCurMsg = DataMgr.get().MsgList.get(tmpIndex);
                mTitleText.setText(mCurMsg.Title);
                mTimeText.setText(mCurMsg.getDisplayTimeStr());
                // The leading spaces indent the first line of the body text.
                mContentText.setText("      " + mCurMsg.Content);
                // Writes only on the first view of an unread message; later visits find HasRead
                // already 1 and skip the save.
                if (mCurMsg.HasRead == 0)
                {
                    mCurMsg.HasRead = 1;
                    DataMgr.get().DBHelper.saveLocalMsgReadState(mCurMsg);
                }
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn)
        {
            finish();
        }
    }
}
