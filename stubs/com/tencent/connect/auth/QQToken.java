package com.tencent.connect.auth;

/* Stand-in for the QQ SDK's session token (QQ sign-in is not available here, so it stays empty). */
public class QQToken {
}
