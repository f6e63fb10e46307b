/*
 * Shows one help question in a WebView. The question is chosen by the index that ActivityTips
 * stores under "question_index" in DataMgr's ParamMap before opening this screen; that index
 * selects an entry in DataMgr's QuestionList, and its LocalWebUrl is loaded.
 */
package com.priletor.remind.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.struct.QuestionStruct;
import com.priletor.remind.ui.base.activity.BaseActivity;

public class ActivityTipDetail extends BaseActivity implements View.OnClickListener {

    private WebView mCurWebView;

    public static void show(Context context) {
        context.startActivity(new Intent(context, ActivityTipDetail.class));
    }

    /**
     * Left empty and without a super call, so BaseActivity's own window setup does not run for
     * this screen.
     */
    @Override
    protected void initWindow() {
    }

    @Override
    protected int getLayoutId() {
        // 初始化布局内容
        return R.layout.activity_tip_detail;
    }

    @Override
    protected void initView() {
        setStatusBarDarkMode();
        findViewById(R.id.back_btn).setOnClickListener(this);
        mCurWebView = findViewById(R.id.cur_web_view);
    }

    @Override
    protected void initData() {

            // ParamMap must hold an int under "question_index" that is a valid position in
            // QuestionList before this screen opens.
            int index = (int)DataMgr.get().ParamMap.get("question_index");
            QuestionStruct param = DataMgr.get().QuestionList.get(index);
            if(param != null)
            {
                mCurWebView.loadUrl(param.LocalWebUrl);
            }
    }

    @Override
    protected void onStart() {
        super.onStart();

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
