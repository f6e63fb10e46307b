/*
 * Resets an account password by phone number: the user requests a verification code, then enters
 * it together with the new password twice, and the data goes to DataMgr. Outcomes arrive as
 * app-internal broadcasts, handled by an inner receiver that is registered only between onStart
 * and onStop. A Timer posts a tick each second to a main-thread Handler, which runs a countdown on
 * the code button and blocks repeat requests. On modify_password_suc, the phone number and new
 * password go back to the caller.
 */
package com.priletor.remind.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.ui.base.activity.BaseActivity;
import com.priletor.remind.utils.StringUtil;
import com.priletor.remind.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityForgetPassWord extends BaseActivity implements View.OnClickListener{

    private EditText m_phone_num;
    private EditText m_text_yanzhengma;
    private EditText m_mima_01;
    private EditText m_mima_02;
    private Button m_btn_yanzhengma;
    private Button m_do_change;

    private Timer mUpdateBtnText = new Timer();
    /**
     * Seconds left before another code may be requested, where 0 means idle. It is touched only on
     * the main thread, by the Handler and the receiver.
     */
    private int mBtnTime=0;

    private ForgetPassWordBroadcastReciver receiver = new ForgetPassWordBroadcastReciver();

    /**
     * Created on the main thread, so its messages run there and may update the button, which the
     * Timer thread cannot do. Trace: once mBtnTime is 60, the next tick shows 60 and stores 59,
     * the tick showing 1 stores 0, and the tick after that restores the idle label.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mBtnTime <= 0) {
                    m_btn_yanzhengma.setText("获取");
                } else {
                    m_btn_yanzhengma.setText(mBtnTime + "秒");
                    mBtnTime--;
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initWindow() {

    }

    @Override
    protected void initView() {
        setStatusBarDarkMode();

        findViewById(R.id.back_btn).setOnClickListener(this);

        m_phone_num = findViewById(R.id.phone_num);
        m_text_yanzhengma = findViewById(R.id.text_yanzhengma);
        m_mima_01 = findViewById(R.id.mima_01);
        m_mima_02 = findViewById(R.id.mima_02);

        m_btn_yanzhengma = findViewById(R.id.btn_yanzhengma);
        m_btn_yanzhengma.setOnClickListener(this);

        m_do_change=findViewById(R.id.do_change);
        m_do_change.setOnClickListener(this);

        // First tick after 100 ms, then one every 1000 ms for the life of the screen; with no
        // countdown running, each tick only rewrites the idle label.
        mUpdateBtnText.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        }, 100, 1000);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.do_change) {
            // Checks stop at the first failure and show its toast, in this order: phone, code,
            // both password fields, then equality.
            if (StringUtil.IsEmptyStr(m_phone_num.getText().toString())) {
                ToastUtil.ShowText("手机号码不能为空");
                return;
            }
            if (StringUtil.IsEmptyStr(m_text_yanzhengma.getText().toString())) {
                ToastUtil.ShowText("验证码不能为空");
                return;
            }
            if (StringUtil.IsEmptyStr(m_mima_01.getText().toString()) || StringUtil.IsEmptyStr(m_mima_02.getText().toString())) {
                ToastUtil.ShowText("密码不能为空");
                return;
            }
            //判断密码是否相同
            if (!StringUtil.IsSameStr(m_mima_01.getText().toString(), m_mima_02.getText().toString())) {
                ToastUtil.ShowText("两次输入密码不一致");
                return;
            }
            DataMgr.get().modifyPassword(m_phone_num.getText().toString(),m_text_yanzhengma.getText().toString(),m_mima_01.getText().toString());
        } else if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.btn_yanzhengma) {
            // A running countdown blocks another request.
            if (mBtnTime > 0) {
                return;
            }
            if (StringUtil.IsEmptyStr(m_phone_num.getText().toString())) {
                ToastUtil.ShowText("手机号不能为空...");
                return;
            }
            if (!StringUtil.IsMobile(m_phone_num.getText().toString())) {
                ToastUtil.ShowText("无效的手机...");
                return;
            }
            // The countdown starts only when the request_tel_msg_suc broadcast arrives, not on the
            // tap itself.
            DataMgr.get().requestTelMsg(m_phone_num.getText().toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the Timer thread so it no longer posts ticks to the Handler.
        mUpdateBtnText.cancel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("modify_password_suc");
        mFilter.addAction("request_tel_msg_suc");
        // Registered in onStart and removed in onStop, so results that arrive while the screen is
        // stopped are not received.
        ContextCompat.registerReceiver(this, receiver, mFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    private class ForgetPassWordBroadcastReciver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ToastUtil.ShowText(action);
            if (action.equals("modify_password_suc")) {
                //修改成功，返回手机号和新密码
                Intent intent1 = getIntent();
                intent1.putExtra("tel", m_phone_num.getText().toString().trim());
                intent1.putExtra("passWord", m_mima_01.getText().toString());
                ActivityForgetPassWord.this.setResult(Activity.RESULT_OK,intent1);
                finish();
            } else if (action.equals("request_tel_msg_suc")) {
                mBtnTime = 60;
            }
        }
    }
}
