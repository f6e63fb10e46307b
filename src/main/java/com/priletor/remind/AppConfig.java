/*
 * Holds static app-wide settings that other classes read and overwrite at runtime, and builds
 * storage folders under external storage, creating each one on demand.
 */
package com.priletor.remind;

import android.os.Environment;

import java.io.File;

/*
* 应用配置：版本、主题颜色、竹子数值、文件目录、服务器地址
* */
public class AppConfig
{
    public static int AppVersionInt = 100;

    public static String AppVersion = "1.0.0";

    //服务器地址：系统属性 remind.server 可改，默认本机
    public static String ServerAddress = System.getProperty("remind.server", "http://127.0.0.1:8090");

    //当前主题颜色（颜色资源ID）
    public static int CurSelectColor = R.color.select_color_01;

    //每日打卡赠送竹子
    public static int GoldAdd_QianDao = 1;

    //提醒消耗竹子：每个短信号码、企业微信、钉钉
    public static int GoldCost_TelMsg = 1;

    public static int GoldCost_QywxMsg = 1;

    public static int GoldCost_DingDingMsg = 1;

    //附件（图片、涂鸦）目录
    public static String getFullStaticResDir()
    {
        return getDir("res");
    }

    public static String getFullStaticResDirForDisplay()
    {
        // A relative path shown to the user for the same folder that getFullStaticResDir returns,
        // but without the external storage root.
        return "remind/res/";
    }

    //导出文件目录
    public static String getFullExportDir()
    {
        return getDir("export");
    }

    //笔记里按路径找图片，路径中不能有"."，所以不用应用私有目录
    private static String getDir(String name)
    {
        // mkdirs runs on every call, so the folder exists before its path is returned; the result
        // always ends in a slash so a file name can be appended directly, e.g. getDir("export")
        // gives <external root>/remind/export/.
        File dir = new File(Environment.getExternalStorageDirectory(), "remind/" + name);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
