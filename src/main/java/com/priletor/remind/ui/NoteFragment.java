/*
 * Shows the notes screen: a header with today's date and its lunar date, toolbar buttons, and one
 * tab per notebook backed by a pager of sub-fragments. initView binds the views and wires each
 * button to open its screen only when DataMgr reports a login, otherwise the login screen.
 * initData fills the date header and calls refreshData, which builds tab titles and pages from
 * DataMgr.get().NoteTypeList and installs a fresh adapter. refreshNoteTypes rebuilds only when the
 * notebook names change, and notifyDataSetChanged forwards a refresh to every page.
 */
package com.priletor.remind.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarUtil;
import com.haibin.calendarview.LunarCalendar;
import com.priletor.remind.AppConfig;
import com.priletor.remind.AppController;
import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.struct.NoteTypeStruct;
import com.priletor.remind.ui.base.fragment.BaseFragment;
import com.priletor.remind.ui.notesubs.NoteSubFragment;
import com.priletor.remind.ui.notesubs.NoteSubFragmentAdapter;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NoteFragment extends BaseFragment {
    private TextView mTextMonthDay;
    private TextView mTextYear;
    private TextView mTextLunar;
    private TabLayout tabLayout;
    private ViewPager mViewPager;
    /**
     * Kept index-aligned with fragments: entry i is the tab title for the page at the same index,
     * and both lists are cleared and refilled in place by refreshData.
     */
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private NoteSubFragmentAdapter myViewpaerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_note;
    }

    @Override
    protected void initView() {
        mTextMonthDay = (TextView) mRootView.findViewById(R.id.tv_month_day);
        mTextYear = (TextView) mRootView.findViewById(R.id.tv_year);
        mTextLunar = (TextView) mRootView.findViewById(R.id.tv_lunar);
        tabLayout = (TabLayout) mRootView.findViewById(R.id.tl);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.vp);

        mRootView.findViewById(R.id.iv_export).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every toolbar button starts with this same gate, so nothing past the login
                // screen opens for a signed-out user.
                if (!DataMgr.get().isLogin()) {
                    ActivityLogin.show(getActivity());
                    return;
                }
                // Sets the export type in the shared parameter map before opening the export
                // screen.
                DataMgr.get().ParamMap.put("ExportDataType", 1013);
                ActivityExportData.show(getActivity());
            }
        });
        mRootView.findViewById(R.id.new_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!DataMgr.get().isLogin()) {
                    ActivityLogin.show(getActivity());
                    return;
                }
                ActivityNewNote.show(getActivity());
            }
        });

        mRootView.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!DataMgr.get().isLogin()) {
                    ActivityLogin.show(getActivity());
                    return;
                }
                ActivityNoteSearch.show(getActivity());
            }
        });

        mRootView.findViewById(R.id.iv_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!DataMgr.get().isLogin()) {
                    ActivityLogin.show(getActivity());
                    return;
                }
                ActivityNoteSet.show(getActivity());
            }
        });
    }

    private void openAssignFolder(String path) {
        File file = new File(path);
        if (!file.exists())
            return;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(AppController.getInstance(),
                    AppController.getInstance().getPackageName() + ".provider", file);
            intent.setDataAndType(uri, "*/*");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "*/*");
        }
        try {
            getActivity().startActivityForResult(intent, 0);
        } catch (android.content.ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    void notifyDataSetChanged() {
        // The cast holds because refreshData adds only NoteSubFragment instances; with no
        // notebooks the loop does nothing.
        for (int i = 0; i < fragments.size(); i++) {
            NoteSubFragment noteSubFragment = (NoteSubFragment) fragments.get(i);
            noteSubFragment.notifyDataSetChanged();
        }
    }

    // Rebuilds the tabs only when the notebooks' names or order differ from those shown, so the
    // chosen tab is kept otherwise.
    void refreshNoteTypes() {
        List<String> names = new ArrayList<>();
        for (NoteTypeStruct noteType : DataMgr.get().NoteTypeList) {
            names.add(noteType.NoteTypeName);
        }
        // List.equals compares element by element in order, so ["Work","Home"] against a shown
        // ["Home","Work"] triggers a rebuild, while identical names in the same order do not.
        if (!names.equals(titles)) {
            refreshData();
        }
    }

    void refreshData() {
        titles.clear();
        fragments.clear();
        // Titles and pages are added in the same pass, which keeps both lists the same length and
        // in notebook order.
        for (int i = 0; i < DataMgr.get().NoteTypeList.size(); i++) {
            NoteTypeStruct noteTypeStruct = DataMgr.get().NoteTypeList.get(i);
            titles.add(noteTypeStruct.NoteTypeName);
            fragments.add(NoteSubFragment.newInstance(noteTypeStruct.NoteType, noteTypeStruct.NoteTypeName));
        }
        // The adapter is null on the first call from initData, so clearing only happens on later
        // rebuilds.
        if (mViewPager.getAdapter() != null) {
            // Drop the previously attached child fragments so the new adapter starts clean
            Class<?> cls = getChildFragmentManager().getClass();
            try {
                // getDeclaredField looks only at fields declared on the child manager's exact
                // runtime class; if a field is not found there, the exception is printed and the
                // rebuild continues without clearing.
                Field mAddedField = cls.getDeclaredField("mAdded");
                mAddedField.setAccessible(true);
                ArrayList mAdded = (ArrayList) mAddedField.get(getChildFragmentManager());
                mAdded.clear();

                Field mActiveField = cls.getDeclaredField("mActive");
                mActiveField.setAccessible(true);
                HashMap mActive = (HashMap) mActiveField.get(getChildFragmentManager());
                mActive.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A new adapter is created on each rebuild, and setupWithViewPager then takes the tab
        // labels from it.
        myViewpaerAdapter = new NoteSubFragmentAdapter(getChildFragmentManager(), titles, fragments);
        mViewPager.setAdapter(myViewpaerAdapter);
        tabLayout.setupWithViewPager(mViewPager);

        // Runs after the adapter is set, so each newly created page gets a refresh.
        notifyDataSetChanged();
    }


    @Override
    protected void initData() {
        Date date = new Date();
        Calendar cal = new Calendar();
        // Each call pulls one field of the current date as an int, so a pattern like "MM" gives an
        // unpadded number such as 3 for March.
        int year = CalendarUtil.getDate("yyyy", date);
        int month = CalendarUtil.getDate("MM", date);
        int day = CalendarUtil.getDate("dd", date);
        cal.setYear(year);
        cal.setMonth(month);
        cal.setDay(day);
        // Fills the lunar fields of cal from its year, month and day, which must be set first.
        LunarCalendar.setupLunarCalendar(cal);
        mTextLunar.setText(cal.getLunar());
        mTextYear.setText(String.valueOf(cal.getYear()));
        // Builds text such as 3月7日 from the unpadded month and day.
        mTextMonthDay.setText(cal.getMonth() + "月" + cal.getDay() + "日");
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title bar is repainted from AppConfig.CurSelectColor on every resume so a colour
        // chosen elsewhere appears on return. The next line needs the adapter that refreshData
        // creates; without it the reference is null.
        mRootView.findViewById(R.id.title_view).setBackgroundColor(getResources().getColor(AppConfig.CurSelectColor));
        myViewpaerAdapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible repaints the title bar; becoming hidden changes nothing.
        if (isVisibleToUser) {
            mRootView.findViewById(R.id.title_view).setBackgroundColor(getResources().getColor(AppConfig.CurSelectColor));
        }
    }
}
