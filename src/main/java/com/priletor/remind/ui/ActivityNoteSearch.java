/*
 * Searches stored notes for a keyword and lists the matches, each row showing a text excerpt, up
 * to three image previews and a time. initView wires the back button, the search button and the
 * keyboard search action. initData binds an adapter that reads rows directly from the shared
 * DataMgr.get().NoteSearchList, which do_search refills and the row handlers index into. Tapping a
 * row opens the note in ActivityNewNote, and long-pressing asks for confirmation and deletes it
 * through DataMgr. The rows are redrawn after a delete by the delete_note_suc receiver, not by the
 * confirm handler itself.
 */
package com.priletor.remind.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priletor.remind.AppConfig;
import com.priletor.remind.AppController;
import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.struct.NoteStruct;
import com.priletor.remind.ui.base.activity.BaseActivity;
import com.priletor.remind.utils.ColorUtil;
import com.priletor.remind.utils.StringUtil;
import com.priletor.remind.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class ActivityNoteSearch extends BaseActivity implements OnClickListener {


    /**
     * Starts this screen with no extras; it opens with zero results because initData clears the
     * shared search list.
     */
    public static void show(Context context) {
        context.startActivity(new Intent(context, ActivityNoteSearch.class));
    }

    /**
     * Shared ImageLoader singleton, used only by setImg to load preview files asynchronously into
     * row image views.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Refreshes the rows when a "delete_note_suc" broadcast arrives. The receiver is registered in
     * onStart and removed in onDestroy, so deletes made from a note opened here still refresh it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("delete_note_suc")) {
                ((BaseAdapter) mSearchList.getAdapter()).notifyDataSetChanged();
            }
        }
    };


    /**
     * Bound in initView and given its adapter in initData; do_search and the receiver reach the
     * adapter through getAdapter(), so both depend on initData having already run.
     */
    private ListView mSearchList;

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("delete_note_suc");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }


    /**
     * Empty-result label, hidden at start and on every new search, and shown by do_search only
     * when filtering leaves no notes.
     */
    private TextView no_find;

    @Override
    protected void initView() {

        setStatusBarDarkMode();

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.do_search).setOnClickListener(this);

        no_find = (TextView) findViewById(R.id.no_find);
        no_find.setVisibility(View.GONE);

        input = (EditText) findViewById(R.id.search_input);
        // The keyboard's search key runs the same search as the search button; returning true
        // consumes that action, while any other editor action returns false and gets the default
        // handling.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    do_search();
                    return true;
                }
                return false;
            }
        });

        mSearchList = (ListView) findViewById(R.id.search_list);
    }


    /**
     * Holds the keyword that do_search reads, untrimmed, on each search.
     */
    private EditText input;

    @Override
    protected void initData() {

        // The result list lives in the shared DataMgr rather than in this activity, so results
        // from an earlier visit are cleared before the adapter first counts rows.
        DataMgr.get().NoteSearchList.clear();
        mSearchList.setAdapter(new BaseAdapter() {
            // Caches one row's views; index is rewritten on every bind, so listeners created once
            // per inflated row find the row's current position through the view tag.
            class ViewHolder {
                public View root;
                public TextView tv_content;
                public TextView tv_time;
                public ImageView img_preview1;
                public ImageView img_preview2;
                public ImageView img_preview3;

                public int index;
            }

            void setImg(ImageView img, String path) {
                File f = new File(path);
                if (f.exists()) {
                    imageLoader.displayImage("file://" + path, img);
                } else {
                    img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pic_not_exist));
                }
            }

            @Override
            public View getView(final int i, View convertView, ViewGroup viewGroup) {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(ActivityNoteSearch.this).inflate(R.layout.item_list_note, null);
                    holder.root = convertView;
                    holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                    holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    holder.img_preview1 = (ImageView) convertView.findViewById(R.id.img_preview01);
                    holder.img_preview2 = (ImageView) convertView.findViewById(R.id.img_preview02);
                    holder.img_preview3 = (ImageView) convertView.findViewById(R.id.img_preview03);
                    // Created only when a row is first inflated; it reads the holder back from the
                    // clicked view's tag, so the note opened is the one bound most recently, not
                    // the one bound at creation.
                    holder.root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewHolder holder = (ViewHolder) (v.getTag());
                            NoteStruct item = DataMgr.get().NoteSearchList.get(holder.index);

                            Intent intent = new Intent(ActivityNoteSearch.this, ActivityNewNote.class);
                            intent.putExtra("intent_type", 1007);
                            // note_index is a position in NoteSearchList rather than a stable id,
                            // so it only identifies the right note while that list is unchanged.
                            intent.putExtra("note_index", holder.index);
                            intent.putExtra("note_type", item.NoteType);
                            startActivityForResult(intent, 1007);
                        }
                    });
                    holder.root.setLongClickable(true);
                    holder.root.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(final View v) {
                            LayoutInflater inflater = LayoutInflater.from(AppController.getInstance());
                            final RelativeLayout dialogLayout = (RelativeLayout) inflater.inflate(R.layout.dlg_msg_box, null);

                            // The custom layout is installed on the window after show(), because
                            // the dialog builds its own content when first shown and would replace
                            // a view set earlier.
                            final AlertDialog dlg = new AlertDialog.Builder(v.getContext()).create();
                            dlg.show();
                            dlg.setCancelable(true);
                            // An empty BitmapDrawable replaces the default dialog frame so only
                            // dlg_msg_box's own background is visible.
                            dlg.getWindow().setBackgroundDrawable(new BitmapDrawable());
                            dlg.getWindow().setContentView(dialogLayout);

                            final Button button_confirm = (Button) dialogLayout.findViewById(R.id.submit);
                            final Button button_cancel = (Button) dialogLayout.findViewById(R.id.cancel);
                            final ImageView close = (ImageView) dialogLayout.findViewById(R.id.close);
                            final TextView title = (TextView) dialogLayout.findViewById(R.id.title);
                            title.setText("删除笔记");
                            final TextView content = (TextView) dialogLayout.findViewById(R.id.content);
                            content.setText("您要删除当前笔记吗？");
                            // The confirm button starts in the app's current selection color,
                            // tinted onto the circle_btn_bg shape.
                            button_confirm.setBackground(ColorUtil.tintDrawable(
                                    AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg),
                                    AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor)));

                            // darker tint while pressed, normal tint on release
                            button_confirm.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent event) {
                                    Button btn = (Button) view;
                                    switch (event.getAction()) {
                                        case MotionEvent.ACTION_DOWN:

                                            btn.setBackground(ColorUtil.tintDrawable(
                                                    AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg),
                                                    ColorUtil.darker(AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor))));
                                            break;
                                        case MotionEvent.ACTION_UP:
                                            btn.setBackground(ColorUtil.tintDrawable(
                                                    AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg),
                                                    AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor)));
                                            break;
                                    }
                                    // Returning false leaves the event unconsumed, so the click
                                    // listener set further down still receives the tap after the
                                    // tint changes.
                                    return false;
                                }
                            });


                            button_cancel.setBackground(ColorUtil.tintDrawable(
                                    AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg),
                                    AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor)));

                            // Same pressed and released tinting as the confirm button, using the
                            // same current selection color.
                            button_cancel.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent event) {

                                    Button btn = (Button) view;
                                    switch (event.getAction()) {
                                        case MotionEvent.ACTION_DOWN:

                                            btn.setBackground(ColorUtil.tintDrawable(
                                                    AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg),
                                                    ColorUtil.darker(AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor))));
                                            break;
                                        case MotionEvent.ACTION_UP:
                                            btn.setBackground(ColorUtil.tintDrawable(
                                                    AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg),
                                                    AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor)));
                                            break;
                                    }
                                    return false;
                                }
                            });

                            // Cancel and the close icon both just dismiss; nothing is deleted and
                            // the list is untouched.
                            button_cancel.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dlg.dismiss();
                                }
                            });
                            close.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dlg.dismiss();
                                }
                            });

                            button_confirm.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // the holder is tagged on the long-clicked list item
                                    ViewHolder holder = (ViewHolder) v.getTag();
                                    // The index is read when confirm is pressed, so the note
                                    // removed is whichever note that row shows at that moment.
                                    NoteStruct item = DataMgr.get().NoteSearchList.get(holder.index);
                                    // The adapter is not notified here; rows refresh only if a
                                    // delete_note_suc broadcast reaches the receiver.
                                    DataMgr.get().deleteNote(item);
                                    dlg.dismiss();
                                }
                            });

                            // Returning true consumes the long press, so the row's click handler
                            // does not also open the note.
                            return true;
                        }
                    });
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Must be set on every bind, including recycled rows, or the click and delete
                // handlers would act on the row's previous position.
                holder.index = i;

                // The note body is stored as JSON and parsed into typed parts (text or image) on
                // each bind.
                NoteStruct note = DataMgr.get().NoteSearchList.get(i);
                List<NoteStruct.NoteSubStruct> list =
                        NoteStruct.jsonToSublist(note.Content);

                // Shown when no text part has visible content, for example a note made only of
                // images.
                holder.tv_content.setText("... ...");
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).type.equals(NoteStruct.TYPE_TXT)) {
                        String text = list.get(j).val.trim();
                        // The first text part that is non-empty after trimming wins, and its
                        // newlines become spaces so the excerpt reads as one line.
                        if (!StringUtil.isEmpty(text) && !text.equals("\n")) {
                            text = text.replace("\n", " ");
                            holder.tv_content.setText(text);
                            break;
                        }
                    }
                }

                // Recycled rows keep their old bitmaps, so all three slots are cleared before this
                // note's images are placed.
                holder.img_preview1.setImageBitmap(null);
                holder.img_preview2.setImageBitmap(null);
                holder.img_preview3.setImageBitmap(null);
                // imgCnt is the note's total image count, which picks the slot layout; findCnt
                // counts image parts visited so far.
                int imgCnt = 0;
                int findCnt = 0;
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).type.equals(NoteStruct.TYPE_IMG)) {
                        imgCnt++;
                    }
                }

                // previews are filled from the last slot backwards, at most three images
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).type.equals(NoteStruct.TYPE_IMG)) {

                        String path = list.get(j).val;
                        if (!StringUtil.isEmpty(path)) {
                            // Example: with five images the first three fill slots 3, 2 and 1 and
                            // the loop then stops; with two images they go to slots 2 then 1; a
                            // single image goes to slot 1.
                            if (imgCnt >= 3) {

                                if (findCnt == 0)
                                    setImg(holder.img_preview3, path);
                                else if (findCnt == 1)
                                    setImg(holder.img_preview2, path);
                                else if (findCnt == 2)
                                    setImg(holder.img_preview1, path);

                            } else if (imgCnt == 2) {

                                if (findCnt == 0)
                                    setImg(holder.img_preview2, path);
                                else if (findCnt == 1)
                                    setImg(holder.img_preview1, path);

                            } else if (imgCnt == 1) {

                                setImg(holder.img_preview1, path);

                            }
                        }
                        // Counted even when the path is empty, so an empty image part leaves its
                        // slot blank instead of shifting later images forward.
                        findCnt++;
                        if (findCnt >= 3) break;
                        if (findCnt >= imgCnt) break;
                    }
                }

                holder.tv_time.setText(note.getDisplayTimeStr());

                return convertView;
            }

            @Override
            public int getCount() {
                // Row count comes straight from the shared list, so any change to NoteSearchList
                // shows up on the next redraw.
                return DataMgr.get().NoteSearchList.size();
            }

            @Override
            public Object getItem(int i) {
                // Returns the position rather than the note; rows look up NoteSearchList
                // themselves.
                return i;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }
        });
    }


    /**
     * Runs on the search button or keyboard search action: an empty keyword only shows a toast and
     * leaves earlier results in place; otherwise the list is cleared and refilled.
     */
    void do_search() {
        String keyword = input.getText().toString();
        if (StringUtil.isEmpty(keyword)) {
            ToastUtil.ShowText("输入不能为空");
            return;
        }
        DataMgr.get().NoteSearchList.clear();
        // The database result is narrowed further below: a note is kept only if one of its text
        // parts contains the keyword, matched case-sensitively, so matches found only in image
        // paths or other content are dropped.
        List<NoteStruct> list = DataMgr.get().DBHelper.getLocalNotesBySearch(keyword);
        for (int i = 0; i < list.size(); i++) {
            NoteStruct item = list.get(i);
            List<NoteStruct.NoteSubStruct> data =
                    NoteStruct.jsonToSublist(item.Content);
            boolean bInsert = false;
            for (int j = 0; j < data.size(); j++) {
                NoteStruct.NoteSubStruct sub = data.get(j);
                if (sub.type.equals(NoteStruct.TYPE_TXT) &&
                        sub.val.contains(keyword)) {
                    bInsert = true;
                    break;
                }
            }
            // Each note is added at most once, because the inner loop stops at its first matching
            // text part.
            if (bInsert) DataMgr.get().NoteSearchList.add(item);
        }

        ((BaseAdapter) mSearchList.getAdapter()).notifyDataSetInvalidated();
        no_find.setVisibility(View.GONE);
        // The adapter was invalidated just above; the label and a toast report an empty result,
        // and the label stays hidden when any note matched.
        if (DataMgr.get().NoteSearchList.isEmpty()) {
            no_find.setVisibility(View.VISIBLE);
            ToastUtil.ShowText("没找到数据");
        }
    }

    @Override
    public void onClick(View view) {
        // Handles the back and search buttons set up in initView; no other view registers this
        // activity as its listener.
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.do_search:
                do_search();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        // Layout resource that supplies back_btn, do_search, search_input, search_list and no_find
        // looked up in initView.
        return R.layout.activity_note_search;
    }
}
