/*
 * Serves a fixed list of fragments to a ViewPager, titled by a parallel list of strings with the
 * same indexes, and remembers the fragment the pager last made primary. Both lists are held by
 * reference. A title list shorter than the fragment list fails in getPageTitle.
 */
package com.priletor.remind.ui.base.fragment;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/*
* ViewPager的碎片适配器（碎片列表和标题同序）；getCurFragment 为当前显示的页
* */
public class FragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;
    private List<String> mTitles;
    /**
     * Null until the pager first calls setPrimaryItem.
     */
    private Fragment mCurFragment;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager passes the object returned by instantiateItem, which for FragmentPagerAdapter
        // is the Fragment, so the cast holds.
        mCurFragment = (Fragment) object;
    }

    public Fragment getCurFragment() {
        return mCurFragment;
    }
}
