/*
 * Collects a phone number and SMS code, asks DataMgr to send the code or to register, and reacts
 * to the broadcasts DataMgr sends back. A Timer started in initView posts message 1 every second
 * to mHandler, which writes mBtnTime on the code button and counts it down. request_tel_msg_suc
 * sets mBtnTime to 60, and onClick ignores code taps while it is above zero.
 * registe_by_tel_msg_suc puts tel and passWord on the launching intent, sets RESULT_OK and
 * finishes.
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

/**
 * Registers with a phone number and SMS code (the code is the first password); on success it
 * returns "tel" and "passWord" to the login screen (request 1002). The code button is locked
 * for a 60-second countdown after a send succeeds.
 */
public class ActivityRegister extends BaseActivity implements View.OnClickListener {

    private EditText m_phone_num;
    private EditText m_text_yanzhengma;
    private Button m_btn_yanzhengma;

    /**
     * Runs for the whole life of the screen, not only during a countdown; while mBtnTime is 0 each
     * tick just sets 获取 again.
     */
    private Timer mUpdateBtnText = new Timer();
    /**
     * Seconds left before another code can be requested; 0 means the button is free.
     */
    private int mBtnTime = 0;

    private RegisterBroadcastReciver receiver = new RegisterBroadcastReciver();

    /**
     * Created on the main thread, which builds the activity, so messages from the Timer thread
     * update the button there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The value is shown before it is decremented, so from 60 the button reads 60秒,
                // 59秒 … 1秒 on successive ticks, then 获取 once mBtnTime reaches 0.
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
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        setStatusBarDarkMode();

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.do_register).setOnClickListener(this);

        m_phone_num = findViewById(R.id.phone_num);
        m_text_yanzhengma = findViewById(R.id.text_yanzhengma);
        m_btn_yanzhengma = findViewById(R.id.btn_yanzhengma);
        m_btn_yanzhengma.setOnClickListener(this);

        // First tick after 100 ms, then every 1000 ms, on the Timer's own thread, so it only posts
        // a message and does not touch views.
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
        if (id == R.id.do_register) {
            // Only emptiness is checked here; the mobile-number format check applies to the code
            // request.
            if (StringUtil.IsEmptyStr(m_phone_num.getText().toString())) {
                ToastUtil.ShowText("手机号码不能为空");
                return;
            }
            if (StringUtil.IsEmptyStr(m_text_yanzhengma.getText().toString())) {
                ToastUtil.ShowText("验证码不能为空");
                return;
            }
            // Both values are trimmed before sending, and the same trimmed values are returned on
            // success.
            DataMgr.get().registeByTelPassword(m_phone_num.getText().toString().trim(), m_text_yanzhengma.getText().toString().trim());
        } else if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.btn_yanzhengma) {
            // The countdown starts only on request_tel_msg_suc, so until that broadcast arrives
            // the button stays usable.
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
            DataMgr.get().requestTelMsg(m_phone_num.getText().toString().trim());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the background Timer; without this call the ticks would keep posting messages
        // after the screen is gone.
        mUpdateBtnText.cancel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("registe_by_tel_msg_suc");
        mFilter.addAction("request_tel_msg_suc");
        ContextCompat.registerReceiver(this, receiver, mFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    private class RegisterBroadcastReciver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("registe_by_tel_msg_suc")) {
                //注册成功，返回手机号和密码（初始密码为验证码）
                ToastUtil.ShowText("注册成功，初始密码为验证码");
                // The result data is the launching intent itself, with the two extras added.
                Intent intent1 = getIntent();
                intent1.putExtra("tel", m_phone_num.getText().toString().trim());
                intent1.putExtra("passWord", m_text_yanzhengma.getText().toString().trim());
                ActivityRegister.this.setResult(Activity.RESULT_OK, intent1);
                finish();
            } else if (action.equals("request_tel_msg_suc")) {
                // Starts the 60-second lock; the next tick shows 60秒.
                mBtnTime = 60;
            }
        }
    }
}
