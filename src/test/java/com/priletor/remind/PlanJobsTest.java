/*
 * Robolectric tests drive the plans tab of MainActivity through its pager pages, row holders,
 * pickers and dialogs, and check the result in three places: the in-memory RemindList of DataMgr,
 * the local database, and the test server's "remind" items. Most tests share one order: log in a
 * new user, seed plans with addPlan, then call openPlans so the pages are built with those plans.
 * Plans added after the tab is open only appear once the activity is paused and resumed. Times
 * throughout are whole seconds since the epoch, built from todayStart plus multiples of DAY and
 * 3600.
 */
package com.priletor.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.LunarCalendar;
import com.priletor.remind.struct.RemindStruct;
import com.priletor.remind.ui.ActivityDateSelected;
import com.priletor.remind.ui.ActivityExportData;
import com.priletor.remind.ui.ActivityNewRemind;
import com.priletor.remind.ui.ActivityTimeSelected;
import com.priletor.remind.ui.MainActivity;
import com.priletor.remind.ui.RemindFragment;
import com.priletor.remind.ui.base.fragment.FragmentAdapter;
import com.priletor.remind.ui.group.GroupRecyclerAdapter;
import com.priletor.remind.ui.remindsubs.RemindViewHolder;
import com.priletor.remind.ui.widget.MyDatePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import jxl.Sheet;
import jxl.Workbook;

/** The plans tab (J11-J17) and the lunar names of the calendar stand-in. */
@Config(qualifiers = "w400dp-h1400dp")
public class PlanJobsTest extends AppTestBase {
    /**
     * Kept so a test can pause and resume the main activity to refresh the pages; set only by
     * openPlans.
     */
    private ActivityController<MainActivity> mMainCtl;
    private MainActivity mMain;

    /**
     * Seconds in one day (24 × 3600), matching the second-based RemindStruct times.
     */
    private static final long DAY = 86400;

    /**
     * Local midnight of today in seconds; milliseconds are not cleared, but the integer division
     * by 1000 drops them.
     */
    private static long todayStart() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Month is 1-based here, as callers pass MONTH + 1; setupLunarCalendar fills in the lunar
     * fields that getLunar reads.
     */
    private static Calendar day(int y, int m, int d) {
        Calendar cal = new Calendar();
        cal.setYear(y);
        cal.setMonth(m);
        cal.setDay(d);
        LunarCalendar.setupLunarCalendar(cal);
        return cal;
    }

    /**
     * setup() runs the activity through create, start and resume; the home_switch click then moves
     * to the plans tab, and both idle calls let queued UI work finish before the fragment is read.
     */
    private RemindFragment openPlans() {
        mMainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mMainCtl.get();
        idle();
        mMain.findViewById(R.id.home_switch).performClick();
        idle();
        return mMain.mRemindFragment;
    }

    /** Page i of the plans pager: 0 今天, 1 历史, 2 已完成, 3 未开始, 4 统计. */
    private View page(int i) {
        ViewPager vp = mMain.findViewById(R.id.remind_pager);
        // Reads the fragment's view straight from the adapter, so the page must already have been
        // created by the pager.
        return ((FragmentAdapter) vp.getAdapter()).getItem(i).getView();
    }

    @SuppressWarnings("unchecked")
    private GroupRecyclerAdapter<String, RemindStruct> list(int i) {
        return (GroupRecyclerAdapter<String, RemindStruct>) ((RecyclerView) page(i).findViewById(R.id.recyclerView)).getAdapter();
    }

    /** The row at position p of page i, scrolled into view. */
    private RemindViewHolder row(int i, int p) {
        // Scrolling first makes sure a holder is bound for position p; without it the lookup
        // returns null for rows outside the laid-out area.
        RecyclerView rv = page(i).findViewById(R.id.recyclerView);
        rv.scrollToPosition(p);
        idle();
        return (RemindViewHolder) rv.findViewHolderForAdapterPosition(p);
    }

    private String title(int i, int p) {
        return row(i, p).mTextTitle.getText().toString();
    }

    /**
     * Linear scan over every row of page i, scrolling to each; the first row with an equal title
     * wins, and null means no row has it.
     */
    private RemindViewHolder row(int i, String title) {
        for (int p = 0; p < list(i).getItemCount(); p++) {
            if (title.equals(title(i, p))) return row(i, p);
        }
        return null;
    }

    /**
     * A page counts as empty only when its no_remind_group view is visible, not when the adapter
     * has zero items.
     */
    private boolean empty(int i) {
        return page(i).findViewById(R.id.no_remind_group).getVisibility() == View.VISIBLE;
    }

    /**
     * Searches the in-memory list, so it returns null once a plan is deleted locally and sees
     * renames at once.
     */
    private static RemindStruct plan(String title) {
        for (RemindStruct r : DataMgr.get().RemindList) {
            if (title.equals(r.Title)) return r;
        }
        return null;
    }

    private JSONObject serverPlan(String title) {
        // Reads the server's stored copy for the logged-in user; null after the record is deleted
        // or renamed.
        for (JSONObject o : server().items(DataMgr.get().User.UserId, "remind")) {
            if (title.equals(o.getString("Title"))) return o;
        }
        return null;
    }

    /** Adds a plan the way ActivityNewRemind.doSubmit does and waits for the server's id. */
    private RemindStruct addPlan(String title, long time, boolean autoDone) {
        RemindStruct r = new RemindStruct();
        // Takes a free local id; the wait below treats an id above 100000 as the sign that the
        // server's id has replaced it.
        r.RemindId = DataMgr.get().DBHelper.getLocalFreeId(1);
        r.Title = title;
        r.Content = "";
        r.Time = time;
        r.TimeCreate = time;
        r.AutoDone = autoDone;
        r.UserId = DataMgr.get().User.UserId;
        DataMgr.get().RemindList.add(r);
        // RemindList is kept sorted after every insert, as the pages read it in that order.
        Collections.sort(DataMgr.get().RemindList);
        DataMgr.get().DBHelper.saveLocalRemind(r);
        // Upload comes last, after the plan is in memory and saved locally, so the id update has a
        // local row to rewrite.
        DataMgr.get().addNewRemind(r);
        waitFor(() -> plan(title) != null && plan(title).RemindId > 100000);
        return plan(title);
    }

    /** Opens the picker that a started for result, lets set() turn its wheels, saves, and hands the result back. */
    private void pick(Activity a, int requestCode, Class<? extends Activity> type, Consumer<Activity> set) {
        // Consumes the latest pending start-for-result, so the caller must click the opener just
        // before; the assertions fail if the wrong picker or request code was used.
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, req.requestCode);
        assertEquals(type.getName(), req.intent.getComponent().getClassName());
        // The picker is built from the same intent so it sees the caller's extras; set runs only
        // after setup, when the wheels exist.
        Activity picker = Robolectric.buildActivity(type, req.intent).setup().get();
        set.accept(picker);
        picker.findViewById(R.id.do_save).performClick();
        // Feeding the picker's result intent back through receiveResult runs the caller's
        // onActivityResult as a real return would.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private static NumberPicker wheel(Activity picker, int index) {
        // Wheels sit at even child positions of the from layout, so index 1 reads child 2 and
        // index 4 reads child 8.
        return (NumberPicker) ((ViewGroup) picker.findViewById(R.id.from)).getChildAt(index * 2);
    }

    private void input(Activity a, int opener, String value) {
        // The opener click shows a dialog and getLatestDialog picks it up; if the value is
        // rejected the dialog stays open, which is why one test cancels it afterwards.
        a.findViewById(opener).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.input)).setText(value);
        dlg.findViewById(R.id.submit).performClick();
    }

    @Test
    public void lunarNamesOfKnownDays() {
        // Together these show that getLunar gives the month name on the first day of a lunar
        // month, a leap month included, and the day name on every other day.
        assertEquals("正月", day(2024, 2, 10).getLunar());   // 春节
        assertEquals("三十", day(2024, 2, 9).getLunar());    // 除夕
        assertEquals("初二", day(2024, 2, 11).getLunar());
        assertEquals("二十", day(2024, 2, 29).getLunar());
        assertEquals("廿一", day(2024, 3, 1).getLunar());
        assertEquals("初十", day(2024, 2, 19).getLunar());
        assertEquals("闰二月", day(2023, 3, 22).getLunar());
        assertEquals("腊月", day(2024, 1, 11).getLunar());
        // These two pin a month of 29 days and a month change decided by a new moon late in the
        // day.
        assertEquals("廿九", day(2027, 2, 5).getLunar());    // 除夕 of a 29-day 腊月
        assertEquals("正月", day(2027, 2, 6).getLunar());    // 春节, new moon at 23:56 Beijing time
    }

    @Test
    public void j11CalendarShowsLunarNamesAndChosenDay() {
        loginNewUser();
        java.util.Calendar now = java.util.Calendar.getInstance();
        int y = now.get(java.util.Calendar.YEAR), m = now.get(java.util.Calendar.MONTH) + 1, d = now.get(java.util.Calendar.DAY_OF_MONTH);
        // Picks another day of the same month, so its cell is in the grid that is shown: on the
        // 1st the plan goes on the 2nd, otherwise on the 1st.
        int other = d == 1 ? 2 : 1;
        // For example, on the 15th the offset is (1 − 15) × 86400 seconds, plus 9 × 3600 for 9:00
        // on the 1st.
        addPlan("看牙医", todayStart() + (other - d) * DAY + 9 * 3600, true);
        RemindFragment f = openPlans();

        assertEquals(String.valueOf(y), text(mMain, R.id.tv_year));
        assertEquals(m + "月" + d + "日", text(mMain, R.id.tv_month_day));
        assertEquals(day(y, m, d).getLunar(), text(mMain, R.id.tv_lunar));
        assertTrue(f.isCurrentDay());
        // Page 0 lists only the chosen day, and the only plan is on another day, so today's list
        // is empty.
        assertTrue(empty(0));

        // The chosen day's cell shows its number and lunar name; tapping it shows its plans.
        TextView cell = null;
        ViewGroup grid = mMain.findViewById(R.id.calendarView);
        // Child 0 of the grid is skipped; the later children are scanned as weeks of seven cells
        // whose tags are Calendar objects, and the month check drops same-numbered days from the
        // months before and after.
        for (int r = 1; r < grid.getChildCount(); r++) {
            ViewGroup week = (ViewGroup) grid.getChildAt(r);
            for (int c = 0; c < 7; c++) {
                Calendar cal = (Calendar) week.getChildAt(c).getTag();
                if (cal.getMonth() == m && cal.getDay() == other) cell = (TextView) week.getChildAt(c);
            }
        }
        // A cell's text is its day number, a line break, then the lunar name.
        assertEquals(other + "\n" + day(y, m, other).getLunar(), cell.getText().toString());
        cell.performClick();
        idle();
        assertEquals(m + "月" + other + "日", text(mMain, R.id.tv_month_day));
        assertEquals(day(y, m, other).getLunar(), text(mMain, R.id.tv_lunar));
        assertFalse(empty(0));
        assertEquals("看牙医", title(0, 0));
        assertFalse(f.isCurrentDay());

        // Back on the plans tab returns to today instead of leaving.
        mMain.onBackPressed();
        idle();
        assertTrue(f.isCurrentDay());
        assertEquals(m + "月" + d + "日", text(mMain, R.id.tv_month_day));
        assertTrue(empty(0));
    }

    @Test
    public void j12PagesGroupPlansAndShowEmptyViews() {
        loginNewUser();
        openPlans();
        // Pages 0 to 3 start empty; page 4 has no list and shows its own no-data text instead.
        for (int i = 0; i < 4; i++) assertTrue(empty(i));
        assertEquals("暂无数据", text(mMain, R.id.finish_percent));

        long today = todayStart();
        addPlan("晨读", today + 8 * 3600, false);
        addPlan("午会", today + 14 * 3600, false);
        addPlan("夜跑", today + 20 * 3600, false);
        addPlan("昨日总结", today - 10 * 3600, true);
        addPlan("下周出差", today + 8 * DAY, false);
        // Plans were added after the tab opened, so pausing and resuming is what reloads the
        // pages.
        mMainCtl.pause().resume();   // back from adding them
        idle();

        // Only the three plans at 8:00, 14:00 and 20:00 fall today, and each lands in its own
        // time-of-day group.
        assertEquals(3, list(0).getItemCount());
        assertEquals("上午", list(0).getGroup(0));
        assertEquals("晨读", title(0, 0));
        assertEquals("下午", list(0).getGroup(1));
        assertEquals("晚上", list(0).getGroup(2));
        assertEquals("夜跑", title(0, 2));
        // The plan at today minus 10 hours is yesterday at 14:00, so it is the last row of page 1;
        // being auto-done it is also the one row of page 2.
        assertEquals("昨日总结", title(1, list(1).getItemCount() - 1));
        assertEquals(1, list(2).getItemCount());
        assertEquals("昨日总结", title(2, 0));
        // Eight days ahead puts this plan on page 3 as the last row.
        assertEquals("下周出差", title(3, list(3).getItemCount() - 1));
        assertEquals("5", text(mMain, R.id.remind_count));
        assertEquals("3", text(mMain, R.id.today_count));
        // One done plan out of five gives 1 / 5 = 20%.
        assertEquals("20%", text(mMain, R.id.finish_percent));
    }

    @Test
    public void j13NewPlanWithPickersPhonesWebhooksReachesServer() {
        loginNewUser();
        openPlans();
        mMain.findViewById(R.id.btn_new_remind).performClick();
        Intent start = shadowOf(mMain).getNextStartedActivity();
        ActivityNewRemind a = Robolectric.buildActivity(ActivityNewRemind.class, start).setup().get();

        // Submitting checks the title first, then the time, so each missing field gives its own
        // toast in that order.
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("标题不能为空", lastToast());
        ((EditText) a.findViewById(R.id.title)).setText("交房租");
        ((EditText) a.findViewById(R.id.content)).setText("带上收据");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择计划时间", lastToast());

        java.util.Calendar when = java.util.Calendar.getInstance();
        when.add(java.util.Calendar.DAY_OF_MONTH, 2);
        String date = new java.text.SimpleDateFormat("yyyy/MM/dd").format(when.getTime());
        // The lead is chosen first; picking the date afterwards keeps it.
        a.findViewById(R.id.get_remind_time).performClick();
        pick(a, 1001, ActivityTimeSelected.class, p -> {
            // Wheel 1 set to 1 and wheel 2 set to 30 give a lead of 1 × 3600 + 30 × 60 = 5400
            // seconds.
            wheel(p, 1).setValue(1);
            wheel(p, 2).setValue(30);
        });
        a.findViewById(R.id.get_data).performClick();
        pick(a, 1000, ActivityDateSelected.class, p -> {
            ((MyDatePicker) p.findViewById(R.id.from)).setTime(date);
            // Wheels 3 and 4 of the date picker set hour 9 and minute 30 on the date fed to
            // setTime.
            wheel(p, 3).setValue(9);
            wheel(p, 4).setValue(30);
        });
        assertEquals(date + " 09:30", text(a, R.id.remind_time));
        assertEquals("提前 1小时30分钟", text(a, R.id.text_remind));

        input(a, R.id.add_msg_phone, "12345");
        assertEquals("请输入正确的手机号", lastToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        input(a, R.id.add_msg_phone, "13800138000");
        a.findViewById(R.id.dingding_remind).performClick();
        input(a, R.id.sz_ding_webhook, "https://oapi.dingtalk.com/robot/send?access_token=t1");
        a.findViewById(R.id.qywx_remind).performClick();
        input(a, R.id.sz_qywx_webhook, "https://qyapi.weixin.qq.com/cgi-bin/webhook/send?key=k1");
        // The hand_finish box starts checked, which the later assertion shows is saved as AutoDone
        // false.
        assertTrue(((android.widget.CheckBox) a.findViewById(R.id.hand_finish)).isChecked());

        // A user with fewer bamboo than the reminders cost is warned, and may still submit.
        int cost = AppConfig.GoldCost_TelMsg + AppConfig.GoldCost_DingDingMsg + AppConfig.GoldCost_QywxMsg;
        // One below the summed cost of the three channels, enough to trigger the warning dialog.
        DataMgr.get().User.Gold = cost - 1;
        a.findViewById(R.id.btn_submit).performClick();
        Dialog warn = ShadowDialog.getLatestDialog();
        assertEquals("竹子不足", ((TextView) warn.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) warn.findViewById(R.id.content)).getText().toString().contains(cost + "个竹子"));
        // Confirming the warning still submits; the plan then carries the full cost as GoldCost.
        warn.findViewById(R.id.submit).performClick();
        assertEquals("添加成功", lastToast());
        assertTrue(a.isFinishing());

        waitFor(() -> plan("交房租").RemindId > 100000);
        RemindStruct r = plan("交房租");
        // Rebuilds the expected time of 9:30:00 two days ahead, so r.Time must equal it and
        // TimeRemind must sit 5400 seconds earlier.
        when.set(java.util.Calendar.HOUR_OF_DAY, 9);
        when.set(java.util.Calendar.MINUTE, 30);
        when.set(java.util.Calendar.SECOND, 0);
        assertEquals(when.getTimeInMillis() / 1000, r.Time);
        assertEquals(r.Time - 5400, r.TimeRemind);
        assertFalse(r.AutoDone);
        assertEquals(cost, r.GoldCost);
        JSONObject s = serverPlan("交房租");
        assertEquals(r.RemindId, (int) s.getInteger("RemindId"));
        assertEquals("带上收据", s.getString("Content"));
        assertEquals(r.Time - 5400, s.getLongValue("TimeRemind"));
        assertEquals("13800138000", s.getJSONArray("RemindPhones").getString(0));
        assertEquals("https://oapi.dingtalk.com/robot/send?access_token=t1", s.getString("DingDingWebhook"));
        assertEquals("https://qyapi.weixin.qq.com/cgi-bin/webhook/send?key=k1", s.getString("QywxWebhook"));
        // The local database holds exactly one row, under the server's id, so the local-id row was
        // replaced rather than duplicated.
        List<RemindStruct> local = DataMgr.get().DBHelper.getLocalReminds();
        assertEquals(1, local.size());
        assertEquals(r.RemindId, local.get(0).RemindId);
    }

    @Test
    public void j13NoReminderChosenBeforeTheDateStaysOff() {
        loginNewUser();
        openPlans();
        mMain.findViewById(R.id.btn_new_remind).performClick();
        ActivityNewRemind a = Robolectric.buildActivity(ActivityNewRemind.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
        ((EditText) a.findViewById(R.id.title)).setText("读书");
        input(a, R.id.add_msg_phone, "13800138000");
        // 不提醒 is chosen before the date; picking the date afterwards must not turn a reminder back
        // on.
        a.findViewById(R.id.not_remind).performClick();
        a.findViewById(R.id.get_data).performClick();
        pick(a, 1000, ActivityDateSelected.class, p -> wheel(p, 3).setValue(23));
        assertEquals("不提醒", text(a, R.id.text_remind));
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("添加成功", lastToast());
        waitFor(() -> serverPlan("读书") != null);
        // With no reminder both TimeRemind and GoldCost are stored as 0, even though a phone
        // number was entered.
        assertEquals(0, serverPlan("读书").getLongValue("TimeRemind"));
        assertEquals(0, serverPlan("读书").getIntValue("GoldCost"));
    }

    @Test
    public void j14DetailsAreReadOnlyAndEditReachesServer() {
        loginNewUser();
        RemindStruct past = addPlan("旧会议", todayStart() - 2 * DAY, true);
        RemindStruct meeting = addPlan("新会议", todayStart() + 3 * DAY, false);
        // These leads are set on the in-memory objects after upload, so only the screens and the
        // later edit see them.
        past.TimeRemind = past.Time - 1800;   // both with a 30-minute lead
        meeting.TimeRemind = meeting.Time - 1800;
        meeting.RemindPhones.add("13800138000");   // a plan with no way to remind is saved as 不提醒
        addPlan("旧讲座", todayStart() - 3 * DAY, true);   // no reminder: TimeRemind 0
        openPlans();

        // Past plans open as read-only details under request code 1004; future plans open for
        // editing under 1005.
        row(1, "旧会议").itemView.findViewById(R.id.back_ground).performClick();
        idle();
        ShadowActivity.IntentForResult req = shadowOf(mMain).getNextStartedActivityForResult();
        assertEquals(1004, req.requestCode);
        ActivityNewRemind details = Robolectric.buildActivity(ActivityNewRemind.class, req.intent).setup().get();
        assertEquals("计划详情", text(details, R.id.text_title));
        assertEquals("旧会议", text(details, R.id.title));
        assertFalse(details.findViewById(R.id.title).isEnabled());
        assertEquals(View.GONE, details.findViewById(R.id.btn_submit).getVisibility());
        assertEquals("提前 30分钟", text(details, R.id.text_remind));
        // A plan with TimeRemind 0 is shown as 不提醒 in its details.
        row(1, "旧讲座").itemView.findViewById(R.id.back_ground).performClick();
        idle();
        details = Robolectric.buildActivity(ActivityNewRemind.class, shadowOf(mMain).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("不提醒", text(details, R.id.text_remind));

        row(3, "新会议").itemView.findViewById(R.id.back_ground).performClick();
        idle();
        req = shadowOf(mMain).getNextStartedActivityForResult();
        assertEquals(1005, req.requestCode);
        ActivityNewRemind edit = Robolectric.buildActivity(ActivityNewRemind.class, req.intent).setup().get();
        assertEquals("修改计划", text(edit, R.id.text_title));
        assertEquals("提前 30分钟", text(edit, R.id.text_remind));
        ((EditText) edit.findViewById(R.id.title)).setText("新会议改期");
        ((EditText) edit.findViewById(R.id.content)).setText("改到三楼");
        edit.findViewById(R.id.btn_submit).performClick();
        assertEquals("修改成功", lastToast());
        waitFor(() -> serverPlan("新会议改期") != null);
        // The old title is gone from the server and the new one is present, so the edit updated
        // the same record instead of adding one.
        assertNull(serverPlan("新会议"));
        assertEquals("改到三楼", serverPlan("新会议改期").getString("Content"));
        // The edit keeps the 30-minute lead, 1800 seconds before the plan time.
        assertEquals(meeting.Time - 1800, serverPlan("新会议改期").getLongValue("TimeRemind"));
        assertEquals("新会议改期", DataMgr.get().DBHelper.getLocalReminds().stream()
                .filter(x -> x.RemindId == plan("新会议改期").RemindId).findFirst().get().Title);
    }

    @Test
    public void j15DoneUndoneOnlyOnPastManualPlans() {
        loginNewUser();
        addPlan("手动计划", todayStart() - DAY, false);
        // One minute after the manual plan, so the two have distinct times and a stable order.
        addPlan("自动计划", todayStart() - DAY + 60, true);
        addPlan("明天计划", todayStart() + 2 * DAY, false);
        openPlans();
        int id = plan("手动计划").RemindId;

        // Only a past plan without auto-done can be toggled; the toggle is saved on the server and
        // locally.
        row(1, "手动计划").mImageFinish.performClick();
        assertEquals("修改成功", lastToast());
        waitFor(() -> serverPlan("手动计划").getBooleanValue("HasDone"));
        assertTrue(DataMgr.get().DBHelper.getLocalReminds().stream().filter(x -> x.RemindId == id).findFirst().get().HasDone);
        // Page 2 now holds the manually done plan plus the auto-done one.
        assertEquals(2, list(2).getItemCount());

        row(1, "手动计划").mImageFinish.performClick();
        waitFor(() -> !serverPlan("手动计划").getBooleanValue("HasDone"));
        assertFalse(plan("手动计划").HasDone);

        // An auto-done plan and a future plan each refuse the toggle with their own toast and
        // leave the server unchanged.
        row(1, "自动计划").mImageFinish.performClick();
        assertEquals("自动完成计划，不可手动修改", lastToast());
        row(3, "明天计划").mImageFinish.performClick();
        assertEquals("时间未到，不可提前修改", lastToast());
        assertFalse(serverPlan("明天计划").getBooleanValue("HasDone"));
    }

    @Test
    public void j16LongPressDeletesPlan() {
        loginNewUser();
        addPlan("要删的计划", todayStart() - DAY, true);
        openPlans();
        assertFalse(empty(1));

        // A long press on the row background opens a confirm dialog; only its submit button
        // deletes.
        row(1, "要删的计划").itemView.findViewById(R.id.back_ground).performLongClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertEquals("删除计划", ((TextView) dlg.findViewById(R.id.title)).getText().toString());
        dlg.findViewById(R.id.submit).performClick();
        // Deletion is waited on through the in-memory list; the extra idle lets the toast and the
        // page refresh run before the checks.
        waitFor(() -> plan("要删的计划") == null);
        idle();
        assertEquals("删除成功", lastToast());
        assertNull(serverPlan("要删的计划"));
        assertTrue(DataMgr.get().DBHelper.getLocalReminds().isEmpty());
        assertTrue(empty(1));
    }

    @Test
    public void j17ExportPlansToXlsAllAndBetweenDates() throws Exception {
        loginNewUser();
        addPlan("一月计划", 1704859200L, true);   // 2024-01-10
        addPlan("三月计划", 1710043200L, true);   // 2024-03-10
        openPlans();
        mMain.findViewById(R.id.btn_export_remind).performClick();
        Intent start = shadowOf(mMain).getNextStartedActivity();
        ActivityExportData a = Robolectric.buildActivity(ActivityExportData.class, start).setup().get();
        assertEquals("导出计划", text(a, R.id.text_title));
        // With no range chosen the whole list is exported; the sheet has a header row plus one row
        // per plan, with the title in column 1.
        a.findViewById(R.id.btn_submit).performClick();
        // the success dialog names the file
        File file = new File(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        assertEquals("导出计划.xls", file.getName());
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        assertEquals(3, sheet.getRows());
        assertEquals("计划标题", sheet.getCell(1, 0).getContents());
        assertEquals("一月计划", sheet.getCell(1, 1).getContents());
        assertEquals("三月计划", sheet.getCell(1, 2).getContents());

        // The partial export writes over the same file; only the second plan lies between the two
        // picked dates, so one data row is left.
        a.findViewById(R.id.export_part).performClick();
        a.findViewById(R.id.get_start_data).performClick();
        // Request codes 1015 and 1016 tell apart the start and end date pickers of the export
        // screen.
        pick(a, 1015, ActivityDateSelected.class, p -> ((MyDatePicker) p.findViewById(R.id.from)).setTime("2024/02/01"));
        a.findViewById(R.id.get_end_data).performClick();
        pick(a, 1016, ActivityDateSelected.class, p -> ((MyDatePicker) p.findViewById(R.id.from)).setTime("2024/04/01"));
        a.findViewById(R.id.btn_submit).performClick();
        sheet = Workbook.getWorkbook(file).getSheet(0);
        assertEquals(2, sheet.getRows());
        assertEquals("三月计划", sheet.getCell(1, 1).getContents());
        // Column 3 holds the done state, written as 自动完成 for an auto-done plan.
        assertEquals("自动完成", sheet.getCell(3, 1).getContents());
    }
}
