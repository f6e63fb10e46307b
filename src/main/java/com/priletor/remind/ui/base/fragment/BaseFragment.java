/*
 * Gives fragments the same start-up order as BaseActivity. onCreateView inflates getLayoutId into
 * mRootView without attaching it, and onViewCreated then calls initView and initData, so both can
 * find views through mRootView.
 */
package com.priletor.remind.ui.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/*
* 碎片基类：onCreateView加载getLayoutId()到mRootView，视图建好后依次 initView、initData
* */
public abstract class BaseFragment extends Fragment {

    protected View mRootView;
    protected Context mContext;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept from onAttach so subclasses have a Context.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false because the fragment manager adds the returned view to the container
        // itself.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }
}
