/*
 * Runs the account flows through the real login, register, forgot-password, profile and settings
 * screens against server(), checking toasts, activity results and the accounts the server stores.
 * openForResult records the request intent in mRequest, so loginThrough can return the child
 * screen's result to the login screen as the system would. The phone number and password used are
 * mTel and mPassword from the base class. Server replies arrive asynchronously, so checks that
 * follow a tap poll with waitFor instead of asserting at once.
 */
package com.priletor.remind.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.priletor.remind.AppConfig;
import com.priletor.remind.AppTestBase;
import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.struct.NoteStruct;
import com.priletor.remind.struct.PasswordStruct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The account jobs J2, J5-J10, against the backend stand-in. */
public class AccountJobsTest extends AppTestBase {
    /**
     * Holds the intent of the last screen started for a result. openForResult must set it before
     * loginThrough, because receiveResult pairs the result with that request.
     */
    private Intent mRequest;

    private ActivityLogin openLogin() {
        return Robolectric.buildActivity(ActivityLogin.class).setup().get();
    }

    /**
     * Clicks the view, takes the intent started for a result, and checks its request code and
     * target class. It then builds the target from that same intent, so any extras the caller put
     * in reach it.
     */
    private <T extends Activity> T openForResult(Activity from, int viewId, Class<T> cls, int requestCode) {
        from.findViewById(viewId).performClick();
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        mRequest = next.intent;
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next.intent).setup().get();
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Types the number and taps the send-code button, then polls the server until it has recorded
     * an SMS code for that number. Returning the code lets the test type the one the server
     * expects.
     */
    private String requestCode(Activity a, String tel) {
        type(a, R.id.phone_num, tel);
        tap(a, R.id.btn_yanzhengma);
        waitFor(() -> server().lastSmsCode(tel) != null);
        return server().lastSmsCode(tel);
    }

    // The login screen, filled from a result and tapped; waits until MainActivity is started.
    private void loginThrough(ActivityLogin login, Activity from) {
        // The child's result intent comes back as RESULT_OK under mRequest, and the login screen
        // fills its account field from it.
        shadowOf(login).receiveResult(mRequest, Activity.RESULT_OK, shadowOf(from).getResultIntent());
        assertEquals(mTel, ((EditText) login.findViewById(R.id.loginaccount)).getText().toString());
        tap(login, R.id.btn_login);
        // The login screen finishes only after the server answers, so the test waits on
        // isFinishing before reading the started activity.
        waitFor(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j5RegisterFromLogin() {
        ActivityLogin login = openLogin();
        ActivityRegister reg = openForResult(login, R.id.register_account, ActivityRegister.class, 1002);
        mTel = newTel();
        String code = requestCode(reg, mTel);
        waitFor(() -> "验证码已发送".equals(lastToast()));
        // A code the server never sent: registration fails with a wrong-code toast and no account
        // is created.
        type(reg, R.id.text_yanzhengma, "1234567");
        tap(reg, R.id.do_register);
        waitFor(() -> "验证码错误".equals(lastToast()));
        assertNull(server().account(mTel));

        type(reg, R.id.text_yanzhengma, code);
        tap(reg, R.id.do_register);
        waitFor(() -> reg.isFinishing());
        // A successful registration returns RESULT_OK, and the server holds an account with 100
        // gold, three notebooks and a first gold record of type 1. The result's passWord extra
        // equals the SMS code.
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        JSONObject account = server().account(mTel);
        assertEquals(100, account.getIntValue("Gold"));
        assertEquals(3, server().items(account.getIntValue("UserId"), "notetype").size());
        assertEquals(1, server().items(account.getIntValue("UserId"), "gold").get(0).getIntValue("GoldDetailType"));
        assertEquals(code, shadowOf(reg).getResultIntent().getStringExtra("passWord"));
        loginThrough(login, reg);
    }

    @Test
    public void j6LoginAndWrongPassword() {
        loginNewUser();
        PasswordStruct ps = new PasswordStruct();
        ps.PasswordId = 7;
        ps.Title = "邮箱";
        ps.Password = "secret";
        // Data is created while logged in so that the later login has something to download: one
        // password and two notes.
        DataMgr.get().addNewPassword(ps);
        waitFor(() -> DataMgr.get().PasswordList.size() == 1);
        for (String text : new String[]{"第一篇", "第二篇"}) {
            NoteStruct note = new NoteStruct();
            // Each note takes a free local id from getLocalFreeId(2), is saved locally, and is
            // then added. The wait below ends once no note is left unsent.
            note.NoteId = DataMgr.get().DBHelper.getLocalFreeId(2);
            note.NoteType = 1;
            note.Content = NoteStruct.displayToJson(text);
            note.UserId = DataMgr.get().User.UserId;
            DataMgr.get().DBHelper.saveLocalNote(note);
            DataMgr.get().addNewNote(note);
        }
        waitFor(() -> DataMgr.get().DBHelper.getLocalNotesUnAddToServerList().isEmpty());
        DataMgr.get().logout();

        // Logged out, the notes tab is empty; the login screen then covers it.
        ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(View.VISIBLE, before.get().findViewById(R.id.no_content_group).getVisibility());
        ActivityLogin login = openLogin();
        // The main screen is paused and stopped as the login screen comes over it, matching a real
        // launch.
        before.pause().stop();
        type(login, R.id.loginaccount, mTel);
        // The wrong password is the right one with an extra character. The server refuses it and
        // the user stays logged out.
        type(login, R.id.loginpassword, mPassword + "x");
        tap(login, R.id.btn_login);
        waitFor(() -> "密码错误，请重新输入".equals(lastToast()));
        assertFalse(DataMgr.get().isLogin());

        type(login, R.id.loginpassword, mPassword);
        tap(login, R.id.btn_login);
        // Login counts as done once the screen is finishing and both the password and the three
        // notebooks have been downloaded.
        waitFor(() -> login.isFinishing() && DataMgr.get().PasswordList.size() == 1 && DataMgr.get().NoteTypeList.size() == 3);
        assertEquals("登录成功", lastToast());
        assertEquals("邮箱", DataMgr.get().PasswordList.get(0).Title);
        assertEquals(mTel, DataMgr.get().DBHelper.getLocalUser().Tel);
        // The main screen that login opens shows the account's notes in 综合.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // Built from the intent that login started, the main screen lists the two notes uploaded
        // earlier and hides its empty-state group.
        waitFor(() -> ((ListView) main.findViewById(R.id.lv)).getAdapter().getCount() == 2);
        assertEquals(View.GONE, main.findViewById(R.id.no_content_group).getVisibility());
    }

    @Test
    public void j7QqDeclines() {
        ActivityLogin login = openLogin();
        // The QQ button fails at once with a toast and leaves the user logged out.
        tap(login, R.id.three_qq);
        assertEquals("登录失败", lastToast());
        assertFalse(DataMgr.get().isLogin());

        // The server side of QQ login still works when called.
        DataMgr.get().loginByQQ("qq-" + newTel(), "QQ用户");
        waitFor(() -> DataMgr.get().isLogin() && login.isFinishing());
        assertEquals("QQ用户", DataMgr.get().User.NikeName);
        // Ids above 100000 are assigned by the server, while local ids in these tests stay below
        // that.
        assertTrue(DataMgr.get().User.UserId > 100000);
    }

    @Test
    public void j8ForgotPassword() {
        loginNewUser();
        DataMgr.get().logout();
        ActivityLogin login = openLogin();
        // Request code 1003 is what the login screen uses for the forgot-password screen.
        ActivityForgetPassWord fp = openForResult(login, R.id.forget_password, ActivityForgetPassWord.class, 1003);
        type(fp, R.id.text_yanzhengma, requestCode(fp, mTel));
        type(fp, R.id.mima_01, "newpass1");
        type(fp, R.id.mima_02, "newpass2");
        // Mismatched passwords are refused before any request is sent, so the toast is checked at
        // once, without waiting.
        tap(fp, R.id.do_change);
        assertEquals("两次输入密码不一致", lastToast());

        type(fp, R.id.mima_02, "newpass1");
        tap(fp, R.id.do_change);
        waitFor(() -> fp.isFinishing());
        // The server now holds the new password, and logging in through the result makes it the
        // user's password in DataMgr.
        assertEquals("newpass1", server().account(mTel).getString("PassWord"));
        loginThrough(login, fp);
        assertEquals("newpass1", DataMgr.get().User.PassWord);
    }

    @Test
    public void j9Nickname() {
        loginNewUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches to the profile page. Idling lets the page show before its name view is tapped.
        tap(main, R.id.myinfo_switch);
        idle();
        tap(main, R.id.my_name_text_infopage);
        Dialog dlg = ShadowDialog.getLatestDialog();
        EditText input = dlg.findViewById(R.id.input);
        // A name of only a space is refused as empty.
        input.setText(" ");
        dlg.findViewById(R.id.submit).performClick();
        assertEquals("昵称不能为空", lastToast());
        // This name is 21 characters long and is refused as too long; the four-character name
        // below is accepted.
        input.setText("一二三四五六七八九十一二三四五六七八九十一");
        dlg.findViewById(R.id.submit).performClick();
        assertEquals("昵称不能过长", lastToast());

        input.setText("竹林小明");
        dlg.findViewById(R.id.submit).performClick();
        // The new name reaches the server, the profile text and the local user record.
        waitFor(() -> "竹林小明".equals(server().account(mTel).getString("NikeName")));
        assertEquals("竹林小明", ((TextView) main.findViewById(R.id.my_name_text_infopage)).getText().toString());
        assertEquals("竹林小明", DataMgr.get().DBHelper.getLocalUser().NikeName);
    }

    @Test
    public void j10LogoutAndDeleteAccount() {
        loginNewUser();
        ActivitySystemSet set = Robolectric.buildActivity(ActivitySystemSet.class).setup().get();
        tap(set, R.id.ReLayout_logout);
        // Confirming logout clears the login and the local user, and opens the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertFalse(DataMgr.get().isLogin());
        assertNull(DataMgr.get().DBHelper.getLocalUser());
        assertEquals(ActivityLogin.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

        // Logs back in through DataMgr, without the UI, so the delete flow has a session.
        DataMgr.get().loginByTelPassword(mTel, mPassword);
        waitFor(() -> DataMgr.get().isLogin());
        ActivitySystemSet set2 = Robolectric.buildActivity(ActivitySystemSet.class).setup().get();
        tap(set2, R.id.ReLayout_delete_account);
        Button ok = ShadowDialog.getLatestDialog().findViewById(R.id.submit);
        // The delete confirm button starts disabled, with a ten-second countdown in its label.
        assertFalse(ok.isEnabled());
        assertEquals("确定10s", ok.getText().toString());
        // The countdown ticks on a java.util.Timer, once a real second, for ten seconds.
        for (int i = 0; i < 100 && !ok.isEnabled(); i++) idle();
        assertEquals("确定", ok.getText().toString());
        ok.performClick();
        // Deleting removes the account on the server, logs the user out and closes the settings
        // screen.
        waitFor(() -> server().account(mTel) == null);
        assertFalse(DataMgr.get().isLogin());
        assertTrue(set2.isFinishing());

        DataMgr.get().loginByTelPassword(mTel, mPassword);
        // Logging in with the deleted number now gets the not-registered toast.
        waitFor(() -> "该手机号尚未注册".equals(lastToast()));
    }

    @Test
    public void j2SavedSessionRestoredAndSynced() throws Exception {
        loginNewUser();
        int userId = DataMgr.get().User.UserId;
        // The user id and login count are read before the restart, for comparison afterward.
        int logins = server().account(mTel).getIntValue("LoginCount");
        // Offline: the new password is kept locally under a local id.
        String address = AppConfig.ServerAddress;
        // Port 1 on localhost refuses connections, so the new password cannot be sent and keeps a
        // local id below 100000. The address is restored before the restart, so the restart can
        // reach the server.
        AppConfig.ServerAddress = "http://127.0.0.1:1";
        ActivityNewPassword np = Robolectric.buildActivity(ActivityNewPassword.class).setup().get();
        type(np, R.id.input_title, "银行卡");
        type(np, R.id.input_password, "123456");
        tap(np, R.id.btn_submit);
        assertTrue(DataMgr.get().PasswordList.get(0).PasswordId < 100000);
        AppConfig.ServerAddress = address;

        setUpApp(); // the app starts again on the same local store
        assertEquals(mTel, DataMgr.get().User.Tel);
        // On restart the saved session logs in again, raising LoginCount by one. The offline
        // password is uploaded and its local id is replaced by a server id above 100000, and the
        // local store holds the same id.
        waitFor(() -> server().account(mTel).getIntValue("LoginCount") == logins + 1
                && DataMgr.get().PasswordList.get(0).PasswordId > 100000);
        assertEquals("银行卡", server().items(userId, "password").get(0).getString("Title"));
        assertEquals(DataMgr.get().PasswordList.get(0).PasswordId, DataMgr.get().DBHelper.getLocalPasswords().get(0).PasswordId);
    }
}
