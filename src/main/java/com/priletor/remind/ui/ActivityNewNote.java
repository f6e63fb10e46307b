/*
 * Edits one note in a single text field: plain text and embedded pictures, where each picture is
 * its file path covered by an ImageSpan drawn over those characters. initData decides the mode
 * from the launch extras, either a new note or an existing note taken from the note cache or the
 * search results, and rebuilds the field from the note's stored content. The paint, camera and
 * gallery buttons start other activities, and onActivityResult turns each returned image into a
 * scaled file that InsertBitmap places at the cursor. do_submit converts the field text back to
 * stored content and writes the note to the cache lists, the local database and DataMgr's
 * notifiers. The share button renders the scroll view to a PNG and offers it through a chooser.
 */
package com.priletor.remind.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.priletor.remind.AppConfig;
import com.priletor.remind.AppController;
import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.struct.NoteStruct;
import com.priletor.remind.struct.NoteTypeStruct;
import com.priletor.remind.ui.base.activity.BaseActivity;
import com.priletor.remind.utils.FileUtil;
import com.priletor.remind.utils.StringUtil;
import com.priletor.remind.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ActivityNewNote extends BaseActivity implements View.OnClickListener {

    //启动新建笔记页
    public static void  show(Context context){
        // Starts the activity with no extras, so initData takes the new-note branch and
        // mIntentType keeps its default of 1009.
        Intent intent=new Intent(context,ActivityNewNote.class);
        context.startActivity(intent);
    }

    /**
     * Request codes for startActivityForResult. They only need to differ from each other so that
     * onActivityResult can tell the gallery, camera and painter results apart.
     */
    private static int action_selectPhoto = 1;
    private static int action_goToMakePhoto = 2;
    private static int action_goToMakePaint = 3;

    /**
     * Set on the first accepted submit and never cleared, so a second tap before finish() takes
     * effect cannot save the note twice.
     */
    private boolean mHasSubmit = false;
    /**
     * Edit mode: 1009 creates a note (the default when there are no extras), 1008 edits a note
     * from a type's cached list, and 1007 edits a note from DataMgr.NoteSearchList. do_submit
     * branches on the same three values.
     */
    private int mIntentType = 1009;
    /**
     * For a new note this is a fresh NoteStruct. In edit mode it is replaced by the list element
     * itself, so changing its fields also changes the shared list entry.
     */
    private NoteStruct mCurNote = new NoteStruct();
    /**
     * True once the user has changed the text after loading. Back and the back button ask before
     * leaving only while it is set.
     */
    private boolean mInputTextChanged = false;

    private EditText mInputText;
    private ScrollView scroll_view;
    private TextView note_name ;
    private View note_choose ;
    /**
     * Root views of the rows built for the note-type dialog, so a row click can reset every row's
     * highlight before marking the chosen one.
     */
    private List<View> cur_all_bg_view = new LinkedList<>();

    /**
     * Type picked in the note-type dialog but not yet applied. It is copied into mCurNote.NoteType
     * only when OK is pressed.
     */
    public int NoteTypeSelectTmp = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_note;
    }


    @Override
    protected void initView() {
        //初始化状态栏颜色
        setStatusBarDarkMode();

        scroll_view =(ScrollView)findViewById(R.id.sclv);

        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.do_paint).setOnClickListener(this);
        findViewById(R.id.do_camera).setOnClickListener(this);
        findViewById(R.id.do_photo).setOnClickListener(this);
        findViewById(R.id.do_microphone).setOnClickListener(this);
        findViewById(R.id.btn_video).setOnClickListener(this);
        note_name = findViewById(R.id.note_name);
        note_choose = findViewById(R.id.note_choose);
        note_choose.setOnClickListener(this);
        mInputText = findViewById(R.id.input_text);
        // Any edit, including appends made in code, sets the flag. initData therefore clears it
        // again after filling in the stored content.
        mInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                mInputTextChanged = true;
            }
        });


        // A tap on the text opens the tapped picture in an external viewer. Recordings (paths
        // ending in "amr") are skipped. The cursor position after the tap tells which span was
        // hit.
        mInputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = mInputText.getText();//获取输入的内容
                ImageSpan[] imageSpans = editable.getSpans(0, editable.length(), ImageSpan.class);//获得当前所有的ImageSpan
                int start = mInputText.getSelectionStart();//获得光标所在处
                String text = editable.toString();
                for (ImageSpan span : imageSpans) {
                    int end = editable.getSpanEnd(span);//获得当前ImageSpan的结束位置
                    int starts = editable.getSpanStart(span); //获得当前ImageSpan的开始位置

                    // The span covers the characters [starts, end). For example, with a path of 30
                    // characters starting at offset 10, any cursor position from 10 to 39 counts
                    // as a tap on that picture.
                    if (start >= starts && start < end) {

                        // The characters under the span are the picture's absolute file path, as
                        // written by InsertBitmap or initData.
                        String path = text.substring(starts, end);
                        // Takes the last three characters of the path as the extension, without
                        // the dot, for example "amr" from a name ending in ".amr".
                        String extension = path.substring(path.length() - 3, path.length());
                        // 录音不在此打开
                        if (extension.equals("amr"))
                            continue;
                        Intent intents = new Intent(Intent.ACTION_VIEW);

                        File f = new File(path);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            String AUTHORITY = AppController.getInstance().getPackageName() + ".provider";
                            Uri uri = FileProvider.getUriForFile(AppController.getInstance(), AUTHORITY, f);
                            intents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            String type = getMimeType(ActivityNewNote.this, uri);
                            intents.setDataAndType(uri, type);
                        } else {
                            intents.setDataAndType(Uri.fromFile(f), "image/*");
                        }
                        startActivity(intents);
                    } else {
                        // Runs once for each span the cursor is not inside. When the text has no
                        // pictures the loop body never runs, and this call is not reached at all.
                        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.showSoftInput(mInputText, 0);
                    }
                }
            }
        });
        // Keeps the keyboard hidden when the screen first opens.
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(mInputText.getWindowToken(), 0);


    }


    /**
     * 取得文件的mime类型
     *
     * @param context android上下文
     * @param uri     文件路径
     * @return mime类型
     */
    public static String getMimeType(Context context, Uri uri) {
        // Asks the ContentResolver first. For a FileProvider URI this is usually derived from the
        // file name. If the answer is empty, it falls back to the extension lookup below.
        String mimeType = context.getContentResolver().getType(uri);
        if (!TextUtils.isEmpty(mimeType)) {
            return mimeType;
        }
        return getMimeType(uri.toString());
    }

    /**
     * 取得文件的mime类型
     *
     * @param fileName 文件名
     * @return mime类型
     */
    private static String getMimeType(String fileName) {
        // Extracts the extension from the URI string and maps it with MimeTypeMap. The result is
        // null when the extension is unknown.
        String fileExt = MimeTypeMap.getFileExtensionFromUrl(fileName);
        if (fileExt != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
        }
        return null;
    }

    @Override
    protected void initData() {
        String note_content = null;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Any extras at all mean edit mode. The type chooser is hidden because an existing
            // note keeps its type here.
            if (bundle != null) {
                note_choose.setVisibility(View.GONE);
                mInputText.setText("");
                mInputText.clearFocus();
                mInputText.setSelected(false);
                // Missing keys read as 0, so the index and type have to come from the caller that
                // opened this screen with 1007 or 1008.
                int index = bundle.getInt("note_index");
                int note_type = bundle.getInt("note_type");
                mIntentType = bundle.getInt("intent_type");
                // 1008 takes the note from the cached list of its type, and 1007 from the search
                // results. With any other value mCurNote stays the blank note, and its empty
                // content loads nothing.
                if (mIntentType == 1008) {
                    mCurNote = DataMgr.get().getNoteCacheData(note_type).NoteList.get(index);
                } else if (mIntentType == 1007) {
                    mCurNote = DataMgr.get().NoteSearchList.get(index);
                }
                ((TextView) findViewById(R.id.text_title)).setText("修改笔记");
                if (StringUtil.isEmpty(note_content))
                    note_content = mCurNote.Content;
            } else {
                // New note: starts with DataMgr's default type and a creation time in whole
                // seconds, which do_submit overwrites with the save time.
                mCurNote.NoteType = DataMgr.get().DefaultNoteType;
                mCurNote.TimeCreate = new Date().getTime() / 1000;
                note_choose.setVisibility(View.VISIBLE);
                note_name.setText(DataMgr.get().getNoteNameByType(mCurNote.NoteType));
            }
        }

        if (!StringUtil.isEmpty(note_content)) {
            // Rebuilds the display text piece by piece. Text pieces are appended as is, and every
            // other piece is appended as its path covered by an ImageSpan.
            List<NoteStruct.NoteSubStruct> sub_list = NoteStruct.jsonToSublist(note_content);
            for (int i = 0; i < sub_list.size(); i++) {
                NoteStruct.NoteSubStruct sub_struct = sub_list.get(i);
                if (sub_struct.type.equals(NoteStruct.TYPE_TXT)) {
                    mInputText.append(sub_struct.val);
                } else {
                    Bitmap bitmap_frame;
                    if (sub_struct.type.equals(NoteStruct.TYPE_ADU)) {
                        // Audio pieces show a fixed record icon instead of their file.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_icon);
                        bitmap_frame = resizeMy(bitmap);
                    } else {
                        // A picture whose file is missing or fails to decode shows a placeholder.
                        // The span still covers the original path, so saving keeps the reference.
                        Bitmap bitmap = BitmapFactory.decodeFile(sub_struct.val);
                        if (bitmap == null) {
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_not_exist);
                        }
                        bitmap_frame = resizeMy(bitmap);
                    }
                    // The span has to cover the whole path. The submitted text keeps the path
                    // characters, and the tap handler reads them back.
                    SpannableString ss = new SpannableString(sub_struct.val);
                    ImageSpan imageSpan = new ImageSpan(this, bitmap_frame);
                    ss.setSpan(imageSpan, 0, sub_struct.val.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //插入到尾部
                    mInputText.append(ss);
                }
            }
        }
        // Scrolls back to the top after loading. The flag is cleared because the appends above
        // fired the TextWatcher.
        scroll_view.fullScroll(ScrollView.FOCUS_UP);
        mInputTextChanged = false;
    }

    /**
     * Returns a copy of the bitmap at the same size, slightly shrunk and drawn over a gray fill,
     * which leaves a thin gray frame.
     */
    public Bitmap getBitmapHuaSeBianKuang(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        Bitmap bt_ret = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bt_ret);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // Shrinks by 2.4 pixels in each direction. For a width of 100 the factor is 97.6/100 =
        // 0.976, which gives a scaled width of about 97.6.
        float img_b_w = (bitmap.getWidth() - 0.4f - 2f) * 1.0f / bitmap.getWidth();
        float img_b_h = (bitmap.getHeight() - 0.4f - 2f) * 1.0f / bitmap.getHeight();

        matrix.reset();
        matrix.postScale(img_b_w, img_b_h);
        Bitmap bt_b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(new Rect(0, 0, bt_ret.getWidth(), bt_ret.getHeight()), paint);

        paint.setColor(Color.GRAY);

        // The cast truncates 0.2 to 0, so the gray rectangle fills the whole bitmap and covers the
        // white fill drawn before it.
        int dis_pixel = (int) 0.2f;
        canvas.drawRect(new Rect(dis_pixel, dis_pixel, bt_ret.getWidth() - dis_pixel, bt_ret.getHeight() - dis_pixel), paint);

        // The 1.2 offset centres the shrunk copy. With width 100 it spans about 1.2 to 98.8,
        // leaving roughly 1.2 gray pixels on each side.
        canvas.drawBitmap(bt_b, 1.2f, 1.2f, paint);
        return bt_ret;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the request made from the camera button. Only the first result, for CAMERA,
        // decides whether the camera starts.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                goToMakePhoto();
            } else {
                ToastUtil.ShowText("请开启相机权限");
            }
        }
    }

    /**
     * Renders the scroll view's full content, not just the visible part, into a bitmap. The bitmap
     * height is the sum of the children's heights. Children are given a white background first, so
     * areas without a background come out white in the image.
     */
    public static Bitmap getBitmapByView(ScrollView scrollView) {
        int h = 0;
        Bitmap bitmap = null;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
            scrollView.getChildAt(i).setBackgroundColor(
                    Color.parseColor("#FFFFFF"));
        }
        // RGB_565 has no alpha and uses half the memory of ARGB_8888. This matters because a long
        // note can make this bitmap very tall.
        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h,
                Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);

        scrollView.draw(canvas);
        return bitmap;
    }

    public void saveMyBitmap(Bitmap mBitmap) throws IOException {
        // Always writes the same file in the external storage root, so each share overwrites the
        // previous image.
        File f = new File(Environment.getExternalStorageDirectory() + File.separator + "share_imge.png");
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // PNG is lossless, so the quality value 100 is ignored by compress.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void goToShare() {
        // Rendering comes first, then saving, then sharing. The chooser is started only after the
        // file has been written.
        Bitmap mBitmap = getBitmapByView(scroll_view);
        try {
            // A failed save stops here, so the share sheet never opens on a missing or old file.
            saveMyBitmap(mBitmap);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.ShowText("分享失败，请开启读写权限");
            return;
        }


        String filePatha = Environment.getExternalStorageDirectory() + File.separator + "share_imge.png";
        // The action given here is replaced by setAction below, so the intent is sent as
        // ACTION_SEND with an image type and the file in EXTRA_STREAM.
        Intent share_intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri file_uri = FileProvider.getUriForFile(AppController.getInstance(), AppController.getInstance().getPackageName() + ".provider", new File(filePatha));
            share_intent.putExtra(Intent.EXTRA_STREAM, file_uri);
        } else {
            Uri uri = Uri.fromFile(new File(filePatha));
            share_intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.setType("image/*");

        startActivity(Intent.createChooser(share_intent, "分享到："));
    }

    public void goToMakePhoto() {
        // Sends the camera app to a fixed tmp.png in the resource directory. onActivityResult
        // reads the same path after the capture, and each capture overwrites the last one.
        File mbase_path = Environment.getExternalStorageDirectory();
        if (!mbase_path.exists()) {
            mbase_path.mkdirs();
        }

        File mf = new File(AppConfig.getFullStaticResDir());
        if (!mf.exists()) {
            mf.mkdirs();
        }
        File file_tmp_path = new File(AppConfig.getFullStaticResDir() + "tmp" + ".png");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and later the output location has to be a FileProvider content URI, for the
            // same reason as in the tap handler.
            Uri file_uri = FileProvider.getUriForFile(AppController.getInstance(), AppController.getInstance().getPackageName() + ".provider", file_tmp_path);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, file_uri);
        } else {
            Uri uri = Uri.fromFile(file_tmp_path);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(intent, action_goToMakePhoto);
    }

    /**
     * Scales the bitmap to the screen width and keeps its aspect ratio. For example, on a
     * 1080-wide screen a 540x400 bitmap gets factor 2.0 and becomes 1080x800, and a 2160-wide one
     * gets 0.5.
     */
    private Bitmap resizeMy(Bitmap bm) {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        int origWidth = screenSize.x;
        int origHeight = screenSize.y;
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 设置想要的大小
        int newWidth = origWidth;
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = scaleWidth;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /**
     * Inserts the picture at the cursor as its path covered by an ImageSpan. A newline is added
     * first when the text is empty and again at the end, so the picture sits on its own line and
     * typing can continue after it.
     */
    void InsertBitmap(Bitmap bitmap, String full_file_name) {
        String str_note = mInputText.getText().toString();
        if (StringUtil.IsEmptyStr(str_note)) {
            mInputText.append("\n");
        }

        Bitmap bitmap_frame;
        bitmap_frame = resizeMy(bitmap);

        ImageSpan imageSpan = new ImageSpan(this, bitmap_frame);
        SpannableString ss = new SpannableString(full_file_name);
        //把图片设置到整个文件名字符串上
        ss.setSpan(imageSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Editable editable = mInputText.getEditableText();
        // The insert goes at the selection start. With a selected range, the new span is inserted
        // before the selection and the selected text is not replaced.
        int cur_pos = mInputText.getSelectionStart();
        ss.getSpans(0, ss.length(), ImageSpan.class);
        //插入当前位置
        editable.insert(cur_pos, ss);

        //插入最后一行
        mInputText.append("\n");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing and do not scroll.
        if (resultCode == RESULT_OK) {
            if (requestCode == action_selectPhoto) {
                Uri currentUri = data.getData();
                Bitmap bitmap = null;
                // Takes the extension from the picked item's display name and, if that gives an
                // empty string, from the content URI itself. The lower-case call runs before the
                // empty check, so the first lookup has to return a non-null string.
                String file_origin_name = FileUtil.getNameFromUri(this, currentUri);
                String extension = FileUtil.getFileExtension(file_origin_name);
                extension = extension.toLowerCase(Locale.getDefault());
                if (TextUtils.isEmpty(extension)) {
                    extension = FileUtil.getFileExtension(this, currentUri);
                }
                // File names are a timestamp to the second, so two picks in the same second get
                // the same name. A leftover source file with that name is deleted before copying.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                Date now = new Date(System.currentTimeMillis());

                String str_par = sdf.format(now) + extension;
                String str_last = sdf.format(now) + ".jpg";
                File mfile_dir_par = new File(AppConfig.getFullStaticResDir());
                File mfile_src = new File(AppConfig.getFullStaticResDir(), str_par);
                File mfile_des = new File(AppConfig.getFullStaticResDir(), str_last);

                if (!mfile_dir_par.exists()) {
                    mfile_dir_par.mkdir();
                } else {
                    if (mfile_src.exists()) {
                        mfile_src.delete();
                    }
                }

                ContentResolver resolver = getContentResolver();
                try {
                    // Copies the picked item into the app's resource directory first, so that
                    // decoding and EXIF reading work on a plain file path. A failed copy is only
                    // logged, and decoding below then fails.
                    FileUtil.copyFile(resolver.openInputStream(currentUri), new FileOutputStream(mfile_src));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                int angle = 0;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    bitmap = BitmapFactory.decodeFile(mfile_src.getAbsolutePath(), options);
                    // 加载图片前获取图片的orientation
                    try {
                        // EXIF orientation is read from the copied file. Orientations other than
                        // 90, 180 and 270, including mirrored ones, leave the angle at 0.
                        ExifInterface exifInterface = new ExifInterface(mfile_src.getAbsolutePath());
                        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                angle = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                angle = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                angle = 270;
                                break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Matrix mMatrix = new Matrix();
                    float scaleWidht = 0.5f;
                    mMatrix.setScale(scaleWidht, scaleWidht);

                    Matrix ro_matrix = new Matrix();
                    ro_matrix.setRotate(angle);

                    // Halves the size first, then rotates. For a 4000x3000 photo tagged ROTATE_90
                    // this gives 2000x1500 and then 1500x2000.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mMatrix, true);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), ro_matrix, true);

                    // The source copy is deleted once decoded. The inserted path is the re-encoded
                    // JPEG at quality 50, whose name has the same timestamp plus ".jpg".
                    mfile_src.delete();
                    FileOutputStream out = new FileOutputStream(mfile_des);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Not copied, not decoded or not written: nothing is inserted.
                    bitmap = null;
                }

                if (bitmap != null) {
                    InsertBitmap(bitmap, mfile_des.getAbsolutePath());
                }
            } else if (requestCode == action_goToMakePhoto) {
                Bitmap bitmap;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // Reads the file the camera app wrote in goToMakePhoto; nothing is inserted
                    // when it is missing or does not decode.
                    bitmap = BitmapFactory.decodeFile(AppConfig.getFullStaticResDir() + "tmp" + ".png", options);
                    if (bitmap == null) {
                        return;
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date now = new Date(System.currentTimeMillis());
                    // Unlike the gallery branch, the camera image is saved as a new timestamped
                    // PNG and tmp.png is left in place for the next capture.
                    String str_par = sdf.format(now) + ".png";

                    File mfile_dir_par = new File(AppConfig.getFullStaticResDir());
                    File mfile_src = new File(AppConfig.getFullStaticResDir(), str_par);
                    if (!mfile_dir_par.exists()) {
                        mfile_dir_par.mkdir();
                    } else {
                        if (mfile_src.exists()) {
                            mfile_src.delete();
                        }
                    }

                    int angle = 0;
                    try {
                        ExifInterface exifInterface = new ExifInterface(AppConfig.getFullStaticResDir() + "tmp" + ".png");
                        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                angle = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                angle = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                angle = 270;
                                break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Matrix mMatrix = new Matrix();
                    float scaleWidht = 0.5f;
                    mMatrix.setScale(scaleWidht, scaleWidht);

                    Matrix ro_matrix = new Matrix();
                    ro_matrix.setRotate(angle);

                    // Same order as the gallery branch: halve, then rotate by the EXIF angle read
                    // from tmp.png.
                    Bitmap bMapTmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mMatrix, true);
                    bMapTmp = Bitmap.createBitmap(bMapTmp, 0, 0, bMapTmp.getWidth(), bMapTmp.getHeight(), ro_matrix, true);

                    FileOutputStream out = new FileOutputStream(mfile_src);
                    // PNG ignores the quality value of 50, so this file is lossless. The inserted
                    // span points to it and not to tmp.png.
                    bMapTmp.compress(Bitmap.CompressFormat.PNG, 50, out);
                    out.flush();
                    out.close();
                    InsertBitmap(bMapTmp, mfile_src.getAbsolutePath());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (requestCode == action_goToMakePaint) {
                Bundle bundle = null;
                bundle = data.getExtras(); //得到传过来的bundle
                // The painter returns the path of its saved image under the "fileName" extra. That
                // path is used directly as the span text.
                String path = bundle.getString("fileName");

                Bitmap bitmap = null;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    bitmap = BitmapFactory.decodeFile(path, options);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    InsertBitmap(bitmap, path);
                }
            }
            // Scrolls to the end after any successful result, although the picture was inserted at
            // the cursor.
            scroll_view.fullScroll(View.FOCUS_DOWN);
        }

    }

    /**
     * Saves the note and closes the screen. Empty text only shows a toast and leaves the submit
     * guard unset, so the user can try again.
     */
    void do_submit() {
        if (mHasSubmit)
            return;
        String str_note = mInputText.getText().toString();
        if (StringUtil.IsEmptyStr(str_note)) {
            ToastUtil.ShowText("内容不能为空");
            return;
        }

        mHasSubmit = true;
        findViewById(R.id.btn_submit).setClickable(false);
        if (mIntentType == 1009) {
            // Only a new note gets a fresh local id. Edits keep the id they were loaded with,
            // which the list replacement below depends on.
            mCurNote.NoteId = DataMgr.get().DBHelper.getLocalFreeId(2);
        }
        // The raw text, in which each picture is its file path, goes through
        // NoteStruct.displayToJson. initData reverses this with jsonToSublist.
        mCurNote.Content = NoteStruct.displayToJson(str_note);
        mCurNote.UserId = DataMgr.get().User.UserId;
        if (mIntentType == 1009) {
            mCurNote.TimeCreate = new Date().getTime() / 1000;
            // The cached list is kept sorted by NoteStruct's own ordering after every add, both
            // here and in the edit branches.
            DataMgr.get().getNoteCacheData(mCurNote.NoteType).NoteList.add(mCurNote);//将当前笔记添加到数组原有的尾部
            Collections.sort(DataMgr.get().getNoteCacheData(mCurNote.NoteType).NoteList);//进行一次排序
            DataMgr.get().DBHelper.saveLocalNote(mCurNote);//保存到本地数据库
            DataMgr.get().addNewNote(mCurNote); //通知数据更新
            ToastUtil.ShowText("添加笔记成功");
            finish();
        } else if (mIntentType == 1007) {// 笔记搜索修改
            //更新原来列表中的笔记
            List<NoteStruct> note_cache_list = DataMgr.get().getNoteCacheData(mCurNote.NoteType).NoteList;
            for (int i = 0; i < note_cache_list.size(); i++) {
                if (note_cache_list.get(i).NoteId == mCurNote.NoteId) {
                    note_cache_list.remove(i);
                    break;
                }
            }
            note_cache_list.add(mCurNote);
            Collections.sort(note_cache_list);

            //更新搜索页中的笔记
            List<NoteStruct> note_search_list = DataMgr.get().NoteSearchList;
            for (int i = 0; i < note_search_list.size(); i++) {
                if (note_search_list.get(i).NoteId == mCurNote.NoteId) {
                    note_search_list.remove(i);
                    break;
                }
            }
            note_search_list.add(mCurNote);
            Collections.sort(note_search_list);

            DataMgr.get().DBHelper.saveLocalNote(mCurNote); //更新db中的数据
            DataMgr.get().saveUpdateLocalCache(mCurNote.NoteId, 2);    //更新待更新数据库
            DataMgr.get().updateNote(mCurNote); //通知数据更新
            ToastUtil.ShowText("修改笔记成功");
            finish();
        } else if (mIntentType == 1008) {  //笔记列表修改
            //更新原来列表中的笔记
            List<NoteStruct> note_cache_list = DataMgr.get().getNoteCacheData(mCurNote.NoteType).NoteList;
            for (int i = 0; i < note_cache_list.size(); i++) {
                if (note_cache_list.get(i).NoteId == mCurNote.NoteId) {
                    note_cache_list.remove(i);
                    break;
                }
            }
            note_cache_list.add(mCurNote);
            Collections.sort(note_cache_list);
            DataMgr.get().DBHelper.saveLocalNote(mCurNote); //更新db中的数据
            DataMgr.get().saveUpdateLocalCache(mCurNote.NoteId, 2);    //更新待更新数据库
            DataMgr.get().updateNote(mCurNote); //通知数据更新
            ToastUtil.ShowText("修改笔记成功");
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Intercepts Back only when the text has changed. Otherwise the default handling closes
        // the screen without asking.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mInputTextChanged) {
            showUnsaveTip();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Confirmation dialog shown before leaving with unsaved changes. Cancel and the close icon
     * only dismiss it, and confirm finishes without saving.
     */
    public void showUnsaveTip() {
        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dlg_msg_box, null);
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCancelable(true);
        dlg.getWindow().setBackgroundDrawable(new BitmapDrawable());
        dlg.getWindow().setContentView(layout);
        Button submit_tmp = layout.findViewById(R.id.submit);
        Button cancel_tmp = layout.findViewById(R.id.cancel);
        initButtonImmersionBar(submit_tmp);
        initButtonImmersionBar(cancel_tmp);
        ImageView close = layout.findViewById(R.id.close);
        TextView title = layout.findViewById(R.id.title);
        TextView content = layout.findViewById(R.id.content);
        title.setText("未保存");
        content.setText("您尚未保存笔记，确认退出吗？");
        cancel_tmp.setOnClickListener(new View.OnClickListener() {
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
        submit_tmp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dlg.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches every button registered in initView. The ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.back_btn:
                if (mInputTextChanged)
                    showUnsaveTip();
                else
                    finish();
                break;
            case R.id.btn_submit:
                do_submit();
                break;
            case R.id.btn_share:
                goToShare();
                break;
            case R.id.do_paint:
                Intent intent1 = new Intent(ActivityNewNote.this, ActivityPainter.class);
                startActivityForResult(intent1, action_goToMakePaint);
                break;
            case R.id.do_camera:
                // Permission is checked at runtime from M onward. Request code 1 routes the answer
                // to onRequestPermissionsResult, which starts the camera only if CAMERA was
                // granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
                    } else {
                        goToMakePhoto();
                    }
                }else{
                    goToMakePhoto();
                }
                break;
            case R.id.do_photo:
                // Asks for any openable image. The result comes back under action_selectPhoto as a
                // content URI, which onActivityResult copies into the app's resource directory.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(
                        intent, action_selectPhoto);
                break;
            case R.id.do_microphone:
            // Audio and video buttons only show a toast.
            case R.id.btn_video:
                ToastUtil.ShowText("暂未开放");
                break;
            case R.id.note_choose:
                // Starts the pending selection at the current type, so that opening and closing
                // the dialog without a choice changes nothing.
                NoteTypeSelectTmp = mCurNote.NoteType;
                final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(AppController.getInstance()).inflate(R.layout.dlg_choose_note_type, null);
                final AlertDialog dlg = new AlertDialog.Builder(this).create();
                dlg.show();
                dlg.setCancelable(true);
                dlg.getWindow().setBackgroundDrawable(new BitmapDrawable());
                dlg.getWindow().setContentView(layout);
                ListView note_type_list = (ListView) layout.findViewById(R.id.note_type_list);
                TextView title = layout.findViewById(R.id.title);
                TextView ok = layout.findViewById(R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCurNote.NoteType = NoteTypeSelectTmp;
                        note_name.setText(DataMgr.get().getNoteNameByType(mCurNote.NoteType));
                        dlg.dismiss();
                    }
                });
                // Cleared before a new adapter is set, so the highlight reset only walks rows of
                // this dialog and not rows of one opened earlier.
                cur_all_bg_view.clear();
                note_type_list.setAdapter(new BaseAdapter() {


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
                        // One row per entry in DataMgr.NoteTypeList. Row position is the index
                        // into that list.
                        return DataMgr.get().NoteTypeList.size();
                    }

                    @Override
                    public View getView(int pos, View convertView, ViewGroup parent) {
                        // New rows are created once and recycled through the tag. Only newly
                        // inflated roots are added to cur_all_bg_view, so a recycled row is not
                        // added twice.
                        viewHoder hoder = null;
                        if (convertView == null) {
                            hoder = new viewHoder();
                            convertView = LayoutInflater.from(ActivityNewNote.this).inflate(R.layout.item_list_note_type, null);
                            hoder.root = convertView;
                            cur_all_bg_view.add(hoder.root);
                            hoder.note_name = (TextView) convertView.findViewById(R.id.note_name);

                            hoder.root.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The holder's index is refreshed on every bind, so the
                                    // clicked row maps to the type it currently shows, even after
                                    // recycling.
                                    viewHoder hoder = (viewHoder) v.getTag();
                                    NoteTypeStruct noteTypeStruct = DataMgr.get().NoteTypeList.get(hoder.index);
                                    NoteTypeSelectTmp = noteTypeStruct.NoteType;
                                    for (int i = 0; i < cur_all_bg_view.size(); i++) {
                                        cur_all_bg_view.get(i).setBackgroundColor(getResources().getColor(R.color.white));
                                    }
                                    hoder.root.setBackgroundColor(getResources().getColor(R.color.common_press_green));

                                }
                            });

                            convertView.setTag(hoder);
                        } else {
                            hoder = (viewHoder) convertView.getTag();
                        }
                        // Must run for recycled rows too, or the click handler would read the
                        // index of the position the row showed before.
                        hoder.index = pos;
                        NoteTypeStruct noteTypeStruct = DataMgr.get().NoteTypeList.get(pos);
                        hoder.note_name.setText(noteTypeStruct.NoteTypeName);
                        // The row of the pending type is drawn green on every bind, so the
                        // highlight stays right when rows scroll and are reused.
                        if (noteTypeStruct.NoteType == NoteTypeSelectTmp)
                            hoder.root.setBackgroundColor(getResources().getColor(R.color.common_press_green));
                        else
                            hoder.root.setBackgroundColor(getResources().getColor(R.color.white));
                        return convertView;
                    }

                    class viewHoder {
                        public int index;
                        public View root;
                        public TextView note_name;
                    }
                });

                break;
        }
    }
}
