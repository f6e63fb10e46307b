/*
 * Shows, edits or creates one reminder plan, chosen by the NewRemindShowType extra. initView looks
 * up the views and attaches listeners that write straight into mCurRemind. initData then fills
 * those views from a stored plan or sets defaults for a new one, and the date and lead pickers
 * report back through onActivityResult. Time and TimeRemind are epoch seconds, TimeRemind 0 means
 * no reminder, and mPreRemindTime holds the lead between the two. On submit, onClick validates the
 * plan, totals its GoldCost, may warn about the user's Gold, and doSubmit writes the plan into
 * DataMgr's list, the local database and DataMgr's add or update call before closing.
 */
package com.priletor.remind.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priletor.remind.AppConfig;
import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.struct.RemindStruct;
import com.priletor.remind.ui.base.activity.BaseActivity;
import com.priletor.remind.utils.ColorUtil;
import com.priletor.remind.utils.StringUtil;
import com.priletor.remind.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Registers itself as the click listener for every plain button and label wired in initView, so
 * onClick routes by view id. Checkbox changes go through the anonymous listeners instead.
 */
public class ActivityNewRemind extends BaseActivity implements View.OnClickListener {
    private TextView mRemindTime;
    private TextView mTextRemind;
    private TextView mTextTitle;
    private EditText mTitle;
    private EditText mContent;
    private Button mBtnSubmit;
    private Button mBtnClearTile;
    private Button mBtnClearContent;
    private Button mBtnGetRemindTime;
    private Button mBtnGetDate;

    /**
     * Panel holding the reminder channels (WeChat, SMS, DingDing, Qywx). It starts hidden and is
     * shown whenever a reminder is set.
     */
    private View mRemindTypeInfo;
    private CheckBox mNotRemindCheckBox;
    private CheckBox mDoRemindCheckBox;

    private CheckBox mWxRemindCheckBox;

    /**
     * SMS channel box; the numbers it controls are listed in mMsgPhoneList inside msg_group.
     */
    private CheckBox mTelMsgCheckBox;
    private ListView mMsgPhoneList;

    private CheckBox mDingDingCheckBox;
    private CheckBox mQYWXCheckBox;

    private CheckBox mAutoFinishCheckBox;
    private CheckBox mHandFinishCheckBox;


    /**
     * The plan that every control edits. It starts as a blank RemindStruct. In modes 1004 and 1005
     * initData replaces it with the clone of the stored plan, and if that lookup or clone throws,
     * this blank one is kept.
     */
    private RemindStruct mCurRemind=new RemindStruct();
    /**
     * Lead in seconds between Time and TimeRemind, where 0 means on time. Either reminder checkbox
     * resets it to 0, the lead picker (request 1001) sets it, and it is subtracted from a newly
     * picked date so the lead survives a date change.
     */
    private int mPreRemindTime=0;

    /**
     * Set only by doSubmit. The submit case checks it first, so a later tap on the submit button
     * starts nothing.
     */
    private boolean mHasSubmit=false;

    // 1004: view details, 1005: edit, 1006: create new
    private int mIntentType=1006;

    /**
     * Starts the screen with no extras, so initData falls back to mode 1006 and builds a new plan.
     */
    public static void show(Context context) {
        Intent i=new Intent(context, ActivityNewRemind.class);
        context.startActivity(i);
    }
    /**
     * Fills the views for the mode read from the intent. It reads the views that initView looks
     * up, so initView must have run before it. Mode 1004 shows a stored plan read-only, 1005 loads
     * one for editing and 1006 sets defaults for a new plan; any other value leaves the views as
     * initView set them.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent!=null)
        {
            mIntentType=intent.getIntExtra("NewRemindShowType", 1006);
        }
        if(mIntentType==1004){
            mTextTitle.setText("计划详情");
            mBtnSubmit.setVisibility(View.GONE);
            // RemindId selects the stored plan in DataMgr. The whole getRemindById(...).clone()
            // chain sits inside the try, so if the lookup yields null, the resulting exception is
            // caught and printed, and the blank plan from the field initializer stays.
            int RemindId=intent.getIntExtra("RemindId", 1006);
            try {
                mCurRemind=(RemindStruct) DataMgr.get().getRemindById(RemindId).clone();//必须保留原来的备份
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(mCurRemind==null){
                mCurRemind=new RemindStruct();
            }

            // Each field is filled and then disabled, so the text stays visible but cannot be
            // edited.
            mTitle.setText(mCurRemind.Title);
            mTitle.setEnabled(false);

            mContent.setText(mCurRemind.Content);
            mContent.setEnabled(false);
            if(StringUtil.isEmpty(mCurRemind.Content)){
                mContent.setHint("没有备注");
            }

            // Time is kept in seconds, so it is multiplied by 1000 because Date takes
            // milliseconds.
            SimpleDateFormat sdf = new SimpleDateFormat( "yyyy/MM/dd HH:mm");
            mRemindTime.setText(sdf.format(new Date(mCurRemind.Time*1000)));
            mBtnGetDate.setVisibility(View.GONE);
            mBtnClearTile.setVisibility(View.GONE);
            mBtnClearContent.setVisibility(View.GONE);
            mBtnGetRemindTime.setVisibility(View.GONE);

            // The lead Time - TimeRemind is split into whole days, hours and minutes, and leftover
            // seconds are dropped. Example: a lead of 90,060 s gives day 90,060/86,400 = 1; the
            // remainder 3,660 gives hour 1; 3,660 % 3,600 = 60 gives min 1. The text becomes 提前
            // 1天1小时1分钟.
            long day=(mCurRemind.Time-mCurRemind.TimeRemind)/86400;
            long hour=(mCurRemind.Time-mCurRemind.TimeRemind)%86400/3600;
            long min=(mCurRemind.Time-mCurRemind.TimeRemind)%86400%3600/60;

            String RemindStr="提前 ";
            // Only nonzero parts are appended. Example: a lead of 7,200 s gives day 0, hour 2 and
            // min 0, so the text is 提前 2小时.
            if(day>0){
                RemindStr="提前 "+String.format("%d天",day);
            }
            if(hour>0){
                RemindStr+=String.format("%d小时",hour);
            }
            if(min>0){
                RemindStr+=String.format("%d分钟",min);
            }
            // This runs last, so a zero lead time and no reminder (TimeRemind 0) win over the text built above.
            if(mCurRemind.Time==mCurRemind.TimeRemind){
                RemindStr="准点提醒";
            }else if(mCurRemind.TimeRemind==0){
                RemindStr="不提醒";
            }
            mTextRemind.setText(RemindStr);

            // Each finish box's listener sets the other box to the opposite state and writes
            // AutoDone. Both writes use the value read here, so AutoDone is unchanged after the
            // bounce.
            mAutoFinishCheckBox.setChecked(mCurRemind.AutoDone);
            mAutoFinishCheckBox.setEnabled(false);
            mHandFinishCheckBox.setChecked(!mCurRemind.AutoDone);
            mHandFinishCheckBox.setEnabled(false);

            // setChecked fires the listeners added in initView whenever the state actually
            // changes. For a plan with TimeRemind != 0, they reset it to an on-time reminder, so
            // the plan's own lead and its text are put back after them.
            long timeRemind=mCurRemind.TimeRemind;
            mNotRemindCheckBox.setChecked(mCurRemind.TimeRemind==0);
            mNotRemindCheckBox.setEnabled(false);
            mDoRemindCheckBox.setChecked(mCurRemind.TimeRemind!=0);
            mDoRemindCheckBox.setEnabled(false);
            mCurRemind.TimeRemind=timeRemind;
            mTextRemind.setText(RemindStr);

            // The channel panel is shown for any plan that has a reminder; initView left it
            // hidden.
            if(mCurRemind.TimeRemind!=0) {
                mRemindTypeInfo.setVisibility(View.VISIBLE);
            }

            mWxRemindCheckBox.setChecked(mCurRemind.WxgzhRemind);
            mWxRemindCheckBox.setEnabled(false);

            // Each channel box mirrors whether the plan carries that channel: a nonempty phone
            // list, a DingDing webhook or a Qywx webhook.
            mTelMsgCheckBox.setChecked(mCurRemind.RemindPhones.size()>0);
            mTelMsgCheckBox.setEnabled(false);

            mDingDingCheckBox.setChecked(!StringUtil.isEmpty(mCurRemind.DingDingWebhook));
            mDingDingCheckBox.setEnabled(false);
            mQYWXCheckBox.setChecked(!StringUtil.isEmpty(mCurRemind.QywxWebhook));
            mQYWXCheckBox.setEnabled(false);

            // Details mode shows each webhook after a prefix. Edit mode below shows the bare
            // webhook, which is the same text the webhook dialogs write.
            if(!StringUtil.isEmpty(mCurRemind.QywxWebhook)) {
                findViewById(R.id.qyex_group).setVisibility(View.VISIBLE);
                TextView textView=findViewById(R.id.sz_qywx_webhook);
                textView.setText("企业微信WebHook: "+mCurRemind.QywxWebhook);
            }else{
                findViewById(R.id.qyex_group).setVisibility(View.GONE);
            }

            if(!StringUtil.isEmpty(mCurRemind.DingDingWebhook)) {
                findViewById(R.id.dingding_group).setVisibility(View.VISIBLE);
                TextView textView=findViewById(R.id.sz_ding_webhook);
                textView.setText("钉钉WebHook: "+mCurRemind.DingDingWebhook);
            }else{
                findViewById(R.id.dingding_group).setVisibility(View.GONE);
            }

            // The editable number list and its add button are hidden here. Instead, the phone row
            // shows all the plan's numbers as one string from getDisplayPhoneStr, and only when at
            // least one number is set.
            mMsgPhoneList.setVisibility( View.GONE);
            findViewById(R.id.msg_phone_list_father).setVisibility( View.GONE);
            findViewById(R.id.add_msg_phone).setVisibility(View.GONE);

            findViewById(R.id.phone).setVisibility(mCurRemind.RemindPhones.size()>0?View.VISIBLE:View.GONE);
            TextView  tel_text=findViewById(R.id.phone_text);
            tel_text.setText("短信提醒："+mCurRemind.getDisplayPhoneStr());

        }else if(mIntentType==1005){
            mTextTitle.setText("修改计划");
            mBtnSubmit.setText("提交修改");
            int RemindId=intent.getIntExtra("RemindId", 1006);
            try {
                mCurRemind=(RemindStruct) DataMgr.get().getRemindById(RemindId).clone();//必须保留原来的备份
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(mCurRemind==null){
                mCurRemind=new RemindStruct();
            }
            mTitle.setText(mCurRemind.Title);
            mContent.setText(mCurRemind.Content);

            SimpleDateFormat sdf = new SimpleDateFormat( "yyyy/MM/dd HH:mm");
            mRemindTime.setText(sdf.format(new Date(mCurRemind.Time*1000)));

            long day=(mCurRemind.Time-mCurRemind.TimeRemind)/86400;
            long hour=(mCurRemind.Time-mCurRemind.TimeRemind)%86400/3600;
            long min=(mCurRemind.Time-mCurRemind.TimeRemind)%86400%3600/60;

            String RemindStr="提前 ";
            if(day>0){
                RemindStr="提前 "+String.format("%d天",day);
            }
            if(hour>0){
                RemindStr+=String.format("%d小时",hour);
            }
            if(min>0){
                RemindStr+=String.format("%d分钟",min);
            }

            if(mCurRemind.Time==mCurRemind.TimeRemind){
                RemindStr="准点提醒";
            }else if(mCurRemind.TimeRemind==0){
                RemindStr="不提醒";
            }
            mTextRemind.setText(RemindStr);

            mAutoFinishCheckBox.setChecked(mCurRemind.AutoDone);
            mHandFinishCheckBox.setChecked(!mCurRemind.AutoDone);

            // As in details mode, the listeners' on-time reset is undone; the lead is kept for a new date.
            long timeRemind=mCurRemind.TimeRemind;
            mNotRemindCheckBox.setChecked(mCurRemind.TimeRemind==0);
            mDoRemindCheckBox.setChecked(mCurRemind.TimeRemind!=0);
            mCurRemind.TimeRemind=timeRemind;
            // The lead is cast to int and kept for later date picks. For a plan without a reminder
            // it stays 0, matching the not_remind box checked just above.
            mPreRemindTime=timeRemind==0?0:(int)(mCurRemind.Time-timeRemind);
            mTextRemind.setText(RemindStr);

            if(mCurRemind.TimeRemind!=0){
                mRemindTypeInfo.setVisibility(View.VISIBLE);
            }

            mWxRemindCheckBox.setChecked(mCurRemind.WxgzhRemind);

            mTelMsgCheckBox.setChecked(mCurRemind.RemindPhones.size()>0);

            mDingDingCheckBox.setChecked(!StringUtil.isEmpty(mCurRemind.DingDingWebhook));
            mQYWXCheckBox.setChecked(!StringUtil.isEmpty(mCurRemind.QywxWebhook));

            // When shown, either group's label can be tapped to replace the webhook through the
            // sz_ding_webhook or sz_qywx_webhook click case.
            if(!StringUtil.isEmpty(mCurRemind.QywxWebhook)) {
                findViewById(R.id.qyex_group).setVisibility(View.VISIBLE);
                TextView textView=findViewById(R.id.sz_qywx_webhook);
                textView.setText(mCurRemind.QywxWebhook);
            }else{
                findViewById(R.id.qyex_group).setVisibility(View.GONE);
            }

            if(!StringUtil.isEmpty(mCurRemind.DingDingWebhook)) {
                findViewById(R.id.dingding_group).setVisibility(View.VISIBLE);
                TextView textView=findViewById(R.id.sz_ding_webhook);
                textView.setText(mCurRemind.DingDingWebhook);
            }else{
                findViewById(R.id.dingding_group).setVisibility(View.GONE);
            }

            // The adapter reads mCurRemind.RemindPhones on every call, so it must be refreshed now
            // that mCurRemind points at the stored plan. R.id.phone is shown only while the list
            // is empty.
            BaseAdapter adapter=(BaseAdapter)mMsgPhoneList.getAdapter();
            adapter.notifyDataSetChanged();
            if(mCurRemind.RemindPhones.isEmpty()){
                findViewById(R.id.phone).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.phone).setVisibility(View.GONE);
            }
        }else if(mIntentType==1006) {
            mTextTitle.setText("新建计划");
            mBtnSubmit.setText("提交");

            mCurRemind.AutoDone=false;
            mAutoFinishCheckBox.setChecked(mCurRemind.AutoDone);
            mHandFinishCheckBox.setChecked(!mCurRemind.AutoDone);
            mNotRemindCheckBox.setChecked(false);
            mDoRemindCheckBox.setChecked(true);
            mRemindTypeInfo.setVisibility(View.VISIBLE);
            mTelMsgCheckBox.setChecked(true);
            findViewById(R.id.msg_group).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up every view, routes plain clicks to onClick and attaches the checkbox listeners that
     * write into mCurRemind. Each checkbox gets its starting state before its own listener is set,
     * so those first setChecked calls fire nothing.
     */
    @Override
    protected void initView() {
        setStatusBarDarkMode();

        mRemindTime=findViewById(R.id.remind_time);

        mTitle=findViewById(R.id.title);
        mContent=findViewById(R.id.content);

        mBtnSubmit=findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);
        dynamic_color_Button_list.add(mBtnSubmit);

        mTextTitle=findViewById(R.id.text_title);
        findViewById(R.id.back_btn).setOnClickListener(this);

        mBtnGetDate=findViewById(R.id.get_data);
        mBtnGetDate.setOnClickListener(this);

        dynamic_color_Button_list.add(mBtnGetDate);

        findViewById(R.id.remind_time).setOnClickListener(this);

        mBtnClearTile=findViewById(R.id.clear_title);
        mBtnClearTile.setOnClickListener(this);

        dynamic_color_Button_list.add(mBtnClearTile);

        mBtnClearContent=findViewById(R.id.clear_content);
        mBtnClearContent.setOnClickListener(this);

        dynamic_color_Button_list.add(mBtnClearContent);

        findViewById(R.id.go_help).setOnClickListener(this);
        findViewById(R.id.go_help_icon).setBackground(ColorUtil.tintDrawable(getResources().getDrawable(R.drawable.icon_question),getResources().getColor(R.color.white)));

        mTextRemind=findViewById(R.id.text_remind);

        mBtnGetRemindTime=findViewById(R.id.get_remind_time);
        mBtnGetRemindTime.setOnClickListener(this);

        dynamic_color_Button_list.add(mBtnGetRemindTime);

        mRemindTypeInfo=findViewById(R.id.remind_type_info);
        // Starts hidden to match not_remind starting checked. The reminder listeners and initData
        // show it once a reminder is set.
        mRemindTypeInfo.setVisibility(View.GONE);

        mNotRemindCheckBox=findViewById(R.id.not_remind);
        mNotRemindCheckBox.setChecked(true);
        // not_remind and do_remind are kept opposite: each listener sets the other box to the
        // inverse state. setChecked fires a listener only when the state actually changes, so the
        // chain stops after one bounce. Example: checking do_remind unchecks not_remind, whose
        // listener runs the else branch and tries to check do_remind, which is already checked.
        mNotRemindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mDoRemindCheckBox.setChecked(!isChecked);
                if(isChecked){
                    mPreRemindTime=0;
                    mCurRemind.TimeRemind=0;
                    mTextRemind.setText("不提醒");
                    mRemindTypeInfo.setVisibility(View.GONE);
                }else{
                    mPreRemindTime=0;
                    mCurRemind.TimeRemind=mCurRemind.Time-mPreRemindTime;
                    mTextRemind.setText("准点提醒");
                    mRemindTypeInfo.setVisibility(View.VISIBLE);
                }
                hideTitleContentInput();
            }
        });

        mDoRemindCheckBox=findViewById(R.id.do_remind);
        mDoRemindCheckBox.setChecked(false);
        // Mirror of the not_remind listener with the branches swapped. One user tap runs both
        // listeners, and they leave the same state.
        mDoRemindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mNotRemindCheckBox.setChecked(!isChecked);
                if(isChecked){
                    mPreRemindTime=0;
                    mCurRemind.TimeRemind=mCurRemind.Time-mPreRemindTime;
                    mTextRemind.setText("准点提醒");
                    mRemindTypeInfo.setVisibility(View.VISIBLE);
                }else{
                    mPreRemindTime=0;
                    mCurRemind.TimeRemind=0;
                    mTextRemind.setText("不提醒");
                    mRemindTypeInfo.setVisibility(View.GONE);
                }
                hideTitleContentInput();
            }
        });

        mWxRemindCheckBox=findViewById(R.id.wx_remind);
        mWxRemindCheckBox.setChecked(false);
        // Any change shows a toast and resets the box to unchecked. That reset fires this listener
        // once more, with the toast again, and its own setChecked(false) then changes nothing, so
        // the chain stops.
        mWxRemindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ToastUtil.ShowText("暂未开放");
                mWxRemindCheckBox.setChecked(false);
            }
        });

        mTelMsgCheckBox=findViewById(R.id.msg_remind);
        mTelMsgCheckBox.setChecked(false);
        // Unchecking SMS empties RemindPhones and refreshes the list, so an unchecked box leaves
        // no numbers in the plan. Checking it only shows msg_group; numbers are added through the
        // add_msg_phone dialog.
        mTelMsgCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                findViewById(R.id.msg_group).setVisibility(isChecked?View.VISIBLE:View.GONE);
                if(!isChecked) {
                    mCurRemind.RemindPhones.clear();
                    BaseAdapter adapter=(BaseAdapter)mMsgPhoneList.getAdapter();
                    adapter.notifyDataSetChanged();
                }
                hideTitleContentInput();
            }
        });


        findViewById(R.id.sz_ding_webhook).setOnClickListener(this);
        mDingDingCheckBox = findViewById(R.id.dingding_remind);
        mDingDingCheckBox.setChecked(false);
        // Unchecking clears the stored webhook and puts the prompt back on the label, so submit
        // charges no DingDing cost. Checking only shows the group; the webhook itself is set by
        // tapping sz_ding_webhook.
        mDingDingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                findViewById(R.id.dingding_group).setVisibility(isChecked?View.VISIBLE:View.GONE);
                if(!isChecked) {
                    mCurRemind.DingDingWebhook="";
                    TextView textView=findViewById(R.id.sz_ding_webhook);
                    textView.setText("请输入钉钉WebHook");
                }
                hideTitleContentInput();
            }
        });

        findViewById(R.id.sz_qywx_webhook).setOnClickListener(this);
        mQYWXCheckBox = findViewById(R.id.qywx_remind);
        mQYWXCheckBox.setChecked(false);
        // Same pattern as the DingDing box, applied to QywxWebhook, qyex_group and its label.
        mQYWXCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                findViewById(R.id.qyex_group).setVisibility(isChecked?View.VISIBLE:View.GONE);
                if(!isChecked) {
                    mCurRemind.QywxWebhook="";

                    TextView textView=findViewById(R.id.sz_qywx_webhook);
                    textView.setText("请输入企业微信WebHook");
                }
                hideTitleContentInput();
            }
        });

        // AutoDone starts true here to match the box; mode 1006 in initData then switches both to
        // manual finish.
        mAutoFinishCheckBox=findViewById(R.id.auto_finish);
        mAutoFinishCheckBox.setChecked(true);
        mCurRemind.AutoDone=true;
        // auto_finish and hand_finish are kept opposite in the same way as the reminder pair. For
        // one tap, both listeners write the same AutoDone, which is true only when auto_finish
        // ends up checked.
        mAutoFinishCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mHandFinishCheckBox.setChecked(!isChecked);
                mCurRemind.AutoDone=isChecked;
                hideTitleContentInput();
            }
        });

        mHandFinishCheckBox=findViewById(R.id.hand_finish);
        mHandFinishCheckBox.setChecked(false);
        mHandFinishCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mAutoFinishCheckBox.setChecked(!isChecked);
                mCurRemind.AutoDone=!isChecked;
                hideTitleContentInput();
            }
        });

        mMsgPhoneList=findViewById(R.id.msg_phone_list);
        findViewById(R.id.add_msg_phone).setOnClickListener(this);
        dynamic_color_Button_list.add( findViewById(R.id.add_msg_phone));

        findViewById(R.id.phone_text).setOnClickListener(this);

        // The adapter is a live view of mCurRemind.RemindPhones: getCount and getView read the
        // list on each call, so every change to it must be followed by notifyDataSetChanged.
        mMsgPhoneList.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                viewHoder hoder = null;


                // Rows are recycled. A new row builds its holder once and stores it as the tag of
                // both the row and its delete button, so each click handler can get the holder
                // back from the clicked view.
                if (convertView == null) {
                    hoder = new viewHoder();

                    View view = LayoutInflater.from(ActivityNewRemind.this).inflate(R.layout.new_remind_tel_item, null);

                    hoder.root = view;

                    hoder.tel = view.findViewById(R.id.tel);


                    hoder.delete = view.findViewById(R.id.delete);

                    hoder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            viewHoder hoder = (viewHoder) v.getTag();
                            String TelString = mCurRemind.RemindPhones.get(hoder.index);

                        }
                    });
                    hoder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewHoder hoder = (viewHoder) v.getTag();
                            // remove(int) drops the number at the row's current index. When the
                            // last number goes, the phone placeholder row is shown again.
                            mCurRemind.RemindPhones.remove(hoder.index);
                            notifyDataSetChanged();
                            if(mCurRemind.RemindPhones.isEmpty()){
                                findViewById(R.id.phone).setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    hoder.delete.setTag(hoder);

                    view.setTag(hoder);
                    convertView = view;
                } else {

                    hoder = (viewHoder) convertView.getTag();
                }
                // The index is rewritten on every bind because a recycled row may now show a
                // different position, and the delete handler depends on it. Example: after
                // position 0 is removed and the list is refreshed, the row that showed position 1
                // is rebound with index 0.
                hoder.index = position;


                String TelString = mCurRemind.RemindPhones.get(position);
                hoder.tel.setText(TelString);


                return convertView;
            }

            // getItem returns the position itself; the numbers are read only through RemindPhones.
            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getCount() {
                return mCurRemind.RemindPhones.size();
            }

            class viewHoder {
                public View root;
                public TextView tel;
                public TextView delete;
                public int index;
            }
        });

    }

    /**
     * Created along with the activity and registered only between onStart and onStop.
     */
    private ActivityNewRemindBroadcastReciver receiver=new ActivityNewRemindBroadcastReciver();
    private class ActivityNewRemindBroadcastReciver  extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action.equals("add_new_remind_suc") || action.equals("update_remind_suc")){
            }else if(action.equals("add_new_remind_net_err")){
            }
        }

    }

    /**
     * Receives the results of the two pickers opened from onClick: 1000 for the plan date and 1001
     * for the lead. Any result other than RESULT_OK changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1000 is the request code used when opening ActivityDateSelected above. timeStamp is in
        // seconds, since Time is multiplied by 1000 when formatted. Picking a time keeps the lead
        // already chosen (mPreRemindTime), and TimeRemind stays 0 while 不提醒 is checked.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                String timeStr = data.getExtras().getString("timeStr");

                long timeStamp= data.getExtras().getLong("timeStamp");

                mRemindTime.setText(timeStr);
                // Example: with mPreRemindTime 1,800 and a picked timeStamp of 50,000, TimeRemind
                // becomes 48,200 and Time becomes 50,000.
                mCurRemind.TimeRemind=mNotRemindCheckBox.isChecked()?0:timeStamp-mPreRemindTime;
                mCurRemind.Time=timeStamp;
            }
        }else if(requestCode==1001){
            if(resultCode == RESULT_OK){
                String timeStr = data.getExtras().getString("timeStr");
                int timeStamp=(int) data.getExtras().getLong("timeStamp");

                mPreRemindTime=timeStamp;
                mCurRemind.TimeRemind=mCurRemind.Time-mPreRemindTime;
                mTextRemind.setText(timeStr);
                // The reminder text takes the picker's timeStr in place of the day, hour and
                // minute text built in initData, and the channel panel is shown.
                mRemindTypeInfo.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Single handler for every view registered with this in initView. In details mode every click
     * except back returns at once, so the read-only screen cannot open pickers or dialogs.
     */
    @Override
    public void onClick(View v) {
        if(mIntentType==1004&&v.getId()!=R.id.back_btn){
            return;
        }
        // The keyboard is closed before every action except the two clear buttons, which leave it
        // as it is.
        if(v.getId()!=R.id.clear_title&&v.getId()!=R.id.clear_content){
            hideTitleContentInput();
        }
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            // There is no break here: get_data falls through to remind_time, so both open the date
            // picker.
            case R.id.get_data:
                //跳转
            case R.id.remind_time:
                //跳转
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                String str = sdf.format(new Date());

                Intent intent = new Intent(ActivityNewRemind.this, ActivityDateSelected.class);
                intent.putExtra("date", str );
                startActivityForResult(intent, 1000);
                break;
            case R.id.get_remind_time:
                // The lead picker returns through request code 1001.
                startActivityForResult(new Intent(ActivityNewRemind.this, ActivityTimeSelected.class), 1001);
                break;
            case R.id.clear_title:
                mTitle.setText("");
                break;
            case R.id.clear_content:
                mContent.setText("");
                break;
            case R.id.btn_submit:
                if(mHasSubmit){
                    return;
                }
                String title=mTitle.getText().toString();
                String content=mContent.getText().toString();
                // Each validation failure stops submission with a toast: an empty title, as judged
                // by StringUtil.IsEmptyStr, or a Time still 0 because no date was picked.
                if(StringUtil.IsEmptyStr(title)){
                    ToastUtil.ShowText("标题不能为空");
                    return;
                }
                if(mCurRemind.Time==0){
                    ToastUtil.ShowText("请选择计划时间");
                    return;
                }

                // This is a warning only; submission continues. Current time is divided by 1000 to
                // get seconds, matching TimeRemind. A plan with no reminder (0) has nothing to expire.
                if(mCurRemind.TimeRemind!=0&&new Date().getTime()/1000>mCurRemind.TimeRemind){
                    ToastUtil.ShowText("注意，计划提醒时间已过期");
                }

                // Only a new plan gets a fresh id from DBHelper.getLocalFreeId. An edit keeps its
                // id, which doSubmit uses to find and replace the stored entry.
                if(mIntentType==1006){
                    mCurRemind.RemindId=DataMgr.get().DBHelper.getLocalFreeId(1);
                }
                mCurRemind.Title=title;
                mCurRemind.Content=content;

                // TimeCreate is set to the current time in seconds on every submit, edits
                // included. The flags below are cleared, so an edited plan is stored as not done,
                // not reminded and not paid.
                mCurRemind.TimeCreate=new Date().getTime()/1000;
                mCurRemind.UserId=DataMgr.get().User.UserId;

                mCurRemind.RemindType=1;
                mCurRemind.ExternParam="";
                mCurRemind.HasDone=false;

                mCurRemind.HasRemind=false;
                mCurRemind.HasPay=false;

                //清空所有的计划是不提醒的
                if(StringUtil.isEmpty(mCurRemind.QywxWebhook)&&StringUtil.isEmpty(mCurRemind.DingDingWebhook)&&mCurRemind.RemindPhones.size()==0&&!mCurRemind.WxgzhRemind) {
                    mCurRemind.TimeRemind=0;
                }

                //计算竹子花费
                mCurRemind.GoldCost=0;
                // Cost is charged only for a plan that will remind. Example: two phones and a
                // DingDing webhook give 2 × GoldCost_TelMsg + GoldCost_DingDingMsg, and a Qywx
                // webhook would add GoldCost_QywxMsg. WxgzhRemind adds nothing.
                if(mCurRemind.TimeRemind!=0) {
                    mCurRemind.GoldCost+= mCurRemind.RemindPhones.size()* AppConfig.GoldCost_TelMsg;
                    if(!StringUtil.isEmpty(mCurRemind.QywxWebhook)){
                        mCurRemind.GoldCost+= AppConfig.GoldCost_QywxMsg;
                    }
                    if(!StringUtil.isEmpty(mCurRemind.DingDingWebhook)){
                        mCurRemind.GoldCost+= AppConfig.GoldCost_DingDingMsg;
                    }
                }

                // First check: this plan alone costs more than the user's Gold. The dialog only
                // warns. Confirming still calls doSubmit, while cancel, close or a back press (the
                // dialog is cancelable) only dismiss it and leave the screen open.
                if(mCurRemind.GoldCost>DataMgr.get().User.Gold){
                    RelativeLayout view = (RelativeLayout) LayoutInflater.from(ActivityNewRemind.this).inflate(R.layout.dlg_msg_box, null);
                    final  AlertDialog  dlg = new AlertDialog.Builder(ActivityNewRemind.this).create();
                    // The dialog is shown before its window gets the custom view, because
                    // AlertDialog installs its own content when first shown and would replace a
                    // view set earlier. The empty BitmapDrawable draws nothing in place of the
                    // default window background.
                    dlg.show();
                    dlg.setCancelable(true);
                    dlg.getWindow().setBackgroundDrawable(new BitmapDrawable());
                    dlg.getWindow().setContentView(view);

                    Button submit=view.findViewById(R.id.submit);
                    submit.setText("确认提交");
                    Button cancel=view.findViewById(R.id.cancel);
                    cancel.setText("取消提交");

                    initButtonImmersionBar(submit);
                    initButtonImmersionBar(cancel);

                    ImageView close=view.findViewById(R.id.close);

                    TextView dlg_title=view.findViewById(R.id.title);
                    dlg_title.setText("竹子不足");

                    TextView dlg_content=view.findViewById(R.id.content);
                    // %d takes GoldCost, and the text asks the user to top up Gold after
                    // submitting.
                    dlg_content.setText(String.format("\"提醒功能\"需要消耗%d个竹子，您的竹子数量已不足，请在提交计划后及时补充",mCurRemind.GoldCost));

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                        }
                    });

                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                        }
                    });

                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                            doSubmit();
                        }
                    });

                    return;
                }


                // Second check, reached only when this plan alone is affordable. It adds up the
                // GoldCost of every other plan whose reminder is still ahead. TimeRemind is in
                // seconds and ct in milliseconds, hence the × 1000. Plans with TimeRemind 0 never
                // count, and the stored copy of this plan is skipped by RemindId so an edit is not
                // counted twice.
                long ct=System.currentTimeMillis();
                int GoldUseNoRemind=0;
                for(int p=0;p<DataMgr.get().RemindList.size();p++){
                    RemindStruct Cur=  DataMgr.get().RemindList.get(p);
                    if(Cur.RemindId!=mCurRemind.RemindId&&ct<Cur.TimeRemind*1000){
                        GoldUseNoRemind+=Cur.GoldCost;
                    }
                }
                // Example: Gold 10, this plan costing 3 and other pending plans costing 8 gives 11
                // > 10, so the warning appears even though 3 alone passed the first check.
                if(mCurRemind.GoldCost+GoldUseNoRemind>DataMgr.get().User.Gold){
                    RelativeLayout view = (RelativeLayout) LayoutInflater.from(ActivityNewRemind.this).inflate(R.layout.dlg_msg_box, null);
                    final  AlertDialog  dlg = new AlertDialog.Builder(ActivityNewRemind.this).create();
                    dlg.show();
                    dlg.setCancelable(true);
                    dlg.getWindow().setBackgroundDrawable(new BitmapDrawable());
                    dlg.getWindow().setContentView(view);

                    Button submit=view.findViewById(R.id.submit);
                    submit.setText("确认提交");
                    Button cancel=view.findViewById(R.id.cancel);
                    cancel.setText("取消提交");

                    initButtonImmersionBar(submit);
                    initButtonImmersionBar(cancel);

                    ImageView close=view.findViewById(R.id.close);

                    TextView dlg_title=view.findViewById(R.id.title);
                    dlg_title.setText("竹子不足");

                    TextView dlg_content=view.findViewById(R.id.content);
                    // This warning lists the plan's cost, the pending cost and the current Gold;
                    // its buttons behave as in the first dialog.
                    dlg_content.setText(String.format("当前计划需要消耗%d个竹子，尚未提醒的计划需要消耗%d个竹子，您的竹子数量（%d个）已不足，请在提交计划后及时补充",mCurRemind.GoldCost,GoldUseNoRemind,DataMgr.get().User.Gold));

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                        }
                    });

                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                        }
                    });

                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                            doSubmit();
                        }
                    });

                    return;
                }

                // Both Gold checks passed, so the plan is stored at once.
                doSubmit();
                break;
            case R.id.go_help:
                ActivityTips.show(ActivityNewRemind.this);
                break;
            case R.id.phone_text:
            // Both the phone row text and the add button open the number dialog. It cannot be
            // closed by back or an outside touch, so it closes only through its buttons. cancel()
            // also dismisses, so the dismiss listener hides the keyboard on either path.
            case R.id.add_msg_phone:
               final LinearLayout view = (LinearLayout) LayoutInflater.from(ActivityNewRemind.this).inflate(R.layout.new_remind_dlg_input, null);
                final AlertDialog   dlg = new AlertDialog.Builder(ActivityNewRemind.this).create();
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hideTitleContentInput();
                    }
                });
                dlg.show();
                dlg.setCancelable(false);

                dlg.getWindow().setContentView(view);
                // Clearing FLAG_NOT_FOCUSABLE lets the dialog window take focus so the EditText in
                // the custom view can receive keyboard input. The soft-input mode then opens the
                // keyboard when the dialog gains focus.
                dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                final EditText inputText=view.findViewById(R.id.input);
                inputText.setHint("请输入手机号");
                inputText.setInputType(InputType.TYPE_CLASS_PHONE);

                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                inputText.setFocusable(true);
                inputText.setFocusableInTouchMode(true);
                inputText.requestFocus();
                dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


                // Up to six recent entries from DataMgr.HistoryTelList fill the history slots, and
                // tapping a slot copies its entry into the input. Any slot beyond the list size is
                // hidden, so its click handler, which indexes the list directly, is never reached.
                final View history_group=view.findViewById(R.id.history_group);
                TextView history_title=view.findViewById(R.id.history_title);
                TextView history_1=view.findViewById(R.id.history_1);
                history_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputText.setText(DataMgr.get().HistoryTelList.get(0));
                    }
                });

                TextView history_2=view.findViewById(R.id.history_2);
                history_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputText.setText(DataMgr.get().HistoryTelList.get(1));
                    }
                });

                TextView history_3=view.findViewById(R.id.history_3);
                history_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputText.setText(DataMgr.get().HistoryTelList.get(2));
                    }
                });


                TextView history_4=view.findViewById(R.id.history_4);
                history_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputText.setText(DataMgr.get().HistoryTelList.get(3));
                    }
                });

                TextView history_5=view.findViewById(R.id.history_5);
                history_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputText.setText(DataMgr.get().HistoryTelList.get(4));
                    }
                });
                TextView history_6=view.findViewById(R.id.history_6);
                history_6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputText.setText(DataMgr.get().HistoryTelList.get(5));
                    }
                });



                // Example: with three saved numbers, slots 1 to 3 show them and slots 4 to 6 are
                // hidden; with none, the whole history group is hidden.
                if(DataMgr.get().HistoryTelList.size()>0) {
                    history_group.setVisibility(View.VISIBLE);
                    if(DataMgr.get().HistoryTelList.size()>0) {
                        history_1.setText(DataMgr.get().HistoryTelList.get(0));
                    }else{
                        history_1.setVisibility(View.GONE);
                    }
                    if(DataMgr.get().HistoryTelList.size()>1) {
                        history_2.setText(DataMgr.get().HistoryTelList.get(1));
                    }else{
                        history_2.setVisibility(View.GONE);
                    }
                    if(DataMgr.get().HistoryTelList.size()>2) {
                        history_3.setText(DataMgr.get().HistoryTelList.get(2));
                    }else{
                        history_3.setVisibility(View.GONE);
                    }

                    if(DataMgr.get().HistoryTelList.size()>3) {
                        history_4.setText(DataMgr.get().HistoryTelList.get(3));
                    }else{
                        history_4.setVisibility(View.GONE);
                    }

                    if(DataMgr.get().HistoryTelList.size()>4) {
                        history_5.setText(DataMgr.get().HistoryTelList.get(4));
                    }else{
                        history_5.setVisibility(View.GONE);
                    }
                    if(DataMgr.get().HistoryTelList.size()>5) {
                        history_6.setText(DataMgr.get().HistoryTelList.get(5));
                    }else{
                        history_6.setVisibility(View.GONE);
                    }

                }else{
                    history_group.setVisibility(View.GONE);
                }


                Button submit=view.findViewById(R.id.submit);
                Button cancel=view.findViewById(R.id.cancel);

                initButtonImmersionBar(submit);
                initButtonImmersionBar(cancel);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.cancel();
                    }
                });

                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The trimmed input must pass StringUtil.isMobile. A valid number is
                        // appended to RemindPhones with no duplicate check, the list is refreshed,
                        // the placeholder row is hidden and the number goes to DataMgr's history.
                        // An invalid number keeps the dialog open and shows a toast.
                        String tel=inputText.getText().toString().trim();
                        if(StringUtil.isMobile(tel)) {
                            dlg.dismiss();
                            mCurRemind.RemindPhones.add(tel);

                            BaseAdapter adapter = (BaseAdapter) mMsgPhoneList.getAdapter();
                            adapter.notifyDataSetChanged();

                            findViewById(R.id.phone).setVisibility(View.GONE);
                            DataMgr.get().saveHistoryTelList(tel);
                        }else{
                            ToastUtil.ShowText("请输入正确的手机号");
                        }

                    }
                });
                break;
            // DingDing webhook dialog: same layout, focus handling and six-slot history as the
            // number dialog, but filled from HistoryDingDingList.
            case R.id.sz_ding_webhook:

                final LinearLayout view0 = (LinearLayout) LayoutInflater.from(ActivityNewRemind.this).inflate(R.layout.new_remind_dlg_input, null);
                final AlertDialog   dlg0 = new AlertDialog.Builder(ActivityNewRemind.this).create();
                dlg0.show();
                dlg0.setCancelable(false);

                dlg0.getWindow().setContentView(view0);
                dlg0.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                final EditText inputText0=view0.findViewById(R.id.input);
                inputText0.setHint("请输入钉钉机器人Webhook");

                view0.setFocusable(true);
                view0.setFocusableInTouchMode(true);
                inputText0.setFocusable(true);
                inputText0.setFocusableInTouchMode(true);
                inputText0.requestFocus();
                dlg0.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


                final View history_group0=view0.findViewById(R.id.history_group);
                TextView history_title0=view0.findViewById(R.id.history_title);
                TextView history_10=view0.findViewById(R.id.history_1);
                history_10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputText0.setText(DataMgr.get().HistoryDingDingList.get(0));
                    }
                });

                TextView history_20=view0.findViewById(R.id.history_2);
                history_20.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputText0.setText(DataMgr.get().HistoryDingDingList.get(1));
                    }
                });

                TextView history_30=view0.findViewById(R.id.history_3);
                history_30.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputText0.setText(DataMgr.get().HistoryDingDingList.get(2));
                    }
                });


                TextView history_40=view0.findViewById(R.id.history_4);
                history_40.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputText0.setText(DataMgr.get().HistoryDingDingList.get(3));
                    }
                });

                TextView history_50=view0.findViewById(R.id.history_5);
                history_50.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputText0.setText(DataMgr.get().HistoryDingDingList.get(4));
                    }
                });
                TextView history_60=view0.findViewById(R.id.history_6);
                history_60.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputText0.setText(DataMgr.get().HistoryDingDingList.get(5));
                    }
                });


                if(DataMgr.get().HistoryDingDingList.size()>0) {
                    history_group0.setVisibility(View.VISIBLE);
                    if(DataMgr.get().HistoryDingDingList.size()>0) {
                        history_10.setText(DataMgr.get().HistoryDingDingList.get(0));
                    }else{
                        history_10.setVisibility(View.GONE);
                    }
                    if(DataMgr.get().HistoryDingDingList.size()>1) {
                        history_20.setText(DataMgr.get().HistoryDingDingList.get(1));
                    }else{
                        history_20.setVisibility(View.GONE);
                    }
                    if(DataMgr.get().HistoryDingDingList.size()>2) {
                        history_30.setText(DataMgr.get().HistoryDingDingList.get(2));
                    }else{
                        history_30.setVisibility(View.GONE);
                    }

                    if(DataMgr.get().HistoryDingDingList.size()>3) {
                        history_40.setText(DataMgr.get().HistoryDingDingList.get(3));
                    }else{
                        history_40.setVisibility(View.GONE);
                    }

                    if(DataMgr.get().HistoryDingDingList.size()>4) {
                        history_50.setText(DataMgr.get().HistoryDingDingList.get(4));
                    }else{
                        history_50.setVisibility(View.GONE);
                    }
                    if(DataMgr.get().HistoryDingDingList.size()>5) {
                        history_60.setText(DataMgr.get().HistoryDingDingList.get(5));
                    }else{
                        history_60.setVisibility(View.GONE);
                    }

                }else{
                    history_group0.setVisibility(View.GONE);
                }


                Button submit0=view0.findViewById(R.id.submit);
                Button cancel0=view0.findViewById(R.id.cancel);

                initButtonImmersionBar(submit0);
                initButtonImmersionBar(cancel0);

                cancel0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg0.cancel();
                    }
                });

                submit0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The trimmed input must pass StringUtil.IsUrl. A valid webhook is stored
                        // on the plan, shown on the label and saved to DingDing history, and the
                        // dialog closes. Otherwise the dialog stays open and shows a toast.
                        String webhook=inputText0.getText().toString().trim();
                        if(StringUtil.IsUrl(webhook)) {
                            mCurRemind.DingDingWebhook=webhook;
                            TextView textView=findViewById(R.id.sz_ding_webhook);
                            textView.setText(webhook);
                            dlg0.dismiss();

                            DataMgr.get().saveHistoryDingDingList( webhook);
                        }else{
                            ToastUtil.ShowText("请输入正确的Webhook");
                        }

                    }
                });
                break;
            // Qywx webhook dialog: the DingDing dialog again, bound to HistoryQYWXList,
            // mCurRemind.QywxWebhook and the sz_qywx_webhook label.
            case R.id.sz_qywx_webhook:

                final LinearLayout view1 = (LinearLayout) LayoutInflater.from(ActivityNewRemind.this).inflate(R.layout.new_remind_dlg_input, null);
                final AlertDialog   dlg1 = new AlertDialog.Builder(ActivityNewRemind.this).create();
                dlg1.show();
                dlg1.setCancelable(false);

                dlg1.getWindow().setContentView(view1);
                dlg1.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                final EditText inputText1=view1.findViewById(R.id.input);
                inputText1.setHint("请输入企业微信机器人Webhook");

                view1.setFocusable(true);
                view1.setFocusableInTouchMode(true);
                inputText1.setFocusable(true);
                inputText1.setFocusableInTouchMode(true);
                inputText1.requestFocus();
                dlg1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


                final View history_group1=view1.findViewById(R.id.history_group);
                TextView history_title1=view1.findViewById(R.id.history_title);
                TextView history_01=view1.findViewById(R.id.history_1);
                history_01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputText1.setText(DataMgr.get().HistoryQYWXList.get(0));
                    }
                });

                TextView history_02=view1.findViewById(R.id.history_2);
                history_02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputText1.setText(DataMgr.get().HistoryQYWXList.get(1));
                    }
                });

                TextView history_03=view1.findViewById(R.id.history_3);
                history_03.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputText1.setText(DataMgr.get().HistoryQYWXList.get(2));
                    }
                });


                TextView history_04=view1.findViewById(R.id.history_4);
                history_04.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputText1.setText(DataMgr.get().HistoryQYWXList.get(3));
                    }
                });

                TextView history_05=view1.findViewById(R.id.history_5);
                history_05.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputText1.setText(DataMgr.get().HistoryQYWXList.get(4));
                    }
                });
                TextView history_06=view1.findViewById(R.id.history_6);
                history_06.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputText1.setText(DataMgr.get().HistoryQYWXList.get(5));
                    }
                });


                if(DataMgr.get().HistoryQYWXList.size()>0) {
                    history_group1.setVisibility(View.VISIBLE);
                    if(DataMgr.get().HistoryQYWXList.size()>0) {
                        history_01.setText(DataMgr.get().HistoryQYWXList.get(0));
                    }else{
                        history_01.setVisibility(View.GONE);
                    }
                    if(DataMgr.get().HistoryQYWXList.size()>1) {
                        history_02.setText(DataMgr.get().HistoryQYWXList.get(1));
                    }else{
                        history_02.setVisibility(View.GONE);
                    }
                    if(DataMgr.get().HistoryQYWXList.size()>2) {
                        history_03.setText(DataMgr.get().HistoryQYWXList.get(2));
                    }else{
                        history_03.setVisibility(View.GONE);
                    }

                    if(DataMgr.get().HistoryQYWXList.size()>3) {
                        history_04.setText(DataMgr.get().HistoryQYWXList.get(3));
                    }else{
                        history_04.setVisibility(View.GONE);
                    }

                    if(DataMgr.get().HistoryQYWXList.size()>4) {
                        history_05.setText(DataMgr.get().HistoryQYWXList.get(4));
                    }else{
                        history_05.setVisibility(View.GONE);
                    }
                    if(DataMgr.get().HistoryQYWXList.size()>5) {
                        history_06.setText(DataMgr.get().HistoryQYWXList.get(5));
                    }else{
                        history_06.setVisibility(View.GONE);
                    }

                }else{
                    history_group1.setVisibility(View.GONE);
                }


                Button submit1=view1.findViewById(R.id.submit);
                Button cancel1=view1.findViewById(R.id.cancel);

                initButtonImmersionBar(submit1);
                initButtonImmersionBar(cancel1);

                cancel1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg1.cancel();
                    }
                });

                submit1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same validation and storing as the DingDing dialog, writing QywxWebhook
                        // and the Qywx history instead.
                        String webhook=inputText1.getText().toString().trim();
                        if(StringUtil.IsUrl(webhook)) {
                            mCurRemind.QywxWebhook=webhook;
                            TextView textView=findViewById(R.id.sz_qywx_webhook);
                            textView.setText(webhook);
                            dlg1.dismiss();

                            DataMgr.get().saveHistoryQYWXList(webhook);
                        }else{
                            ToastUtil.ShowText("请输入正确的Webhook");
                        }

                    }
                });
                break;
        }
    }


    /**
     * Stores mCurRemind and closes the screen. The submit button is made unclickable and
     * mHasSubmit is set first, so the submit case will not start again. In mode 1004 only finish
     * runs.
     */
    public void doSubmit(){
        findViewById(R.id.btn_submit).setClickable(false);
        mHasSubmit=true;
        if(mIntentType==1006){
            // A new plan is appended to RemindList, which is re-sorted by RemindStruct's own
            // ordering. The plan is then passed to DBHelper.saveLocalRemind and to
            // DataMgr.addNewRemind.
            DataMgr.get().RemindList.add(mCurRemind);
            Collections.sort(DataMgr.get().RemindList);

            DataMgr.get().DBHelper.saveLocalRemind(mCurRemind);
            DataMgr.get().addNewRemind(mCurRemind);

            ToastUtil.ShowText("添加成功");

        }else if(mIntentType==1005){
            //删除原来的
            List<RemindStruct> list=DataMgr.get().RemindList;
            // Removes only the first entry with this RemindId and stops. If none matches, the
            // edited plan is simply appended.
            for(int i=0;i<list.size();i++){
                if(list.get(i).RemindId==mCurRemind.RemindId){
                    list.remove(i);
                    break;
                }
            }
            list.add(mCurRemind);
            Collections.sort(list);

            // As in the new-plan branch, the local save comes before DataMgr's call. An edit also
            // records its id with saveUpdateLocalCache(id, 1) before updateRemind.
            DataMgr.get().DBHelper.saveLocalRemind(mCurRemind);
            DataMgr.get().saveUpdateLocalCache(mCurRemind.RemindId,1);
            DataMgr.get().updateRemind(mCurRemind);
            ToastUtil.ShowText("修改成功");
        }
        finish();
    }


    @Override
    protected void initWindow() {

    }

    /**
     * Registration here pairs with unregisterReceiver in onStop. Unregistering a receiver that is
     * not registered throws IllegalArgumentException, so the two calls must stay in step.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // 注册事件
        IntentFilter filter = new IntentFilter();
        filter.addAction("add_new_remind_suc");
        filter.addAction("update_remind_suc");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 注销事件
        unregisterReceiver(receiver);
    }

    /**
     * Layout resource holding the ids that initView and initData look up.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_remind;
    }

    /**
     * Asks the input method service to hide the keyboard for the windows of the title and content
     * fields, with flag 0 setting no conditions. It runs after every checkbox change, before most
     * clicks and when the number dialog is dismissed.
     */
    public void hideTitleContentInput(){
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mTitle.getWindowToken(), 0);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mContent.getWindowToken(), 0);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard closed when the screen opens, even if an
     * editable field takes focus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
