/*
 * Creates a new saved password entry or edits one in DataMgr's PasswordList. With no extras the
 * screen stays in add mode (1011) and works on a fresh PasswordStruct. A password_index extra
 * switches it to edit mode (1010) and makes it work on the list's own object. On submit it
 * requires a title and blocks further taps. It then writes the title, password and user id into
 * the struct, updates and re-sorts the shared list, saves locally, and calls DataMgr's add or
 * update.
 */
package com.priletor.remind.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.struct.PasswordStruct;
import com.priletor.remind.ui.base.activity.BaseActivity;
import com.priletor.remind.utils.StringUtil;
import com.priletor.remind.utils.ToastUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ActivityNewPassword extends BaseActivity implements View.OnClickListener{

    private EditText mInputTitle;
    private EditText mInputPassword;
    private TextView mTimeText;

    /**
     * Set on the first valid submit, so a second tap cannot add or update the same entry twice.
     */
    private boolean mHasSubmit = false;
    // 1011: new password, 1010: edit existing password
    private int mIntentType = 1011;

    private PasswordStruct mCurPassword = new PasswordStruct();

    public ActivityNewPassword()
    {

    }

    public static void show(Context context)
    {
        context.startActivity(new Intent(context,ActivityNewPassword.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_password;
    }

    @Override
    protected void initView() {
        setStatusBarDarkMode();
        mInputTitle = (EditText) findViewById(R.id.input_title);
        mInputPassword = (EditText) findViewById(R.id.input_password);
        mTimeText = (TextView) findViewById(R.id.text_time);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        dynamic_color_Button_list.add(findViewById(R.id.btn_submit));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent tmpIntent = getIntent();
        if (tmpIntent != null)
        {
            Bundle tmpBundle = tmpIntent.getExtras();
            if (tmpBundle != null)
            {
                int tmpIndex = tmpBundle.getInt("password_index");
                // This is the same object held in PasswordList. Edits in the text fields reach it
                // only on submit. The fields are filled on the first start only, so coming back
                // to the screen keeps unsaved edits.
                mCurPassword = DataMgr.get().PasswordList.get(tmpIndex);
                // The fields are filled only while the mode is still 1011. The mode becomes 1010
                // right after, so a later onStart leaves what the user typed in place.
                if (mIntentType != 1010) {
                    mInputTitle.setText(mCurPassword.Title);
                    mInputPassword.setText(mCurPassword.Password);
                }
                mIntentType = 1010;
                TextView tmpTv = (TextView)findViewById(R.id.text_title);
                tmpTv.setText("修改密码");
            }
            else
            {
                // In add mode the creation time is set in seconds since the epoch so the time
                // label has a value before submit; submit stamps it again.
                mCurPassword.TimeCreate =  new Date().getTime() / 1000L;
            }
        }
        mTimeText.setText(mCurPassword.getDisplayTimeStr());
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_submit:
            {
                if (mHasSubmit)
                {
                    return;
                }
                String tmpTitle = mInputTitle.getText().toString();
                String tmpPassword = mInputPassword.getText().toString();
                // Only the title is required; an empty password string is accepted and saved.
                if (StringUtil.IsEmptyStr(tmpTitle))
                {
                    ToastUtil.ShowText("标题不能为空");
                    return;
                }
                mHasSubmit = true;
                // Besides the mHasSubmit guard, the button itself stops taking clicks once a
                // submit has started.
                findViewById(R.id.btn_submit).setClickable(false);
                if (mIntentType == 1011)
                {
                    // A new entry takes its PasswordId from getLocalFreeId(3), with the same 3
                    // that is passed to saveUpdateLocalCache in the edit branch.
                    mCurPassword.PasswordId = DataMgr.get().DBHelper.getLocalFreeId(3);
                }
                mCurPassword.Title = tmpTitle;
                mCurPassword.Password = tmpPassword;
                mCurPassword.UserId = DataMgr.get().User.UserId;
                if (mIntentType == 1011)
                {
                    mCurPassword.TimeCreate =  new Date().getTime() / 1000L;
                    DataMgr.get().PasswordList.add(mCurPassword);
                    Collections.sort(DataMgr.get().PasswordList);
                    DataMgr.get().DBHelper.saveLocalPassword(mCurPassword);
                    DataMgr.get().addNewPassword(mCurPassword);
                    ToastUtil.ShowText("添加密码成功");
                    finish();
                }
                else if (mIntentType == 1010)
                {
                    List<PasswordStruct> tmpList = DataMgr.get().PasswordList;
                    // Removes the first entry with the same PasswordId before mCurPassword is
                    // added back. Since mCurPassword came from this list, the match is normally
                    // that very object, so this is a remove and reinsert.
                    for (int i = 0;i < tmpList.size();i += 1)
                    {
                        if (tmpList.get(i).PasswordId == mCurPassword.PasswordId)
                        {
                            tmpList.remove(i);
                            break;
                        }
                    }
                    tmpList.add(mCurPassword);
                    // Re-sorted after the reinsert, so indices passed as password_index refer to
                    // the sorted order.
                    Collections.sort(tmpList);
                    DataMgr.get().DBHelper.saveLocalPassword(mCurPassword);
                    // Unlike the add branch, an edit also passes the id and 3 to
                    // saveUpdateLocalCache before DataMgr.updatePassword.
                    DataMgr.get().saveUpdateLocalCache(mCurPassword.PasswordId, 3);
                    DataMgr.get().updatePassword(mCurPassword);
                    ToastUtil.ShowText("修改密码成功");
                    finish();
                }
                break;
            }
        }
    }
}
