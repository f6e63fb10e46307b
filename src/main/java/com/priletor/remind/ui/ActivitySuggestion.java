/*
 * Feedback screen: the submit button takes the trimmed text, rejects empty input with a toast, and
 * passes the rest to DataMgr.submitSuggestion. It then closes at once without waiting for the
 * server. The submit button is added to dynamic_color_Button_list, so BaseActivity tints it with
 * the theme colour.
 */
package com.priletor.remind.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.ui.base.activity.BaseActivity;
import com.priletor.remind.utils.StringUtil;
import com.priletor.remind.utils.ToastUtil;

/**
 * 意见反馈：提交到服务器，结果由 DataMgr.submitSuggestion 提示
 */
public class ActivitySuggestion extends BaseActivity implements View.OnClickListener {

    private EditText mInputSuggestion;

    public static void show(Context context) {
        context.startActivity(new Intent(context, ActivitySuggestion.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_suggestion;
    }

    @Override
    protected void initView() {
        setStatusBarDarkMode();
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        // Added in initView, before onCreate calls updateImmersionBar, so the first tint already
        // covers it.
        dynamic_color_Button_list.add(findViewById(R.id.btn_submit));
        mInputSuggestion = (EditText) findViewById(R.id.input_suggestion);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_submit:
            {
                String sug = mInputSuggestion.getText().toString().trim();
                if (StringUtil.isEmpty(sug)) {
                    ToastUtil.ShowText("反馈内容不能为空");
                    return;
                }
                // The screen closes right after this call, so only DataMgr can report the outcome.
                DataMgr.get().submitSuggestion(sug);
                finish();
                break;
            }
        }
    }
}
