/*
 * Shows a page of three entries that each open their own activity, but sends the user to the login
 * screen first when DataMgr reports no login. The title bar colour is reapplied from
 * AppConfig.CurSelectColor both on resume and whenever the page becomes visible to the user, so a
 * colour changed elsewhere appears here without rebuilding the page.
 */
package com.priletor.remind.ui;

import android.view.View;

import com.priletor.remind.AppConfig;
import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.ui.base.fragment.BaseFragment;

public class FindFragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected void initView() {
        // All three entries share this fragment's onClick, which tells them apart by view id.
        mRootView.findViewById(R.id.password_group).setOnClickListener(this);
        mRootView.findViewById(R.id.tips_group).setOnClickListener(this);
        mRootView.findViewById(R.id.games_group).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mRootView.findViewById(R.id.title_view).setBackgroundColor(getResources().getColor(AppConfig.CurSelectColor));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // Repeats the onResume colouring because a page switched into view may not get
            // onResume again.
            mRootView.findViewById(R.id.title_view).setBackgroundColor(getResources().getColor(AppConfig.CurSelectColor));
        }
    }

    @Override
    public void onClick(View view) {
        // The login check comes before the switch, so no entry opens its activity without a login.
        if (!DataMgr.get().isLogin()) {
            ActivityLogin.show(getActivity());
            return;
        }
        switch (view.getId()) {
            case R.id.password_group:
                ActivityAllPassword.show(getActivity());
                break;
            case R.id.tips_group:
                ActivityTips.show(getActivity());
                break;
            case R.id.games_group:
                ActivityAllGame.show(getActivity());
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find;
    }

    @Override
    protected void initData() {

    }
}
