/*
 * Shows a welcome screen that either opens MainActivity after a short delay or first shows a
 * privacy dialog, when the stored consent is missing or was saved for a different app version.
 * onStart runs check() before it schedules the 500 ms timer, so dlgIsShow is already set when the
 * timer fires, and the timer only moves on when no dialog is up. Accepting saves consent and the
 * version, then asks for permissions or moves on at once; declining saves the version with consent
 * false and closes the screen. The timer, the permission result, the accept button and a
 * "welcome_finish" broadcast all end in finishSelf.
 */
package com.priletor.remind.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.priletor.remind.AppConfig;
import com.priletor.remind.R;
import com.priletor.remind.ui.base.activity.BaseActivity;
import com.priletor.remind.utils.SharedPreferenceUtil;
import com.priletor.remind.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 过度页
 */
public class ActivityWelcome extends BaseActivity {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the request
     * made from the accept button.
     */
    private static int REQUEST_PERMISSION_CODE = 1;
    /**
     * All of these are requested together, but only index 0 is checked before asking and when
     * reading the result.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /**
     * Preference keys; together they decide in check() whether the dialog must be shown again.
     */
    private String SP_PRIVACY = "sp_privacy";
    private String SP_VERSION_CODE = "sp_version_code";

    /**
     * Filled by check(); currentVersionCode is what both dialog buttons save under
     * SP_VERSION_CODE.
     */
    private boolean isCheckPrivacy = false;
    private int versionCode;
    private int currentVersionCode;

    /**
     * A new Timer is made on each onStart and cancelled in onStop, so leaving the screen drops a
     * pending move to the main page.
     */
    private Timer mTimer;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }


    @Override
    protected void initWindow() {
    }

    @Override
    protected void initData() {
        set_ImmersionBar = false;
    }

    @Override
    protected void initView() {
        setStatusBarDarkMode();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mTimer != null){
            mTimer.cancel();
        }
        // Pairs with the registerReceiver in onStart, so each start registers the receiver once
        // and each stop removes it.
        unregisterReceiver(receiver);
    }

    protected void finishSelf() {
        // Every route out of this screen ends here: the timer task, the broadcast receiver, the
        // permission result and the accept button.
        mTimer = null;
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //检查隐私协议
        check();

        mTimer = new Timer();
        // After 500 ms the screen moves on by itself, unless the privacy dialog was shown by
        // check() above.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // dlgIsShow is set inside check(), which runs before this task is scheduled, so a
                // shown dialog always blocks the automatic move.
                if(!dlgIsShow){
                    finishSelf();
                }
            }
        }, 500);

        // Lets another component close this screen by sending a "welcome_finish" broadcast, which
        // opens the main page like the timer does.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("welcome_finish");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Set only in check(); nothing shown sets it back to false, so once the dialog is up the timer
     * never moves on for this activity.
     */
    private boolean dlgIsShow = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("welcome_finish")) {
                finishSelf();
            }
        }
    };

    private void check(){
        currentVersionCode = AppConfig.AppVersionInt;
        versionCode = SharedPreferenceUtil.getInt(SP_VERSION_CODE,0);
        isCheckPrivacy = SharedPreferenceUtil.getBoolean(SP_PRIVACY, false);
        // Example: on first install the stored version is 0 and consent false, so the dialog
        // shows; after accepting at version N and updating to N+1, the stored N differs from N+1,
        // so it shows again despite consent being true.
        if(!isCheckPrivacy || versionCode != currentVersionCode){
            showPrivacy();
            dlgIsShow = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Only the first permission's answer decides whether the warning toast appears; the
            // main page opens whether or not it was granted.
            if (permissions.length <= 0 || !permissions[0].equals(PERMISSIONS_STORAGE[0]) || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.ShowTextLong("未开启相关权限，App部分功能将无法工作");
            }
            finishSelf();
        }
    }

    private void showPrivacy() {
        // DlgPrivacy cannot be cancelled by back or an outside touch, so only its two buttons
        // close it.
        final DlgPrivacy dialog = new DlgPrivacy(this);

        TextView tvPrivacyTips = (TextView) dialog.findViewById(R.id.tv_privacy_tips);
        TextView btnExit = (TextView) dialog.findViewById(R.id.btn_exit);
        TextView btnEnter = (TextView) dialog.findViewById(R.id.btn_enter);
        dialog.show();

        //给内容部分设置样式
        SpannableString spannable = new SpannableString("        欢迎使用熊猫记事本！为了保护您的隐私和使用安全，请您务必仔细阅读《用户协议》和《隐私政策》。在确认充分理解并同意后再开始使用此应用。感谢！\n" +
                "\n" +
                "        部分功能需要申请一些权限，您可以放心授权，特此说明以下权限的相关作用：\n" +
                "\n" +
                "存储权限：备份个人数据，更新下载安装包\n" +
                "相机权限：相机拍照，记入笔记\n" +
                "录音权限：录音内容，记入笔记");

        //设置字体颜色
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), 40, 46, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // These offsets are character indices into the text above; the colour, size and click
        // spans for one range share the same offsets, so editing the text means moving all of them
        // together.
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), 47, 53, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Orange marks three further ranges of the text, which have no size or click spans.
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorOrange)), 124, 129, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorOrange)), 144, 149, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorOrange)), 159, 164, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        //设置字体大小 单位dip
        spannable.setSpan(new AbsoluteSizeSpan(18, true), 40, 46, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The true flag makes 18 a dip size, so it scales with screen density.
        spannable.setSpan(new AbsoluteSizeSpan(18, true), 47, 53, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        //设置文字的点击事件  //用户服务协议
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the agreement over the dialog; the dialog stays shown and still waits for
                // a button.
                Intent intent = new Intent(ActivityWelcome.this,ActivityUserServiceAgreement.class);
                startActivity(intent);
            }

            // Skipping super means ClickableSpan does not apply its default link colour or
            // underline, so the blue ForegroundColorSpan is the colour seen.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false); //去掉下划线
            }
        }, 40, 46, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        //隐私协议
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(ActivityWelcome.this,ActivityUserPrivacyAgreement.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false); //去掉下划线
            }
        }, 47, 53, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        //该方法设置了TextView长按事件背景颜色为透明，不然点击与长按文字的时候背景颜色是仍然是一样的
        tvPrivacyTips.setHighlightColor(Color.TRANSPARENT);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        tvPrivacyTips.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacyTips.setText(spannable);

        //设置弹框大小
        Display d = getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // Example: a display 1080 pixels wide gives a dialog 864 pixels wide.
        p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
        dialog.getWindow().setAttributes(p);     //设置生效

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SharedPreferenceUtil.saveInt(SP_VERSION_CODE,currentVersionCode);
                // Consent is saved as false, so check() shows the dialog again on the next start
                // even though the version now matches.
                SharedPreferenceUtil.saveBoolean(SP_PRIVACY,false);
                finish();
            }
        });

        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Saving the current version with consent true makes check() skip the dialog on
                // later starts until the app version changes.
                SharedPreferenceUtil.saveInt(SP_VERSION_CODE,currentVersionCode);
                SharedPreferenceUtil.saveBoolean(SP_PRIVACY,true);
                // The request only happens here; onRequestPermissionsResult then moves on to the
                // main page. With nothing to ask, it moves on at once.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                        && ActivityCompat.checkSelfPermission(ActivityWelcome.this, PERMISSIONS_STORAGE[0]) !=
                        PackageManager.PERMISSION_GRANTED) {
                    // The answer arrives in onRequestPermissionsResult, which shows a warning if
                    // needed and then calls finishSelf.
                    ActivityCompat.requestPermissions(ActivityWelcome.this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
                } else {
                    finishSelf();
                }
            }
        });
    }


}
