/*
 * Starts the application by restoring preferences and locally cached data into the shared DataMgr
 * singleton, then, when a user is logged in, renewing the server login and pushing local data not
 * yet uploaded. Other code reaches this Application through getInstance, which returns null until
 * onCreate has run. The steps run on the main thread in a fixed order: preferences, local
 * database, config, then server calls.
 */
package com.priletor.remind;

import android.app.Application;
import android.os.Build;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.priletor.remind.struct.NoteTypeStruct;
import com.priletor.remind.utils.SharedPreferenceUtil;
import com.priletor.remind.utils.StringUtil;

import java.util.Collections;
import java.util.List;

/*
* 应用入口：加载本地数据，刷新服务器登录，同步未上传的数据
* */
public class AppController extends Application
{
    private static AppController sInstance;

    public static AppController getInstance()
    {
        return sInstance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set before anything else so getInstance is non-null for the rest of onCreate.
        sInstance = this;

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // Each stored value overrides the default, and the current field value is passed as the
        // fallback for a missing key.
        AppConfig.CurSelectColor = SharedPreferenceUtil.getInt("CurSelectColor", AppConfig.CurSelectColor);

        DataMgr dm = DataMgr.get();
        dm.PhoneType = Build.MODEL;
        dm.PenColor = SharedPreferenceUtil.getInt("pencolor", dm.PenColor);
        dm.PenSize = SharedPreferenceUtil.getInt("pensize", dm.PenSize);
        dm.UserSignCount = SharedPreferenceUtil.getInt("user_sign_count", 0);
        loadHistoryList("history_tel_list", dm.HistoryTelList);
        loadHistoryList("history_dingding_list", dm.HistoryDingDingList);
        loadHistoryList("history_qywx_list", dm.HistoryQYWXList);

        //本地缓存的用户和数据
        dm.User = dm.DBHelper.getLocalUser();
        dm.RemindList = dm.DBHelper.getLocalReminds();
        dm.MsgList = dm.DBHelper.getLocalMsgs();
        dm.PasswordList = dm.DBHelper.getLocalPasswords();
        dm.NoteUnAddToServerList = dm.DBHelper.getLocalNotesUnAddToServerList();
        dm.UpdateLocalCacheList = dm.DBHelper.getUpdateLocalCache();
        List<NoteTypeStruct> noteTypes = dm.DBHelper.getLocalNoteTypes();
        // An empty result leaves DataMgr's NoteTypeList as it was; otherwise the list is sorted by
        // NoteTypeStruct's natural order before it is stored.
        if (!noteTypes.isEmpty())
        {
            Collections.sort(noteTypes);
            dm.NoteTypeList = noteTypes;
        }

        dm.loadCfg();

        // The login refresh reuses the UserId and PassWord cached locally, and it is issued before
        // the sign info and sync calls.
        if (dm.isLogin())
        {
            dm.loginByUserIdPassword(dm.User.UserId, dm.User.PassWord);
            dm.loadSignInfo();
            dm.syncLoaclRemindToServer();
            dm.syncLoaclNoteToServer();
            dm.syncLoaclPasswordToServer();
            dm.syncUpdateLocalCacheToServer();
        }
    }

    //历史列表以逗号分隔保存
    private void loadHistoryList(String key, List<String> list)
    {
        // The list is cleared first so it holds only the saved entries; empty pieces are skipped,
        // so a saved "a,,b" gives [a, b].
        list.clear();
        String saved = SharedPreferenceUtil.getString(key);
        if (StringUtil.isEmpty(saved))
            return;
        for (String one : saved.split(","))
        {
            if (!StringUtil.isEmpty(one))
                list.add(one);
        }
    }
}
