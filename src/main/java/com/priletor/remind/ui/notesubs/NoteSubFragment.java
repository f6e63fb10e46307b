/*
 * Shows one note type's notes as a scrolling list, loading them from the local database in pages
 * of 30 and adding pages as the user nears the end. Lists, cursor and end flag live in the
 * per-type cache object from DataMgr, which getMoreDatas fills and the adapter reads. Each row
 * shows a text snippet, up to three image previews and a time. Tapping a row opens ActivityNewNote
 * for that note, and a long press offers deletion through a custom dialog. onActivityCreated must
 * run initView before initData, because initData uses the ListView that initView finds.
 */
package com.priletor.remind.ui.notesubs;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.priletor.remind.AppConfig;
import com.priletor.remind.AppController;
import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.struct.NoteCacheStruct;
import com.priletor.remind.struct.NoteStruct;
import com.priletor.remind.ui.ActivityNewNote;
import com.priletor.remind.utils.ColorUtil;
import com.priletor.remind.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class NoteSubFragment extends Fragment {

    /**
     * Per-type cache from DataMgr: NoteList holds what is shown, LastNoteTime is the paging
     * cursor, and NoteLoadFinsh stops further loads.
     */
    private NoteCacheStruct mData;
    /**
     * Set while a scroll-triggered page is loading, so a second idle scroll event cannot start
     * another load; loadComplete clears it.
     */
    public boolean isLoading = false;

    /**
     * One past the last visible row position, written by onScroll and compared with total_index to
     * decide when to load more.
     */
    public int last_index;
    public int total_index;
    private ListView mNoteList;

    /**
     * Name and type are published to DataMgr.ParamMap in onResume.
     */
    public String mNoteTypeName;
    public int mNoteType;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Inflated in initView and only made visible or hidden here; it is never added to mNoteList.
     */
    private View loadMoreView;

    /**
     * Placeholder shown when NoteList is empty; it may be absent from the layout, so every use
     * checks for null.
     */
    private View no_content_group;

    /**
     * Sets the type by calling setNoteType on the new instance; no arguments Bundle is used.
     */
    public static Fragment newInstance(int notetype, String notetypename) {

        NoteSubFragment f = new NoteSubFragment();

        f.setNoteType(notetype, notetypename);

        return f;

    }


    public void setNoteType(int notetype, String notetypename) {
        mNoteType = notetype;
        mNoteTypeName = notetypename;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_note_sub, container, false);
    }

    /**
     * By now getView() returns the inflated layout, so initView can find its children; initData
     * comes second because it sets the adapter on mNoteList.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    /**
     * Re-binds rows and the empty placeholder on every return, so edits or deletions made
     * elsewhere while the fragment was hidden show up.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mNoteList.getAdapter() != null) {
            ((BaseAdapter) mNoteList.getAdapter()).notifyDataSetChanged();
            if (no_content_group != null) {
                if (mData.NoteList.size() > 0) {
                    no_content_group.setVisibility(View.GONE);
                }
                else {
                    no_content_group.setVisibility(View.VISIBLE);
                }

            }
        }

        // Records the currently shown type and name in the shared parameter map under the export
        // keys, so the last resumed fragment's values are the ones stored.
        DataMgr.get().ParamMap.put("ExportDataNoteType", mNoteType);
        DataMgr.get().ParamMap.put("ExportDataNoteName",mNoteTypeName);

    }

    /**
     * Must run after onCreateView, since getView() is dereferenced without a null check.
     */
    private void initView() {

        View rootView = getView();

        mNoteList = (ListView)rootView.findViewById(R.id.lv);
        no_content_group = rootView.findViewById(R.id.no_content_group);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent, so the layout's root layout parameters are not applied.
        loadMoreView = inflater.inflate(R.layout.load_more_layout, null);
        loadMoreView.setVisibility(View.VISIBLE);

    }

    /**
     * Loads the first page before the adapter exists, so loadComplete's notify is skipped on a
     * fresh list, then sets the adapter and scroll listener and shows or hides the empty
     * placeholder.
     */
    public void initData() {

        // The same object is read by the adapter and extended by getMoreDatas.
        mData = DataMgr.get().getNoteCacheData(mNoteType);

        getMoreDatas();

        mNoteList.setAdapter(new BaseAdapter() {

            void setImg(ImageView img, String path) {

                File file = new File(path);

                if (file.exists()) {
                    imageLoader.displayImage("file://" + path, img);
                }
                else {
                    Bitmap default_img = BitmapFactory.decodeResource(getResources(), R.drawable.pic_not_exist);
                    img.setImageBitmap(default_img);
                }

            }

            @Override
            public int getCount() {
                return mData.NoteList.size();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            // Rows are recycled. Listeners and the holder are attached only when a row is first
            // inflated, and everything that depends on the position is reset on each bind further
            // down.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                viewHoder hoder;

                if (convertView == null) {

                    hoder = new viewHoder();
                    convertView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.item_list_note, null);

                    hoder.root = convertView;

                    hoder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                    hoder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

                    hoder.img_preview1 = (ImageView) convertView.findViewById(R.id.img_preview01);
                    hoder.img_preview2 = (ImageView) convertView.findViewById(R.id.img_preview02);
                    hoder.img_preview3 = (ImageView) convertView.findViewById(R.id.img_preview03);

                    // The listener is shared by whichever note the recycled row later shows, so it
                    // reads the current position from the holder tag instead of capturing one.
                    hoder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            viewHoder tag = (viewHoder) view.getTag();
                            NoteStruct note = mData.NoteList.get(tag.index);

                            Intent intent = new Intent(getActivity(), ActivityNewNote.class);
                            // The same 1008 is passed as intent_type and as the request code, and
                            // note_index is the row position in this fragment's NoteList.
                            intent.putExtra("intent_type", 1008);
                            intent.putExtra("note_index", tag.index);
                            intent.putExtra("note_type", note.NoteType);
                            startActivityForResult(intent, 1008);
                        }
                    });

                    hoder.root.setLongClickable(true);
                    hoder.root.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(final View v) {

                            // The dialog body comes from a custom layout supplying the title,
                            // message, close icon and two buttons.
                            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(AppController.getInstance()).inflate(R.layout.dlg_msg_box, null);

                            final AlertDialog dlg = new AlertDialog.Builder(v.getContext()).create();
                            // show() runs before setContentView because AlertDialog installs its
                            // own content when first shown; setting the view afterwards replaces
                            // it.
                            dlg.show();
                            dlg.setCancelable(true);
                            // A BitmapDrawable with no bitmap draws nothing, so the window frame
                            // is transparent and only the custom layout's own shape is seen.
                            dlg.getWindow().setBackgroundDrawable(new BitmapDrawable());
                            dlg.getWindow().setContentView(layout);

                            final Button btn_confirm_deleted = (Button)layout.findViewById(R.id.submit);
                            Button btn_cancel = (Button)layout.findViewById(R.id.cancel);

                            // Both buttons use the circle background tinted with the current theme
                            // colour from AppConfig.CurSelectColor.
                            btn_confirm_deleted.setBackground(ColorUtil.tintDrawable(AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg), AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor)));

                            btn_confirm_deleted.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {

                                    Button target = (Button)view;

                                    switch (motionEvent.getAction()) {
                                        case MotionEvent.ACTION_DOWN:
                                            // Pressed state: ColorUtil.darker lowers each of R, G
                                            // and B by 0x13. For example, 0xFF3366CC becomes
                                            // 0xFF2053B9.
                                            target.setBackground(ColorUtil.tintDrawable(AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg), ColorUtil.darker(AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor))));
                                            break;
                                        case MotionEvent.ACTION_UP:
                                            target.setBackground(ColorUtil.tintDrawable(AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg), AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor)));
                                            break;
                                    }


                                    // Returning false leaves the event unconsumed, so the button's
                                    // click listener below still fires after the pressed tint is
                                    // applied.
                                    return false;
                                }
                            });



                            // Same normal and pressed tinting as the confirm button, with the same
                            // colour.
                            btn_cancel.setBackground(ColorUtil.tintDrawable(AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg), AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor)));
                            btn_cancel.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {

                                    Button target = (Button)view;

                                    switch (motionEvent.getAction()) {
                                        case MotionEvent.ACTION_DOWN:
                                            target.setBackground(ColorUtil.tintDrawable(AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg), ColorUtil.darker(AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor))));
                                            break;
                                        case MotionEvent.ACTION_UP:
                                            target.setBackground(ColorUtil.tintDrawable(AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg), AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor)));
                                            break;
                                    }

                                    return false;
                                }
                            });



                            ImageView close = (ImageView)layout.findViewById(R.id.close);
                            TextView tv_title = (TextView)layout.findViewById(R.id.title);
                            tv_title.setText("删除笔记");
                            TextView tv_content = (TextView)layout.findViewById(R.id.content);
                            tv_content.setText("您要删除当前笔记吗？");

                            // Cancel and the close icon only dismiss the dialog and leave the note
                            // untouched.
                            btn_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dlg.dismiss();
                                }
                            });

                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dlg.dismiss();
                                }
                            });

                            btn_confirm_deleted.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {


                                    // v is the long-pressed row, captured as final, so its tag
                                    // gives the position the row showed when the dialog was
                                    // opened.
                                    viewHoder tag = (viewHoder)v.getTag();
                                    NoteStruct note = mData.NoteList.get(tag.index);

                                    // Deletion is handed to DataMgr.
                                    DataMgr.get().deleteNote(note);

                                    dlg.dismiss();

                                }
                            });


                            // Returning true consumes the long press, so the row's click listener
                            // does not also open the note.
                            return  true;
                        }
                    });

                    // The tag is set last, and both the click and long-press paths cast it back to
                    // viewHoder.
                    convertView.setTag(hoder);

                } else {
                    hoder = (viewHoder) convertView.getTag();
                }

                // Refreshed on every bind, including recycled rows, so the listeners above always
                // resolve the note now shown.
                hoder.index = position;
                NoteStruct note = mData.NoteList.get(position);

                // A note's Content is parsed into ordered text and image parts each time the row
                // is bound.
                List<NoteStruct.NoteSubStruct> sublist = NoteStruct.jsonToSublist(note.Content);



                //设置显示内容
                hoder.tv_content.setText("... ...");
                // The first text part that is not blank after trimming wins, with line breaks
                // flattened to spaces; with none, the "... ..." placeholder stays.
                for (int i = 0; i < sublist.size(); ++i) {

                    if (sublist.get(i).type.equals(NoteStruct.TYPE_TXT)) {
                        String out = sublist.get(i).val.trim();

                        if (!StringUtil.isEmpty(out) && !out.equals("\n")) {

                            out = out.replace("\n", " ");

                            hoder.tv_content.setText(out);
                            break;
                        }

                    }
                }
                //设置显示图片
                hoder.img_preview1.setImageBitmap(null);
                // All three previews are cleared first so a recycled row shows no image left from
                // another note.
                hoder.img_preview2.setImageBitmap(null);
                hoder.img_preview3.setImageBitmap(null);

                //图片数量
                int preview_img_count = 0;

                //首先计算有多少图片
                for (int i = 0; i < sublist.size(); ++i) {
                    if (sublist.get(i).type.equals(NoteStruct.TYPE_IMG)) {
                        preview_img_count++;
                    }
                }

                //开始设置图片，最多显示三张
                int show_start = 0;

                // Images fill the slots in reverse order. With three or more, the first goes to
                // preview3, the second to preview2 and the third to preview1; with two, the first
                // goes to preview2 and the second to preview1; with one, it goes to preview1.
                for (int i = show_start; i < sublist.size(); ++i) {

                    if (sublist.get(i).type.equals(NoteStruct.TYPE_IMG)) {

                        String path = sublist.get(i).val;

                        if (!StringUtil.isEmpty(path)) {


                            if (preview_img_count >= 3) {

                                if (show_start == 0) {
                                    setImg(hoder.img_preview3, path);
                                }
                                else if (show_start == 1) {
                                    setImg(hoder.img_preview2, path);
                                }
                                else if (show_start == 2) {
                                    setImg(hoder.img_preview1, path);
                                }
                            }
                            else if (preview_img_count == 2) {

                                if (show_start == 0) {
                                    setImg(hoder.img_preview2, path);
                                }
                                else if (show_start == 1) {
                                    setImg(hoder.img_preview1, path);
                                }
                            }
                            else if (preview_img_count == 1) {
                                setImg(hoder.img_preview1, path);
                            }

                        }

                        // Counts every image part, even one with an empty path that was skipped,
                        // so an empty path leaves its slot blank but still moves later images on.
                        show_start++;

                        if (show_start >= 3)
                            break;

                        if (show_start >= preview_img_count)
                            break;

                    }
                }

                //设置显示时间
                hoder.tv_time.setText(note.getDisplayTimeStr());

                // Binding is complete: snippet, up to three previews and the time text.
                return convertView;
            }

            // Row holder kept as the view tag. index is the only field that changes between binds.
            class viewHoder {

                public int index;
                public View root;

                public TextView tv_content;
                public TextView tv_time;

                public ImageView img_preview1;
                public ImageView img_preview2;
                public ImageView img_preview3;

            }
        });

        // Paging trigger: onScroll keeps last_index and total_index up to date, and
        // onScrollStateChanged acts only when scrolling stops.
        mNoteList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (!mData.NoteLoadFinsh) {
                    // Loads when the list is idle and the last visible row is within 15 of the
                    // end. For example, 30 rows with 5 visible from position 12 gives last_index
                    // 17, and 17 > 15, so a load starts.
                    if(last_index > total_index - 15 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                        if(!isLoading) {

                            isLoading = true;
                            loadMoreView.setVisibility(View.VISIBLE);

                            getMoreDatas();
                        }
                    }

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position just past the last visible row, for example 12 + 5 = 17.
                last_index = firstVisibleItem + visibleItemCount;
                total_index = totalItemCount;
            }
        });

        if (no_content_group != null) {
            if (mData.NoteList.size() > 0) {
                no_content_group.setVisibility(View.GONE);
            }
            else {
                no_content_group.setVisibility(View.VISIBLE);
            }

        }

    }


    /**
     * Does nothing but call loadComplete once NoteLoadFinsh is set. It runs synchronously on the
     * calling thread, so isLoading is cleared again before this returns.
     */
    public void getMoreDatas() {

        if (!mData.NoteLoadFinsh) {

            // Asks for at most 30 notes of this type, using LastNoteTime as the cursor.
            List<NoteStruct> list = DataMgr.get().DBHelper.getLocalNotesSome(30, mData.LastNoteTime, mNoteType);

            // A short page, fewer than 30 rows and including an empty one, is taken as the end of
            // the data, so no further query runs.
            if (list.size() < 30) {
                mData.NoteLoadFinsh = true;
            }

            for (int i = 0; i < list.size(); ++i) {

                mData.NoteList.add(list.get(i));

                // The cursor moves to the oldest TimeCreate seen, narrowed to int. A page with
                // times 500, 420 and 480 leaves LastNoteTime at 420 if it was larger before.
                if (list.get(i).TimeCreate < mData.LastNoteTime) {
                    mData.LastNoteTime = (int)list.get(i).TimeCreate;
                }
            }

            // Re-sorts the whole list by NoteStruct's own ordering after each page.
            Collections.sort(mData.NoteList);

        }

        // Runs even when nothing was loaded, so the footer hides, isLoading resets and the rows
        // rebind.
        loadComplete();


    }

    /**
     * Finishes a load: hides the footer view, clears the loading flag and refreshes rows if the
     * adapter exists yet.
     */
    public void loadComplete() {

        if(loadMoreView != null){
            loadMoreView.setVisibility(View.GONE);
        }

        isLoading = false;

        if(mNoteList != null && mNoteList.getAdapter() != null){
            ((BaseAdapter)mNoteList.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Public refresh for callers that change the cached list. It rebinds rows and switches the
     * empty placeholder on NoteList's current size, the same way onResume does.
     */
    public void notifyDataSetChanged() {

        if(mNoteList != null && mNoteList.getAdapter() != null){
            ((BaseAdapter)mNoteList.getAdapter()).notifyDataSetChanged();
        }

        if (no_content_group != null) {
            if (mData.NoteList.size() > 0) {
                no_content_group.setVisibility(View.GONE);
            }
            else {
                no_content_group.setVisibility(View.VISIBLE);
            }

        }
    }




}
