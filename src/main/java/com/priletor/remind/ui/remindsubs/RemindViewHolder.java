/*
 * Holds one reminder row's views and handles the user's actions on that row. A tap on the row
 * broadcasts that the reminder was opened. A tap on the finish icon toggles its done state when
 * that is allowed. A long press asks for confirmation and then deletes the reminder through
 * DataMgr. Every handler reads mRemind, so the adapter must assign it on bind before any of them
 * can run. Results leave this class through app-wide broadcasts, which carry only the reminder id.
 */
package com.priletor.remind.ui.remindsubs;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priletor.remind.AppConfig;
import com.priletor.remind.AppController;
import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.struct.RemindStruct;
import com.priletor.remind.utils.ColorUtil;
import com.priletor.remind.utils.ToastUtil;

public class RemindViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public View mRoot;
    public TextView mTextTitle, mTextTime,mTextFinish;
    public ImageView mImageView,mImageFinish;
    /**
     * The reminder this row currently shows, assigned by the adapter on each bind; handlers read
     * it at click time, so they act on whatever was bound last.
     */
    public RemindStruct mRemind;
    public PopupWindow mPopWindow;

    public RemindViewHolder(View itemView) {
        super(itemView);
        mRoot = itemView;
        mTextTitle = itemView.findViewById(R.id.tv_title);
        mTextTime = itemView.findViewById(R.id.tv_time);
        mImageView = itemView.findViewById(R.id.imageView);
        mImageFinish = itemView.findViewById(R.id.image_finish);
        mTextFinish = itemView.findViewById(R.id.text_finish);
        // Click and long press are attached to the background view, not the root, so taps on the
        // finish icon reach onClick with their own id instead.
        itemView.findViewById(R.id.back_ground).setOnClickListener(this);
        itemView.findViewById(R.id.back_ground).setOnLongClickListener(this);
        mImageFinish.setOnClickListener(this);
    }

    /**
     * The icon always follows isFinish, but an auto-done reminder has its label replaced with the
     * auto text, whether or not it is finished.
     */
    public void setFinish(boolean isFinish,boolean bAutoFnish) {
        if(isFinish){
            mImageFinish.setImageResource(R.drawable.finish);
            mTextFinish.setText("已完成");
        }else{
            mImageFinish.setImageResource(R.drawable.unfinish);
            mTextFinish.setText("未完成");
        }
        if(bAutoFnish){
            mTextFinish.setText("自动");
        }
    }


    /**
     * Returning true consumes the long press, so no ordinary click broadcast follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        LayoutInflater inflater = LayoutInflater.from(AppController.getInstance());
        RelativeLayout menuview = (RelativeLayout) inflater.inflate(R.layout.dlg_msg_box,null);

        AlertDialog dlg = new AlertDialog.Builder(v.getContext()).create();
        // The content view is swapped in after show(). The empty BitmapDrawable removes the
        // default dialog background so only the custom layout is drawn.
        dlg.show();
        dlg.setCancelable(true);
        Window window = dlg.getWindow();
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setContentView(menuview);

        Button submit = menuview.findViewById(R.id.submit);
        Button cancel = menuview.findViewById(R.id.cancel);

        submit.setBackground(ColorUtil.tintDrawable(AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg),
                AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor)));
        // Darkens the button tint while it is pressed and restores it on release. Returning false
        // lets the normal click handling still run, so submit and cancel keep working.
        submit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Button btn = (Button) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // darker tint while pressed
                        btn.setBackground(ColorUtil.tintDrawable(AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg),
                                ColorUtil.darker(AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor))));
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        btn.setBackground(ColorUtil.tintDrawable(AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg),
                                AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor)));
                        break;
                    }
                }
                return false;
            }
        });

        cancel.setBackground(ColorUtil.tintDrawable(AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg),
                AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor)));
        cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Button btn = (Button) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        btn.setBackground(ColorUtil.tintDrawable(AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg),
                                ColorUtil.darker(AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor))));
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        btn.setBackground(ColorUtil.tintDrawable(AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg),
                                AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor)));
                        break;
                    }
                }
                return false;
            }
        });
        ImageView close = menuview.findViewById(R.id.close);


        TextView title = menuview.findViewById(R.id.title);
        TextView content = menuview.findViewById(R.id.content);

        title.setText("删除计划");
        content.setText("您要删除当前计划吗？");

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
                // Deletes the reminder captured in mRemind when the dialog is confirmed; the list
                // refresh is left to DataMgr and its listeners.
                DataMgr.get().deleteRemind(mRemind);
                dlg.dismiss();
            }
        });

        return true;
    }

    @Override
    public void onClick(View v) {
        // Any click other than the finish icon counts as opening the reminder. The show type is
        // 1004 once its time has passed and 1005 before that.
        if(v.getId() != R.id.image_finish) {
            Intent intent = new Intent("remind_on_click");
            intent.putExtra("remindId", mRemind.RemindId);
            if(mRemind.isTimeOver()) {
                intent.putExtra("NewRemindShowType", 1004);
            }else{
                intent.putExtra("NewRemindShowType", 1005);
            }
            AppController.getInstance().sendBroadcast(intent);
        }else{
            // Auto-done reminders and reminders whose time has not yet come are rejected with a
            // toast, so only past, manually tracked reminders can be toggled.
            if (mRemind.AutoDone) {
                ToastUtil.ShowText("自动完成计划，不可手动修改");
                return;
            }
            if (!mRemind.isTimeOver()) {
                ToastUtil.ShowText("时间未到，不可提前修改");
                return;
            }
            // The flag is flipped on the shared object itself and the row is redrawn at once.
            // Listeners are told only the id, under the extra key "remind", and must look the
            // reminder up again.
            mRemind.HasDone = !mRemind.HasDone;
            setFinish(mRemind.HasDone, mRemind.AutoDone);
            Intent intent = new Intent("remind_finish_state_change");
            intent.putExtra("remind", mRemind.RemindId);
            AppController.getInstance().sendBroadcast(intent);
            ToastUtil.ShowText("修改成功");
        }

    }
}
