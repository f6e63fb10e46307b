/*
 * Exports plans, notes or passwords from the shared DataMgr store to a spreadsheet, a plain text
 * file or, for notes only, a PDF under external storage. initView wires the widgets and keeps the
 * format and range checkboxes mutually exclusive. initData then reads the export kind from
 * DataMgr.ParamMap and sets the title and which formats show. Submitting builds rows of strings
 * from the chosen records, filtered by creation time when a range is chosen, and writes Excel or
 * text output in one pass on the UI thread. PDF export instead loads each note into the on-screen
 * editor, draws it as a page, and chains doExportPdf until the list is drained, then writes the
 * file on a worker thread.
 */
package com.priletor.remind.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priletor.remind.AppConfig;
import com.priletor.remind.AppController;
import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.struct.NoteStruct;
import com.priletor.remind.struct.PasswordStruct;
import com.priletor.remind.struct.RemindStruct;
import com.priletor.remind.ui.base.activity.BaseActivity;
import com.priletor.remind.utils.ExcelUtil;
import com.priletor.remind.utils.StringUtil;
import com.priletor.remind.utils.ToastUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for the back button, the date pickers and submit; the format
 * checkboxes use their own anonymous listeners instead.
 */
public class ActivityExportData extends BaseActivity implements View.OnClickListener{

    private Button mBtnGetStartDate;
    /**
     * Start of the export range in seconds, set from the date picker result under requestCode
     * 1015; it stays 0 until a date is picked.
     */
    private long mStartTimeStamp;
    private Button mBtnGetEndDate;
    /**
     * End of the range in seconds, set from request 1016. Left at 0, the strict less-than tests in
     * the range branches match no record with a positive creation time, so a partial export
     * without an end date yields no rows.
     */
    private long mEndTimeStamp;

    /**
     * Holds mInputText; during PDF export it is shown, filled with one note at a time, and drawn
     * directly onto each PDF page.
     */
    private ScrollView scroll_view;
    private EditText mInputText;
    /**
     * Assigned only when a PDF export starts, to the content view of its progress dialog;
     * doExportPdf writes progress and results into it.
     */
    private TextView export_tips;
    /**
     * The progress dialog's submit button, hidden while pages are drawn and shown once the file
     * write finishes, so the user can dismiss the uncancelable dialog.
     */
    private Button export_msg_close_btn;

    /**
     * selectExprotType keeps exactly one of these four checked; submit tests them in the order
     * Excel, text, PDF, HTML and acts on the first checked one.
     */
    private CheckBox mTypeExcel;
    private CheckBox mTypeTxt;
    private CheckBox mTypePdf;
    private CheckBox mTypeHtml;

    /**
     * Kept as opposites by their change listeners: "all" exports every record, "part" only those
     * created strictly between the two picked timestamps.
     */
    private CheckBox mExportAll;
    private CheckBox mExportPart;

    // 1012: plans, 1013: notes, 1014: passwords
    private int mIntentType = 1012;

    /**
     * Shared across the doExportPdf chain: created on the first call, receives one page per note,
     * then closed and reset to null after the file is written.
     */
    public PdfDocument document;

    /**
     * Notes still waiting to be drawn; doExportPdf removes the head on each call, so the size
     * falls from export_note_list_size to zero.
     */
    public List<NoteStruct> export_note_list;

    private Button mBtnSubmit;

    private TextView mTextTitle;

    /**
     * Prefix of the PDF file name, read from DataMgr.ParamMap under ExportDataNoteName when submit
     * is pressed.
     */
    public String export_note_name;

    /**
     * File name only, with no directory; doExportPdf prefixes AppConfig.getFullExportDir() when it
     * writes the file.
     */
    public String export_pdf_name;

    /**
     * Note count when a PDF export starts, used with the remaining list size to show progress. For
     * example, 5 notes show 0/5 while the first page is prepared and 4/5 for the last.
     */
    public int export_note_list_size = 0;

    /**
     * Starts this screen from any Context. The export kind is not put in the Intent; initData
     * reads it from DataMgr.ParamMap under ExportDataType and assumes plans when it is absent.
     */
    public static void show(final Context c) {
        Intent i = new Intent(c, ActivityExportData.class);
        c.startActivity(i);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_export_data;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void initData() {
        // A missing entry keeps the default 1012. The lines below use mTextTitle and mTypePdf,
        // which initView must already have looked up, or they throw NullPointerException.
        Integer IntentType = (Integer) DataMgr.get().ParamMap.get("ExportDataType");
        if (IntentType != null) {
            mIntentType = IntentType;
        }

        // PDF is offered only for notes; for plans and passwords it is hidden, and Excel, checked
        // in initView, stays selected.
        if (mIntentType == 1012) {
            mTextTitle.setText("导出计划");
            mTypePdf.setVisibility(View.GONE);
        }
        else if (mIntentType == 1013) {
            mTextTitle.setText("导出笔记");
            mTypePdf.setVisibility(View.VISIBLE);
            // Notes default to PDF, which unchecks the Excel box that initView preselected.
            selectExprotType(R.id.type_pdf);
        }
        else if (mIntentType == 1014) {
            mTextTitle.setText("导出密码");
            mTypePdf.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {

        setStatusBarDarkMode();

        mBtnSubmit = (Button)findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);

        mTextTitle = (TextView)findViewById(R.id.text_title);

        findViewById(R.id.back_btn).setOnClickListener(this);

        mBtnGetStartDate = (Button)findViewById(R.id.get_start_data);
        mBtnGetStartDate.setOnClickListener(this);
        findViewById(R.id.start_time).setOnClickListener(this);

        mBtnGetEndDate = (Button)findViewById(R.id.get_end_data);
        mBtnGetEndDate.setOnClickListener(this);
        findViewById(R.id.end_time).setOnClickListener(this);

        // The date panels start hidden because "export all" starts checked; mExportPart's listener
        // reveals them.
        findViewById(R.id.start_time_panel).setVisibility(View.GONE);
        findViewById(R.id.end_time_panel).setVisibility(View.GONE);

        scroll_view = (ScrollView)findViewById(R.id.sclv);
        mInputText = (EditText)findViewById(R.id.input_text);

        mTypeExcel = (CheckBox)findViewById(R.id.type_excel);
        // Excel is the default format; initData may move the selection to PDF for notes.
        mTypeExcel.setChecked(true);
        mTypeExcel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        // A click on a CheckBox toggles it before this listener runs. Clicking the box that is
        // already checked therefore unchecks it, and selectExprotType checks it again, so one
        // format always stays selected.
        mTypeExcel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View button) {
                selectExprotType(R.id.type_excel);
            }
        });

        mTypeTxt = (CheckBox)findViewById(R.id.type_txt);
        mTypeTxt.setChecked(false);
        mTypeTxt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        mTypeTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View button) {
                selectExprotType(R.id.type_txt);
            }
        });
        mTypePdf = (CheckBox)findViewById(R.id.type_pdf);
        mTypePdf.setChecked(false);
        mTypePdf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        mTypePdf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View button) {
                selectExprotType(R.id.type_pdf);
            }
        });
        mTypeHtml = (CheckBox)findViewById(R.id.type_html);
        mTypeHtml.setChecked(false);
        mTypeHtml.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        mTypeHtml.setOnClickListener(new View.OnClickListener() {
            public void onClick(View button) {
                selectExprotType(R.id.type_html);
            }
        });


        mExportAll = (CheckBox)findViewById(R.id.export_all);
        mExportAll.setChecked(true);
        // Setting the partner to the opposite fires its listener, which sets this box to the value
        // it already holds. No further change event follows, so the pair settles after one round.
        mExportAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mExportPart.setChecked(!isChecked);
                if (isChecked) {
                    // Only the box that becomes checked changes panel visibility, so the panels
                    // are hidden here and shown in mExportPart's listener.
                    findViewById(R.id.start_time_panel).setVisibility(View.GONE);
                    findViewById(R.id.end_time_panel).setVisibility(View.GONE);
                }
            }
        });

        mExportPart = (CheckBox)findViewById(R.id.export_part);
        mExportPart.setChecked(false);
        mExportPart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mExportAll.setChecked(!isChecked);
                if (isChecked) {
                    findViewById(R.id.start_time_panel).setVisibility(View.VISIBLE);
                    findViewById(R.id.end_time_panel).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Gives the four format checkboxes radio-group behaviour: it unchecks the other three and
     * checks the one whose id is given. An id outside the switch changes nothing.
     */
    protected void selectExprotType(int id) {
        switch (id) {
            case R.id.type_excel:
                mTypeTxt.setChecked(false);
                mTypePdf.setChecked(false);
                mTypeHtml.setChecked(false);
                mTypeExcel.setChecked(true);
                break;
            case R.id.type_txt:
                mTypeExcel.setChecked(false);
                mTypePdf.setChecked(false);
                mTypeHtml.setChecked(false);
                mTypeTxt.setChecked(true);
                break;
            case R.id.type_pdf:
                mTypeExcel.setChecked(false);
                mTypeTxt.setChecked(false);
                mTypeHtml.setChecked(false);
                mTypePdf.setChecked(true);
                break;
            case R.id.type_html:
                mTypeExcel.setChecked(false);
                mTypeTxt.setChecked(false);
                mTypePdf.setChecked(false);
                mTypeHtml.setChecked(true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1015:
            {
                if (resultCode == RESULT_OK) {
                    String start_time = data.getExtras().getString("timeStr");
                    mStartTimeStamp = data.getExtras().getLong("timeStamp");

                    TextView mStartTime = (TextView)findViewById(R.id.start_time);
                    mStartTime.setText(start_time);
                }
                break;
            }
            case 1016:
            {
                if (resultCode == RESULT_OK) {
                    String end_time = data.getExtras().getString("timeStr");
                    mEndTimeStamp = data.getExtras().getLong("timeStamp");

                    TextView mEndTime = (TextView)findViewById(R.id.end_time);
                    mEndTime.setText(end_time);
                }
                break;
            }
        }
    }

    /**
     * Scales a bitmap uniformly so its width equals the display width, keeping the aspect ratio.
     * For example, a 540x300 image on a 1080-wide display gets factor 2.0 and becomes 1080x600, so
     * note pictures span the editor's width on the PDF page.
     */
    private Bitmap resizeMy(Bitmap bitmap){
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
        int w = outSize.x;
        int h = outSize.y;
        int bmpW = bitmap.getWidth();
        int bmpH = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float sx = (float)w/bmpW;
        matrix.postScale(sx,sx);
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap,0,0,bmpW,bmpH,matrix,true);
        return resizeBmp;
    }


    /**
     * Renders a whole ScrollView, including content below the visible area, into one bitmap whose
     * height is the sum of its children's heights. Children get a white background first, since
     * the RGB_565 bitmap has no alpha channel.
     */
    public static Bitmap getBitmapByView(ScrollView scrollView) {
        int h = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
            scrollView.getChildAt(i).setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(),h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * Draws one note per call and re-enters itself until export_note_list is empty, then writes
     * the file. Each call fills the editor on the UI thread, waits on a worker thread, returns to
     * the UI thread to draw the page, and then starts the next call through Process_Runnable. It
     * needs export_note_list, export_note_list_size, export_tips and export_pdf_name, all set by
     * the PDF branch of onClick. Below API 19, where PdfDocument is not available, it does
     * nothing.
     */
    public void doExportPdf() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (export_note_list.size() > 0) {
                // Progress counts the notes already taken from the list, so it is shown before the
                // head is removed.
                export_tips.setText(String.format("当前进度： %d/%d\n温馨提示：导出速度慢或导出失败，请减少一次性导出笔记的数量。", (export_note_list_size-export_note_list.size()), export_note_list_size));
                NoteStruct note = export_note_list.get(0);
                export_note_list.remove(0);

                // Only the first note of an export creates the document; later calls add pages to
                // the same one.
                if (document == null) {
                    document = new PdfDocument();
                }

                scroll_view.setVisibility(View.VISIBLE);
                // The editor is cleared for every note, so each page shows only that note. A note
                // with empty Content still produces a page, with no text.
                mInputText.setText("");
                if (!StringUtil.isEmpty(note.Content)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    // TimeCreate is in seconds and is scaled to milliseconds for the formatter;
                    // for example, 60 becomes 60000.
                    String date = sdf.format(note.TimeCreate * 1000L);
                    mInputText.append(date);
                    mInputText.append("\n");
                    // Content is a JSON list of parts. Text parts are appended as they are; any
                    // other part is appended as its value text covered by an ImageSpan, so the
                    // editor shows a picture in place of that text.
                    List<NoteStruct.NoteSubStruct> slist = NoteStruct.jsonToSublist(note.Content);
                    for (int i = 0; i < slist.size(); i++) {
                        NoteStruct.NoteSubStruct ss = slist.get(i);

                        if (ss.type.equals(NoteStruct.TYPE_TXT)) {
                            mInputText.append(ss.val);
                        } else {
                            Bitmap bp;
                            // Audio parts show a fixed icon. Other non-text parts are treated as
                            // image file paths and fall back to a placeholder when the file cannot
                            // be decoded, so resizeMy always receives a bitmap from this branch.
                            if (ss.type.equals(NoteStruct.TYPE_ADU)) {
                                bp = BitmapFactory.decodeResource(getResources(), R.drawable.record_icon);
                                bp = resizeMy(bp);
                            } else {
                                bp = BitmapFactory.decodeFile(ss.val);
                                if (bp == null) {
                                    bp = BitmapFactory.decodeResource(getResources(), R.drawable.pic_not_exist);
                                }
                                bp = resizeMy(bp);
                            }

                            // The span covers the whole value string, so the full text is replaced
                            // by the single image.
                            SpannableString ss2 = new SpannableString(ss.val);
                            ss2.setSpan(new ImageSpan(this, bp), 0, ss.val.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mInputText.append(ss2);
                        }
                    }

                    scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
                }
                Point outSize = new Point();
                getWindowManager().getDefaultDisplay().getSize(outSize);
                int w = outSize.x;
                int h = outSize.y;

                // The worker thread only waits: the 200 ms sleep gives the UI thread time to lay
                // out the new editor content, so the child heights read below belong to this note
                // and not the previous one.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 开启pdf文档编写
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // The view is measured and drawn on the UI thread, after its layout.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Page height is the total height of the ScrollView's
                                    // children, so a long note becomes one tall page instead of
                                    // being split across pages. Width is the ScrollView's width,
                                    // and every page is built with page number 1.
                                    int h = 0;
                                    for (int i = 0; i < scroll_view.getChildCount(); i++) {
                                        h += scroll_view.getChildAt(i).getHeight();
                                    }

                                    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(scroll_view.getWidth(), h, 1).create();
                                    PdfDocument.Page page = document.startPage(pageInfo);

                                    Canvas canvas = page.getCanvas();
                                    scroll_view.draw(canvas);
                                    document.finishPage(page);
                                    // This callback already runs on the UI thread, and
                                    // runOnUiThread runs the action at once in that case, so the
                                    // next doExportPdf call starts directly from within this
                                    // callback.
                                    runOnUiThread(new Process_Runnable());
                                }
                            });
                        }
                    }
                }).start();
            } else {
                // With the list empty, a non-null document means pages were drawn; writing happens
                // on a new thread so the UI thread is not blocked while the file is written.
                if (document != null) {
                    final String export_pdf_name_f = AppConfig.getFullExportDir() + export_pdf_name;
                    export_tips.setText(String.format("文件写入中，请稍后...\n%s\n", export_pdf_name_f));
                    new Thread(new Runnable() {
                        @Override

                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // An existing file with the same name is deleted and recreated, so
                                // a repeated export replaces it.
                                File f = new File(export_pdf_name_f);
                                if (f.exists()) {
                                    f.delete();
                                }

                                try {
                                    f.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // written becomes true only when writeTo returns normally. A
                                // failure to open or close the stream also leaves it false, which
                                // selects the failure message.
                                boolean written = false;
                                try {
                                    FileOutputStream out = new FileOutputStream(f);
                                    try {
                                        document.writeTo(out);
                                        written = true;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    written = false;
                                }


                                // The document is closed and cleared whatever the outcome, so the
                                // next export creates a fresh one in the first branch.
                                document.close();
                                document = null;

                                final String tips = written ? "导出成功：\n%s" : "导出失败，请开启读写权限：\n%s";
                                // The result text and the close button are updated through
                                // runOnUiThread because this code runs on the worker thread.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        export_tips.setText(String.format(tips, export_pdf_name_f));
                                        export_msg_close_btn.setVisibility(View.VISIBLE);
                                    }
                                });

                            }
                        }
                    }).start();

                }
            }
        }
    }

    /**
     * Carries the chained doExportPdf call. Although it extends Thread, it is only passed to
     * runOnUiThread and never started, so run executes on the UI thread.
     */
    class Process_Runnable extends Thread {

        @Override
        public void run() {
            doExportPdf();
        }

    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;

            case R.id.start_time:
            case R.id.get_start_data: {

                // The picker receives today's date as its starting value, and its result returns
                // to onActivityResult under 1015.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");//设置日期格式
                String date = sdf.format(new Date());

                Intent intent = new Intent(this, ActivityDateSelected.class);
                intent.putExtra("date", date);
                startActivityForResult(intent, 1015);
                break;
            }

            case R.id.end_time:
            case R.id.get_end_data: {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");//设置日期格式
                String date = sdf.format(new Date());

                Intent intent = new Intent(this, ActivityDateSelected.class);
                intent.putExtra("date", date);
                // Works like the start picker but returns under 1016, which sets the end of the
                // range.
                startActivityForResult(intent, 1016);
                break;
            }

            case R.id.btn_submit: {
                // Excel and text files go into a fixed folder under the external storage root,
                // created here if missing; PDF output uses AppConfig.getFullExportDir() instead.
                File sd = Environment.getExternalStorageDirectory();
                if (!sd.exists()) {
                    sd.mkdirs();
                }

                File fp = new File(sd.getAbsolutePath() + "/熊猫记事本导出");
                if (!fp.exists()) {
                    fp.mkdirs();
                }

                if (mTypeExcel.isChecked()) {
                    boolean ret = true;
                    String file_name = "";
                    if (mIntentType == 1012) {
                        // Nine column headers; each row built below must add its nine values in
                        // this same order.
                        String[] head_list = {"日期","计划标题","计划备注","完成方式","是否完成","提醒时间","提醒手机号","钉钉webhook","企业微信webhook"};
                        List<List<String>> exportList = new ArrayList<>();
                        if (mExportAll.isChecked()) {
                            // Plans come from the in-memory DataMgr.RemindList, not from the
                            // database query used for notes.
                            for (int i=0; i<DataMgr.get().RemindList.size(); i++) {
                                RemindStruct r = DataMgr.get().RemindList.get(i);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                String create_time = sdf.format(r.TimeCreate*1000L);
                                String remind_time = sdf.format(r.TimeRemind*1000L);
                                List<String> list_item = new ArrayList<>();
                                list_item.add(create_time);
                                list_item.add(r.Title);
                                list_item.add(r.Content);
                                // Booleans become fixed labels: AutoDone chooses automatic or
                                // manual completion, and isDone() chooses done or not done.
                                list_item.add(r.AutoDone ? "自动完成":"手动完成");
                                list_item.add(r.isDone() ? "已完成":"未完成");
                                list_item.add(remind_time);
                                list_item.add(r.getDisplayPhoneStr());
                                list_item.add(r.DingDingWebhook);
                                list_item.add(r.QywxWebhook);
                                exportList.add(list_item);
                            }
                        }
                        else {
                            for (int i=0; i<DataMgr.get().RemindList.size(); i++) {
                                RemindStruct r = DataMgr.get().RemindList.get(i);
                                // Both bounds are exclusive, so a plan created exactly at the
                                // start or end timestamp is left out.
                                if (r.TimeCreate > mStartTimeStamp &&
                                        r.TimeCreate < mEndTimeStamp) {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                    String create_time = sdf.format(r.TimeCreate*1000L);
                                    String remind_time = sdf.format(r.TimeRemind*1000L);
                                    List<String> list_item = new ArrayList<>();
                                    list_item.add(create_time);
                                    list_item.add(r.Title);
                                    list_item.add(r.Content);
                                    list_item.add(r.AutoDone ? "自动完成":"手动完成");
                                    list_item.add(r.isDone() ? "已完成":"未完成");
                                    list_item.add(remind_time);
                                    list_item.add(r.getDisplayPhoneStr());
                                    list_item.add(r.DingDingWebhook);
                                    list_item.add(r.QywxWebhook);
                                    exportList.add(list_item);
                                }
                            }
                        }
                        file_name = sd.getAbsolutePath() + "/熊猫记事本导出/导出计划"+".xls";
                        // initExcel creates the file with only the header row, and its result
                        // alone decides success when there are no rows. With rows, the write
                        // result counts; a failed init skips the write and reports failure.
                        boolean flag = ExcelUtil.initExcel(file_name, head_list);
                        if (exportList.size() > 0) {
                            if (flag) {
                                ret = ExcelUtil.writeObjListToExcel(exportList, file_name, AppController.getInstance());
                            }
                            else {
                                ret = false;
                            }
                        }
                        else {
                            ret = flag;
                        }
                    }
                    else if (mIntentType == 1013) {
                        String[] head_list = {"日期","笔记内容"};
                        List<NoteStruct> note_list;
                        List<List<String>> exportList = new ArrayList<>();
                        if (mExportAll.isChecked()) {
                            // Notes are queried from the database; the range 0 to
                            // Integer.MAX_VALUE covers every creation time stored as a
                            // non-negative int number of seconds.
                            note_list = DataMgr.get().DBHelper.getLocalNotesByStartTimeAndEndTime(0, Integer.MAX_VALUE);
                        }
                        else {
                            // The picked long timestamps are narrowed to int for this query,
                            // unlike plans and passwords, which are compared with the long values
                            // in memory.
                            note_list = DataMgr.get().DBHelper.getLocalNotesByStartTimeAndEndTime((int)mStartTimeStamp, (int)mEndTimeStamp);
                        }

                        for (int i=0; i<note_list.size(); i++) {
                            NoteStruct r = note_list.get(i);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                            String create_time = sdf.format(r.TimeCreate*1000L);
                            List<String> list_item = new ArrayList<>();
                            list_item.add(create_time);
                            // Each note becomes a single cell holding getExportString().
                            list_item.add(r.getExportString());
                            exportList.add(list_item);
                        }
                        file_name = sd.getAbsolutePath() + "/熊猫记事本导出/导出笔记"+".xls";
                        boolean flag = ExcelUtil.initExcel(file_name, head_list);
                        if (exportList.size() > 0) {
                            if (flag) {
                                ret = ExcelUtil.writeObjListToExcel(exportList, file_name, AppController.getInstance());
                            }
                            else {
                                ret = false;
                            }
                        }
                        else {
                            ret = flag;
                        }
                    }
                    else if (mIntentType == 1014) {
                        // Password rows hold the creation date, Title and Password, in the order
                        // of these headers.
                        String[] head_list = {"日期","账号信息","密码提示"};
                        List<List<String>> exportList = new ArrayList<>();
                        if (mExportAll.isChecked()) {
                            for (int i=0; i<DataMgr.get().PasswordList.size(); i++) {
                                PasswordStruct r = DataMgr.get().PasswordList.get(i);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                String create_time = sdf.format(r.TimeCreate*1000L);
                                List<String> list_item = new ArrayList<>();
                                list_item.add(create_time);
                                list_item.add(r.Title);
                                list_item.add(r.Password);
                                exportList.add(list_item);
                            }
                        }
                        else {
                            for (int i=0; i<DataMgr.get().PasswordList.size(); i++) {
                                PasswordStruct r = DataMgr.get().PasswordList.get(i);
                                if (r.TimeCreate > mStartTimeStamp &&
                                        r.TimeCreate < mEndTimeStamp) {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                    String create_time = sdf.format(r.TimeCreate*1000L);
                                    List<String> list_item = new ArrayList<>();
                                    list_item.add(create_time);
                                    list_item.add(r.Title);
                                    list_item.add(r.Password);
                                    exportList.add(list_item);
                                }
                            }
                        }
                        file_name =sd.getAbsolutePath() + "/熊猫记事本导出/导出密码"+".xls";
                        boolean flag = ExcelUtil.initExcel(file_name, head_list);
                        if (exportList.size() > 0) {
                            if (flag) {
                                ret = ExcelUtil.writeObjListToExcel(exportList, file_name, AppController.getInstance());
                            }
                            else {
                                ret = false;
                            }
                        }
                        else {
                            ret = flag;
                        }
                    }

                    // Success shows a dialog with the file path and a single dismiss button; the
                    // cancel and close controls of the shared layout are hidden.
                    if (ret) {
                        RelativeLayout dlgView = (RelativeLayout)LayoutInflater.from(ActivityExportData.this).inflate(R.layout.dlg_msg_box, null);

                        final AlertDialog dlg = new AlertDialog.Builder(ActivityExportData.this).create();
                        dlg.show();
                        dlg.setCancelable(false);
                        // An empty BitmapDrawable replaces the default window background, so only
                        // dlgView's own background shows.
                        dlg.getWindow().setBackgroundDrawable(new BitmapDrawable());
                        dlg.getWindow().setContentView(dlgView);

                        Button submit = ((Button)dlgView.findViewById(R.id.submit));
                        initButtonImmersionBar(submit);
                        dlgView.findViewById(R.id.cancel).setVisibility(View.GONE);
                        dlgView.findViewById(R.id.close).setVisibility(View.GONE);

                        String title = "导出成功";
                        String content = file_name;

                        ((TextView)dlgView.findViewById(R.id.title)).setText(title);
                        ((TextView)dlgView.findViewById(R.id.content)).setText(content);

                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dlg.dismiss();
                            }
                        });
                    }
                    else {
                        ToastUtil.ShowText("导出失败，请开启读写权限");
                    }
                }
                else if (mTypeTxt.isChecked()) {
                    // ret stays true unless writing throws. Unlike the Excel branch, an empty list
                    // still writes a header-only file and reports success.
                    boolean ret = true;
                    String file_name = "";
                    if (mIntentType == 1012) {
                        List<List<String>> exportList = new ArrayList<>();
                        if (mExportAll.isChecked()) {
                            for (int i=0; i<DataMgr.get().RemindList.size(); i++) {
                                RemindStruct r = DataMgr.get().RemindList.get(i);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                String create_time = sdf.format(r.TimeCreate*1000L);
                                String remind_time = sdf.format(r.TimeRemind*1000L);
                                List<String> list_item = new ArrayList<>();
                                list_item.add(create_time);
                                list_item.add(r.Title);
                                list_item.add(r.Content);
                                list_item.add(r.AutoDone ? "自动完成":"手动完成");
                                list_item.add(r.isDone() ? "已完成":"未完成");
                                list_item.add(remind_time);
                                list_item.add(r.getDisplayPhoneStr());
                                list_item.add(r.DingDingWebhook);
                                list_item.add(r.QywxWebhook);
                                exportList.add(list_item);
                            }
                        }
                        else {
                            for (int i=0; i<DataMgr.get().RemindList.size(); i++) {
                                RemindStruct r = DataMgr.get().RemindList.get(i);
                                if (r.TimeCreate > mStartTimeStamp &&
                                    r.TimeCreate < mEndTimeStamp) {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                    String create_time = sdf.format(r.TimeCreate*1000L);
                                    String remind_time = sdf.format(r.TimeRemind*1000L);
                                    List<String> list_item = new ArrayList<>();
                                    list_item.add(create_time);
                                    list_item.add(r.Title);
                                    list_item.add(r.Content);
                                    list_item.add(r.AutoDone ? "自动完成":"手动完成");
                                    list_item.add(r.isDone() ? "已完成":"未完成");
                                    list_item.add(remind_time);
                                    list_item.add(r.getDisplayPhoneStr());
                                    list_item.add(r.DingDingWebhook);
                                    list_item.add(r.QywxWebhook);
                                    exportList.add(list_item);
                                }
                            }
                        }

                        // Text layout: one header line of labels, each followed by two spaces,
                        // then one line per row with every value followed by a single space.
                        // Values are written raw, so a value containing a newline spills onto
                        // extra lines. A null value throws NullPointerException, which the outer
                        // catch turns into a failed export.
                        file_name = sd.getAbsolutePath() + "/熊猫记事本导出/导出计划"+".txt";
                        try {
                            File file = new File(file_name);
                            if (file.exists()) {
                                file.delete();
                            }

                            file.createNewFile();

                            try {
                                // The file was just recreated empty, so opening it in append mode
                                // still writes from the start.
                                FileWriter fw = new FileWriter(file_name, true);
                                BufferedWriter bw = new BufferedWriter(fw);
                                bw.write("日期  ");
                                bw.write("计划标题  ");
                                bw.write("计划备注  ");
                                bw.write("完成方式  ");
                                bw.write("是否完成  ");
                                bw.write("提醒时间  ");
                                bw.write("提醒手机号  ");
                                bw.write("钉钉webhook  ");
                                bw.write("企业微信webhook  ");
                                bw.newLine();
                                for (int i=0; i<exportList.size(); i++) {
                                    List<String> listitem = exportList.get(i);
                                    for (int j=0; j<listitem.size(); j++) {
                                        String d = listitem.get(j);
                                        bw.write(d);
                                        bw.write(" ");
                                    }

                                    bw.newLine();
                                }

                                bw.flush();
                                bw.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                ret = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ret = false;
                        }
                    }
                    else if (mIntentType == 1013) {
                        List<List<String>> exportList = new ArrayList<>();
                        List<NoteStruct> note_list;
                        if (mExportAll.isChecked()) {
                            note_list = DataMgr.get().DBHelper.getLocalNotesByStartTimeAndEndTime(0, Integer.MAX_VALUE);
                        }
                        else {
                            note_list = DataMgr.get().DBHelper.getLocalNotesByStartTimeAndEndTime((int)mStartTimeStamp, (int)mEndTimeStamp);
                        }

                        for (int i=0; i<note_list.size(); i++) {
                            NoteStruct r = note_list.get(i);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                            String create_time = sdf.format(r.TimeCreate*1000L);
                            List<String> list_item = new ArrayList<>();
                            list_item.add(create_time);
                            list_item.add(r.getExportString());
                            exportList.add(list_item);
                        }

                        file_name = sd.getAbsolutePath() + "/熊猫记事本导出/导出笔记"+".txt";
                        try {
                            File file = new File(file_name);
                            if (file.exists()) {
                                file.delete();
                            }

                            file.createNewFile();

                            try {
                                FileWriter fw = new FileWriter(file_name, true);
                                BufferedWriter bw = new BufferedWriter(fw);
                                bw.write("日期  ");
                                bw.write("笔记内容  ");
                                bw.newLine();
                                for (int i=0; i<exportList.size(); i++) {
                                    List<String> listitem = exportList.get(i);
                                    for (int j=0; j<listitem.size(); j++) {
                                        String d = listitem.get(j);
                                        bw.write(d);
                                        bw.write(" ");
                                    }

                                    bw.newLine();
                                }

                                bw.flush();
                                bw.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                ret = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ret = false;
                        }

                    }
                    else if (mIntentType == 1014) {
                        List<List<String>> exportList = new ArrayList<>();
                        if (mExportAll.isChecked()) {
                            for (int i=0; i<DataMgr.get().PasswordList.size(); i++) {
                                PasswordStruct r = DataMgr.get().PasswordList.get(i);
                                // The text export of passwords keeps only the day, while the Excel
                                // export also includes hours and minutes.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                                String create_time = sdf.format(r.TimeCreate*1000L);
                                List<String> list_item = new ArrayList<>();
                                list_item.add(create_time);
                                list_item.add(r.Title);
                                list_item.add(r.Password);
                                exportList.add(list_item);
                            }
                        }
                        else {
                            for (int i=0; i<DataMgr.get().PasswordList.size(); i++) {
                                PasswordStruct r = DataMgr.get().PasswordList.get(i);
                                if (r.TimeCreate > mStartTimeStamp &&
                                        r.TimeCreate < mEndTimeStamp) {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                                    String create_time = sdf.format(r.TimeCreate*1000L);
                                    List<String> list_item = new ArrayList<>();
                                    list_item.add(create_time);
                                    list_item.add(r.Title);
                                    list_item.add(r.Password);
                                    exportList.add(list_item);
                                }
                            }
                        }

                        file_name =sd.getAbsolutePath() + "/熊猫记事本导出/导出密码"+".txt";
                        try {
                            File file = new File(file_name);
                            if (file.exists()) {
                                file.delete();
                            }

                            file.createNewFile();

                            try {
                                FileWriter fw = new FileWriter(file_name, true);
                                BufferedWriter bw = new BufferedWriter(fw);
                                bw.write("日期  ");
                                bw.write("账号信息  ");
                                bw.write("密码提示  ");
                                bw.newLine();
                                for (int i=0; i<exportList.size(); i++) {
                                    List<String> listitem = exportList.get(i);
                                    for (int j=0; j<listitem.size(); j++) {
                                        String d = listitem.get(j);
                                        bw.write(d);
                                        bw.write(" ");
                                    }

                                    bw.newLine();
                                }

                                bw.flush();
                                bw.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                ret = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ret = false;
                        }

                    }

                    // On failure a toast is shown in place of the success dialog, and break leaves
                    // the switch.
                    if (!ret) {
                        ToastUtil.ShowText("导出失败，请开启读写权限");
                        break;
                    }

                    RelativeLayout dlgView = (RelativeLayout)LayoutInflater.from(ActivityExportData.this).inflate(R.layout.dlg_msg_box, null);

                    final AlertDialog dlg = new AlertDialog.Builder(ActivityExportData.this).create();
                    dlg.show();
                    dlg.setCancelable(false);
                    dlg.getWindow().setBackgroundDrawable(new BitmapDrawable());
                    dlg.getWindow().setContentView(dlgView);

                    Button submit = ((Button)dlgView.findViewById(R.id.submit));
                    initButtonImmersionBar(submit);
                    dlgView.findViewById(R.id.cancel).setVisibility(View.GONE);
                    dlgView.findViewById(R.id.close).setVisibility(View.GONE);

                    String title = "导出成功";
                    String content = file_name;

                    ((TextView)dlgView.findViewById(R.id.title)).setText(title);
                    ((TextView)dlgView.findViewById(R.id.content)).setText(content);

                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                        }
                    });
                }
                else if (mTypePdf.isChecked()){
                    // The kind of notes to export and the name used in the file title come from
                    // DataMgr.ParamMap; a missing type falls back to 0.
                    Integer ExportDataNoteType = (Integer) DataMgr.get().ParamMap.get("ExportDataNoteType");
                    export_note_name = (String) DataMgr.get().ParamMap.get("ExportDataNoteName");

                    int noteType;
                    if (ExportDataNoteType != null) {
                        noteType = ExportDataNoteType;
                    }
                    else {
                        noteType = 0;
                    }

                    if (mExportAll.isChecked()) {
                        // For all notes, the name's start part is the creation time of the last
                        // note in the returned list, and its end part is the current time; a name
                        // N gives N_start-end.pdf. An empty list gives an empty start part, but
                        // the export stops below in that case.
                        export_note_list = DataMgr.get().DBHelper.getLocalNotesByStartTimeAndEndTimeWithType(0, Integer.MAX_VALUE, noteType);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
                        String start_time = export_note_list.isEmpty() ? "" : sdf.format(export_note_list.get(export_note_list.size()-1).TimeCreate*1000L);
                        String end_time = sdf.format(System.currentTimeMillis());
                        export_pdf_name = export_note_name+"_"+start_time;
                        export_pdf_name += "-"+end_time+".pdf";
                    }
                    else {
                        // For a range, the file name uses the picked timestamps themselves, not
                        // the notes' creation times.
                        export_note_list = DataMgr.get().DBHelper.getLocalNotesByStartTimeAndEndTimeWithType((int)mStartTimeStamp, (int)mEndTimeStamp, noteType);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
                        String start_time = sdf.format(mStartTimeStamp*1000L);
                        String end_time = sdf.format(mEndTimeStamp*1000L);
                        export_pdf_name = export_note_name+"_"+start_time;
                        export_pdf_name += "-"+end_time+".pdf";
                    }

                    export_note_list_size = export_note_list.size();

                    // With nothing to draw, a toast and break leave the document and the dialog
                    // untouched.
                    if (export_note_list_size == 0) {
                        ToastUtil.ShowText("没有适合的数据导出");
                        break;
                    }

                    // The progress dialog cannot be cancelled, and all its buttons start hidden.
                    // submit is kept in export_msg_close_btn and made visible by doExportPdf only
                    // after the file is written.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        RelativeLayout dlgView = (RelativeLayout)LayoutInflater.from(ActivityExportData.this).inflate(R.layout.dlg_msg_box, null);

                        final AlertDialog dlg = new AlertDialog.Builder(ActivityExportData.this).create();
                        dlg.show();
                        dlg.setCancelable(false);
                        dlg.getWindow().setBackgroundDrawable(new BitmapDrawable());
                        dlg.getWindow().setContentView(dlgView);

                        Button submit = ((Button)dlgView.findViewById(R.id.submit));
                        submit.setText("确认");
                        Button cancel = ((Button)dlgView.findViewById(R.id.cancel));
                        cancel.setText("取消");

                        initButtonImmersionBar(submit);
                        initButtonImmersionBar(cancel);

                        ImageView close_btn = (ImageView)dlgView.findViewById(R.id.close);

                        String title = "导出笔记";


                        ((TextView)dlgView.findViewById(R.id.title)).setText(title);

                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dlg.dismiss();
                            }
                        });

                        submit.setVisibility(View.GONE);
                        cancel.setVisibility(View.GONE);
                        close_btn.setVisibility(View.GONE);

                        // Both fields must be set before doExportPdf runs, because it writes
                        // progress into export_tips on its first pass.
                        export_tips = (TextView)dlgView.findViewById(R.id.content);
                        export_msg_close_btn = submit;
                        doExportPdf();
                    }
                    else {
                        // Below API 19, where PdfDocument is not available, only a toast is shown.
                        ToastUtil.ShowText("当前系统暂不支持该操作！");
                    }
                }
                else if (mTypeHtml.isChecked()) {
                    // The HTML choice shows only a toast and writes no file.
                    ToastUtil.ShowText("暂未开放");
                }
                break;
            }
        }
    }
}
