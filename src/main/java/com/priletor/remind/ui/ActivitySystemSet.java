/*
 * Builds the settings screen, whose rows open the two agreement pages, offer an app update, zero a
 * displayed cache figure, log out, or delete the account. A single onClick switch on the view id
 * handles every row; update, logout and delete each inflate a custom layout into an AlertDialog.
 * Account deletion shares the fields mTimer and cur_time_count with deal_delete_account_btn, which
 * counts down once a second before enabling the confirm button. reset_delete_account_btn must run
 * before each countdown starts, and it runs again when the dialog is closed.
 */
package com.priletor.remind.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priletor.remind.AppConfig;
import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.ui.base.activity.BaseActivity;
import com.priletor.remind.utils.ColorUtil;
import com.priletor.remind.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ActivitySystemSet extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the timer for the current countdown tick; deal_delete_account_btn replaces it with a
     * new Timer each tick, because a cancelled java.util.Timer cannot schedule again.
     */
    private Timer mTimer = new Timer();
    /**
     * Seconds left on the delete-account countdown; set back to 10 by reset_delete_account_btn and
     * lowered by one on each call to deal_delete_account_btn.
     */
    private int cur_time_count = 10;

    public static void show(Context context) {
        context.startActivity(new Intent(context, ActivitySystemSet.class));
    }

    @Override
    protected int getLayoutId() {
        // 初始化布局内容
        return R.layout.activity_system_set;
    }

    @Override
    protected void initView() {
        setStatusBarDarkMode();
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.ReLayout_ysxy).setOnClickListener(this);
        findViewById(R.id.ReLayout_yhxy).setOnClickListener(this);
        findViewById(R.id.ReLayout_update).setOnClickListener(this);
        findViewById(R.id.ReLayout_qlhc).setOnClickListener(this);
        findViewById(R.id.ReLayout_logout).setOnClickListener(this);
        findViewById(R.id.ReLayout_delete_account).setOnClickListener(this);

    }

    @Override
    protected void initData() {

        TextView qlhc_val_view = (TextView)findViewById(R.id.qlhc_val);
        // Math.random() is in [0, 1), so the shown figure runs from 0.0k to 9.9k; for example
        // 0.734 * 10 formats as "7.3k".
        double rand_qlhc = Math.random() * 10;
        qlhc_val_view.setText(String.format("%.1f", rand_qlhc)+"k");
        TextView update_val_view = (TextView)findViewById(R.id.update_val);
        update_val_view.setText("当前版本："+ AppConfig.AppVersion);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Each call either shows the remaining seconds and schedules itself one second later, or, once
     * the count has reached zero, restores the button; with a start of 10 it shows 10s down to 1s,
     * and the eleventh call, about ten seconds in, enables it.
     */
    public void deal_delete_account_btn(Button ok)
    {
        if(cur_time_count>0) {

            ok.setEnabled(false);
            ok.setText("确定"+cur_time_count+"s");
            Drawable tint_bg = ColorUtil.tintDrawable(getResources().getDrawable(R.drawable.circle_btn_bg), getResources().getColor(R.color.common_text_gray_deep));
            ok.setBackground(tint_bg);
            // Cancel any tick still pending so two timers can never drive the same countdown at
            // once.
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run executes on the Timer's own background thread, so the button
                    // update is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 每秒刷新倒计时
                            deal_delete_account_btn(ok);
                        }
                    });
                }
            }, 1000);
        }
        else
        {
            // Count is zero or below: show the plain label, restyle the button through
            // initButtonImmersionBar, and allow the press.
            ok.setText("确定");
            initButtonImmersionBar(ok);
            ok.setEnabled(true);
        }
        // Runs on both branches, so after the enabling call the count is -1 and later calls stay
        // in the else branch until a reset.
        cur_time_count--;
    }

    /**
     * Stops any pending tick and restores the full 10 seconds; called before a countdown starts
     * and when the dialog closes, so a reopened dialog counts from the start again.
     */
    public void reset_delete_account_btn()
    {
        mTimer.cancel();
        cur_time_count = 10;
    }

    @Override
    protected void onDestroy() {
        // The pending tick would otherwise still fire after the screen is gone.
        super.onDestroy();
        //关掉页面时停止倒计时
        mTimer.cancel();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.ReLayout_ysxy:
                ActivityUserPrivacyAgreement.show(this);
                break;
            case R.id.ReLayout_yhxy:
                ActivityUserServiceAgreement.show(this);
                break;
            case R.id.ReLayout_update:
            {
                // An update dialog appears only when the installed version number is below the
                // newest one held by DataMgr; otherwise a toast is shown and the case ends.
                if(AppConfig.AppVersionInt >= DataMgr.get().AppVersionNewest)
                {
                    ToastUtil.ShowText("暂无版本更新");
                    break;
                }
                LinearLayout tipsLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dlg_choose_update, null);
                AlertDialog dlg = new AlertDialog.Builder(this).create();
                // The content view is set after show() so it replaces the layout the AlertDialog
                // installs when it is shown.
                dlg.show();
                // Not cancelable, so only the two buttons can close this dialog.
                dlg.setCancelable(false);
                dlg.getWindow().setContentView(tipsLayout);

                Button submit = (Button) tipsLayout.findViewById(R.id.submit);
                Button cancle = (Button) tipsLayout.findViewById(R.id.cancel);

                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlg.cancel();
                    }
                });

                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlg.dismiss();

                        final Intent intent = new Intent();
                        // The update is handed to a service matched by this action, with the app
                        // name and the update page URL from DataMgr as extras.
                        intent.setAction("app_update_intent");
                        intent.putExtra("appname", "熊猫记事本");
                        intent.putExtra("appurl", DataMgr.get().AppUpdatePageUrl);
                        // Limits the intent to a service inside this app's own package.
                        intent.setPackage(getPackageName());
                        startService(intent);
                    }
                });
            }
                break;
            case R.id.ReLayout_qlhc:
            {
                ToastUtil.ShowText("清理成功");
                // Only the displayed figure is set to "0k"; nothing else is changed here.
                TextView qlhc_val_view = (TextView)findViewById(R.id.qlhc_val);
                qlhc_val_view.setText("0k");
            }break;
            case R.id.ReLayout_logout: {
                RelativeLayout dlg_view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dlg_msg_box, null);
                AlertDialog dlg = new AlertDialog.Builder(this).create();
                dlg.show();
                dlg.setCancelable(true);
                // An empty BitmapDrawable replaces the window's default background, so only the
                // inflated layout is drawn.
                dlg.getWindow().setBackgroundDrawable(new BitmapDrawable());
                dlg.getWindow().setContentView(dlg_view);

                Button submit = (Button) dlg_view.findViewById(R.id.submit);
                Button cancel = (Button) dlg_view.findViewById(R.id.cancel);
                initButtonImmersionBar(submit);
                initButtonImmersionBar(cancel);
                ImageView close = (ImageView) dlg_view.findViewById(R.id.close);

                TextView title = (TextView) dlg_view.findViewById(R.id.title);
                title.setText("退出账号");
                TextView content = (TextView) dlg_view.findViewById(R.id.content);
                content.setText("确认退出当前账号吗？");

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlg.dismiss();
                    }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlg.dismiss();
                    }
                });

                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears the session first, then opens the login screen and closes this
                        // one before dismissing the dialog.
                        DataMgr.get().logout();
                        ActivityLogin.show(ActivitySystemSet.this);
                        finish();
                        dlg.dismiss();
                    }
                });
            }
            break;
            case R.id.ReLayout_delete_account: {
                RelativeLayout dlg_view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dlg_msg_box, null);
                AlertDialog dlg = new AlertDialog.Builder(this).create();
                dlg.show();
                dlg.setCancelable(true);
                dlg.getWindow().setBackgroundDrawable(new BitmapDrawable());
                dlg.getWindow().setContentView(dlg_view);

                Button submit = (Button) dlg_view.findViewById(R.id.submit);
                // The confirm button starts disabled; the countdown below enables it after ten
                // seconds.
                submit.setEnabled(false);
                Button cancel = (Button) dlg_view.findViewById(R.id.cancel);
                // Reset comes before starting, so the countdown always begins at 10 with no
                // earlier tick still pending.
                reset_delete_account_btn();
                deal_delete_account_btn(submit);
                initButtonImmersionBar(cancel);
                ImageView close = (ImageView) dlg_view.findViewById(R.id.close);

                TextView title = (TextView) dlg_view.findViewById(R.id.title);
                title.setText("账号注销");
                TextView content = (TextView) dlg_view.findViewById(R.id.content);
                content.setText("确认要注销当前账号吗？注销后数据不可恢复");

                // Both cancel and close stop the countdown, so a tick never fires into a dismissed
                // dialog.
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlg.dismiss();
                        reset_delete_account_btn();
                    }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlg.dismiss();
                        reset_delete_account_btn();
                    }
                });

                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same order as logout: delete through DataMgr, go to login, finish, then
                        // stop the countdown.
                        DataMgr.get().delete_account();
                        ActivityLogin.show(ActivitySystemSet.this);
                        finish();
                        dlg.dismiss();
                        reset_delete_account_btn();
                    }
                });
            }
            break;
        }
    }
}
