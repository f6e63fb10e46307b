/*
 * Hosts the app's four main pages as fragments inside one container and switches among them from a
 * bottom tab bar. showFragment creates a page the first time it is selected, hides the others in
 * the same transaction and recolours every tab icon and label. mCurFragment remembers which tab
 * icon id is active, so onStart can restore it. A broadcast receiver registered in onStart and
 * removed in onStop turns in-app action strings into refresh calls on the page fragments. onResume
 * repeats several of those refreshes, since broadcasts sent while the activity is stopped never
 * arrive.
 */
package com.priletor.remind.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.struct.RemindStruct;
import com.priletor.remind.ui.base.activity.BaseActivity;
import com.priletor.remind.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	
	/* 需要进行检测的权限数组 */
	private static int REQUEST_PERMISSION_CODE = 1;
    /**
     * Requested together in onCreate, but only element 0 is checked, both before requesting and in
     * onRequestPermissionsResult.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.REQUEST_INSTALL_PACKAGES
    };
	
	/**
	 * Holds the view id of the active tab icon (R.id.btn_remind, btn_note, btn_myinfo or
	 * btn_find), not a position; it starts as btn_remind in initView and is rewritten by each
	 * showFragment call.
	 */
	private int mCurFragment;
	
	/************************************************************/
	//四个主要碎片
	public RemindFragment mRemindFragment;
	/**
	 * These page fields stay null until showFragment first selects their tab, so callers such as
	 * onResume null-check them before use.
	 */
	public MyInfoFragment mMyInfoFragment;
	public FindFragment mFindFragment;
	public NoteFragment mNoteFragment;
	
	/************************************************************/
	private ImageView mTabBtnRemind;
	private TextView mTabTextRemind;
	private ImageView mTabBtnMyInfo;
	private TextView mTabTextMyInfo;
	private ImageView mTabBtnFind;
	private TextView mTabTextFind;
	private ImageView mTabBtnNote;
	private TextView mTabTextNote;
	/************************************************************/
	private boolean mIsFirstonResume = true;
	/**
	 * Created once with the activity and reused for every onStart/onStop registration pair.
	 */
	private ActivityMainBroadcastReciver receiver = new ActivityMainBroadcastReciver();
	/************************************************************/
	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}
		
	/**
	 * Looks up each tab's icon and label and wires the enclosing switch containers to onClick;
	 * showFragment writes to these eight views, so they must be assigned before onStart first
	 * calls it.
	 */
	@Override
	protected void initView() {
		//沉浸模式
		setStatusBarDarkMode();
		//主页
		mTabBtnRemind = (ImageView)findViewById(R.id.btn_remind);
		findViewById(R.id.home_switch).setOnClickListener(this);
		mTabTextRemind = (TextView)findViewById(R.id.text_remind);
		//筆記
		mTabBtnNote = (ImageView)findViewById(R.id.btn_note);
		findViewById(R.id.note_switch).setOnClickListener(this);
		mTabTextNote = (TextView)findViewById(R.id.text_note);
		//我的信息
		mTabBtnMyInfo = (ImageView)findViewById(R.id.btn_myinfo);
		findViewById(R.id.myinfo_switch).setOnClickListener(this);
		mTabTextMyInfo = (TextView)findViewById(R.id.text_myinfo);
		//發現
		mTabBtnFind = (ImageView)findViewById(R.id.btn_find);
		findViewById(R.id.more_switch).setOnClickListener(this);
		mTabTextFind = (TextView)findViewById(R.id.text_find);
		
		// Default tab that onStart shows; the first onResume then moves to the note tab.
		mCurFragment = R.id.btn_remind;
		
		ImmersionBar.with(this)
				.statusBarDarkFont(true) 			 //状态栏字体是深色，不写默认为亮色
				.navigationBarDarkIcon(true)   	 //导航栏图标是深色，不写默认为亮色
				.navigationBarColor(R.color.colorPrimary) 	 //单独指定导航栏的颜色，普通模式默认黑色，全面屏模式透明，如果不想改变导航栏的颜色，可以不写
				.init();
	}
	
	/**
	 * Re-shows the remembered tab on every start, creating its fragment if needed, then registers
	 * the receiver for the fifteen actions it dispatches.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		showFragment(mCurFragment);
		IntentFilter filter = new IntentFilter();
		filter.addAction("load_remind_finish");
		filter.addAction("remind_finish_state_change");
		filter.addAction("remind_on_click");
		filter.addAction("do_sign_suc");
		filter.addAction("user_logout");
		filter.addAction("app_must_update");
		filter.addAction("get_sign_info_suc");
		filter.addAction("delete_remind_suc");
		filter.addAction("app_down_load_finish");
		filter.addAction("create_new_note_type_suc");
		filter.addAction("note_sort_ok");
		filter.addAction("delete_note_suc");
		filter.addAction("delete_note_type_suc");
		filter.addAction("load_note_finish");
		filter.addAction("load_note_type_finish");
		// RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions; the matching
		// unregisterReceiver is in onStop, so each start registers the receiver once.
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}
	
	@Override
	protected void initData() {		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//检查权限 可根据实际需求在适当的地方去请求权限
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			if (ActivityCompat.checkSelfPermission(this, PERMISSIONS_STORAGE[0])
					!= PackageManager.PERMISSION_GRANTED) {
				//请求权限
				ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
			}
		}
	}
	
	/* 权限请求回调 对应于ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE) */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_PERMISSION_CODE) {
			// Warns when the result arrays are empty, as they are for an interrupted request, or
			// when the first permission was refused; results for the other two entries are
			// ignored. E.g. grantResults {DENIED, GRANTED, GRANTED} still shows the toast.
			if (!(permissions.length > 0 && permissions[0].equals(PERMISSIONS_STORAGE[0]) && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				/* 第一个权限未通过 提示警告 */
				ToastUtil.ShowTextLong("未开启相关权限，App部分功能将无法工作");
				return;
			}
		}
	}
	
	/**
	 * Refreshes whichever pages already exist and reopens the update dialog while DataMgr's
	 * AppMustUpdate flag is set. On the very first resume it switches to the note tab. On a cold
	 * start onStart has already shown the remind tab, so both RemindFragment and NoteFragment get
	 * created, and the note page is left visible.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(mRemindFragment != null) mRemindFragment.loadRemindFinish();
		if(mMyInfoFragment != null) mMyInfoFragment.resetData();
		if(mNoteFragment != null) mNoteFragment.refreshNoteTypes();
		if(DataMgr.get().AppMustUpdate) popUpdateWindow();
		if(mIsFirstonResume) {
			mIsFirstonResume = false;
			//首次onResume时切换到笔记页
			showFragment(R.id.btn_note);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();				
		// Pairs with the registration in onStart; broadcasts sent while the activity is stopped
		// are lost.
		unregisterReceiver(receiver);
	}
	
	@Override
	public void onClick(View v) {
		// The tab icon id and its surrounding switch container id both map to the icon id, because
		// showFragment recognises only icon ids.
		switch (v.getId()) {
		case R.id.btn_remind:
		case R.id.home_switch:
			showFragment(R.id.btn_remind);
			break;
		case R.id.btn_note:
		case R.id.note_switch:
			showFragment(R.id.btn_note);
			break;
		case R.id.btn_myinfo:
		case R.id.myinfo_switch:
			showFragment(R.id.btn_myinfo);
			break;
		case R.id.btn_find:
		case R.id.more_switch:
			showFragment(R.id.btn_find);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only queues hide operations on the caller's transaction; nothing takes effect until
	 * showFragment commits that transaction.
	 */
	protected void hideAllFragment(FragmentTransaction transaction) {
		if (mRemindFragment != null) {
			transaction.hide(mRemindFragment);
		}
		if (mMyInfoFragment != null) {
			transaction.hide(mMyInfoFragment);
		}
		if (mFindFragment != null) {
			transaction.hide(mFindFragment);
		}
		if (mNoteFragment != null) {
			transaction.hide(mNoteFragment);
		}
	}
	
	/**
	 * Each branch adds its fragment to content_layout on first selection and reuses it afterwards,
	 * so a page keeps its state across tab switches. Hiding every page first leaves only the
	 * chosen one visible after commit. The chosen tab gets common_icon_color text and its _p
	 * drawable; the other three get the normal colour and their _n drawables.
	 */
	protected void showFragment(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		hideAllFragment(transaction);
		if (R.id.btn_remind == index) {
			if (mRemindFragment == null) {
				mRemindFragment = new RemindFragment();
				transaction.add(R.id.content_layout, mRemindFragment);
			}
			mTabTextRemind.setTextColor(getResources().getColor(R.color.common_icon_color));
			mTabTextMyInfo.setTextColor(getResources().getColor(R.color.main_activity_tab_color_normal));
			mTabTextFind.setTextColor(getResources().getColor(R.color.main_activity_tab_color_normal));
			mTabTextNote.setTextColor(getResources().getColor(R.color.main_activity_tab_color_normal));
			
			mTabBtnRemind.setBackgroundResource(R.drawable.home_p);
			mTabBtnMyInfo.setBackgroundResource(R.drawable.my_n);
			mTabBtnFind.setBackgroundResource(R.drawable.find_n);
			mTabBtnNote.setBackgroundResource(R.drawable.note_n);
			transaction.show(mRemindFragment).commit();
		} else if (R.id.btn_note == index) {
			if (mNoteFragment == null) {
				mNoteFragment = new NoteFragment();
				transaction.add(R.id.content_layout, mNoteFragment);
			}
			mTabTextRemind.setTextColor(getResources().getColor(R.color.main_activity_tab_color_normal));
			mTabTextMyInfo.setTextColor(getResources().getColor(R.color.main_activity_tab_color_normal));
			mTabTextFind.setTextColor(getResources().getColor(R.color.main_activity_tab_color_normal));
			mTabTextNote.setTextColor(getResources().getColor(R.color.common_icon_color));
			
			mTabBtnRemind.setBackgroundResource(R.drawable.home_n);
			mTabBtnMyInfo.setBackgroundResource(R.drawable.my_n);
			mTabBtnFind.setBackgroundResource(R.drawable.find_n);
			mTabBtnNote.setBackgroundResource(R.drawable.note_p);
			transaction.show(mNoteFragment).commit();
		} else if (R.id.btn_myinfo == index) {
			if (mMyInfoFragment == null) {
				mMyInfoFragment = new MyInfoFragment();
				transaction.add(R.id.content_layout, mMyInfoFragment);
			}
			mTabTextRemind.setTextColor(getResources().getColor(R.color.main_activity_tab_color_normal));
			mTabTextMyInfo.setTextColor(getResources().getColor(R.color.common_icon_color));
			mTabTextFind.setTextColor(getResources().getColor(R.color.main_activity_tab_color_normal));
			mTabTextNote.setTextColor(getResources().getColor(R.color.main_activity_tab_color_normal));
			
			mTabBtnRemind.setBackgroundResource(R.drawable.home_n);
			mTabBtnMyInfo.setBackgroundResource(R.drawable.my_p);
			mTabBtnFind.setBackgroundResource(R.drawable.find_n);
			mTabBtnNote.setBackgroundResource(R.drawable.note_n);
			transaction.show(mMyInfoFragment).commit();
		} else if (R.id.btn_find == index) {
			if (mFindFragment == null) {
				mFindFragment = new FindFragment();
				transaction.add(R.id.content_layout, mFindFragment);
			}
			mTabTextRemind.setTextColor(getResources().getColor(R.color.main_activity_tab_color_normal));
			mTabTextMyInfo.setTextColor(getResources().getColor(R.color.main_activity_tab_color_normal));
			mTabTextFind.setTextColor(getResources().getColor(R.color.common_icon_color));
			mTabTextNote.setTextColor(getResources().getColor(R.color.main_activity_tab_color_normal));
			
			mTabBtnRemind.setBackgroundResource(R.drawable.home_n);
			mTabBtnMyInfo.setBackgroundResource(R.drawable.my_n);
			mTabBtnFind.setBackgroundResource(R.drawable.find_p);
			mTabBtnNote.setBackgroundResource(R.drawable.note_n);
			transaction.show(mFindFragment).commit();
		}
		// Remembered so that onStart restores this tab and onBackPressed knows whether the remind
		// page is in front.
		mCurFragment = index;
	}
	
	/**
	 * Shows a dialog that back presses and outside taps cannot dismiss; its submit button starts
	 * the in-app update service with the app name and DataMgr.AppUpdatePageUrl.
	 */
	protected void popUpdateWindow() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dlg_goto_update, null);
		final android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(this).create();
		dlg.show();
		//window点击外围区域是否消失  
        dlg.setCancelable(false);
		// The custom layout is set on the window after show(), because AlertDialog installs its
		// own content when first shown and would otherwise replace it.
		dlg.getWindow().setContentView(layout);
		Button button = (Button) layout.findViewById(R.id.submit);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//启动更新服务
				Intent intent = new Intent();
		        intent.setAction("app_update_intent");
		        intent.putExtra("appname", "熊猫记事本");
		        intent.putExtra("appurl", DataMgr.get().AppUpdatePageUrl);
		        // Restricting the intent to this package makes the implicit service intent
		        // explicit, which Android requires for startService.
		        intent.setPackage(getPackageName());
		        startService(intent);
			}
		});
	}
	
	private boolean mBackKeyPressed = false;
	@Override
    /**
     * 双击两次back退出程序
     */
    public void onBackPressed() {
        // On the remind tab, a back press first asks the remind page to scroll to the current day
        // and is consumed there. The double-press exit logic below runs only when the current day
        // is already showing.
        if(R.id.btn_remind == mCurFragment && !mRemindFragment.isCurrentDay()) {
            mRemindFragment.scrollToCurrent();
            return;
        }
        // The first press sets mBackKeyPressed, and a Timer clears it 2000 ms later on its own
        // thread. A second press inside that window calls System.exit(0), which ends the whole
        // process rather than just finishing the activity. E.g. presses at 0 s and 1.5 s exit,
        // while presses at 0 s and 2.5 s only show the toast twice.
        if (!mBackKeyPressed) {
            /*形式参数显示
             *第一个形式参数Context context:上下文
             *第二个形式参数CharSequence text:显示的内容
             *第三个形式参数int duration:显示的时间  是0短  1长*/
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mBackKeyPressed = true;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    mBackKeyPressed = false;
                }
            }, 2000);
        } else {
            System.exit(0);
        }
    }
	
	/**
	 * Dispatches each in-app action to the page that owns the data: note actions go to
	 * NoteFragment, remind actions to RemindFragment, sign actions to MyInfoFragment, and
	 * app_must_update to popUpdateWindow. The two load actions are tested as separate ifs before
	 * the else-if chain, but each action string matches at most one branch.
	 */
	private class ActivityMainBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {            
            String action = intent.getAction();
            if(action.equals("load_note_finish")) {
            	mNoteFragment.refreshData();
            }
            if(action.equals("load_note_type_finish")) {
            	mNoteFragment.refreshData();
            }
            if(action.equals("create_new_note_type_suc")) {
            	mNoteFragment.refreshData();
            }
            else if(action.equals("note_sort_ok")) {
            	mNoteFragment.refreshData();
            }
            else if(action.equals("delete_note_type_suc")) {
            	mNoteFragment.refreshData();
            }
            else if(action.equals("delete_note_suc")) {
            	mNoteFragment.notifyDataSetChanged();
            }
            else if(action.equals("load_remind_finish")) {
            	mRemindFragment.loadRemindFinish();
            }
            else if(action.equals("remind_finish_state_change")) {
            	// The id arrives under the key "remind" and defaults to 0; an id that DataMgr does
            	// not know yields null, and the broadcast is then ignored. Otherwise the new state
            	// is sent to the server and stored locally before the list reloads.
            	int remindId = intent.getIntExtra("remind", 0);
            	RemindStruct remind = DataMgr.get().getRemindById(remindId);
        		if(remind != null) {
        			//保存完成状态
    				DataMgr.get().saveRemindFinishStateToServer(remind);
    				DataMgr.get().DBHelper.saveLocalRemindFinishState(remind);
        			//刷新列表
        			if(mRemindFragment != null) mRemindFragment.loadRemindFinish(); 
        		}
            }
	      	else if(action.equals("remind_on_click")) {
	      		// Opens ActivityNewRemind for the tapped reminder; the show type defaults to 1006
	      		// when the sender omits it and is also used as the request code.
	      		int remindId = intent.getIntExtra("remindId", 0);
        		int showtype = intent.getIntExtra("NewRemindShowType", 1006);
        		Intent intentObj = new Intent(MainActivity.this, ActivityNewRemind.class);
        		intentObj.putExtra("RemindId", remindId);
        		intentObj.putExtra("NewRemindShowType", showtype);
        		startActivityForResult(intentObj, showtype);
            }
	      	else if(action.equals("do_sign_suc")) {
	      		if(mMyInfoFragment != null) mMyInfoFragment.signSuc();
            }
	      	else if(action.equals("user_logout")) {
            }
	      	else if(action.equals("app_must_update")) {
	      		popUpdateWindow();
            }
	      	else if(action.equals("get_sign_info_suc")) { 
	      		if(mMyInfoFragment != null) mMyInfoFragment.getSignInfoSuc();
		    }
	      	else if(action.equals("delete_remind_suc")) { 
	      		if(mRemindFragment != null) mRemindFragment.loadRemindFinish();
		    }
        }
    }

}
