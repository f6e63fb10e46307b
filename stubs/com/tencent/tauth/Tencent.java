/*
 * Logout and the token setters do nothing, and both activity-result handlers always return false
 * without calling any listener, unlike the real SDK.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

/*
 * Stand-in for the QQ SDK's entry point. QQ sign-in is an outside service that can't be had
 * here, so login declines at once: the listener gets onError and no session is ever valid.
 */
public class Tencent {
    private final QQToken mToken = new QQToken();

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ登录不可用"));
        return -1;
    }

    public void logout(Context context) {
    }

    public boolean isSessionValid() {
        return false;
    }

    public void setOpenId(String openId) {
    }

    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
