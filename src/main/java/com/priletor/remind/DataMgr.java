/*
 * Keeps the app's process-wide state in one eagerly created instance reached through get(): the
 * logged-in user, reminders, notes, passwords, gold records, sync bookkeeping and server-supplied
 * settings, plus built-in note types, help entries, games and a colour palette seeded by the
 * constructor. Network methods build a request from getHttpCommonParam, post it through HttpUtil,
 * decode the JSON reply with the decode*FromJson helpers, update the in-memory lists, persist
 * through DBHelper and announce the outcome with an app-wide broadcast. A reply counts as accepted
 * only when its code field is 0. Records whose id is below 100000 are treated as not yet on the
 * server and are pushed by the syncLoacl* methods, while edits to server records wait in
 * UpdateLocalCacheList until an update call succeeds. The login calls store the user before
 * starting the load calls, because those read the credentials from User.
 */
package com.priletor.remind;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.haibin.calendarview.Calendar;
import com.priletor.remind.struct.GameStruct;
import com.priletor.remind.struct.GoldDetailStruct;
import com.priletor.remind.struct.MsgStruct;
import com.priletor.remind.struct.NoteCacheStruct;
import com.priletor.remind.struct.NoteStruct;
import com.priletor.remind.struct.NoteTypeStruct;
import com.priletor.remind.struct.PasswordStruct;
import com.priletor.remind.struct.QuestionStruct;
import com.priletor.remind.struct.RemindStruct;
import com.priletor.remind.struct.UpdateLocalCacheStruct;
import com.priletor.remind.struct.UserStruct;
import com.priletor.remind.utils.HttpUtil;
import com.priletor.remind.utils.SharedPreferenceUtil;
import com.priletor.remind.utils.StringUtil;
import com.priletor.remind.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/*
* 所有配置信息，缓存数据
* */
public class DataMgr
{
    /**
     * Created when the class loads, so every caller shares this one object and the constructor's
     * seeding runs exactly once per process.
     */
    private static DataMgr sDataMgr = new DataMgr();

    /**
     * Returns the shared instance; the anonymous callbacks below also call get() instead of using
     * the outer this, and both reach the same object.
     */
    public static DataMgr get() {
        return sDataMgr;
    };

    /**
     * Seeds the lists that need no server: three note types with NoteType 1 to 3 and matching sort
     * values, six help entries, two games and twenty-four colour resource ids. These lists are
     * declared further down, but all field initializers run before the constructor body, so they
     * already exist here. loadMyNoteTypeAll later replaces the three built-in note types when the
     * server answers with code 0.
     */
    DataMgr()
    {
        //初始化记事本的默认分类
        NoteTypeStruct ct;

        // NoteType 1 matters beyond this list: DefaultNoteType starts at 1, and deleteNoteType
        // resets the type-1 cache together with the deleted type's cache.
        ct = new NoteTypeStruct();
        ct.NoteType = 1;
        ct.NoteTypeName = "综合";
        ct.NoteTypeSort = 1;
        NoteTypeList.add(ct);

        ct = new NoteTypeStruct();
        ct.NoteType = 2;
        ct.NoteTypeName = "工作";
        ct.NoteTypeSort = 2;
        NoteTypeList.add(ct);

        ct = new NoteTypeStruct();
        ct.NoteType = 3;
        ct.NoteTypeName = "学习";
        ct.NoteTypeSort = 3;
        NoteTypeList.add(ct);

        //加入常见问题数据
        QuestionStruct qs;

        qs = new QuestionStruct();
        qs.Title = "什么是“计划”？";
        // The URL is built by plain concatenation, giving a file: address that points into the
        // app's bundled asset folder; each help entry below follows the same pattern with its own
        // page.
        qs.LocalWebUrl = "file:" + "android_asset/what_is_remind.html";
        QuestionList.add(qs);

        qs = new QuestionStruct();
        qs.Title = "竹子有什么用处？";
        qs.LocalWebUrl = "file:" + "android_asset/how_to_use_zhuzi.html";
        QuestionList.add(qs);

        qs = new QuestionStruct();
        qs.Title = "竹子从哪里来？";
        qs.LocalWebUrl = "file:" + "android_asset/how_to_get_zhuzi.html";
        QuestionList.add(qs);

        qs = new QuestionStruct();
        qs.Title = "钉钉、企业微信WebHook，有什么用？";
        qs.LocalWebUrl = "file:" + "android_asset/how_to_use_webhook.html";
        QuestionList.add(qs);

        qs = new QuestionStruct();
        qs.Title = "怎么得到钉钉WebHook？";
        qs.LocalWebUrl = "file:" + "android_asset/how_to_get_dingding_webhook.html";
        QuestionList.add(qs);

        qs = new QuestionStruct();
        qs.Title = "怎么得到企业微信WebHook？";
        qs.LocalWebUrl = "file:" + "android_asset/how_to_get_qywx_webhook.html";
        QuestionList.add(qs);

        //内置两个游戏列表
        GameStruct gs;

        // Each game entry gets a distinct GameType, 1 and 2 in list order; the name and detail
        // strings are display text only.
        gs = new GameStruct();
        gs.GameName = "中国象棋";
        gs.GameDetail = "中国象棋，是我们的国粹";
        gs.GameType = 1;
        GameList.add(gs);

        gs = new GameStruct();
        gs.GameName = "五子棋";
        gs.GameDetail = "五子棋,全国智力运动会竞技项目之一";
        gs.GameType = 2;
        GameList.add(gs);

        //颜色板初始化
        ColorStyleList.add(R.color.select_color_01);
        // ColorStyleList stores resource ids from R.color, not colour values, so an entry has to
        // be resolved through the app resources before it can be used as an actual colour.
        ColorStyleList.add(R.color.select_color_02);
        ColorStyleList.add(R.color.select_color_03);
        ColorStyleList.add(R.color.select_color_04);
        ColorStyleList.add(R.color.select_color_05);
        ColorStyleList.add(R.color.select_color_06);
        ColorStyleList.add(R.color.select_color_07);
        ColorStyleList.add(R.color.select_color_08);
        ColorStyleList.add(R.color.select_color_09);
        ColorStyleList.add(R.color.select_color_10);
        ColorStyleList.add(R.color.select_color_11);
        ColorStyleList.add(R.color.select_color_12);
        ColorStyleList.add(R.color.select_color_13);
        ColorStyleList.add(R.color.select_color_14);
        ColorStyleList.add(R.color.select_color_15);
        ColorStyleList.add(R.color.select_color_16);
        ColorStyleList.add(R.color.select_color_17);
        ColorStyleList.add(R.color.select_color_18);
        ColorStyleList.add(R.color.select_color_19);
        ColorStyleList.add(R.color.select_color_20);
        ColorStyleList.add(R.color.select_color_21);
        ColorStyleList.add(R.color.select_color_22);
        ColorStyleList.add(R.color.select_color_23);
        ColorStyleList.add(R.color.select_color_24);
    }

    //关联的各种SQLITE数据库操作
    public MyDBOpenHelper DBHelper = new MyDBOpenHelper();

    //用户数据
    public UserStruct User = null;
    //提醒数据
    public List<RemindStruct> RemindList = new ArrayList<>();
    //记事本全部分类和缓存数据
    public Map<Integer,NoteCacheStruct> NoteCacheMap = new HashMap<>();
    //记事本列表(不包含具体的记事内容)
    public List<NoteTypeStruct> NoteTypeList = new ArrayList<>();
    //本地记事本但未同步到服务器的 数据列表
    public List<NoteStruct> NoteUnAddToServerList = new ArrayList<>();
    //记事本搜索结果
    public List<NoteStruct> NoteSearchList = new ArrayList<>();
    //消息列表
    public List<MsgStruct> MsgList = new ArrayList<>();
    //密码数据
    public List<PasswordStruct> PasswordList = new ArrayList<>();
    //待更新缓存列表
    public List<UpdateLocalCacheStruct> UpdateLocalCacheList = new ArrayList<>();
    //用户金币详情列表
    public List<GoldDetailStruct> GoldDetailList = new LinkedList<>();
    //常见问题列表
    public List<QuestionStruct> QuestionList = new ArrayList<>();
    //游戏列表
    public List<GameStruct> GameList = new ArrayList<>();
    //颜色选择板列表，存储颜色在com.priletor.remind.R.color.select_color_01下面
    public List<Integer> ColorStyleList = new ArrayList<>();

    //历史数据 电话号码列表
    public List<String> HistoryTelList = new ArrayList<>();
    //历史数据 钉钉WebHook列表
    public List<String> HistoryDingDingList = new ArrayList<>();
    //历史数据 企业微信WebHook列表
    public List<String> HistoryQYWXList = new ArrayList<>();

    //用户签到次数
    public int UserSignCount = 0;

    //充值功能开关
    public int RechargeIsOpen = 1;
    /**
     * Set from the optional ShowRecharge field of a user-id login reply and stays 0 when that
     * field is absent; RechargeIsOpen above is set separately by loadCfg.
     */
    public int ShowRecharge = 0;
    //强制App升级
    public boolean AppMustUpdate = false;
    /**
     * Starts equal to the running version, so the update tip in loadCfg cannot fire before the
     * server has sent app_version_newest.
     */
    public int AppVersionNewest  = AppConfig.AppVersionInt;
    //App更新地址
    public String AppUpdatePageUrl = "";
    //充值中心 商品配置信息
    public String ShopGoodsCfg = "{\"cfg\":[{\"lv\":1,\"cost\":\"0.99\",\"gold\":100},{\"lv\":2,\"cost\":\"4.85\",\"gold\":500},{\"lv\":3,\"cost\":\"9.50\",\"gold\":1000},{\"lv\":4,\"cost\":\"46.50\",\"gold\":5000},{\"lv\":5,\"cost\":\"91.00\",\"gold\":10000},{\"lv\":6,\"cost\":\"445.00\",\"gold\":50000}]}";

    //画笔颜色
    public int PenColor = Color.RED;
    /**
     * Stroke size paired with PenColor; no method in this class changes either value.
     */
    public int PenSize = 9;
    //当前默认的记事本分类ID,
    public int DefaultNoteType = 1;
    //手机类型,用于上报数据
    public String PhoneType = "";
    //当前日历选中的时间
    public Calendar CurSelectCalendar = new Calendar();

    //存放一些临时需要的参数
    public Map<String,Object> ParamMap = new HashMap<String,Object>();

    //是否已经登录
    public boolean isLogin()
    {
        // Login state is just whether User is set: saveUserDataFromServer creates it, and logout
        // and delete_account set it back to null.
        return User != null;
    }

    // 公共参数 设置,各个接口均公用
    public RequestParams getHttpCommonParam()
    {
        // A fresh RequestParams is built on every call, so each request adds its own keys without
        // affecting any other. Version, phone type, OS and channel are always sent; user id and
        // password are added only while logged in, which is why calls made right after
        // saveUserDataFromServer already carry the new account.
        RequestParams param = new RequestParams();
        param.put("versionInt", AppConfig.AppVersionInt);
        param.put("phoneType", PhoneType);
        param.put("phoneOs", "Android");
        param.put("channel","XiaoMi");
        if (isLogin())
        {
            param.put("userId",User.UserId);
            param.put("passWord",User.PassWord);
        }
        return param;
    }

    //保存电话号码到历史列表
    public void saveHistoryTelList(String phoneNumber)
    {
        // Moves the number to the front: an equal existing entry is removed first, so a repeated
        // number appears once, at index 0. Only the first match is removed, which is enough
        // because this method never inserts a duplicate.
        for (int i = 0; i < HistoryTelList.size(); i++)
        {
            if (HistoryTelList.get(i).equals(phoneNumber))
            {
                HistoryTelList.remove(i);
                break;
            }
        }

        HistoryTelList.add(0, phoneNumber);

        // Joins the list with commas into the value stored under history_tel_list. The loop stops
        // after index 11, so at most twelve entries reach storage; with fifteen numbers in memory,
        // indices 0 to 11 are written while all fifteen stay in the list.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < HistoryTelList.size(); i ++)
        {
            sb.append(HistoryTelList.get(i));
            if (i != HistoryTelList.size() - 1)
            {
                sb.append(",");
            }

            if (i > 10) break;
        }

        SharedPreferenceUtil.saveString("history_tel_list",sb.toString());
    }
    //保存钉钉WebHook到历史列表
    public  void saveHistoryDingDingList(String dingDingWebHook)
    {
        // Same move-to-front and twelve-entry storage rule as saveHistoryTelList, applied to this
        // list and its own preference key; only the stored string is limited, never the list in
        // memory.
        for (int i = 0; i < HistoryDingDingList.size(); i++)
        {
            if (HistoryDingDingList.get(i).equals(dingDingWebHook))
            {
                HistoryDingDingList.remove(i);
                break;
            }
        }

        HistoryDingDingList.add(0, dingDingWebHook);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < HistoryDingDingList.size(); i ++)
        {
            sb.append(HistoryDingDingList.get(i));
            if (i != HistoryDingDingList.size() - 1)
            {
                sb.append(",");
            }

            if (i > 10) break;
        }

        SharedPreferenceUtil.saveString("history_dingding_list",sb.toString());
    }
    //保存企业微信WebHook到历史列表
    public void saveHistoryQYWXList(String qywxWebHook)
    {
        // Third copy of the same rule, for the last history list and its own preference key.
        for (int i = 0; i < HistoryQYWXList.size(); i++)
        {
            if (HistoryQYWXList.get(i).equals(qywxWebHook))
            {
                HistoryQYWXList.remove(i);
                break;
            }
        }

        HistoryQYWXList.add(0, qywxWebHook);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < HistoryQYWXList.size(); i ++)
        {
            sb.append(HistoryQYWXList.get(i));
            if (i != HistoryQYWXList.size() - 1)
            {
                sb.append(",");
            }

            if (i > 10) break;
        }

        SharedPreferenceUtil.saveString("history_qywx_list", sb.toString());
    }

    //解析登录返回的用户数据
    public void saveUserDataFromServer(JSONObject jsonData)
    {
        // Reuses the existing User object when there is one, so references held elsewhere see the
        // new values; otherwise a new one is created, which also makes isLogin true from here on.
        if (null == User)
        {
            User = new UserStruct();
        }

        // Account fields come straight from the reply under these exact keys, so the server's
        // field names must match them for the account to load.
        User.Tel = jsonData.getString("Tel");
        User.UserId = jsonData.getInteger("UserId");
        User.Gold = jsonData.getInteger("Gold");
        User.PassWord = jsonData.getString("PassWord");
        User.NikeName = jsonData.getString("NikeName");
        User.RegisteTime = jsonData.getLong("RegisteTime");
        User.LoginCount = jsonData.getInteger("LoginCount");
        User.WxID = jsonData.getString("WxID");
        User.QQID = jsonData.getString("QQID");

        // Version, device, OS and channel are filled from local values rather than from the reply,
        // so the stored user always describes this install.
        User.AppVersion = AppConfig.AppVersion;
        User.PhoneType = PhoneType;
        User.PhoneOs = "Android";
        User.Channel = "XiaoMi";

        //保存到本地
        if (!DBHelper.saveLocalUser(User))
        {
            // A false return from saveLocalUser only produces a toast; the in-memory User stays
            // set, so the session continues without a stored copy.
            ToastUtil.ShowText("数据存储失败，请您开启相关权限");
        }
    }

    //解析记事本类型
    public NoteTypeStruct decodeNoteTypeFromJson(JSONObject oneItem)
    {
        // Maps one server note-type object field by field; NoteTypeSort is left unset for the
        // caller, and loadMyNoteTypeAll sets it to NoteTypeId.
        NoteTypeStruct ret = new NoteTypeStruct();

        ret.NoteTypeId = oneItem.getInteger("NoteTypeId");
        ret.UserId = oneItem.getInteger("UserId");
        ret.NoteType = oneItem.getInteger("NoteType");
        ret.NoteTypeName = oneItem.getString("NoteTypeName");
        ret.TimeCreate = oneItem.getLong("TimeCreate");

        return ret;
    }

    //解析一条记事本数据
    public NoteStruct decodeNoteFromJson(JSONObject oneItem)
    {
        // Builds a NoteStruct from the server's field names; used both for the full note load and
        // for the record echoed back after /addNewNote.
        NoteStruct ret = new NoteStruct();

        ret.NoteId = oneItem.getInteger("NoteId");
        ret.UserId = oneItem.getInteger("UserId");
        ret.NoteType = oneItem.getInteger("NoteType");
        ret.Content = oneItem.getString("Content");
        ret.TimeCreate = oneItem.getLong("TimeCreate");

        return ret;
    }

    //解析一条密码数据
    public PasswordStruct decodePasswordFromJson(JSONObject oneItem)
    {
        // Same field-by-field mapping for password records, taking Title and Password as the
        // server sent them.
        PasswordStruct ret = new PasswordStruct();

        ret.PasswordId = oneItem.getInteger("PasswordId");
        ret.UserId = oneItem.getInteger("UserId");
        ret.Title = oneItem.getString("Title");
        ret.Password = oneItem.getString("Password");
        ret.TimeCreate = oneItem.getLong("TimeCreate");

        return ret;
    }

    //解析一条金币详情数据
    public GoldDetailStruct decodeGoldDetailFromJson(JSONObject oneItem)
    {
        // GoldDetailId decoded here is what loadMyGoldDetailAll uses as its paging cursor, so the
        // largest id held decides where the next page starts.
        GoldDetailStruct ret = new GoldDetailStruct();

        ret.GoldDetailId = oneItem.getInteger("GoldDetailId");
        ret.UserId = oneItem.getInteger("UserId");
        ret.GoldDetailType = oneItem.getInteger("GoldDetailType");
        ret.OldGold = oneItem.getInteger("OldGold");
        ret.NewGold = oneItem.getInteger("NewGold");
        ret.ChangeGold = oneItem.getInteger("ChangeGold");
        ret.Content = oneItem.getString("Content");
        ret.TimeCreate = oneItem.getLong("TimeCreate");

        return ret;
    }

    //解析一条提醒数据
    public RemindStruct decodeRemindFromJson(JSONObject oneItem)
    {
        // Decodes every scalar reminder field, then appends each RemindPhones entry to the
        // struct's own list; the reply therefore has to contain that array, even when it is empty.
        RemindStruct ret = new RemindStruct();

        ret.RemindId = oneItem.getInteger("RemindId");
        ret.UserId = oneItem.getInteger("UserId");
        ret.GoldCost = oneItem.getInteger("GoldCost");
        ret.Title = oneItem.getString("Title");
        ret.Content = oneItem.getString("Content");
        ret.TimeCreate = oneItem.getLong("TimeCreate");
        ret.TimeRemind = oneItem.getLong("TimeRemind");
        ret.Time = oneItem.getLong("Time");
        ret.RemindType = oneItem.getInteger("RemindType");
        ret.HasRemind = oneItem.getBoolean("HasRemind");
        ret.HasPay = oneItem.getBoolean("HasPay");
        ret.HasDone = oneItem.getBoolean("HasDone");
        ret.AutoDone = oneItem.getBoolean("AutoDone");
        ret.WxgzhRemind = oneItem.getBoolean("WxgzhRemind");
        ret.DingDingWebhook = oneItem.getString("DingDingWebhook");
        ret.QywxWebhook = oneItem.getString("QywxWebhook");
        ret.ExternParam = oneItem.getString("ExternParam");

        JSONArray phoneJsonArray = oneItem.getJSONArray("RemindPhones");
        // Phones are appended, not assigned, so the order in the reply is kept in RemindPhones.
        for (int iPho = 0; iPho < phoneJsonArray.size(); iPho ++) {
            ret.RemindPhones.add(phoneJsonArray.getString(iPho));
        }

        return ret;
    }

    //根据提醒ID，从提醒缓存ID中，获取到具体的提醒数据
    public RemindStruct getRemindById(int RemindId) {
        // Linear scan of RemindList by id; returns the first match, or null when nothing matches,
        // for example after the reminder has been deleted.
        for (int i = 0; i < RemindList.size(); i++) {
            if (RemindId == RemindList.get(i).RemindId)
                return RemindList.get(i);
        }

        return null;
    }

    //从服务器加载配置
    public void loadCfg()
    {
        // Fetches server settings. On code 0 it overwrites the gold amounts in AppConfig, the shop
        // config, the newest version, the update page URL and the recharge switch; on another code
        // or a network failure every value keeps what it had before.
        HttpUtil.post("/loadCfg", getHttpCommonParam(), new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Every handler in this class follows this pattern: decode the body as one JSON
                // object, read code as a BigInteger narrowed to int, and read msg for display.
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                if (code == 0)
                {
                    JSONObject data = res.getJSONObject("data");

                    // Values arrive as strings and go through Integer.valueOf, so each one must be
                    // a plain decimal integer.
                    AppConfig.GoldAdd_QianDao = Integer.valueOf(data.getString("sign_gold_free"));
                    AppConfig.GoldCost_DingDingMsg = Integer.valueOf(data.getString("gold_cost_dingding_msg"));
                    AppConfig.GoldCost_QywxMsg = Integer.valueOf(data.getString("gold_cost_qywx_msg"));
                    AppConfig.GoldCost_TelMsg = Integer.valueOf(data.getString("gold_cost_tel_msg"));
                    ShopGoodsCfg = data.getString("shop_goods_cfg");

                    int appMustUpdate = Integer.valueOf(data.getString("app_version_must_update"));
                    AppVersionNewest = Integer.valueOf(data.getString("app_version_newest"));
                    // The URL from the server is a format template; String.format fills its
                    // placeholder with the same channel name that getHttpCommonParam sends.
                    AppUpdatePageUrl = String.format(data.getString("app_update_page_url"),"XiaoMi");
                    RechargeIsOpen = Integer.valueOf(data.getString("recharge_is_open"));

                    String showUpdateTip = data.getString("show_app_update_tip");

                    // A forced update wins over the tip: when app_version_must_update exceeds the
                    // running version, the flag is set and app_must_update is broadcast; only
                    // otherwise is the tip checked, which needs a newer app_version_newest and
                    // show_app_update_tip equal to "1". With a running version of 12, a
                    // must-update value of 13 forces the update; a must-update value of 10 with
                    // newest 13 and tip "1" shows the toast; tip "0" shows nothing.
                    if (appMustUpdate > AppConfig.AppVersionInt)
                    {
                        DataMgr.get().AppMustUpdate = true;

                        Intent intent = new Intent("app_must_update");
                        AppController.getInstance().sendBroadcast(intent);
                    }
                    else if (AppVersionNewest > AppConfig.AppVersionInt && StringUtil.IsSameStr("1",showUpdateTip))
                    {
                        ToastUtil.ShowText("App新版本已发布，请检查更新：\n系统设置->版本更新");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtil.ShowText("网络异常，加载配置失败");
                return;
            }
        });
    }

    //提交提醒完成状态到服务器
    public void saveRemindFinishStateToServer(RemindStruct remind)
    {
        // Sends HasDone as 1 or 0 for one reminder. Both callbacks do nothing, so the caller gets
        // no result either way and nothing is queued for a later retry.
        RequestParams param = getHttpCommonParam();
        param.put("remindId",remind.RemindId);
        param.put("hasDone",remind.HasDone?1:0);

        HttpUtil.post("/saveRemindFinishState", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes)
            {}

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable)
            {}
        });
    }

    //请求签到
    public void doSign()
    {
        // Asks the server to record today's sign-in with only the common parameters.
        RequestParams param = getHttpCommonParam();

        HttpUtil.post("/doSign", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                if (code == 0)
                {
                    // On code 0 the count and the sign time, in whole seconds cast to int, go to
                    // shared preferences; gold is added to User and saved locally only when
                    // goldAdd is positive, and do_sign_suc is broadcast in both cases.
                    UserSignCount ++;
                    SharedPreferenceUtil.saveInt("user_sign_count",UserSignCount);
                    SharedPreferenceUtil.saveInt("last_sign_time",(int)(System.currentTimeMillis()/1000));

                    JSONObject data = res.getJSONObject("data");
                    int goldAdd = data.getInteger("goldAdd");

                    if (goldAdd > 0)
                    {
                        ToastUtil.ShowText("打卡成功，竹子+" + goldAdd);
                        User.Gold += goldAdd;
                        DataMgr.get().DBHelper.saveLocalUser(DataMgr.get().User);
                    }
                    else
                    {
                        ToastUtil.ShowText("打卡成功");
                    }

                    Intent intent = new Intent("do_sign_suc");
                    AppController.getInstance().sendBroadcast(intent);
                }
                else
                {
                    ToastUtil.ShowText(msg);
                    // A refused sign-in also stores the current time after showing the server's
                    // message, so both branches leave last_sign_time set to now.
                    SharedPreferenceUtil.saveInt("last_sign_time",(int)(System.currentTimeMillis()/1000));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtil.ShowText("网络异常，请稍后再试");
                return;
            }
        });
    }

    //获取签到信息
    public void loadSignInfo()
    {
        // Refreshes the sign count from totalSign and stores it. last_sign_time is written only
        // when hasSignToday is non-zero, leaving any older stored time in place otherwise.
        // Failures are ignored and send no broadcast.
        RequestParams param = getHttpCommonParam();

        HttpUtil.post("/loadSignInfo", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                if (code == 0)
                {
                    JSONObject data = res.getJSONObject("data");
                    UserSignCount = data.getInteger("totalSign");
                    int hasSignToday = data.getInteger("hasSignToday");
                    if (hasSignToday != 0)
                        SharedPreferenceUtil.saveInt("last_sign_time",(int)(System.currentTimeMillis()/1000));

                    SharedPreferenceUtil.saveInt("user_sign_count",UserSignCount);

                    Intent intent = new Intent("get_sign_info_suc");
                    AppController.getInstance().sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable)
            {
                return;
            }
        });
    }

    //提交意见反馈
    public void submitSuggestion(String sug)
    {
        // Sends the text under the suggestion key; the server's message is shown whatever code
        // comes back, so the user sees both acceptance and refusal text.
        RequestParams param = getHttpCommonParam();
        param.put("suggestion",sug);

        HttpUtil.post("/submitSuggestion", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                ToastUtil.ShowText(msg);

                if (code == 0)
                {
                    res.getJSONObject("data");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtil.ShowText("网络不好，请稍后重试");
                return;
            }
        });
    }

    //使用 用户Id和密码 去登录服务器
    public void loginByUserIdPassword(int userId,String password)
    {
        // Logs in with a user id and password. Unlike the phone and open-id logins it only saves
        // the user and ShowRecharge: it starts no data loads, sends no broadcast and shows no
        // toast for a refused login.
        RequestParams param = getHttpCommonParam();
        param.put("userId", userId);
        param.put("passWord",password);

        HttpUtil.post("/loginByUserIdPassword", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                if (code == 0)
                {
                    JSONObject data = res.getJSONObject("data");
                    DataMgr.get().saveUserDataFromServer(data);
                    // ShowRecharge is optional: fastjson's getInteger gives null for a missing
                    // key, unboxing that into the int field throws, and the empty catch keeps the
                    // previous value.
                    try{
                        DataMgr.get().ShowRecharge = data.getInteger("ShowRecharge");
                    }
                    catch (Exception e) {}
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtil.ShowText("网络不好，请稍后重试");
                return;
            }
        });
    }

    //使用QQ OpenId
    public void loginByQQ(String openId,String name)
    {
        // Logs in with an external open id and a nickname; the server's message is shown for every
        // reply, accepted or not.
        RequestParams param = getHttpCommonParam();
        param.put("openid", openId);
        param.put("nickname",name);

        HttpUtil.post("/loginByQQ", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                ToastUtil.ShowText(msg);

                if (code == 0)
                {
                    JSONObject data = res.getJSONObject("data");
                    // The user has to be saved before these loads start, because each builds its
                    // request through getHttpCommonParam, which reads the id and password from
                    // User. The five loads are asynchronous and each broadcasts its own finish
                    // action; the login broadcast below is sent right after they are started, not
                    // after they complete.
                    DataMgr.get().saveUserDataFromServer(data);
                    DataMgr.get().loadMyRemindAll();
                    DataMgr.get().loadMyNoteAll();
                    DataMgr.get().loadMyNoteTypeAll();
                    DataMgr.get().loadMyPasswordAll();
                    DataMgr.get().loadSignInfo();

                    // This action is also used by loginByTelPassword, so listeners cannot tell the
                    // two login paths apart.
                    Intent intent = new Intent("login_by_tel_password_suc");
                    AppController.getInstance().sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtil.ShowText("网络不好，请稍后重试");
                return;
            }
        });
    }

    //登录类接口 使用手机号码和密码登录
    public void loginByTelPassword(String telNum,String password)
    {
        // Same flow as the open-id login, keyed by phone number and password: show the message,
        // then on code 0 save the user, start the five loads and broadcast.
        RequestParams param = getHttpCommonParam();
        param.put("passWord", password);
        param.put("tel",telNum);

        HttpUtil.post("/loginByTelPassword", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                ToastUtil.ShowText(msg);
                if (code == 0)
                {
                    JSONObject data = res.getJSONObject("data");
                    DataMgr.get().saveUserDataFromServer(data);
                    DataMgr.get().loadMyRemindAll();
                    DataMgr.get().loadMyNoteAll();
                    DataMgr.get().loadMyNoteTypeAll();
                    DataMgr.get().loadMyPasswordAll();
                    DataMgr.get().loadSignInfo();

                    Intent intent = new Intent("login_by_tel_password_suc");
                    AppController.getInstance().sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtil.ShowText("网络不好，请稍后重试");
                return;
            }
        });
    }
    //当前选中日期的变化
    public void curSelectCalendarChange(Calendar curSelectCalendar)
    {
        // Stores the reference it is given, not a copy, then broadcasts
        // cur_select_calendar_change; listeners read the new value from CurSelectCalendar.
        CurSelectCalendar = curSelectCalendar;

        Intent intent = new Intent("cur_select_calendar_change");
        AppController.getInstance().sendBroadcast(intent);
    }

    //请求发送手机号码短信
    public void requestTelMsg(String telNum)
    {
        // Asks the server to send a verification text to the number; every reply's message is
        // shown, and request_tel_msg_suc is broadcast only for code 0.
        RequestParams param = getHttpCommonParam();
        param.put("tel", telNum);

        HttpUtil.post("/requestTelMsg", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                ToastUtil.ShowText(msg);

                if (code == 0)
                {
                    Intent intent = new Intent("request_tel_msg_suc");
                    AppController.getInstance().sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtil.ShowText("网络不好，请稍后重试");
                return;
            }
        });
    }

    //修改密码
    public void modifyPassword(String telNum,String verificationCode,String newPassword)
    {
        // Sends the number, the new password and the verification code. Nothing local changes
        // here, so a stored User keeps its old PassWord until a later login reply replaces it.
        RequestParams param = getHttpCommonParam();
        param.put("tel", telNum);
        param.put("passWord",newPassword);
        param.put("telMsg",verificationCode);

        HttpUtil.post("/modifyPassword", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                ToastUtil.ShowText(msg);
                if (code == 0)
                {
                    Intent intent = new Intent("modify_password_suc");
                    AppController.getInstance().sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtil.ShowText("网络不好，请稍后重试");
                return;
            }
        });
    }

    //使用手机号码完成注册
    public void registeByTelPassword(String telNum,String verificationCode)
    {
        // Sends the second argument under the passWord key. On code 0 the returned user is saved
        // exactly as a login would save it, but no data loads are started; any other code shows
        // the server's message.
        RequestParams param = getHttpCommonParam();
        param.put("tel", telNum);
        param.put("passWord",verificationCode);

        HttpUtil.post("/registeByTelPassword", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                if (code == 0)
                {
                    JSONObject data = res.getJSONObject("data");
                    DataMgr.get().saveUserDataFromServer(data);

                    Intent intent = new Intent("registe_by_tel_msg_suc");
                    AppController.getInstance().sendBroadcast(intent);
                }
                else
                {
                    ToastUtil.ShowText(msg);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtil.ShowText("网络不好，请稍后重试");
                return;
            }
        });
    }

    //获取全部记事分类列表
    public void loadMyNoteTypeAll()
    {
        // Loads the server's note types, replacing the built-in list only on code 0, so the
        // defaults from the constructor survive a failure.
        RequestParams param = getHttpCommonParam();

        HttpUtil.post("/loadMyNoteTypeAll", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                if (code == 0)
                {
                    //只有拿到服务器的列表才替换，失败时保留原来的分类
                    NoteTypeList.clear();
                    JSONArray dataArray = res.getJSONArray("data");

                    for (int j = 0; j < dataArray.size(); j++) {
                        JSONObject oneJson = dataArray.getJSONObject(j);

                        NoteTypeStruct nt = DataMgr.get().decodeNoteTypeFromJson(oneJson);
                        // NoteTypeSort starts equal to NoteTypeId; sortNoteType later swaps these
                        // values between neighbours to reorder the list.
                        nt.NoteTypeSort = nt.NoteTypeId;

                        NoteTypeList.add(nt);
                        // The list is re-sorted after every insertion rather than once at the end;
                        // the final order is the same either way.
                        Collections.sort(NoteTypeList);

                        // 保存到本地
                        DBHelper.saveLocalNoteType(nt);
                    }

                    // Sent only after all types are in the list and in the database, so listeners
                    // see the complete set.
                    Intent intent = new Intent("load_note_type_finish");
                    AppController.getInstance().sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                return;
            }
        });
    }

    //获取全部记事数据
    public void loadMyNoteAll()
    {
        // Writes every returned note to the local database; notes are not kept in a list here.
        RequestParams param = getHttpCommonParam();

        HttpUtil.post("/loadMyNoteAll", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                if (code == 0)
                {
                    JSONArray dataArray = res.getJSONArray("data");

                    for (int j = 0; j < dataArray.size(); j++) {
                        JSONObject oneJson = dataArray.getJSONObject(j);

                        NoteStruct nt = DataMgr.get().decodeNoteFromJson(oneJson);
                        DBHelper.saveLocalNote(nt);
                    }
                    // Clearing NoteCacheMap drops every per-type cache, so the next
                    // getNoteCacheData call for any type returns a new, empty NoteCacheStruct.
                    NoteCacheMap.clear();

                    Intent intent = new Intent("load_note_finish");
                    AppController.getInstance().sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                return;
            }
        });
    }

    //拉取全部密码数据
    public void loadMyPasswordAll()
    {
        // Appends every returned password to PasswordList and the database, sorts once with
        // PasswordStruct's ordering and broadcasts load_password_finish; a non-zero code or a
        // failure changes nothing.
        RequestParams param = getHttpCommonParam();

        HttpUtil.post("/loadMyPasswordAll", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes)
            {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                if (code == 0)
                {
                    JSONArray dataArray = res.getJSONArray("data");

                    for (int j = 0; j < dataArray.size(); j++)
                    {
                        JSONObject oneJson = dataArray.getJSONObject(j);

                        PasswordStruct ps = DataMgr.get().decodePasswordFromJson(oneJson);
                        PasswordList.add(ps);

                        DBHelper.saveLocalPassword(ps);
                    }
                    Collections.sort(PasswordList);

                    Intent intent = new Intent("load_password_finish");
                    AppController.getInstance().sendBroadcast(intent);
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable)
            {
                return;
            }
        });
    }

    //拉取赠币记录数据
    public void loadMyGoldDetailAll()
    {
        // The cursor is the largest GoldDetailId already held, or 0 when the list is empty; for
        // ids 3, 9 and 5 it is 9, and that value is sent as curPos.
        int curPos = 0;

        for (int i = 0; i < get().GoldDetailList.size(); i++) {
            GoldDetailStruct gd = get().GoldDetailList.get(i);
            if (gd.GoldDetailId > curPos) curPos =  gd.GoldDetailId;
        }

        RequestParams param = getHttpCommonParam();
        param.put("curPos",curPos);

        HttpUtil.post("/loadMyGoldDetailAll", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                if (code == 0)
                {
                    JSONArray dataArray = res.getJSONArray("data");

                    for (int j = 0; j < dataArray.size(); j++) {
                        JSONObject oneJson = dataArray.getJSONObject(j);

                        GoldDetailStruct gd = DataMgr.get().decodeGoldDetailFromJson(oneJson);
                        DataMgr.get().GoldDetailList.add(gd);

                        DBHelper.saveLocalGoldDetail(gd);
                    }

                    // 判断是否需要继续拉取数据
                    if (dataArray.size() > 0)
                    {
                        // A non-empty page starts another request, which recomputes curPos from
                        // the grown list; the chain ends with the first empty page. The sort and
                        // broadcast run after each non-empty page, while an empty page ends
                        // without a broadcast. Pages of 20, 20 and 0 records mean three requests
                        // and two broadcasts.
                        loadMyGoldDetailAll();

                        Collections.sort(get().GoldDetailList);

                        Intent intent = new Intent("load_gold_detail_finish");
                        AppController.getInstance().sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                return;
            }
        });
    }

    //拉取用户全部提醒数据
    public void loadMyRemindAll()
    {
        // Appends returned reminders to RemindList and the database, sorts once and broadcasts
        // load_remind_finish; a failure or a non-zero code does nothing.
        RequestParams param = getHttpCommonParam();

        HttpUtil.post("/loadMyRemindAll", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                if (code == 0)
                {
                    JSONArray dataArray = res.getJSONArray("data");

                    for (int j = 0; j < dataArray.size(); j++) {
                        JSONObject oneJson = dataArray.getJSONObject(j);

                        RemindStruct rd = DataMgr.get().decodeRemindFromJson(oneJson);
                        DataMgr.get().RemindList.add(rd);

                        DBHelper.saveLocalRemind(rd);
                    }
                    // Sorting uses RemindStruct's own ordering, applied once after the whole page
                    // is in the list.
                    Collections.sort(RemindList);

                    Intent intent = new Intent("load_remind_finish");
                    AppController.getInstance().sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                return;
            }
        });
    }

    //将本地未同步的提醒数据，同步到服务器
    public void syncLoaclRemindToServer()
    {
        // Reminders with an id under 100000 are resent through addNewRemind; its five-second guard
        // stops a second sync within that window from posting the same local id again.
        for (int i = 0; i < RemindList.size(); i ++)
        {
            RemindStruct rd = RemindList.get(i);
            if (rd.RemindId < 100000)
            {
                addNewRemind(rd);
            }
        }
    }

    //将本地未同步的记事本数据，同步到服务器
    public void syncLoaclNoteToServer()
    {
        // Walks NoteUnAddToServerList rather than a note cache; an entry leaves that list only
        // when /addNewNote succeeds and echoes back its local id.
        for (int i = 0; i < NoteUnAddToServerList.size(); i++)
        {
            NoteStruct nt = NoteUnAddToServerList.get(i);

            if (nt.NoteId < 100000)
            {
                addNewNote(nt);
            }
        }
    }

    //将本地未同步的密码数据，同步到服务器
    public void syncLoaclPasswordToServer()
    {
        // Same rule for passwords: any entry in PasswordList with an id under 100000 is posted
        // through addNewPassword.
        for (int i = 0; i < PasswordList.size(); i++)
        {
            PasswordStruct ps = PasswordList.get(i);

            if (ps.PasswordId < 100000)
            {
                addNewPassword(ps);
            }
        }
    }

    //将缓存在本地的回滚数据，再次发起同步到服务器
    public void syncUpdateLocalCacheToServer()
    {
        // Replays queued edits for server records. Only ids above 100000 are resent: CacheType 1
        // looks the reminder up in RemindList, 2 reads the note from the database and 3 searches
        // PasswordList. An id that is not found is skipped and stays queued. A successful update
        // removes its entry through deleteUpdateLocalCache.
        for (int i = 0; i < UpdateLocalCacheList.size(); i ++)
        {
            UpdateLocalCacheStruct ul = UpdateLocalCacheList.get(i);
            if (ul.LocalID > 100000)
            {
                if (ul.CacheType == 1)
                {
                    for (int j = 0; j < RemindList.size(); j ++)
                    {
                        RemindStruct rd = RemindList.get(j);
                        if (rd.RemindId == ul.LocalID)
                        {
                            updateRemind(rd);
                            break;
                        }
                    }
                }
                else if (ul.CacheType == 2)
                {
                    // Notes are read from the database rather than from a list, since NoteCacheMap
                    // only holds per-type caches that loadMyNoteAll and logout clear.
                    NoteStruct nt = DBHelper.getLocalNoteById(ul.LocalID);
                    if (nt != null)
                    {
                        updateNote(nt);
                    }
                }
                else if (ul.CacheType == 3)
                {
                    for (int j = 0; j < PasswordList.size(); j ++)
                    {
                        PasswordStruct ps = PasswordList.get(j);
                        if (ps.PasswordId == ul.LocalID)
                        {
                            updatePassword(ps);
                            break;
                        }
                    }
                }
            }
        }
    }

    //删除一个缓存数据
    public void deleteUpdateLocalCache(int localID,int cacheType)
    {
        // Removes the pair from the database and the first matching list entry;
        // saveUpdateLocalCache keeps at most one entry per pair, so one removal is enough.
        DBHelper.deleteUpdateLocalCache(localID,cacheType);

        for (int i = 0; i < UpdateLocalCacheList.size(); i++)
        {
            UpdateLocalCacheStruct ul = UpdateLocalCacheList.get(i);
            if (ul.CacheType == cacheType && ul.LocalID == localID)
            {
                UpdateLocalCacheList.remove(i);
                break;
            }
        }
    }

    //存储数据更新同步缓存
    public void saveUpdateLocalCache(int localID,int cacheType)
    {
        // Deleting first keeps each (localID, cacheType) pair unique in both the list and the
        // database: queuing the same note twice leaves a single entry.
        deleteUpdateLocalCache(localID,cacheType);

        UpdateLocalCacheStruct ul = new UpdateLocalCacheStruct();
        ul.LocalID = localID;
        ul.CacheType = cacheType;
        UpdateLocalCacheList.add(ul);

        DBHelper.saveUpdateLocalCache(localID,cacheType);
    }

    //更新单个密码到服务端
    public void updatePassword(PasswordStruct ps)
    {
        // Sends the whole struct as a JSON string. On code 0 it broadcasts update_password_suc
        // with the returned id and dequeues that id under type 3; a failure keeps the queue entry
        // for the next syncUpdateLocalCacheToServer.
        RequestParams param = getHttpCommonParam();
        param.put("password", JSONObject.toJSONString(ps));

        HttpUtil.post("/updatePassword", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                if (code == 0)
                {
                    JSONObject data = res.getJSONObject("data");
                    int passwordId = data.getInteger("passwordId");

                    Intent intent = new Intent("update_password_suc");
                    intent.putExtra("passwordId",passwordId);
                    AppController.getInstance().sendBroadcast(intent);

                    // Dequeues by the id in the reply, not by the argument's id, so the entry is
                    // removed only if the server echoes the same id.
                    deleteUpdateLocalCache(passwordId,3);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                return;
            }
        });
    }

    //更新单个记事到服务端
    public void updateNote(NoteStruct nt)
    {
        // Same flow as updatePassword for type 2, except that no broadcast is sent on success.
        RequestParams param = getHttpCommonParam();
        param.put("note", JSONObject.toJSONString(nt));

        HttpUtil.post("/updateNote", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                if (code == 0)
                {
                    JSONObject data = res.getJSONObject("data");
                    int noteId = data.getInteger("noteId");

                    deleteUpdateLocalCache(noteId,2);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                return;
            }
        });
    }

    //新增加记事到服务器
    public void addNewNote(NoteStruct nt)
    {
        // Drops the call when a type-2 entry for this local id is already in AddNewCacheList.
        // Otherwise it records one and schedules a task that asks DataMgrHandler to remove it
        // after five seconds; within that window, repeated calls for the same note send nothing,
        // whether or not the first request has finished.
        for (int i = 0; i < AddNewCacheList.size(); i++)
        {
            if (AddNewCacheList.get(i).LocalID == nt.NoteId && AddNewCacheList.get(i).CacheType == 2)
            {
                return;
            }
        }

        UpdateLocalCacheStruct ac = new UpdateLocalCacheStruct();
        ac.CacheType = 2;
        ac.LocalID = nt.NoteId;
        final int localId = nt.NoteId;
        AddNewCacheList.add(ac);

        // The TimerTask runs on the Timer's own thread, so it only posts a message;
        // AddNewCacheList itself is changed on DataMgrHandler's thread.
        DataMgrTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                Message message = new Message();
                message.what = 2;
                message.arg1 = localId;

                DataMgrHandler.sendMessage(message);
            }
        }, 5000);

        RequestParams param = getHttpCommonParam();
        param.put("note", JSONObject.toJSONString(nt));

        HttpUtil.post("/addNewNote", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                if (code == 0)
                {
                    JSONObject data = res.getJSONObject("data");
                    JSONObject oneNote = data.getJSONObject("note");
                    // The echoed local id tells which pending note this reply belongs to; it is
                    // read as a BigInteger, narrowed to int and widened to long for comparison
                    // with the int ids below.
                    long localNoteId = data.getBigInteger("localNoteId").intValue();

                    NoteStruct nts = DataMgr.get().decodeNoteFromJson(oneNote);
                    // The database helper gets both the decoded server note and the local id it
                    // was submitted under.
                    DataMgr.get().DBHelper.updateLocalNoteAfterSubmit(nts,localNoteId);

                    //从待上传的列表中移除掉
                    for (int iRemind = 0; iRemind < NoteUnAddToServerList.size(); iRemind++)
                    {
                        if (NoteUnAddToServerList.get(iRemind).NoteId == localNoteId)
                        {
                            NoteUnAddToServerList.remove(iRemind);
                            break;
                        }
                    }

                    // Only the cache for the returned note's type is searched. The cached note
                    // keeps its content while its NoteId becomes the server id, so later
                    // deleteNote and updateNote calls send the server id.
                    NoteCacheStruct cacheData = DataMgr.get().getNoteCacheData(nts.NoteType);
                    for (int iCache = 0; iCache < cacheData.NoteList.size(); iCache++)
                    {
                        if (cacheData.NoteList.get(iCache).NoteId == localNoteId)
                        {
                            //复制ID
                            cacheData.NoteList.get(iCache).NoteId = nts.NoteId;
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed note post broadcasts the same action as a failed reminder post, so one
                // listener for add_new_remind_net_err receives both.
                Intent intent = new Intent("add_new_remind_net_err");
                AppController.getInstance().sendBroadcast(intent);

                return;
            }
        });
    }

    //新增一条密码记录
    public void addNewPassword(PasswordStruct ps)
    {
        // Same five-second guard as addNewNote, using CacheType 3 and the password's id.
        for (int i = 0; i < AddNewCacheList.size(); i++)
        {
            if (AddNewCacheList.get(i).LocalID == ps.PasswordId && AddNewCacheList.get(i).CacheType == 3)
            {
                return;
            }
        }

        UpdateLocalCacheStruct ac = new UpdateLocalCacheStruct();
        ac.CacheType = 3;
        ac.LocalID = ps.PasswordId;
        final int localId = ps.PasswordId;
        AddNewCacheList.add(ac);

        DataMgrTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                Message message = new Message();
                message.what = 3;
                message.arg1 = localId;

                DataMgrHandler.sendMessage(message);
            }
        }, 5000);

        RequestParams param = getHttpCommonParam();
        param.put("password", JSONObject.toJSONString(ps));

        HttpUtil.post("/addNewPassword", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes)
            {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                if (code == 0)
                {
                    JSONObject data = res.getJSONObject("data");
                    JSONObject onePassword = data.getJSONObject("password");
                    // On success the entry with the local id is removed from PasswordList and
                    // replaced by the decoded server record, then the list is re-sorted, so the
                    // struct passed in no longer sits in the list.
                    long localPasswordId = data.getBigInteger("localPasswordId").intValue();

                    PasswordStruct pss = DataMgr.get().decodePasswordFromJson(onePassword);
                    DataMgr.get().DBHelper.updateLocalPasswordAfterSubmit(pss,localPasswordId);

                    for (int iPass = 0; iPass < PasswordList.size(); iPass++) {
                        if (PasswordList.get(iPass).PasswordId == localPasswordId) {
                            PasswordList.remove(iPass);
                            break;
                        }
                    }

                    DataMgr.get().PasswordList.add(pss);
                    Collections.sort(DataMgr.get().PasswordList);

                    Intent intent = new Intent("add_new_password_suc");
                    AppController.getInstance().sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Password failures reuse the reminder failure action as well.
                Intent intent = new Intent("add_new_remind_net_err");
                AppController.getInstance().sendBroadcast(intent);

                return;
            }
        });
    }

    //修改一条提醒数据到服务端
    public void updateRemind(RemindStruct rd)
    {
        // Same flow as updatePassword for reminders: on code 0 it broadcasts update_remind_suc
        // with the returned id and dequeues it under type 1.
        RequestParams param = getHttpCommonParam();
        param.put("remind", JSONObject.toJSONString(rd));

        HttpUtil.post("/updateRemind", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                if (code == 0)
                {
                    JSONObject data = res.getJSONObject("data");
                    int remindId = data.getInteger("remindId");

                    Intent intent = new Intent("update_remind_suc");
                    intent.putExtra("remindId",remindId);
                    AppController.getInstance().sendBroadcast(intent);

                    deleteUpdateLocalCache(remindId,1);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                return;
            }
        });
    }

    //删除一个记事分类
    public void deleteNoteType(final int noteType)
    {
        // Local data changes only after the server accepts: the first type with this NoteType
        // leaves NoteTypeList, the caches for this type and for type 1 are reset, and the database
        // drops the type.
        RequestParams param = getHttpCommonParam();
        param.put("noteType", noteType);

        HttpUtil.post("/deleteNoteType", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                if (code == 0)
                {
                    //删除数据
                    for (int iType = 0; iType < DataMgr.get().NoteTypeList.size(); iType ++)
                    {
                        if (DataMgr.get().NoteTypeList.get(iType).NoteType == noteType)
                        {
                            DataMgr.get().NoteTypeList.remove(iType);
                            break;
                        }
                    }

                    // getNoteCacheData creates a cache when none exists, so reset is always called
                    // on a real object, even for a type that was never loaded.
                    DataMgr.get().getNoteCacheData(noteType).reset();
                    DataMgr.get().getNoteCacheData(1).reset();
                    DataMgr.get().DBHelper.deleteNoteType(noteType);

                    Intent intent = new Intent("delete_note_type_suc");
                    AppController.getInstance().sendBroadcast(intent);

                    ToastUtil.ShowText("删除成功");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtil.ShowText("网络异常，请稍后重试");
                return;
            }
        });
    }

    //删除一条记事数据
    public void deleteNote(final NoteStruct nt)
    {
        // Removes the note from the search results, from its type's cache and from the database,
        // matching by NoteId; all of it waits for code 0, and a network failure only shows a
        // toast.
        RequestParams param = getHttpCommonParam();
        param.put("noteId", nt.NoteId);

        HttpUtil.post("/deleteNote", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                if (code == 0)
                {
                    //删除数据
                    for (int iRemind = 0; iRemind < DataMgr.get().NoteSearchList.size(); iRemind++)
                    {
                        if (DataMgr.get().NoteSearchList.get(iRemind).NoteId == nt.NoteId)
                        {
                            DataMgr.get().NoteSearchList.remove(iRemind);
                            break;
                        }
                    }

                    //删除缓存数据
                    NoteCacheStruct cache = DataMgr.get().getNoteCacheData(nt.NoteType);
                    for (int iCache = 0; iCache < cache.NoteList.size(); iCache++)
                    {
                        if (cache.NoteList.get(iCache).NoteId == nt.NoteId)
                        {
                            cache.NoteList.remove(iCache);
                            break;
                        }
                    }
                    DataMgr.get().DBHelper.deleteNote(nt.NoteId);

                    Intent intent = new Intent("delete_note_suc");
                    AppController.getInstance().sendBroadcast(intent);

                    ToastUtil.ShowText("删除成功");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtil.ShowText("网络异常，请稍后重试");
                return;
            }
        });
    }

    //删除一个提醒数据
    public void deleteRemind(final RemindStruct rd)
    {
        // Removes the reminder from RemindList and the database on code 0; on a network failure it
        // broadcasts delete_remind_net_err instead of showing a toast as deleteNote does.
        RequestParams param = getHttpCommonParam();
        param.put("remindId", rd.RemindId);

        HttpUtil.post("/deleteRemind", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                if (code == 0)
                {
                    //删除数据
                    for (int iRemind = 0; iRemind < DataMgr.get().RemindList.size(); iRemind ++)
                    {
                        if (DataMgr.get().RemindList.get(iRemind).RemindId == rd.RemindId)
                        {
                            DataMgr.get().RemindList.remove(iRemind);
                            break;
                        }
                    }

                    DataMgr.get().DBHelper.deleteRemind(rd.RemindId);

                    Intent intent = new Intent("delete_remind_suc");
                    AppController.getInstance().sendBroadcast(intent);
                    ToastUtil.ShowText("删除成功");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Intent intent = new Intent("delete_remind_net_err");
                AppController.getInstance().sendBroadcast(intent);
                return;
            }
        });
    }

    //新增加一条数据到服务器
    public void addNewRemind(RemindStruct rd)
    {
        // Same five-second guard as addNewNote, using CacheType 1 and the reminder's id.
        for (int i = 0; i < AddNewCacheList.size(); i++)
        {
            if (AddNewCacheList.get(i).LocalID == rd.RemindId && AddNewCacheList.get(i).CacheType == 1)
            {
                return;
            }
        }

        UpdateLocalCacheStruct ac = new UpdateLocalCacheStruct();
        ac.CacheType = 1;
        ac.LocalID = rd.RemindId;
        final int localId = rd.RemindId;
        AddNewCacheList.add(ac);

        DataMgrTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                Message message = new Message();
                message.what = 1;
                message.arg1 = localId;

                DataMgrHandler.sendMessage(message);
            }
        }, 5000);

        RequestParams param = getHttpCommonParam();
        param.put("remind",JSONObject.toJSONString(rd));

        HttpUtil.post("/addNewRemind", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                if (code == 0)
                {
                    JSONObject data = res.getJSONObject("data");
                    JSONObject oneRemind = data.getJSONObject("remind");
                    // localRemindId links the reply to the pending reminder: its entry in
                    // RemindList is removed and the decoded server copy is added and sorted, so a
                    // reminder held as id 42 comes back under the server's id.
                    long localRemindId = data.getBigInteger("localRemindId").intValue();

                    RemindStruct rdn = DataMgr.get().decodeRemindFromJson(oneRemind);

                    DataMgr.get().DBHelper.updateLocalRemindAfterSubmit(rdn,localRemindId);

                    for (int iRemind = 0; iRemind < DataMgr.get().RemindList.size(); iRemind ++)
                    {
                        if (DataMgr.get().RemindList.get(iRemind).RemindId == localRemindId)
                        {
                            DataMgr.get().RemindList.remove(iRemind);
                            break;
                        }
                    }

                    DataMgr.get().RemindList.add(rdn);
                    Collections.sort(DataMgr.get().RemindList);

                    Intent intent = new Intent("add_new_remind_suc");
                    AppController.getInstance().sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable)
            {
                Intent intent = new Intent("add_new_remind_net_err");
                AppController.getInstance().sendBroadcast(intent);

                return;
            }
        });
    }

    //新增记事本分类
    public void createNewNoteType(String typeName)
    {
        // Code 0 adds the server's new type with NoteTypeSort equal to its id, re-sorts the list
        // and saves the type; code 1 reports that the name already exists, and any other code is
        // ignored without a message.
        RequestParams param = getHttpCommonParam();
        param.put("newTypeName",typeName);
        HttpUtil.post("/createNewNoteType", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                if (code == 0)
                {
                    JSONObject data = res.getJSONObject("data");

                    NoteTypeStruct type = new NoteTypeStruct();
                    type.NoteTypeName = data.getString("NoteTypeName");
                    type.NoteType = data.getInteger("NoteType");
                    type.NoteTypeId = data.getInteger("NoteTypeId");
                    type.UserId = data.getInteger("UserId");
                    type.TimeCreate = data.getInteger("TimeCreate").intValue();
                    type.NoteTypeSort = type.NoteTypeId;

                    NoteTypeList.add(type);
                    Collections.sort(NoteTypeList);
                    DBHelper.saveLocalNoteType(type);

                    ToastUtil.ShowText("添加记事本成功");

                    Intent intent = new Intent("create_new_note_type_suc");
                    AppController.getInstance().sendBroadcast(intent);
                }
                else if (code == 1)
                {
                    ToastUtil.ShowText("记事本名字已存在");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtil.ShowText("网络异常，请稍后重试");
                return;
            }
        });
    }

    //修改昵称
    public void modifyNikeName(String newNikeName)
    {
        // Returns at once when logged out. The nickname is changed in memory and in the database
        // before the request, and both callbacks do nothing, so the local value stays whatever the
        // server answers.
        if (!isLogin())
            return;

        //立即更新缓存数据
        User.NikeName = newNikeName;
        DBHelper.modifyLoacalNikeName(newNikeName);

        //请求和服务器数据同步
        RequestParams param = getHttpCommonParam();
        param.put("newNike",newNikeName);
        HttpUtil.post("/modifyNikeName", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                return;
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                return;
            }
        });
    }

    //请求支付宝支付的订单信息 orderInfo
    public void alipayGetOrderInfo(int payLv)
    {
        // Does nothing when logged out. payLv is sent as given; on code 0 the orderInfo string
        // from the reply travels as an extra on the broadcast.
        if (!isLogin())
            return;

        RequestParams param = getHttpCommonParam();
        param.put("payLv", payLv);

        HttpUtil.post("/alipayGetOrderInfo", param, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject res = JSONObject.parseObject(new String(bytes));
                int code = res.getBigInteger("code").intValue();
                String msg = res.getString("msg");

                if (code == 0)
                {
                    JSONObject data = res.getJSONObject("data");
                    String orderInfo = data.getString("orderInfo");

                    Intent intent = new Intent("alipay_get_order_info_suc");
                    intent.putExtra("orderInfo",orderInfo);
                    AppController.getInstance().sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                return;
            }
        });
    }

    //退出登录
    public void logout()
    {
        // Clears the local database, then the in-memory account state. NoteTypeList,
        // NoteSearchList, the history lists and the server settings are left as they are.
        // AddNewCacheList is emptied, but guard tasks already scheduled still fire and find
        // nothing to remove.
        DBHelper.clearLocalData();

        User = null;
        RemindList.clear();
        NoteUnAddToServerList.clear();
        MsgList.clear();
        PasswordList.clear();
        UpdateLocalCacheList.clear();
        NoteCacheMap.clear();
        GoldDetailList.clear();
        UserSignCount = 0;
        AddNewCacheList.clear();

        SharedPreferenceUtil.remove("user_sign_count");
        SharedPreferenceUtil.remove("last_sign_time");

        Intent intent = new Intent("user_logout");
        AppController.getInstance().sendBroadcast(intent);
    }

    //注销账号
    public void delete_account()
    {
        // The request is built before User is cleared, so getHttpCommonParam still adds the
        // credentials; the local wipe below runs at once without waiting for the reply and repeats
        // logout step by step.
        HttpUtil.post("/deleteAccount", getHttpCommonParam(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });

        DBHelper.clearLocalData();

        User = null;
        RemindList.clear();
        NoteUnAddToServerList.clear();
        MsgList.clear();
        PasswordList.clear();
        UpdateLocalCacheList.clear();
        NoteCacheMap.clear();
        GoldDetailList.clear();
        UserSignCount = 0;
        AddNewCacheList.clear();

        SharedPreferenceUtil.remove("user_sign_count");
        SharedPreferenceUtil.remove("last_sign_time");

        Intent intent = new Intent("user_logout");
        AppController.getInstance().sendBroadcast(intent);
    }

    //获取缓存的记事数据，不存在时新建
    public NoteCacheStruct getNoteCacheData(int noteType)
    {
        // Creates and registers a cache per note type on first use, so it never returns null: a
        // first call with 5 stores a new cache whose NoteType is 5, and later calls return that
        // same object until NoteCacheMap is cleared.
        NoteCacheStruct ret = NoteCacheMap.get(noteType);

        if (null == ret)
        {
            ret = new NoteCacheStruct();
            ret.NoteType = noteType;

            NoteCacheMap.put(noteType,ret);
        }

        return ret;
    }

    //根据记事本的类型，返回记事本分类名字
    public String getNoteNameByType(int noteType)
    {
        // Returns the name of the first matching type, or an empty string for an unknown type,
        // such as one just deleted.
        for (int i = 0; i < NoteTypeList.size(); i++) {
            if (NoteTypeList.get(i).NoteType == noteType)
                return NoteTypeList.get(i).NoteTypeName;
        }

        return "";
    }

    //交换两个记事本的排序字段值
    public void sortNoteType(int noteType,boolean isUp)
    {
        // Finds the type and its neighbours in list order, then swaps sort values with the
        // previous one when moving up or with the next one when moving down, saving both changed
        // types.
        NoteTypeStruct beforM = null;
        NoteTypeStruct curM = null;
        NoteTypeStruct nextM = null;

        for (int i = 0; i < NoteTypeList.size(); i ++)
        {
            NoteTypeStruct cc = NoteTypeList.get(i);
            if (cc.NoteType == noteType)
            {
                curM = cc;
                if (i > 0) beforM = NoteTypeList.get(i - 1);
                if (i < NoteTypeList.size() - 1) nextM = NoteTypeList.get(i + 1);
                break;
            }
        }

        // At an edge nothing swaps: moving the first type up or the last one down leaves the
        // values as they are, yet the list is still re-sorted and note_sort_ok is still broadcast.
        // With sort values 1, 2 and 3, moving the second type up gives it 1 and the first type 2.
        if (isUp && beforM != null && curM != null)
        {
            int temp = beforM.NoteTypeSort;
            beforM.NoteTypeSort = curM.NoteTypeSort;
            curM.NoteTypeSort = temp;

            DBHelper.saveLocalNoteType(beforM);
            DBHelper.saveLocalNoteType(curM);
        }

        if (!isUp && nextM != null && curM != null)
        {
            int temp = nextM.NoteTypeSort;
            nextM.NoteTypeSort = curM.NoteTypeSort;
            curM.NoteTypeSort = temp;

            DBHelper.saveLocalNoteType(nextM);
            DBHelper.saveLocalNoteType(curM);
        }

        // Re-sorting uses NoteTypeStruct's own ordering, so the swap changes list order only if
        // that ordering reads NoteTypeSort.
        Collections.sort(NoteTypeList);
        Intent intent = new Intent("note_sort_ok");
        AppController.getInstance().sendBroadcast(intent);
    }

    /**
     * Guard against duplicate add requests: it holds (LocalID, CacheType) pairs for adds posted in
     * the last five seconds. It reuses UpdateLocalCacheStruct but is separate from
     * UpdateLocalCacheList and is never stored.
     */
    private List<UpdateLocalCacheStruct> AddNewCacheList = new ArrayList<>();
    /**
     * One Timer thread serves the expiry of every guard entry, in the order their delays run out.
     */
    private java.util.Timer DataMgrTimer =new Timer();

    //新增请求发出5秒后，移除对应的防重复提交记录
    private Handler DataMgrHandler = new Handler() {
        // The no-argument Handler constructor binds to the Looper of the thread that creates
        // DataMgr, so removals run there and not on the Timer thread.
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the CacheType (1 reminder, 2 note, 3 password) and arg1 the local
            // id; the first entry matching both is removed, and any other what value is ignored.
            switch (msg.what) {
                case 1:
                case 2:
                case 3://密码
                    for (int i = 0; i < AddNewCacheList.size(); i ++)
                    {
                        UpdateLocalCacheStruct ad = AddNewCacheList.get(i);
                        if (ad.CacheType == msg.what && ad.LocalID == msg.arg1)
                        {
                            AddNewCacheList.remove(i);
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
