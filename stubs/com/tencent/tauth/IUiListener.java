package com.tencent.tauth;

/* Stand-in for the QQ SDK's result listener (QQ sign-in is not available here). */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
