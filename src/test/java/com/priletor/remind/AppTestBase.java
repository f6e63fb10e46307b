/*
 * Robolectric base for the app tests, with a paused main looper so queued posts run only when a
 * test idles it. One BackendServer is started on a free port, kept in a static field, and the app
 * is pointed at it. Before each test the DataMgr singleton is replaced, the login-screen flag is
 * reset and the Application's onCreate runs again; after each test, pending requests are drained.
 * Helpers wait on conditions, create and log in a new user, and read view text and the latest
 * toast.
 */
package com.priletor.remind;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.loopj.android.http.AsyncHttpClient;
import com.priletor.remind.server.BackendServer;
import com.priletor.remind.ui.ActivityLogin;
import com.priletor.remind.utils.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: a running backend stand-in and a fresh DataMgr for each test. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    /**
     * Static, so later tests reuse the same server and the accounts it holds.
     */
    private static BackendServer sServer;
    /**
     * Counter fed into newTel so numbers made in one run differ.
     */
    private static int sTelCount = 0;

    protected String mTel;
    protected String mPassword;

    @Before
    public void setUpApp() throws Exception {
        if (sServer == null) {
            // Port 0 lets the server pick a free port, which is read back with getPort.
            sServer = BackendServer.start(0);
            System.setProperty("remind.server", "http://127.0.0.1:" + sServer.getPort());
        }
        // The first start's requests went to the default address: they fail and are let be.
        AppConfig.ServerAddress = "http://127.0.0.1:" + sServer.getPort();
        // Lets answers still coming from the previous start arrive before DataMgr is replaced.
        idle();
        // DataMgr is a static singleton: give this test's Application a new one, then start again.
        Field field = DataMgr.class.getDeclaredField("sDataMgr");
        field.setAccessible(true);
        Field timer = DataMgr.class.getDeclaredField("DataMgrTimer");
        timer.setAccessible(true);
        ((Timer) timer.get(DataMgr.get())).cancel();
        // Must happen before onCreate, which then works with the new instance.
        field.set(null, new DataMgr());
        // ActivityLogin.show() opens nothing while its static flag says a login screen is up.
        Field shown = ActivityLogin.class.getDeclaredField("isShow");
        shown.setAccessible(true);
        shown.set(null, false);
        ((AppController) RuntimeEnvironment.getApplication()).onCreate();
        idle();
    }

    /** Lets this test's requests end and be answered here, not in the next test's start. */
    @After
    public void finishRequests() throws Exception {
        Field timer = DataMgr.class.getDeclaredField("DataMgrTimer");
        timer.setAccessible(true);
        ((Timer) timer.get(DataMgr.get())).cancel();
        Field client = HttpUtil.class.getDeclaredField("mClient");
        client.setAccessible(true);
        ExecutorService requests = ((AsyncHttpClient) client.get(null)).getThreadPool();
        // Three rounds, because an answer handled during idle can queue a follow-up request, which
        // the next round waits for; each wait is capped at 10 s.
        for (int i = 0; i < 3; i++) {
            requests.submit(() -> { }).get(10, TimeUnit.SECONDS); // one thread: the earlier ones are done
            idle();
        }
    }

    protected BackendServer server() {
        return sServer;
    }

    /** Idles the main looper until cond holds; fails after 10 s. */
    protected void waitFor(BooleanSupplier cond) {
        // 500 tries with 20 ms sleeps make up the 10 s limit; the condition is checked right after
        // each idle, so one that already holds returns after a single idle.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) return;
            sleep(20);
        }
        fail("condition not met in 10 s");
    }

    /** Idles the main looper a little, so answers of the server and posts arrive. */
    protected void idle() {
        // About 300 ms of idling in 20 ms steps, ending with one more idle so posts made during
        // the last sleep also run.
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    protected String newTel() {
        String tel;
        do {
            sTelCount++;
            // The number is "13", then four clock-based digits from 1000 to 9999, then five digits
            // of the counter: 11 digits in all, so it passes the mobile pattern. Example: a clock
            // part of 234 and a count of 7 give 13123400007.
            tel = String.format("13%d%05d", 1000 + (int) (System.nanoTime() / 1000 % 9000), sTelCount % 100000);
        } while (sServer.account(tel) != null);
        return tel;
    }

    /** Registers a fresh user on the server and logs in through DataMgr, waiting for the loads. */
    protected void loginNewUser() {
        mTel = newTel();
        // The server keeps the SMS code it sent; the test reads it and registers with it as the
        // password.
        DataMgr.get().requestTelMsg(mTel);
        waitFor(() -> sServer.lastSmsCode(mTel) != null);
        mPassword = sServer.lastSmsCode(mTel);
        DataMgr.get().registeByTelPassword(mTel, mPassword);
        waitFor(() -> DataMgr.get().isLogin());

        final Set<String> done = new HashSet<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done.add(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter();
        // The receiver is registered before logging in so no broadcast is missed; the set counts
        // each action once, however often it arrives.
        String[] actions = {"login_by_tel_password_suc", "load_remind_finish", "load_note_finish",
                "load_note_type_finish", "load_password_finish", "get_sign_info_suc"};
        for (String action : actions) filter.addAction(action);
        Context app = RuntimeEnvironment.getApplication();
        ContextCompat.registerReceiver(app, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        DataMgr.get().loginByTelPassword(mTel, mPassword);
        // Waits until every listed action has been seen at least once.
        waitFor(() -> done.size() == actions.length);
        app.unregisterReceiver(receiver);
    }

    protected String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
