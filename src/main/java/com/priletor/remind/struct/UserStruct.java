/*
 * Holds a user's account, contact and device details; every field starts at zero or an empty
 * string, except PhoneOs, which defaults to "Android".
 */
package com.priletor.remind.struct;

public class UserStruct {
    public int UserId = 0;
    public int Gold = 0;
    public long RegisteTime = 0;
    public int LoginCount = 0;

    public String PassWord = "";
    public String NikeName = "";
    public String Tel = "";
    public String WxID = "";
    public String QQID = "";

    public String AppVersion = "";
    public String PhoneType = "";       // iphone、moto x
    public String PhoneOs = "Android";  // 安卓 iOS
    public String Channel="";
}
