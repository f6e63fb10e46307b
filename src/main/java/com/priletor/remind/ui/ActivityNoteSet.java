/*
 * Shows the shared notebook list kept in DataMgr.get().NoteTypeList and lets the user create,
 * delete and move notebooks up or down. The list adapter keeps no copy: each getCount and getView
 * call reads NoteTypeList directly. Edits go only through DataMgr calls (createNewNoteType,
 * deleteNoteType, sortNoteType). The view is redrawn only when one of three broadcast actions
 * reaches the receiver. initView must run before initData and before any broadcast arrives,
 * because both use the views it looks up.
 */
package com.priletor.remind.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priletor.remind.AppConfig;
import com.priletor.remind.AppController;
import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.struct.NoteTypeStruct;
import com.priletor.remind.ui.base.activity.BaseActivity;
import com.priletor.remind.utils.ColorUtil;
import com.priletor.remind.utils.StringUtil;
import com.priletor.remind.utils.ToastUtil;

public class ActivityNoteSet extends BaseActivity implements View.OnClickListener {
    private ListView note_type_list;
    private TextView res_dir;

    /**
     * Starts the screen with a bare intent carrying no extras, so everything shown is read from
     * DataMgr and AppConfig.
     */
    public static void show(Context context){
        Intent intent = new Intent(context, ActivityNoteSet.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_note_set;
    }

    @Override
    protected void initView() {
        setStatusBarDarkMode();
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.note_book_creat).setOnClickListener(this);
        // The receiver and initData both read these two fields, so they must be assigned here
        // first.
        note_type_list = findViewById(R.id.note_type_list);
        res_dir = findViewById(R.id.res_dir);
    }

    /**
     * All three actions are handled the same way. The adapter reads NoteTypeList live, so
     * notifyDataSetChanged alone shows the new contents. The cast works only after initData has
     * set the adapter.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("create_new_note_type_suc")){
                BaseAdapter adapter = (BaseAdapter) note_type_list.getAdapter();
                adapter.notifyDataSetChanged();
            }else if (action.equals("note_sort_ok")){
                BaseAdapter adapter = (BaseAdapter) note_type_list.getAdapter();
                adapter.notifyDataSetChanged();
            }else if (action.equals("delete_note_type_suc")){
                BaseAdapter adapter = (BaseAdapter) note_type_list.getAdapter();
                adapter.notifyDataSetChanged();
            }
        }
    };
    @Override
    protected void onStart() {
        super.onStart();
        // These action strings must match the ones tested in the receiver exactly; an action added
        // in one place but not the other is either never delivered or ignored.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("create_new_note_type_suc");
        intentFilter.addAction("note_sort_ok");
        intentFilter.addAction("delete_note_type_suc");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
    @Override
    protected void initData() {
        // The three leading spaces only indent the displayed directory text.
        res_dir.setText("   " + AppConfig.getFullStaticResDirForDisplay());
        // The adapter holds no data of its own: the count, each row's name and each click's target
        // all come from NoteTypeList at the moment of the call.
        note_type_list.setAdapter(new BaseAdapter() {
            // One holder per inflated row view. index is overwritten on every getView call, so a
            // recycled row always points at the position it currently shows.
            class viewHoder{
                public TextView note_name;
                public int index;
                public View delete_group, down_group, up_group, root;
            }
            @Override
            public int getCount() {
                return DataMgr.get().NoteTypeList.size();
            }

            // Returns the position, not the NoteTypeStruct; code that needs the data must index
            // NoteTypeList itself.
            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                viewHoder hoder;
                // Listeners are attached only when a row is first inflated. Recycled rows keep
                // them and reach their current data through the holder tag.
                if (view == null){
                    hoder = new viewHoder();
                    view = LayoutInflater.from(ActivityNoteSet.this).inflate(R.layout.item_list_note_type, null);
                    hoder.root = view;
                    hoder.note_name = (TextView) view.findViewById(R.id.note_name);
                    hoder.delete_group = view.findViewById(R.id.delete_group);
                    hoder.down_group = view.findViewById(R.id.down_group);
                    hoder.up_group = view.findViewById(R.id.up_group);
                    hoder.delete_group.setVisibility(View.VISIBLE);
                    hoder.down_group.setVisibility(View.VISIBLE);
                    hoder.up_group.setVisibility(View.VISIBLE);
                    
                    // Each button carries the holder as its tag. One listener per button therefore
                    // finds its row through hoder.index at click time, not through a position
                    // captured when the row was built.
                    hoder.delete_group.setTag(hoder);
                    hoder.down_group.setTag(hoder);
                    hoder.up_group.setTag(hoder);
                    hoder.delete_group.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewHoder hoder = (viewHoder) v.getTag();
                            // The list is read at click time, so a reorder or delete that has
                            // already been redrawn resolves to the row the user actually sees.
                            NoteTypeStruct cur_note = DataMgr.get().NoteTypeList.get(hoder.index);
                            // The notebook whose NoteType is 1 is refused before any dialog opens;
                            // the toast says the "General" notebook cannot be deleted.
                            if (cur_note.NoteType == 1){
                                ToastUtil.ShowText("不能删除《综合》记事本");
                                return;
                            }
                            LayoutInflater infl = LayoutInflater.from(AppController.getInstance());
                            RelativeLayout dlg_meg_box = (RelativeLayout) infl.inflate(
                                    R.layout.dlg_msg_box, null);
                            // setContentView is called on the window after show(), so the custom
                            // layout replaces the dialog's default content.
                            final AlertDialog dlg = new AlertDialog.Builder(ActivityNoteSet.this).create();
                            dlg.show();
                            dlg.setCancelable(true);

                            // A BitmapDrawable with no bitmap draws nothing, so only the layout's
                            // own shapes show around the content.
                            dlg.getWindow().setBackgroundDrawable(new BitmapDrawable());
                            dlg.getWindow().setContentView(dlg_meg_box);

                            final Button submit = dlg_meg_box.findViewById(R.id.submit);
                            final Button cancel = dlg_meg_box.findViewById(R.id.cancel);
                            // The confirm button is tinted with the color resource currently held
                            // in AppConfig.CurSelectColor.
                            Drawable drawable = ColorUtil.tintDrawable(AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg),
                                    AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor));
                            submit.setBackground(drawable);
                            // ACTION_UP restores the normal tint. Returning false leaves the event
                            // unconsumed, so the click listener set below still fires.
                            submit.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    Button btn = (Button)v;
                                    switch (event.getAction()) {
                                        // ColorUtil.darker lowers each RGB channel by 0x13, e.g.
                                        // 0xFF336699 becomes 0xFF205386. A channel below 0x13
                                        // stops at 0.
                                        case MotionEvent.ACTION_DOWN:
                                            // darker tint while pressed
                                            btn.setBackground( ColorUtil.tintDrawable(AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg),
                                                    ColorUtil.darker(AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor))));
                                            break;
                                        case MotionEvent.ACTION_UP:
                                            btn.setBackground(ColorUtil.tintDrawable(AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg),
                                                    AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor)));
                                            break;
                                    }
                                    return false;
                                }
                            });

                            // The cancel button gets the same base tint and the same press
                            // feedback as the confirm button.
                            drawable = ColorUtil.tintDrawable(AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg),
                                    AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor));
                            cancel.setBackground(drawable);
                            cancel.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    Button btn = (Button)v;
                                    switch (event.getAction()) {
                                        case MotionEvent.ACTION_DOWN:
                                            // darker tint while pressed
                                            btn.setBackground( ColorUtil.tintDrawable(AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg),
                                                    ColorUtil.darker(AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor))));
                                            break;
                                        case MotionEvent.ACTION_UP:
                                            btn.setBackground(ColorUtil.tintDrawable(AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg),
                                                    AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor)));
                                            break;
                                    }
                                    return false;
                                }
                            });

                            ImageView close = dlg_meg_box.findViewById(R.id.close);
                            TextView title = dlg_meg_box.findViewById(R.id.title);
                            // The title reads "Delete notebook". The message asks for confirmation
                            // and says the notebook's notes move to the "General" notebook.
                            title.setText("删除记事本");
                            TextView content = dlg_meg_box.findViewById(R.id.content);
                            content.setText("您要删除当前记事本吗？删除后，其中的笔记归入《综合》记事本");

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
                            // Deletes by the NoteType value captured when the delete button was
                            // tapped, not by list index. The list is redrawn only when the
                            // delete_note_type_suc broadcast arrives.
                            submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DataMgr.get().deleteNoteType(cur_note.NoteType);
                                    dlg.dismiss();
                                }
                            });
                        }
                    });
                    // Moves the row down with sortNoteType(type, false); up_group below passes
                    // true. Either change shows only after the note_sort_ok broadcast.
                    hoder.down_group.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewHoder hoder = (viewHoder) v.getTag();
                            NoteTypeStruct cur_note = DataMgr.get().NoteTypeList.get(hoder.index);
                            DataMgr.get().sortNoteType(cur_note.NoteType, false);
                        }
                    });
                    hoder.up_group.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewHoder hoder = (viewHoder) v.getTag();
                            NoteTypeStruct cur_note = DataMgr.get().NoteTypeList.get(hoder.index);
                            DataMgr.get().sortNoteType(cur_note.NoteType, true);
                        }
                    });

                    hoder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewHoder hoder = (viewHoder) v.getTag();
                            NoteTypeStruct cur_note = DataMgr.get().NoteTypeList.get(hoder.index);

                        }
                    });
                    view.setTag(hoder);
                }else{
                    hoder = (viewHoder) view.getTag();
                }
                // This runs for both new and recycled rows, so the index and displayed name always
                // match the current position.
                hoder.index = position;
                NoteTypeStruct struct = DataMgr.get().NoteTypeList.get(position);
                hoder.note_name.setText(struct.NoteTypeName);

                return view;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Handles the back button and the create-notebook button registered in initView.
        switch (view.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.note_book_creat:
                {
                    LayoutInflater infl = LayoutInflater.from(ActivityNoteSet.this);
                    LinearLayout dlg_meg_box = (LinearLayout) infl.inflate(
                            R.layout.new_remind_dlg_input, null);
                    // The dialog cannot be cancelled from outside, so only the cancel button or a
                    // valid submit closes it.
                    final AlertDialog dlg = new AlertDialog.Builder(ActivityNoteSet.this).create();
                    dlg.show();
                    dlg.setCancelable(false);
                    dlg.getWindow().setContentView(dlg_meg_box);
                    // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in this dialog window bring
                    // up the soft keyboard; together with the requested focus and
                    // SOFT_INPUT_STATE_VISIBLE, the keyboard opens at once.
                    dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    final EditText input = dlg_meg_box.findViewById(R.id.input);
                    input.setHint("请输入新建记事本名字");
                    dlg_meg_box.setFocusable(true);
                    dlg_meg_box.setFocusableInTouchMode(true);
                    input.setFocusable(true);
                    input.setFocusableInTouchMode(true);
                    input.requestFocus();
                    dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                    Button ok = (Button) dlg_meg_box.findViewById(R.id.submit);
                    Button cancel = (Button) dlg_meg_box.findViewById(R.id.cancel);

                    initButtonImmersionBar(ok);
                    initButtonImmersionBar(cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.cancel();
                        }
                    });
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The name is trimmed before all checks. An empty name is rejected,
                            // and so is one longer than six chars (for example, a seven-character
                            // name). On each rejection a toast shows and the dialog stays open.
                            String input_name = input.getText().toString().trim();
                            if (StringUtil.isEmpty(input_name)) {
                                ToastUtil.ShowText("记事本名字不能为空");
                                return;
                            } else if (input_name.length() > 6) {
                                ToastUtil.ShowText("记事本名字不超过6个字");
                                return;
                            }

                            // The duplicate check is an exact, case-sensitive comparison with
                            // every existing name, done after trimming, so "Work" and " Work "
                            // count as the same name but "work" does not.
                            for (int i = 0; i < DataMgr.get().NoteTypeList.size(); i++) {
                                NoteTypeStruct struct = DataMgr.get().NoteTypeList.get(i);
                                if (struct.NoteTypeName.equals(input_name)) {
                                    ToastUtil.ShowText("记事本名字已存在");
                                    return;
                                }
                            }
                            // The dialog closes before the create call. The new notebook appears
                            // only when the create_new_note_type_suc broadcast triggers a redraw.
                            dlg.dismiss();
                            DataMgr.get().createNewNoteType(input_name);
                        }
                    });
                }
                break;
        }
    }
}
