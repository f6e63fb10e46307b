/*
 * Builds the plans tab: a header with the selected date, a CalendarView, and a ViewPager of four
 * PagerFragments (types 1 to 4) plus a RemindSubDataFragment, titled in the same order by mTitles.
 * Selecting a day updates the header and passes the Calendar to DataMgr.curSelectCalendarChange.
 * When cur_select_calendar_change or add_new_remind_suc arrives, the receiver calls
 * loadRemindFinish, which tells every page to redraw. The new and export buttons send logged-out
 * users to the login screen first.
 */
package com.priletor.remind.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.priletor.remind.AppConfig;
import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.ui.base.fragment.BaseFragment;
import com.priletor.remind.ui.base.fragment.FragmentAdapter;
import com.priletor.remind.ui.remindsubs.PagerFragment;
import com.priletor.remind.ui.remindsubs.RemindSubDataFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The plans tab: date header, month calendar, and below it the pages 今天 (the selected day),
 * 历史, 已完成, 未开始 and 统计. A chosen day goes to DataMgr.curSelectCalendarChange, whose
 * broadcast makes the pages follow.
 */
public class RemindFragment extends BaseFragment implements CalendarView.OnCalendarSelectListener {
    private TextView mTextMonthDay;
    private TextView mTextYear;
    private TextView mTextLunar;
    private CalendarView mCalendarView;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Order matches mFragments: indexes 0 to 3 are PagerFragment types 1 to 4, and index 4 is the
     * statistics page.
     */
    private List<String> mTitles = Arrays.asList("今天", "历史", "已完成", "未开始", "统计");
    private List<Fragment> mFragments = new ArrayList<>();
    private RemindFragmentBroadcastReciver receiver = new RemindFragmentBroadcastReciver();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_remind;
    }

    @Override
    protected void initView() {
        mTextMonthDay = (TextView) mRootView.findViewById(R.id.tv_month_day);
        mTextYear = (TextView) mRootView.findViewById(R.id.tv_year);
        mTextLunar = (TextView) mRootView.findViewById(R.id.tv_lunar);
        mCalendarView = (CalendarView) mRootView.findViewById(R.id.calendarView);
        mTabLayout = (TabLayout) mRootView.findViewById(R.id.remind_tabs);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.remind_pager);

        mRootView.findViewById(R.id.btn_new_remind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!DataMgr.get().isLogin()) {
                    ActivityLogin.show(getActivity());
                    return;
                }
                ActivityNewRemind.show(getActivity());
            }
        });
        mRootView.findViewById(R.id.btn_export_remind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!DataMgr.get().isLogin()) {
                    ActivityLogin.show(getActivity());
                    return;
                }
                // The export type travels through the shared ParamMap rather than the intent, so
                // it must be put before show is called.
                DataMgr.get().ParamMap.put("ExportDataType", 1012);
                ActivityExportData.show(getActivity());
            }
        });

        // 类型  1：今天  2：历史  3：已完成  4：未开始
        for (int type = 1; type <= 4; type++) {
            PagerFragment page = new PagerFragment();
            page.setType(type);
            mFragments.add(page);
        }
        mFragments.add(new RemindSubDataFragment());
        mViewPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), mFragments, mTitles));
        // Keeps all five pages alive, so loadRemindFinish also reaches pages that are off screen.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        // Tab titles come from the adapter's getPageTitle, which reads mTitles.
        mTabLayout.setupWithViewPager(mViewPager);

        // Set in initView, which BaseFragment runs before initData, so the first selection of
        // today already reaches onCalendarSelect.
        mCalendarView.setOnCalendarSelectListener(this);
    }

    @Override
    protected void initData() {
        // Selects today, which fills the header and DataMgr.CurSelectCalendar.
        mCalendarView.scrollToCurrent();
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // The header is set before DataMgr is told, and isClick is ignored, so programmatic
        // selections such as scrollToCurrent update it too.
        mTextLunar.setText(calendar.getLunar());
        mTextYear.setText(String.valueOf(calendar.getYear()));
        mTextMonthDay.setText(calendar.getMonth() + "月" + calendar.getDay() + "日");
        DataMgr.get().curSelectCalendarChange(calendar);
    }

    /** True when today is the selected day (or the calendar is not built yet). */
    public boolean isCurrentDay() {
        if (mCalendarView == null) {
            return true;
        }
        Calendar selected = mCalendarView.getSelectedCalendar();
        // Year, month and day are compared separately against the calendar's idea of today.
        return selected.getYear() == mCalendarView.getCurYear() && selected.getMonth() == mCalendarView.getCurMonth()
                && selected.getDay() == mCalendarView.getCurDay();
    }

    public void scrollToCurrent() {
        if (mCalendarView != null) {
            mCalendarView.scrollToCurrent();
        }
    }

    /** Refreshes every page from DataMgr.RemindList. */
    public void loadRemindFinish() {
        // Each page type has its own notifyDataSetChanged; fragments of any other type are
        // skipped.
        for (Fragment fragment : mFragments) {
            if (fragment instanceof PagerFragment) {
                ((PagerFragment) fragment).notifyDataSetChanged();
            } else if (fragment instanceof RemindSubDataFragment) {
                ((RemindSubDataFragment) fragment).notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cur_select_calendar_change");
        // the server's copy of a new plan replaces the local one in RemindList
        filter.addAction("add_new_remind_suc");
        // Registered on the host activity's context, so onStop must unregister from the same
        // activity.
        ContextCompat.registerReceiver(getActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume because the theme colour can change on another screen;
        // CurSelectColor is a colour resource id.
        mRootView.findViewById(R.id.title_view).setBackgroundColor(getResources().getColor(AppConfig.CurSelectColor));
    }

    private class RemindFragmentBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions lead to the same full refresh; the action is not inspected.
            loadRemindFinish();
        }
    }
}
