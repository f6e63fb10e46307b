/*
 * Typed get, save and remove calls on one private preferences file of the application, fetched
 * from the application context on every call. Saves use apply, which updates the in-memory values
 * at once and writes the file in the background, so a read right after a save sees the new value.
 */
package com.priletor.remind.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.priletor.remind.AppController;

/*
* 本地配置存储
* */
public class SharedPreferenceUtil {

    private static final String SP_NAME = "remind_config";

    private static SharedPreferences getSp() {
        return AppController.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveInt(String key, int value) {
        getSp().edit().putInt(key, value).apply();
    }

    public static int getInt(String key) {
        // A missing key reads as 0, the same as a stored 0.
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return getSp().getInt(key, defValue);
    }

    public static void saveString(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        // A missing key reads as "", so a stored empty string cannot be told apart from no value.
        return getSp().getString(key, "");
    }

    public static void saveBoolean(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    public static void remove(String key) {
        getSp().edit().remove(key).apply();
    }
}
