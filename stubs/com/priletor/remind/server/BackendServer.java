/*
 * Answers the app's form-encoded POST calls from maps held only in memory, so every account and
 * item is lost when the process stops. handle reads the body and calls answer while holding the
 * object lock, so requests are served one at a time. Items of every user sit in one list per kind
 * and are filtered by UserId. A single counter, mNextId, gives out user, item, note-type,
 * gold-record and order ids alike, so ids never repeat across kinds but have gaps within any one
 * kind.
 */
package com.priletor.remind.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/*
 * Stand-in for the app's backend server (the one DataMgr reaches through HttpUtil.post): a small
 * working HTTP server on 127.0.0.1 that keeps its state in memory. It answers every path DataMgr
 * calls (parameters in a form-encoded POST body) with {code, msg, data} (code 0 = success); the
 * SMS gateway's stand-in prints the code.
 * Run: java ... com.priletor.remind.server.BackendServer [port]   (default 8090)
 */
public class BackendServer {
    private static final int PAGE_SIZE = 10;
    // The fields each item answers with, and their values when the app sends none.
    private static final Map<String, JSONObject> TEMPLATES = new HashMap<>();
    static {
        TEMPLATES.put("remind", item("RemindId", 0, "UserId", 0, "GoldCost", 0, "Title", "", "Content", "",
                "TimeCreate", 0L, "TimeRemind", 0L, "Time", 0L, "RemindType", 1, "HasRemind", false,
                "HasPay", false, "HasDone", false, "AutoDone", true, "WxgzhRemind", false,
                "DingDingWebhook", "", "QywxWebhook", "", "ExternParam", "", "RemindPhones", new JSONArray()));
        TEMPLATES.put("note", item("NoteId", 0, "UserId", 0, "NoteType", 1, "Content", "", "TimeCreate", 0L));
        TEMPLATES.put("password", item("PasswordId", 0, "UserId", 0, "Title", "", "Password", "", "TimeCreate", 0L));
    }

    private HttpServer mHttp;
    private final Random mRandom = new Random();
    private int mNextId = 100001;
    private final Map<Integer, JSONObject> mUsers = new LinkedHashMap<>();
    // kind -> items of every user ("remind", "note", "password", "notetype", "gold", "suggestion", "order")
    private final Map<String, List<JSONObject>> mItems = new HashMap<>();
    private final Map<String, String> mSmsCodes = new HashMap<>();
    private final Map<Integer, List<LocalDate>> mSignDays = new HashMap<>();
    private final JSONObject mCfg = new JSONObject();

    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer();
        s.mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.mHttp.createContext("/", s::handle);
        s.mHttp.start();
        String url = "http://127.0.0.1:" + s.getPort();
        s.mCfg.putAll(item("sign_gold_free", "10", "register_gold_free", "100", "gold_cost_tel_msg", "5",
                "gold_cost_qywx_msg", "1", "gold_cost_dingding_msg", "1", "recharge_is_open", "1",
                "app_version_newest", "100", "app_version_must_update", "0", "show_app_update_tip", "1",
                "app_update_page_url", url + "/download/app.apk?channel=%s",
                "shop_goods_cfg", "{\"cfg\":[{\"lv\":1,\"cost\":\"0.99\",\"gold\":100},{\"lv\":2,\"cost\":\"4.85\",\"gold\":500},{\"lv\":3,\"cost\":\"9.50\",\"gold\":1000},{\"lv\":4,\"cost\":\"46.50\",\"gold\":5000},{\"lv\":5,\"cost\":\"91.00\",\"gold\":10000},{\"lv\":6,\"cost\":\"445.00\",\"gold\":50000}]}"));
        System.out.println("[BackendServer] listening on " + url);
        return s;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    /** The last SMS code "sent" to tel, or null. */
    public synchronized String lastSmsCode(String tel) {
        return mSmsCodes.get(tel);
    }

    /** For tests: a copy of the account with this tel, or null. */
    public synchronized JSONObject account(String tel) {
        JSONObject u = findUser("Tel", tel);
        return u == null ? null : (JSONObject) u.clone();
    }

    /** For tests: copies of one user's items of a kind (remind, note, password, notetype, gold, suggestion, order). */
    public synchronized List<JSONObject> items(int userId, String kind) {
        List<JSONObject> ret = new ArrayList<>();
        for (JSONObject o : userItems(userId, kind)) ret.add((JSONObject) o.clone());
        return ret;
    }

    /** The live config that loadCfg answers (tests may change a value). */
    public JSONObject cfg() {
        return mCfg;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/download/")) {
            // Every path under /download/ gets the same 64 KiB of bytes from a Random seeded with
            // 1, labelled as an Android package. In this stub that body is not an installable app,
            // unlike a real package download, which is a ZIP archive. The channel parameter in
            // app_update_page_url is ignored.
            body = new byte[64 * 1024];
            new Random(1).nextBytes(body);
            type = "application/vnd.android.package-archive";
        } else {
            JSONObject res;
            // The parameters come form-encoded in the POST body, never in the address.
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                synchronized (this) {
                    res = answer(path, query(form));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                res = fail(1, "服务器错误");
            }
            if (res == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            body = res.toJSONString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> p) {
        switch (path) {
            case "/loadCfg": return ok("", mCfg);
            case "/requestTelMsg": return requestTelMsg(p.get("tel"));
            case "/registeByTelPassword": return register(p.get("tel"), p.get("passWord"));
            case "/loginByTelPassword": {
                JSONObject u = findUser("Tel", p.get("tel"));
                if (u == null) return fail(1, "该手机号尚未注册");
                if (!u.getString("PassWord").equals(p.get("passWord"))) return fail(1, "密码错误，请重新输入");
                return login(u, "登录成功");
            }
            case "/loginByUserIdPassword": {
                JSONObject u = mUsers.get(toInt(p.get("userId")));
                if (u == null || !u.getString("PassWord").equals(p.get("passWord"))) return fail(1, "登录已失效，请重新登录");
                return login(u, "登录成功");
            }
            case "/loginByQQ": {
                String openId = p.get("openid");
                if (isEmpty(openId)) return fail(1, "QQ登录失败");
                JSONObject u = findUser("QQID", openId);
                if (u == null) u = newUser("", String.valueOf(100000 + mRandom.nextInt(900000)), openId, p.get("nickname"));
                return login(u, "登录成功");
            }
            case "/modifyPassword": {
                String tel = p.get("tel");
                JSONObject u = findUser("Tel", tel);
                if (u == null) return fail(1, "该手机号尚未注册");
                if (isEmpty(p.get("telMsg")) || !p.get("telMsg").equals(mSmsCodes.get(tel))) return fail(1, "验证码错误");
                if (isEmpty(p.get("passWord"))) return fail(1, "密码不能为空");
                mSmsCodes.remove(tel);
                u.put("PassWord", p.get("passWord"));
                return ok("密码修改成功", new JSONObject());
            }
        }
        // Every other path needs a logged-in user.
        JSONObject u = mUsers.get(toInt(p.get("userId")));
        if (u == null || !u.getString("PassWord").equals(p.get("passWord"))) return fail(2, "登录已失效，请重新登录");
        int userId = u.getIntValue("UserId");
        switch (path) {
            case "/loadSignInfo": {
                List<LocalDate> days = mSignDays.computeIfAbsent(userId, k -> new ArrayList<>());
                return ok("", item("totalSign", days.size(), "hasSignToday", days.contains(LocalDate.now()) ? 1 : 0));
            }
            case "/doSign": {
                List<LocalDate> days = mSignDays.computeIfAbsent(userId, k -> new ArrayList<>());
                if (days.contains(LocalDate.now())) return fail(1, "今天已经打卡了，明天再来吧");
                days.add(LocalDate.now());
                int add = mCfg.getIntValue("sign_gold_free");
                addGold(u, 4, add, "每日打卡赠送");
                return ok("打卡成功", item("goldAdd", add));
            }
            case "/submitSuggestion": {
                if (isEmpty(p.get("suggestion"))) return fail(1, "反馈内容不能为空");
                all("suggestion").add(item("UserId", userId, "Content", p.get("suggestion"), "TimeCreate", now()));
                return ok("提交成功，感谢您的反馈", new JSONObject());
            }
            case "/modifyNikeName": {
                String name = p.get("newNike") == null ? "" : p.get("newNike").trim();
                if (name.isEmpty() || name.length() > 20) return fail(1, "昵称长度须为1到20个字");
                u.put("NikeName", name);
                return ok("昵称修改成功", new JSONObject());
            }
            case "/deleteAccount":
                mUsers.remove(userId);
                for (List<JSONObject> list : mItems.values()) list.removeIf(o -> o.getIntValue("UserId") == userId);
                mSignDays.remove(userId);
                return ok("账号已注销", new JSONObject());
            case "/loadMyRemindAll": return ok("", arr(userItems(userId, "remind")));
            case "/loadMyNoteAll": return ok("", arr(userItems(userId, "note")));
            case "/loadMyPasswordAll": return ok("", arr(userItems(userId, "password")));
            case "/loadMyNoteTypeAll": return ok("", arr(userItems(userId, "notetype")));
            case "/loadMyGoldDetailAll": {
                int curPos = toInt(p.get("curPos"));
                JSONArray page = new JSONArray();
                for (JSONObject g : userItems(userId, "gold")) {
                    if (g.getIntValue("GoldDetailId") > curPos && page.size() < PAGE_SIZE) page.add(g);
                }
                return ok("", page);
            }
            case "/addNewRemind": return add(userId, "remind", "RemindId", p.get("remind"));
            case "/addNewNote": return add(userId, "note", "NoteId", p.get("note"));
            case "/addNewPassword": return add(userId, "password", "PasswordId", p.get("password"));
            case "/updateRemind": return update(userId, "remind", "RemindId", p.get("remind"));
            case "/updateNote": return update(userId, "note", "NoteId", p.get("note"));
            case "/updatePassword": return update(userId, "password", "PasswordId", p.get("password"));
            case "/saveRemindFinishState": {
                JSONObject rd = findItem(userId, "remind", "RemindId", toInt(p.get("remindId")));
                if (rd == null) return fail(1, "计划不存在");
                rd.put("HasDone", toInt(p.get("hasDone")) != 0);
                return ok("", new JSONObject());
            }
            case "/deleteRemind": return delete(userId, "remind", "RemindId", toInt(p.get("remindId")));
            case "/deleteNote": return delete(userId, "note", "NoteId", toInt(p.get("noteId")));
            case "/createNewNoteType": {
                String name = p.get("newTypeName") == null ? "" : p.get("newTypeName").trim();
                if (name.isEmpty() || name.length() > 6) return fail(2, "记事本名字为1到6个字");
                if (findItem(userId, "notetype", "NoteTypeName", name) != null) return fail(1, "记事本名字已存在");
                int type = 0;
                for (JSONObject t : userItems(userId, "notetype")) type = Math.max(type, t.getIntValue("NoteType"));
                return ok("添加记事本成功", addNoteType(userId, type + 1, name));
            }
            case "/deleteNoteType": {
                int type = toInt(p.get("noteType"));
                if (type == 1) return fail(1, "默认记事本不能删除");
                JSONObject t = findItem(userId, "notetype", "NoteType", type);
                if (t == null) return fail(1, "记事本不存在");
                all("notetype").remove(t);
                // Its notes move to the first notebook.
                for (JSONObject n : userItems(userId, "note")) if (n.getIntValue("NoteType") == type) n.put("NoteType", 1);
                return ok("删除成功", new JSONObject());
            }
            case "/alipayGetOrderInfo": {
                JSONArray goods = JSONObject.parseObject(mCfg.getString("shop_goods_cfg")).getJSONArray("cfg");
                for (int i = 0; i < goods.size(); i++) {
                    JSONObject g = goods.getJSONObject(i);
                    if (g.getIntValue("lv") == toInt(p.get("payLv"))) {
                        // The order is saved with Paid false, and nothing in this stub ever sets
                        // it to true or adds the bought gold. The orderInfo string is a plain
                        // query built from the goods config and carries no signature.
                        String orderId = "R" + (mNextId++);
                        all("order").add(item("OrderId", orderId, "UserId", userId, "Lv", g.getIntValue("lv"),
                                "Cost", g.getString("cost"), "Gold", g.getIntValue("gold"), "Paid", false, "TimeCreate", now()));
                        String info = "out_trade_no=" + orderId + "&total_amount=" + g.getString("cost")
                                + "&subject=" + g.getIntValue("gold") + "竹子&user_id=" + userId;
                        return ok("", item("orderInfo", info));
                    }
                }
                return fail(1, "商品不存在");
            }
        }
        return null;
    }

    private JSONObject requestTelMsg(String tel) {
        if (tel == null || !tel.matches("1\\d{10}")) return fail(1, "手机号码格式不正确");
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mSmsCodes.put(tel, code);
        System.out.println("[BackendServer] SMS code " + code + " sent to " + tel);
        return ok("验证码已发送", new JSONObject());
    }

    // The app sends the SMS code as passWord; it becomes the account's first password.
    private JSONObject register(String tel, String code) {
        if (isEmpty(tel) || isEmpty(code) || !code.equals(mSmsCodes.get(tel))) return fail(1, "验证码错误");
        if (findUser("Tel", tel) != null) return fail(1, "该手机号已注册，请直接登录");
        mSmsCodes.remove(tel);
        return ok("注册成功", newUser(tel, code, "", "用户" + tel.substring(tel.length() - 4)));
    }

    private JSONObject newUser(String tel, String password, String qqId, String nickName) {
        int userId = mNextId++;
        JSONObject u = item("UserId", userId, "Tel", tel, "PassWord", password, "NikeName", isEmpty(nickName) ? "新用户" : nickName,
                "Gold", 0, "RegisteTime", now(), "LoginCount", 0, "WxID", "", "QQID", qqId);
        mUsers.put(userId, u);
        addNoteType(userId, 1, "综合");
        addNoteType(userId, 2, "工作");
        addNoteType(userId, 3, "学习");
        addGold(u, 1, mCfg.getIntValue("register_gold_free"), "注册赠送");
        return u;
    }

    private JSONObject login(JSONObject u, String msg) {
        u.put("LoginCount", u.getIntValue("LoginCount") + 1);
        JSONObject data = (JSONObject) u.clone();
        data.put("ShowRecharge", toInt(mCfg.getString("recharge_is_open")));
        return ok(msg, data);
    }

    private JSONObject addNoteType(int userId, int type, String name) {
        JSONObject t = item("NoteTypeId", mNextId++, "UserId", userId, "NoteType", type, "NoteTypeName", name, "TimeCreate", now());
        all("notetype").add(t);
        return t;
    }

    private void addGold(JSONObject u, int type, int change, String content) {
        int old = u.getIntValue("Gold");
        u.put("Gold", old + change);
        all("gold").add(item("GoldDetailId", mNextId++, "UserId", u.getIntValue("UserId"),
                "GoldDetailType", type, "OldGold", old, "NewGold", old + change, "ChangeGold", change,
                "Content", content, "TimeCreate", now()));
    }

    // Saves a new item; answers it with the local id it replaces ("localRemindId" etc.).
    private JSONObject add(int userId, String kind, String idKey, String json) {
        JSONObject sent = parse(json);
        if (sent == null) return fail(1, "数据格式错误");
        JSONObject it = fill(kind, sent);
        int localId = it.getIntValue(idKey);
        it.put(idKey, mNextId++);
        it.put("UserId", userId);
        if (it.getLongValue("TimeCreate") == 0) it.put("TimeCreate", now());
        all(kind).add(it);
        String name = kind.substring(0, 1).toUpperCase() + kind.substring(1);
        return ok("", item(kind, it, "local" + name + "Id", localId));
    }

    private JSONObject update(int userId, String kind, String idKey, String json) {
        JSONObject sent = parse(json);
        if (sent == null) return fail(1, "数据格式错误");
        JSONObject old = findItem(userId, kind, idKey, sent.getIntValue(idKey));
        if (old == null) return fail(1, "数据不存在");
        JSONObject it = fill(kind, sent);
        it.put("UserId", userId);
        it.put("TimeCreate", old.get("TimeCreate"));
        old.putAll(it);
        return ok("", item(idKey.substring(0, 1).toLowerCase() + idKey.substring(1), old.getIntValue(idKey)));
    }

    private JSONObject delete(int userId, String kind, String idKey, int id) {
        JSONObject it = findItem(userId, kind, idKey, id);
        if (it == null) return fail(1, "数据不存在");
        all(kind).remove(it);
        return ok("删除成功", new JSONObject());
    }

    private static JSONObject fill(String kind, JSONObject sent) {
        JSONObject it = (JSONObject) TEMPLATES.get(kind).clone();
        for (String key : it.keySet().toArray(new String[0])) {
            if (sent.get(key) != null) it.put(key, sent.get(key));
        }
        return it;
    }

    private List<JSONObject> all(String kind) {
        return mItems.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    // A snapshot of one user's items of a kind, oldest first.
    private List<JSONObject> userItems(int userId, String kind) {
        List<JSONObject> ret = new ArrayList<>();
        for (JSONObject o : all(kind)) if (o.getIntValue("UserId") == userId) ret.add(o);
        return ret;
    }

    private JSONObject findItem(int userId, String kind, String key, Object value) {
        for (JSONObject o : userItems(userId, kind)) if (String.valueOf(value).equals(o.getString(key))) return o;
        return null;
    }

    private JSONObject findUser(String key, String value) {
        if (isEmpty(value)) return null;
        for (JSONObject u : mUsers.values()) if (value.equals(u.getString(key))) return u;
        return null;
    }

    private static JSONArray arr(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        a.addAll(list);
        return a;
    }

    private static JSONObject ok(String msg, Object data) {
        return item("code", 0, "msg", msg, "data", data);
    }

    private static JSONObject fail(int code, String msg) {
        return item("code", code, "msg", msg, "data", new JSONObject());
    }

    private static JSONObject item(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject parse(String json) {
        try {
            return JSONObject.parseObject(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> p = new HashMap<>();
        if (raw == null) return p;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
