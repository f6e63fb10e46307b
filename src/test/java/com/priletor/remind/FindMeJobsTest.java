/*
 * Robolectric tests that drive the more and my-info tabs of MainActivity. Each test logs in a new
 * user, opens screens by clicking the views a user would tap, and checks the visible text, the
 * latest toast, DataMgr's lists, the local database and the records the test server keeps. Screens
 * are built from the intents the clicks started, and broadcasts are caught to check order and
 * download results.
 */
package com.priletor.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.priletor.remind.service.UpdateService;
import com.priletor.remind.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jxl.Workbook;

/** Find and me tab jobs (J27, J28, J30-J35), each run from MainActivity's tabs as a user does. */
public class FindMeJobsTest extends AppTestBase {

    /**
     * Rebuilt on every tab call; j32 pauses and resumes it.
     */
    private ActivityController<MainActivity> mMain;
    /**
     * The screen opened last, kept so a test can step through its lifecycle.
     */
    private ActivityController<? extends Activity> mOpened;

    private MainActivity tab(int switchId) {
        // setup takes the new activity through create, start and resume before the tab switch is
        // clicked.
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        mMain.get().findViewById(switchId).performClick();
        idle();
        return mMain.get();
    }

    /** Taps a view and builds the activity that the tap started. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(View v) throws Exception {
        v.performClick();
        // Takes the next started activity from the application's queue, so each click must have
        // started exactly one activity not yet taken; if none did, the intent is null and the call
        // fails.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
        mOpened = Robolectric.buildActivity(c, i).setup();
        return (T) mOpened.get();
    }

    private View row(Activity a, int listId, int pos) {
        ListView lv = a.findViewById(listId);
        // Builds the row view from the adapter directly; clicking it runs only the listeners the
        // adapter set on the view, not the ListView's item listener.
        return lv.getAdapter().getView(pos, null, lv);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private List<JSONObject> serverItems(String kind) {
        // Records the server keeps for the logged-in user's id and the given kind, such as
        // "password" or "gold".
        return server().items(DataMgr.get().User.UserId, kind);
    }

    private List<Intent> catchBroadcasts(String action) {
        final List<Intent> got = new ArrayList<>();
        // The receiver stays registered for the rest of the test, and the returned list grows as
        // broadcasts arrive on the main looper.
        ContextCompat.registerReceiver(RuntimeEnvironment.getApplication(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED);
        return got;
    }

    @Test
    public void j27PasswordBookAddEditExport() throws Exception {
        loginNewUser();
        MainActivity main = tab(R.id.more_switch);
        Activity list = open(main.findViewById(R.id.password_group));
        Activity add = open(list.findViewById(R.id.new_password));
        // Submitting with an empty title must be refused with a toast.
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("标题不能为空", lastToast());
        ((EditText) add.findViewById(R.id.input_title)).setText("邮箱");
        ((EditText) add.findViewById(R.id.input_password)).setText("pw1");
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("添加密码成功", lastToast());
        // The entry counts only once its id is above 100000; after that, the local database must
        // hold the same id and the server the same password.
        waitFor(() -> DataMgr.get().PasswordList.size() == 1 && DataMgr.get().PasswordList.get(0).PasswordId > 100000);
        int id = DataMgr.get().PasswordList.get(0).PasswordId;
        assertEquals(id, DataMgr.get().DBHelper.getLocalPasswords().get(0).PasswordId);
        assertEquals("pw1", serverItems("password").get(0).getString("Password"));

        Activity edit = open(row(list, R.id.all_password_list, 0));
        assertEquals("邮箱", text(edit, R.id.input_title));
        ((EditText) edit.findViewById(R.id.input_title)).setText("工作邮箱");
        // Going through stop and back must keep the unsaved text in the field.
        mOpened.pause().stop().restart().start().resume();   // away for a moment: the edit stays
        assertEquals("工作邮箱", text(edit, R.id.input_title));
        edit.findViewById(R.id.btn_submit).performClick();
        assertEquals("修改密码成功", lastToast());
        // The server record is updated in the background, so the test waits; the local database
        // must then hold the new title too.
        waitFor(() -> "工作邮箱".equals(serverItems("password").get(0).getString("Title")));
        assertEquals("工作邮箱", DataMgr.get().DBHelper.getLocalPasswords().get(0).Title);

        Activity export = open(list.findViewById(R.id.iv_export));
        export.findViewById(R.id.btn_submit).performClick();
        // The export dialog's content text is the path of the written file.
        File xls = new File(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.content)).getText().toString());
        assertEquals("导出密码.xls", xls.getName());
        Workbook wb = Workbook.getWorkbook(xls);
        // Row 0 holds the header written by ExcelUtil.initExcel; row 1 is the single entry, with
        // the title in column 1 and the password in column 2.
        assertEquals("工作邮箱", wb.getSheet(0).getCell(1, 1).getContents());
        assertEquals("pw1", wb.getSheet(0).getCell(2, 1).getContents());
        wb.close();
    }

    @Test
    public void j28TipsOpenTheirPages() throws Exception {
        loginNewUser();
        MainActivity main = tab(R.id.more_switch);
        Activity tips = open(main.findViewById(R.id.tips_group));
        String[] pages = {"what_is_remind", "how_to_use_zhuzi", "how_to_get_zhuzi", "how_to_use_webhook",
                "how_to_get_dingding_webhook", "how_to_get_qywx_webhook"};
        // One list row for each page name above, in the same order.
        assertEquals(6, ((ListView) tips.findViewById(R.id.all_tips_list)).getAdapter().getCount());
        for (int i = 0; i < pages.length; i++) {
            Activity detail = open(row(tips, R.id.all_tips_list, i));
            WebView web = detail.findViewById(R.id.cur_web_view);
            assertEquals("file:android_asset/" + pages[i] + ".html", shadowOf(web).getLastLoadedUrl());
            // open throws if the asset is missing, so each page must exist, not only be loaded.
            detail.getAssets().open(pages[i] + ".html").close();
        }
    }

    @Test
    public void j30SignInOnceADay() {
        loginNewUser();
        int gold = DataMgr.get().User.Gold;
        MainActivity main = tab(R.id.myinfo_switch);
        assertEquals("打卡", text(main, R.id.sign_text));
        main.findViewById(R.id.sign_img).performClick();
        // The label changes only after the server answers, hence the wait.
        waitFor(() -> "已打卡".equals(text(main, R.id.sign_text)));
        assertEquals("打卡成功，竹子+10", lastToast());
        assertEquals("" + (gold + 10), text(main, R.id.ex_gold));

        // A second tap, this time on the label, must only show the already-signed toast; gold
        // stays at the first result, both locally and on the server.
        main.findViewById(R.id.sign_text).performClick();
        waitFor(() -> "今天已经打卡了，明天再来吧".equals(lastToast()));
        assertEquals(gold + 10, DataMgr.get().User.Gold);
        assertEquals(gold + 10, server().account(mTel).getIntValue("Gold"));
    }

    @Test
    public void j31BambooDetailsNewestFirst() throws Exception {
        loginNewUser();
        // More than a second between registration and sign-in keeps the two gold records' times
        // apart, so the newest-first order checked below is fixed.
        Thread.sleep(1100);
        DataMgr.get().doSign();
        // Two records: the registration gift and this sign-in.
        waitFor(() -> serverItems("gold").size() == 2);
        MainActivity main = tab(R.id.myinfo_switch);
        Activity details = open(main.findViewById(R.id.ReLayout_gold_details));
        ListView lv = details.findViewById(R.id.all_gold_detail_list);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        idle();
        assertEquals(2, lv.getAdapter().getCount());
        // Newest first: the sign-in row, from 100 to 110, then the registration row, from 0 to
        // 100.
        assertEquals("打卡赠送：+10，原金额 100，余额 110", text(row(details, R.id.all_gold_detail_list, 0), R.id.tv_content));
        assertEquals("注册赠送：+100，原金额 0，余额 100", text(row(details, R.id.all_gold_detail_list, 1), R.id.tv_content));
        assertEquals(2, DataMgr.get().DBHelper.getLocalGoldDetails().size());
    }

    @Test
    public void j32WelcomeMessageBadgeAndRead() throws Exception {
        loginNewUser();
        MainActivity main = tab(R.id.myinfo_switch);
        // A new user has an unread welcome message, so the badge shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_msg_count).getVisibility());
        Activity msgs = open(main.findViewById(R.id.ReLayout_msg));
        View first = row(msgs, R.id.all_msg_list, 0);
        String welcome = DataMgr.get().MsgList.get(0).Title;
        assertEquals(welcome, text(first, R.id.tv_content));
        Activity detail = open(first);
        assertEquals(welcome, text(detail, R.id.title_text));
        // Opening the detail marks the message read in the local database.
        assertEquals(1, DataMgr.get().DBHelper.getLocalMsgs().get(0).HasRead);
        // Pausing and resuming the main screen must hide the badge.
        mMain.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.my_msg_count).getVisibility());
    }

    @Test
    public void j33RechargeOrderAnsweredUnpaid() throws Exception {
        loginNewUser();
        int gold = DataMgr.get().User.Gold;
        List<Intent> orders = catchBroadcasts("alipay_get_order_info_suc");
        MainActivity main = tab(R.id.myinfo_switch);
        Activity shop = open(main.findViewById(R.id.ReLayout_myshop));
        LinearLayout goods = shop.findViewById(R.id.goods_group);
        assertEquals(6, goods.getChildCount());
        // Button 1 is the 500-bamboo good at 4.85; its order text must carry the same total.
        assertEquals("500竹子    ￥4.85", ((Button) goods.getChildAt(1)).getText().toString());
        goods.getChildAt(1).performClick();
        // By default PayTask answers unpaid here, so the order stays unpaid and no gold is added
        // on either side.
        waitFor(() -> "支付已取消".equals(lastToast()));
        assertTrue(orders.get(0).getStringExtra("orderInfo").contains("total_amount=4.85"));
        assertFalse(serverItems("order").get(0).getBooleanValue("Paid"));
        assertEquals(gold, DataMgr.get().User.Gold);
        assertEquals(gold, server().account(mTel).getIntValue("Gold"));

        // A paid answer only reloads the user from the server, which adds the bamboo itself.
        PayTask.setPaidForTest(true);
        try {
            goods.getChildAt(0).performClick();
            waitFor(() -> "支付成功".equals(lastToast()));
        } finally {
            // Reset even if the wait fails, so later tests get unpaid answers again.
            PayTask.setPaidForTest(false);
        }

        // With recharge closed, the screen shows the closed notice and a tap only toasts; the
        // order count staying at 2 shows that no order was asked for.
        DataMgr.get().RechargeIsOpen = 0;
        Activity closed = open(main.findViewById(R.id.ReLayout_myshop));
        assertEquals("充值功能暂未开放", text(closed, R.id.recharge_tips));
        ((LinearLayout) closed.findViewById(R.id.goods_group)).getChildAt(0).performClick();
        idle();
        assertEquals("充值功能暂未开放", lastToast());
        assertEquals(2, orders.size());
    }

    @Test
    public void j34SuggestionSentEmptyRefused() throws Exception {
        loginNewUser();
        MainActivity main = tab(R.id.myinfo_switch);
        Activity sug = open(main.findViewById(R.id.ReLayout_suggestion));
        sug.findViewById(R.id.btn_submit).performClick();
        assertEquals("反馈内容不能为空", lastToast());
        // The screen stays open after an empty submit.
        assertFalse(sug.isFinishing());
        ((EditText) sug.findViewById(R.id.input_suggestion)).setText("希望增加提醒铃声");
        sug.findViewById(R.id.btn_submit).performClick();
        // With text, the screen closes at once, before the server answers; the toast and the
        // server record come afterwards.
        assertTrue(sug.isFinishing());
        waitFor(() -> "提交成功，感谢您的反馈".equals(lastToast()));
        assertEquals("希望增加提醒铃声", serverItems("suggestion").get(0).getString("Content"));
    }

    @Test
    public void j35SettingsVersionCheckUpdateAndCache() throws Exception {
        loginNewUser();
        MainActivity main = tab(R.id.myinfo_switch);
        Activity set = open(main.findViewById(R.id.ReLayout_sys_set));
        set.findViewById(R.id.ReLayout_update).performClick();
        // With the server's starting config, the check finds no newer version.
        assertEquals("暂无版本更新", lastToast());
        set.findViewById(R.id.ReLayout_qlhc).performClick();
        assertEquals("清理成功", lastToast());
        // After the cache is cleared, its size reads 0k.
        assertEquals("0k", text(set, R.id.qlhc_val));

        JSONObject cfg = server().cfg();
        try {
            // The config object belongs to the server, so changes show on the next loadCfg; the
            // finally block puts the starting values back for the tests that follow.
            cfg.put("app_version_newest", "101");
            DataMgr.get().loadCfg();
            waitFor(() -> DataMgr.get().AppVersionNewest == 101);
            set.findViewById(R.id.ReLayout_update).performClick();
            AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
            // Confirming the dialog starts the update service with the download page URL.
            dlg.findViewById(R.id.submit).performClick();
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals("app_update_intent", service.getAction());
            assertEquals(DataMgr.get().AppUpdatePageUrl, service.getStringExtra("appurl"));

            List<Intent> finished = catchBroadcasts("app_down_load_finish");
            // The service is run by hand, since Robolectric only records services that are
            // started.
            Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
            waitFor(() -> finished.size() == 1);
            // The download must leave a 64 KB file, named after the appname extra, in the export
            // folder.
            assertEquals(64 * 1024, new File(AppConfig.getFullExportDir() + service.getStringExtra("appname") + ".apk").length());

            cfg.put("app_version_must_update", "101");
            DataMgr.get().loadCfg();
            // A must-update value equal to the newest version makes a new dialog appear without a
            // tap, and its confirm button starts the service as well.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dlg);
            assertTrue(DataMgr.get().AppMustUpdate);
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submit).performClick();
            assertEquals("app_update_intent", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        } finally {
            cfg.put("app_version_newest", "100");
            cfg.put("app_version_must_update", "0");
        }
    }
}
