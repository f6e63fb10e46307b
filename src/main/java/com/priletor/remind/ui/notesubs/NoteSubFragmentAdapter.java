/*
 * Pager adapter backed by two parallel lists, kept as given: page i shows fragment i under title
 * i. The page count comes from the fragment list alone, so the title list must be at least as
 * long, or getPageTitle throws for the extra pages.
 */
package com.priletor.remind.ui.notesubs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/*
* 记事本分类的ViewPager适配器，标题显示在TabLayout上。
* NoteFragment每次刷新都新建适配器和碎片，所以用FragmentStatePagerAdapter：它不按标签找回旧碎片；
* 只让当前页onResume，因为NoteSubFragment在onResume里记下导出用的记事本
* */
public class NoteSubFragmentAdapter extends FragmentStatePagerAdapter {

    private List<String> mTitles;
    private List<Fragment> mFragments;

    public NoteSubFragmentAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mTitles = titles;
        mFragments = fragments;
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
}
