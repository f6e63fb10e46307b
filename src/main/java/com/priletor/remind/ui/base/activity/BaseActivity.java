/*
 * Gives every screen a fixed start-up order, then paints it with the theme colour
 * AppConfig.CurSelectColor, both on creation and on every resume. Subclasses supply the layout id
 * and the two init hooks. Inside those hooks they may set set_ImmersionBar to false or add views
 * to dynamic_color_Button_list, because both are read only after initData returns.
 */
package com.priletor.remind.ui.base.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.priletor.remind.AppConfig;
import com.priletor.remind.R;
import com.priletor.remind.utils.ColorUtil;

import java.util.ArrayList;
import java.util.List;

/*
* 所有页面的基类：initWindow -> setContentView(getLayoutId()) -> initView -> initData，
* 然后（除非 set_ImmersionBar 为 false）用主题颜色刷新状态栏、标题栏和按钮
* */
public abstract class BaseActivity extends FragmentActivity {

    //为false时不使用主题颜色（在initView/initData中设置）
    protected boolean set_ImmersionBar = true;

    //随主题颜色改变的按钮，updateImmersionBar时重新着色
    protected List<View> dynamic_color_Button_list = new ArrayList<>();

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    //setContentView之前调用
    protected void initWindow() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so window settings that must precede the content go in this
        // hook.
        initWindow();
        setContentView(getLayoutId());
        initView();
        initData();
        if (set_ImmersionBar) {
            // onResume repeats this call, so on creation the theme is applied twice in a row.
            updateImmersionBar();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //主题颜色可能在其他页面被修改
        if (set_ImmersionBar) {
            updateImmersionBar();
        }
    }

    //状态栏深色字体
    protected void setStatusBarDarkMode() {
        ImmersionBar.with(this).statusBarDarkFont(true).init();
    }

    //状态栏、标题栏（R.id.title_view）和按钮使用当前主题颜色
    protected void updateImmersionBar() {
        // CurSelectColor goes to statusBarColor as a resource id; for the title view it is
        // resolved with getColor.
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(AppConfig.CurSelectColor).init();
        View titleView = findViewById(R.id.title_view);
        // Screens without a title_view are left as they are.
        if (titleView != null) {
            titleView.setBackgroundColor(getResources().getColor(AppConfig.CurSelectColor));
        }
        for (int i = 0; i < dynamic_color_Button_list.size(); i++) {
            initButtonImmersionBar(dynamic_color_Button_list.get(i));
        }
    }

    //按钮背景着主题颜色
    protected void initButtonImmersionBar(View view) {
        // circle_btn_bg is tinted with the resolved theme colour through ColorUtil.tintDrawable
        // and set as the view's background.
        view.setBackground(ColorUtil.tintDrawable(getResources().getDrawable(R.drawable.circle_btn_bg), getResources().getColor(AppConfig.CurSelectColor)));
    }
}
