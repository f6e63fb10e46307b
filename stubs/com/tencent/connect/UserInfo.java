/*
 * Calls onError with code -1 synchronously, inside getUserInfo itself.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/* Stand-in for the QQ SDK's profile request: QQ is not available here, so it declines. */
public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ登录不可用"));
    }
}
