/*
 * Shows the bundled user service agreement page from the app's assets in a WebView, with a back
 * button that closes the screen.
 */
package com.priletor.remind.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.priletor.remind.R;
import com.priletor.remind.ui.base.activity.BaseActivity;

public class ActivityUserServiceAgreement extends BaseActivity implements View.OnClickListener {

    private WebView mCurWebView;

    public static void show(Context context) {
        context.startActivity(new Intent(context, ActivityUserServiceAgreement.class));
    }

    /**
     * Empty with no super call, so BaseActivity's window setup is skipped here.
     */
    @Override
    protected void initWindow() {
    }

    @Override
    protected int getLayoutId() {
        // 初始化布局内容
        return R.layout.activity_user_service_agreement;
    }

    @Override
    protected void initView() {
        setStatusBarDarkMode();
        findViewById(R.id.back_btn).setOnClickListener(this);
        mCurWebView = findViewById(R.id.cur_web_view);
    }

    @Override
    protected void initData() {
        // Loads the HTML file user_service_agreement.html packaged in the app's asset folder, so
        // no network request is involved.
        mCurWebView.loadUrl("file:android_asset/user_service_agreement.html");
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
