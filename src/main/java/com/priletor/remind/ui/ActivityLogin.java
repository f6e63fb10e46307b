/*
 * Login screen offering phone-and-password login through DataMgr and QQ login through the Tencent
 * SDK. Phone login checks that both fields are filled and hands them to DataMgr. Success comes
 * back as a login_by_tel_password_suc broadcast, on which the screen opens MainActivity and
 * closes. QQ login creates a Tencent instance and starts the SDK login; on completion it stores
 * the openid and token, fetches the nickname, and passes both to DataMgr.loginByQQ. The register
 * and forgot-password screens are opened for a result so they can prefill the fields, and a static
 * flag keeps show from stacking a second login screen.
 */
package com.priletor.remind.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.priletor.remind.AppConfig;
import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.ui.base.activity.BaseActivity;
import com.priletor.remind.utils.StringUtil;
import com.priletor.remind.utils.ToastUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class ActivityLogin extends BaseActivity implements View.OnClickListener{

    private Tencent mTencent;
    private UserInfo mInfo;

    /**
     * Static, so it is shared by all instances. It is set by show and cleared in onStop, so show
     * calls made while a login screen is up are ignored.
     */
    private static boolean isShow = false;

    private ActivityLoginBroadcastReciver receiver = new ActivityLoginBroadcastReciver();
    /**
     * The same listener is passed both to the login call and to the forwarded activity results, so
     * the SDK's response reaches one callback.
     */
    private BaseUiListener mBaseUiListener = new ActivityLogin.BaseUiListener();
    private EditText mTel;

    private EditText mPassWord;

    private class BaseUiListener implements IUiListener
    {
        @Override         public void onComplete(Object response)    //登陆成功回调的就是这个方法的response。JSON类型
        { 
            doComplete(response);
        }
        /**
         * Expects a JSONObject holding openid, access_token and expires_in. A missing key or a
         * different response type falls into the catch and shows the failure toast. The openid and
         * token are set on the Tencent instance before UserInfo is built from its QQ token.
         */
        protected void doComplete(Object response)
        {
           try{
               JSONObject obj = (JSONObject)response;
               final String openid = obj.getString("openid");
               final String accessToken =  obj.getString("access_token");
               final String expires = obj.getString("expires_in");
               mTencent.setOpenId(openid);
               mTencent.setAccessToken(accessToken, expires);

               //下面开始获取用户其他信息的代码
               IUiListener listener = new IUiListener()
               {
                   @Override
                   public void onError(UiError e)
                   {
                       ToastUtil.ShowText("登录失败");
                   }

                   @Override
                   public void onComplete(Object response)
                   {
                       try
                       {
                           JSONObject json = (JSONObject)response;
                           final String name = json.getString("nickname");
                           // Reached only after nickname was read. A response without it falls to
                           // the catch, and DataMgr is not asked to log in.
                           DataMgr.get().loginByQQ(openid,name);
                       }
                       catch (Exception e1)
                       {
                           ToastUtil.ShowText("登录失败");
                       }
                   }

                   @Override
                   public void onCancel()
                   {
                       ToastUtil.ShowText("登录取消");
                   }
               };
               // Built after setAccessToken, so getQQToken returns the openid and token from this
               // login.
               mInfo = new UserInfo(ActivityLogin.this, mTencent.getQQToken());
               mInfo.getUserInfo(listener);
           }catch(Exception e){
               ToastUtil.ShowText("登录失败");
           }
        }

        @Override
        public void onError(UiError e) 
        {
            ToastUtil.ShowText("登录失败");
        }
        @Override
        public void onCancel() 
        {
            ToastUtil.ShowText("登录取消");
        }
    }

    private ToggleButton mIsShowPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initWindow() {

    }

    @Override
    protected void initView() {
        setStatusBarDarkMode();
        mTel = (EditText)findViewById(R.id.loginaccount);
        mPassWord = (EditText)findViewById(R.id.loginpassword);
        mIsShowPassword = (ToggleButton) findViewById(R.id.isShowPassword);
        mIsShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked) {
                    //选择状态 显示明文
                    mPassWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    //默认状态显示密码
                    mPassWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
        findViewById(R.id.register_account).setOnClickListener(this);
        findViewById(R.id.three_qq).setOnClickListener(this);
        // With AppVersionInt equal to 101 the three_wx button is removed from the layout; any
        // other value leaves the layout's own visibility.
        if (AppConfig.AppVersionInt == 101)
        {
            findViewById(R.id.three_wx).setVisibility(View.GONE);
        }

    }

    public void loginByQQ()
    {
        // An earlier Tencent instance is logged out before being replaced, so each tap on the QQ
        // button starts from a fresh instance.
        if (mTencent != null)
        {
            mTencent.logout(this);
        }
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext(),"com.priletor.remind.provider");
        // The SDK login is started only when the new instance reports no valid session.
        if (!mTencent.isSessionValid())
        {
            mTencent.login(this,"", mBaseUiListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1002 and 1003 match the register and forgot-password launches in onClick. On
        // RESULT_OK, their tel and passWord extras are copied into the input fields.
        if ((requestCode == 1002 || requestCode == 1003) && resultCode == Activity.RESULT_OK)
        {
            String tmpTel = data.getExtras().getString("tel");
            String tmpPassWord = data.getExtras().getString("passWord");
            mTel.setText(tmpTel);
            mPassWord.setText(tmpPassWord);
        }
        // Results are forwarded to the Tencent SDK only once loginByQQ has created an instance,
        // routing any login response to mBaseUiListener.
        if (mTencent != null)
        {
            Tencent.onActivityResultData(requestCode,resultCode,data,mBaseUiListener);
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.three_qq:
                loginByQQ();
                break;
            case R.id.btn_login:
                String tmpTel = mTel.getText().toString();
                String tmpPassWord = mPassWord.getText().toString();
                // The fields are checked in order. The first empty one shows its toast and stops,
                // so DataMgr only ever receives two non-empty strings.
                if (StringUtil.IsEmptyStr(tmpTel))
                {
                    ToastUtil.ShowText("手机不能为空");
                    return;
                }
                if (StringUtil.IsEmptyStr(tmpPassWord))
                {
                    ToastUtil.ShowText("密码不能为空");
                    return;
                }
                // This screen does not act on the call's return. It moves on only when the
                // login_by_tel_password_suc broadcast reaches the receiver below.
                DataMgr.get().loginByTelPassword(tmpTel,tmpPassWord);
                break;
            case R.id.register_account:
            {
                Intent tmpIntent = new Intent(this, ActivityRegister.class);
                startActivityForResult(tmpIntent, 1002);
                break;
            }
            case R.id.forget_password:
            {
                Intent tmpItent = new Intent(this, ActivityForgetPassWord.class);
                startActivityForResult(tmpItent, 1003);
                break;
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter tmpFilter = new IntentFilter();
        tmpFilter.addAction("login_by_tel_password_suc");
        // Registered in onStart and removed in onStop, so a success broadcast is handled only
        // while the screen is visible.
        registerReceiver(receiver,tmpFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
        // Cleared when the screen is no longer visible, which lets a later show call open the
        // login screen again.
        isShow = false;
    }

    public static void show(Context context)
    {
        if (isShow)
        {
            return;
        }
        isShow = true;
        context.startActivity(new Intent(context, ActivityLogin.class));
    }

    private class ActivityLoginBroadcastReciver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("login_by_tel_password_suc"))
            {
                // After a successful phone login, MainActivity is opened and this screen finishes,
                // so it does not remain on the back stack.
                Intent tmpIntent = new Intent(ActivityLogin.this, MainActivity.class);
                startActivity(tmpIntent);
                finish();
            }
        }
    }
}
