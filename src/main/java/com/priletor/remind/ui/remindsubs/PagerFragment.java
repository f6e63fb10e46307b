/*
 * One page of a grouped reminder list. mType picks which of four adapters fills the
 * GroupRecyclerView, and that adapter's resetData result decides whether the list or the
 * empty-state group is shown. setType has to run before initView, because initView reads mType to
 * choose the adapter. notifyDataSetChanged reruns resetData on the same adapter to refresh the
 * page, and isScrollTop reports the list's scroll offset to CalendarLinearLayout.
 */
package com.priletor.remind.ui.remindsubs;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priletor.remind.R;
import com.priletor.remind.ui.base.fragment.BaseFragment;
import com.priletor.remind.ui.group.GroupItemDecoration;
import com.priletor.remind.ui.group.GroupRecyclerView;

public class PagerFragment extends BaseFragment {


    private GroupRecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private View no_remind_group;
    private int mType;//类型  1：今天  2：历史  3：已完成  4：未开始

    /**
     * Leaves mType at 0, so without a setType call initView builds no adapter and shows the empty
     * view.
     */
    static PagerFragment newInstance() {
        return new PagerFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pager;
    }

    public void setType(int type){
        this.mType = type;
    }

    @Override
    protected void initView() {
        no_remind_group = mRootView.findViewById(R.id.no_remind_group);

        mRecyclerView = (GroupRecyclerView) mRootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new GroupItemDecoration());

        // Stays false when mType is outside 1–4; then mAdapter stays null and the empty-state
        // group is shown.
        boolean hasData = false ;

        if (mType == 1){
            mAdapter = new RemindTodayAdapter(mContext);
            hasData = ((RemindTodayAdapter)mAdapter).resetData();
            mRecyclerView.setAdapter(mAdapter);
        }else if (mType  == 3){
            mAdapter = new RemindFinishedAdapter(mContext);
            hasData = ((RemindFinishedAdapter)mAdapter).resetData();
            mRecyclerView.setAdapter(mAdapter);
        }else if (mType  == 4){
            mAdapter = new RemindUnStartAdapter(mContext);
            hasData = ((RemindUnStartAdapter)mAdapter).resetData();
            mRecyclerView.setAdapter(mAdapter);
        }else if (mType == 2){
            mAdapter = new RemindHistoryAdapter(mContext);
            hasData = ((RemindHistoryAdapter)mAdapter).resetData();
            mRecyclerView.setAdapter(mAdapter);
        }

        // Exactly one of the empty-state group and the list is visible at a time.
        if (hasData){
            no_remind_group.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }else{
            no_remind_group.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
        mRecyclerView.notifyDataSetChanged();
    }

    @Override
    protected void initData() {

    }

    /**
     * True only when the list exists and its vertical scroll offset is 0, so it returns false
     * before initView has run.
     */
    public boolean isScrollTop(){

        if (mRecyclerView != null && mRecyclerView.computeVerticalScrollOffset() == 0 ){
            return true;
        }

        return false;
    }



    public void notifyDataSetChanged(){
        // mAdapter is null before initView and for an unknown mType, so nothing is refreshed in
        // those cases.
        if (mAdapter == null){
            return;
        }
        boolean hasData = false ;
        // Each cast must match the adapter class initView created for the same mType; changing
        // mType after initView makes the cast throw ClassCastException.
        if (mType == 1){
            hasData = ((RemindTodayAdapter)mAdapter).resetData();
        }else if (mType  == 3){
            hasData = ((RemindFinishedAdapter)mAdapter).resetData();
        }else if (mType  == 4){
            hasData = ((RemindUnStartAdapter)mAdapter).resetData();
        }else if (mType == 2){
            hasData = ((RemindHistoryAdapter)mAdapter).resetData();
        }
        mRecyclerView.notifyDataSetChanged();

        if (hasData){
            no_remind_group.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }else{
            no_remind_group.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }
}
