/*
 * Shows the user's profile page: nickname, gold, days since registration, sign-in count,
 * saved-password count and an unread-message marker, plus rows that open other screens. resetData
 * fills these from DataMgr and ends in setSignState, which sets the sign-in button from a stored
 * last-sign time. MainActivity calls resetData on resume, and calls signSuc or getSignInfoSuc when
 * sign broadcasts arrive. Every tap except the settings row sends a logged-out user to the login
 * screen instead.
 */
package com.priletor.remind.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priletor.remind.AppConfig;
import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.ui.base.fragment.BaseFragment;
import com.priletor.remind.utils.DateUtil;
import com.priletor.remind.utils.SharedPreferenceUtil;
import com.priletor.remind.utils.StringUtil;
import com.priletor.remind.utils.ToastUtil;

import java.util.Calendar;

/**
 * 我的页面
 */
public class MyInfoFragment extends BaseFragment implements View.OnClickListener {
	
	private boolean mTodayHasSign = false;
	
	/***********************************************/
	private TextView mNikeName;
	private Button mGotoLogin;
	private View mExInfoGroup;
	//拓展信息
	private TextView mMyPasswordCount;
	private TextView mMyMsgCount;
	
	/***********************************************/
	
	public MyInfoFragment(){}
		
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_myinfo;
	}

	/**
	 * Caches the views that resetData updates repeatedly and routes every clickable row, the
	 * nickname and both sign-in views to onClick.
	 */
	@Override
	protected void initView() {
        //我的昵称
        mNikeName = mRootView.findViewById(R.id.my_name_text_infopage);
        mNikeName.setOnClickListener(this);
        mGotoLogin = mRootView.findViewById(R.id.goto_login);
        mGotoLogin.setOnClickListener(this);
        mExInfoGroup = mRootView.findViewById(R.id.ex_info_group);
        //我的信息统计
        mMyPasswordCount = mRootView.findViewById(R.id.my_password_count);
        mMyMsgCount = mRootView.findViewById(R.id.my_msg_count);
		mRootView.findViewById(R.id.ReLayout_myshop).setOnClickListener(this);
		mRootView.findViewById(R.id.ReLayout_my_password).setOnClickListener(this);
		mRootView.findViewById(R.id.ReLayout_suggestion).setOnClickListener(this);
		mRootView.findViewById(R.id.ReLayout_gold_details).setOnClickListener(this);
		mRootView.findViewById(R.id.ReLayout_sys_set).setOnClickListener(this);
		mRootView.findViewById(R.id.ReLayout_color_style).setOnClickListener(this);
		mRootView.findViewById(R.id.ReLayout_msg).setOnClickListener(this);
		mRootView.findViewById(R.id.ReLayout_question).setOnClickListener(this);
		//签到
		mRootView.findViewById(R.id.sign_img).setOnClickListener(this);
		mRootView.findViewById(R.id.sign_text).setOnClickListener(this);
	}
	
	@Override
	protected void initData() {		
		resetData();
	}
	
	@Override	
	public void onResume() {
		super.onResume();
		//设置主题颜色
		mRootView.findViewById(R.id.top_group).setBackgroundColor(getResources().getColor(AppConfig.CurSelectColor));
	}
	
	//fragment可见性发生变化
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    // mRootView can still be null when the hint arrives before the view is built, hence the
	    // check; onResume repeats the same recolouring.
	    if(isVisibleToUser && mRootView != null) {
	    	//设置主题颜色
			mRootView.findViewById(R.id.top_group).setBackgroundColor(getResources().getColor(AppConfig.CurSelectColor));
	    }
	}
	
	/**
	 * Logged in, it fills the profile and counters from DataMgr.User and DataMgr's lists. Logged
	 * out, it shows a placeholder name, the login button and only the stored sign count. In both
	 * cases setSignState runs last to refresh the sign-in button.
	 */
	public void resetData() {
		if(DataMgr.get().isLogin()) {
			mNikeName.setText(DataMgr.get().User.NikeName);
			mGotoLogin.setVisibility(View.GONE);
			mExInfoGroup.setVisibility(View.VISIBLE);
			//gold
			((TextView)mRootView.findViewById(R.id.ex_gold)).setText("" + DataMgr.get().User.Gold);
			//ex info reg day
			long dateline = DataMgr.get().User.RegisteTime;
			long currentTime = System.currentTimeMillis();
			// RegisteTime is in seconds, so the count is whole elapsed days plus one: registering
			// 30 hours ago gives 108000 / 86400 = 1, shown as 2.
			int day = (int)((currentTime / 1000 - dateline) / 86400 + 1);
			// Less than a day can still cross midnight: registering at 22:00 and viewing at 08:00
			// gives 1, but because the calendar days differ it is raised to 2.
			if(day < 2 && !DateUtil.CalendarIsSameDay(currentTime, dateline * 1000)) {
				day = 2;
			}
			((TextView)mRootView.findViewById(R.id.ex_reg_day)).setText("" + day);
			//sign day
			((TextView)mRootView.findViewById(R.id.ex_sign_day)).setText("0");
			 //password count
			mMyPasswordCount.setText("" + DataMgr.get().PasswordList.size());
			//msg
			mMyMsgCount.setVisibility(View.GONE);
			// The marker was hidden just above and is shown if any message has HasRead == 0; an
			// empty list leaves it hidden.
			for(int i = 0; i < DataMgr.get().MsgList.size(); i ++) {
				if(DataMgr.get().MsgList.get(i).HasRead == 0) {
					mMyMsgCount.setVisibility(View.VISIBLE);
				}
			}
		}
		else {
			mNikeName.setText("未登录");
			mGotoLogin.setVisibility(View.VISIBLE);
			mExInfoGroup.setVisibility(View.GONE);
			int signDay = DataMgr.get().UserSignCount;
			((TextView)mRootView.findViewById(R.id.ex_sign_day)).setText("" + signDay);
			mMyPasswordCount.setText("");
		}
		setSignState();
	}
	
	/**
	 * Logged-out users always see the unsigned state. Logged-in users see the signed state only if
	 * the stored last_sign_time is at or after today's local midnight.
	 */
	public void setSignState() {
		if(!DataMgr.get().isLogin()) {
			((TextView)mRootView.findViewById(R.id.sign_text)).setText("打卡");
			((ImageView)mRootView.findViewById(R.id.sign_img)).setImageResource(R.drawable.unsign);
		}
		else {
			int signDay = DataMgr.get().UserSignCount;
			((TextView)mRootView.findViewById(R.id.ex_sign_day)).setText("" + signDay);
			//今天零点的时间戳（秒）
			Calendar calendar = Calendar.getInstance();
			// Subtracting the seconds elapsed since local midnight from the current epoch second
			// gives midnight's epoch second. E.g. at 09:30:15 that is now minus 34215; a
			// last_sign_time earlier than this means no sign-in happened today.
			int todayPassSec = (int)(System.currentTimeMillis() / 1000) - (calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND));
			if(todayPassSec > SharedPreferenceUtil.getInt("last_sign_time")) {
				//当天没有签到
				((TextView)mRootView.findViewById(R.id.sign_text)).setText("打卡");
				((ImageView)mRootView.findViewById(R.id.sign_img)).setImageResource(R.drawable.unsign);
			}
			//当天已签到
			else {
				((TextView)mRootView.findViewById(R.id.sign_text)).setText("已打卡");
				((ImageView)mRootView.findViewById(R.id.sign_img)).setImageResource(R.drawable.sign);
			}
		}
	}
	
	/**
	 * MainActivity's receiver calls this and signSuc after sign data loads or a sign-in succeeds;
	 * signSuc also reloads the gold figure from DataMgr.User.
	 */
	public void getSignInfoSuc() {
		setSignState();
	}
	public void signSuc() {
		((TextView)mRootView.findViewById(R.id.ex_gold)).setText("" + DataMgr.get().User.Gold);
		setSignState();
	}
	
	@Override
	public void onClick(View v) {
		// The settings row is the only one reachable without logging in; any other tap while
		// logged out opens the login screen and stops here.
		if(R.id.ReLayout_sys_set != v.getId() && !DataMgr.get().isLogin()) {
			ActivityLogin.show(getActivity());
			return;
		}
		switch (v.getId()) {
		case R.id.my_name_text_infopage:
			if(DataMgr.get().isLogin()) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.new_remind_dlg_input, null);
				final android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(getActivity()).create();
				dlg.show();
				//window点击外围区域是否消失  
		        dlg.setCancelable(false);
				dlg.getWindow().setContentView(layout);
				//允许对话框中的输入框弹出软键盘
				dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				final EditText inputText = layout.findViewById(R.id.input);
				inputText.setHint("修改昵称");
				Button button = (Button) layout.findViewById(R.id.submit);
				//取消修改昵称
				Button buttonCancel = (Button) layout.findViewById(R.id.cancel);
				buttonCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dlg.cancel();
					}
				});
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The input is trimmed before the checks, so "  Tom  " is saved as "Tom"
						// and spaces alone count as empty. Names over 20 characters are rejected,
						// and the dialog stays open; because of setCancelable(false), the cancel
						// button is then the only other way to close it.
						String input = inputText.getText().toString().trim();
						if(StringUtil.isEmpty(input)) {
							ToastUtil.ShowText("昵称不能为空");
						}
						else {
							if(input.length() > 20) {
								ToastUtil.ShowText("昵称不能过长");
							}
							else {
								DataMgr.get().modifyNikeName(input);	
								mNikeName.setText(DataMgr.get().User.NikeName);
								dlg.dismiss();
							}
						}
					}
				});
			}
			else {
				ActivityLogin.show(getActivity());
			}
			break;
		
		case R.id.goto_login:
			ActivityLogin.show(getActivity());
			break;
		case R.id.sign_text:
		case R.id.sign_img:
			// Both the sign image and its label start a sign-in through DataMgr; MainActivity
			// forwards a later do_sign_suc broadcast to signSuc.
			if(!mTodayHasSign) DataMgr.get().doSign();
			break;
		case R.id.ReLayout_myshop:
			ActivityRecharge.show(getActivity());
			break;
		case R.id.ReLayout_my_password:
			ActivityAllPassword.show(getActivity());
			break;
		case R.id.ReLayout_gold_details:
			ActivityGoldDetails.show(getActivity());
			break;
		case R.id.ReLayout_sys_set:
			ActivitySystemSet.show(getActivity());
			break;
		case R.id.ReLayout_color_style:
			ActivityColorStyle.show(getActivity());
			break;
		case R.id.ReLayout_suggestion:
			ActivitySuggestion.show(getActivity());
			break;
		case R.id.ReLayout_msg:
			ActivityMyMsg.show(getActivity());
			break;
		case R.id.ReLayout_question:
			ActivityTips.show(getActivity());
			break;
		default:
			break;
		}
	}
	
}
