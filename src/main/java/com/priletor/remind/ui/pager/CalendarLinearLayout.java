/*
 * Lets the calendar's CalendarLayout ask whether the content under it is scrolled to its top. It
 * finds the ViewPager at child index 1, takes its adapter once, and forwards the question to the
 * current page when that page is a PagerFragment.
 */
package com.priletor.remind.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.haibin.calendarview.CalendarLayout;
import com.priletor.remind.ui.base.fragment.FragmentAdapter;
import com.priletor.remind.ui.remindsubs.PagerFragment;

public class CalendarLinearLayout extends LinearLayout implements CalendarLayout.CalendarScrollView {

    public CalendarLinearLayout(Context context) {
        super(context);
    }

    public CalendarLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Filled on the first isScrollToTop call that finds a ViewPager at child index 1, and not
     * cleared afterwards.
     */
    private FragmentAdapter mAdapter ;

    @Override
    public boolean isScrollToTop() {
        if (mAdapter == null){
            if (getChildCount() > 1) {
                View child = getChildAt(1);
                if (child instanceof ViewPager){
                    // The cast requires the pager's adapter to be a FragmentAdapter; any other
                    // adapter type throws ClassCastException here.
                    mAdapter = (FragmentAdapter)((ViewPager)child).getAdapter();
                }
            }
        }

        if (mAdapter != null && mAdapter.getCurFragment() instanceof PagerFragment){
            return mAdapter != null && ((PagerFragment)mAdapter.getCurFragment()).isScrollTop();
        }else{
            // When there is no adapter yet, or the current page is not a PagerFragment, the
            // content counts as being at its top.
            return true;
        }

    }
}
