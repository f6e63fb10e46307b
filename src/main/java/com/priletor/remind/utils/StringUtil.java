/*
 * Null-safe text checks: empty and blank tests, an equality test that treats two nulls as equal,
 * and whole-string regex matches for mobile numbers and web addresses; both matchers return false
 * for null.
 */
package com.priletor.remind.utils;

import java.util.regex.Pattern;

/*
* 字符串判断
* */
public class StringUtil {

    //手机号：1开头，第二位3-9，共11位数字
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    //网址：http或https开头，带主机名
    private static final Pattern URL_PATTERN = Pattern.compile("^https?://[A-Za-z0-9.\\-]+(:\\d+)?(/\\S*)?$");

    //null或长度为0
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    //null或只有空白字符（用于输入框）
    public static boolean IsEmptyStr(String str) {
        // trim drops characters up to and including the space, so a string of only spaces, tabs or
        // newlines counts as empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean IsSameStr(String str1, String str2) {
        if (str1 == null) {
            return str2 == null;
        }
        return str1.equals(str2);
    }

    public static boolean IsMobile(String str) {
        // matches() needs the whole string to fit, so 12 digits or a leading space fail.
        return str != null && MOBILE_PATTERN.matcher(str).matches();
    }

    //同IsMobile
    public static boolean isMobile(String str) {
        return IsMobile(str);
    }

    public static boolean IsUrl(String str) {
        return str != null && URL_PATTERN.matcher(str).matches();
    }
}
