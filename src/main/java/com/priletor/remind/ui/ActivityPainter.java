/*
 * Hosts a full-screen drawing pad whose PaintView is built at runtime inside paint_linear, sized
 * to the display, and either loads the image named by the "fileName" extra or starts blank with a
 * new timestamped .jpg path. Toolbar clicks go through onClick to undo, redo, clear, the
 * pen/eraser toggle, a color picker started for result, and save or back. Pen color and size live
 * in the DataMgr singleton: they are read when the pad is built, changed by the picker result and
 * the seek bar, and written to shared preferences in onDestroy. Saving writes the image and
 * returns its path to the caller through setResult before finishing.
 */
package com.priletor.remind.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priletor.remind.AppConfig;
import com.priletor.remind.AppController;
import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.ui.base.activity.BaseActivity;
import com.priletor.remind.ui.widget.PaintView;
import com.priletor.remind.utils.ColorUtil;
import com.priletor.remind.utils.SharedPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityPainter extends BaseActivity implements View.OnClickListener {

    /**
     * Sent with the color picker launch and checked in onActivityResult, so results with any other
     * request code are ignored.
     */
    private static final int REQUEST_CODE = 1;

    private ImageView btnSavePaint;
    private ImageView btnRevokePaint;
    private ImageView btnRedoPaint;
    private ImageView btnCleanPaint;
    private ImageView btnBackPaint;
    private ImageView btnPenStylePaint;
    private ImageView btnPenColorPaint;
    /**
     * Created in initFile rather than found in the layout, so every click and seek handler that
     * uses it assumes initData has already run.
     */
    private PaintView paintViewPad;
    private SeekBar seekBar_pen_size;
    private TextView text_pen_size;
    /**
     * Holds the launching intent at first and is later overwritten by the color picker intent;
     * saveAndExit calls getIntent() itself instead of reading this field.
     */
    private Intent intent;
    /**
     * 1 selects the pen and 0 the eraser, going by the toasts in changePenStyle; the pad starts in
     * pen mode.
     */
    private int select_paint_style_index = 1;
    private LinearLayout paint_linear;
    /**
     * Target of saveToSDCard: either the caller's path or one generated in initData.
     */
    private String fileName;

    /**
     * Starts without extras, so the pad always opens blank with a generated path, and no result
     * comes back because startActivity is used.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, ActivityPainter.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_painter;
    }

    @Override
    protected void initView() {
        btnSavePaint = (ImageView) findViewById(R.id.btn_save_paint);
        btnRevokePaint = (ImageView) findViewById(R.id.btn_revoke_paint);
        btnRedoPaint = (ImageView) findViewById(R.id.btn_redo_paint);
        btnCleanPaint = (ImageView) findViewById(R.id.btn_clean_paint);
        btnPenStylePaint = (ImageView) findViewById(R.id.btn_pen_style_paint);
        btnPenColorPaint = (ImageView) findViewById(R.id.btn_pen_color_paint);
        btnBackPaint = (ImageView) findViewById(R.id.btn_back_paint);
        text_pen_size = (TextView) findViewById(R.id.text_pen_size);
        seekBar_pen_size = (SeekBar) findViewById(R.id.seekbar_pen_size);
        paint_linear = (LinearLayout) findViewById(R.id.paint_linear);
        btnSavePaint.setOnClickListener(this);
        btnRevokePaint.setOnClickListener(this);
        btnRedoPaint.setOnClickListener(this);
        btnCleanPaint.setOnClickListener(this);
        btnPenStylePaint.setOnClickListener(this);
        btnPenColorPaint.setOnClickListener(this);
        btnBackPaint.setOnClickListener(this);
        seekBar_pen_size.setOnSeekBarChangeListener(new MySeekChangeListener());
        setSeekBarColor(seekBar_pen_size, Color.GREEN);
        // Level 0 is what the button shows in pen mode; changePenStyle keeps the level equal to 1
        // minus the current index.
        btnPenStylePaint.getBackground().setLevel(0);
    }

    /**
     * Assumes the progress drawable is a LayerDrawable with at least three layers. SRC makes layer
     * 2 take the plain color over its whole area, while SRC_ATOP colors only the thumb's opaque
     * pixels.
     */
    public void setSeekBarColor(SeekBar seekBar, int color) {
        // 进度条的颜色
        LayerDrawable layerDrawable = (LayerDrawable) seekBar
                .getProgressDrawable();
        Drawable drawable = layerDrawable.getDrawable(2);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC);
        // 拖动按钮的颜色
        seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // 重绘SeekBar
        seekBar.invalidate();
    }

    @Override
    protected void initData() {
        intent = getIntent();
        // With the extra, the pad loads from and later saves to that same path; without it, the
        // pad starts blank and the name is the static resource dir plus 14 digits from
        // yyyyMMddHHmmss plus ".jpg", so two pads opened within the same second get the same name.
        if (null != intent) {
            if(intent.hasExtra("fileName")) {
                fileName = intent.getStringExtra("fileName");
                initFile(fileName);
            }else{
                initFile(null);
                SimpleDateFormat   formatter   =   new   SimpleDateFormat("yyyyMMddHHmmss");
                Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
                fileName = AppConfig.getFullStaticResDir() + formatter.format(curDate) + ".jpg";
            }
        }
    }

    /**
     * Uses paint_linear and seekBar_pen_size, so initView must have run first. The pad gets the
     * full display width and the height less 110 pixels, e.g. a 1080x1920 display gives 1080x1810.
     */
    private void initFile(String fileName) {
        //能兼容各种尺寸的设备显示
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        int width = point.x;
        int height = point.y - 110;
        paintViewPad = new PaintView(this, width, height, fileName);
        paint_linear.addView(paintViewPad);
        paintViewPad.requestFocus();
        paintViewPad.selectPaintColor(DataMgr.get().PenColor);
        // The pad has to exist before this call, because setProgress can fire onProgressChanged,
        // which uses paintViewPad.
        seekBar_pen_size.setProgress(DataMgr.get().PenSize);
        paintViewPad.selectPaintStyle(select_paint_style_index);
        // Applied again directly because no change callback fires when the stored size equals the
        // current progress.
        paintViewPad.selectPaintSize(seekBar_pen_size.getProgress());
    }

    @Override
    public void onBackPressed() {
        // The back key never finishes directly; it always asks through the save dialog.
        showBackDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save_paint:
                saveAndExit();
                break;
            case R.id.btn_revoke_paint:
                paintViewPad.undo();
                break;
            case R.id.btn_redo_paint:
                paintViewPad.recover();
                break;
            case R.id.btn_clean_paint:
                paintViewPad.clean();
                break;
            case R.id.btn_pen_style_paint:
                changePenStyle();
                break;
            case R.id.btn_pen_color_paint:
                intent = new Intent(this, ActivityColorSelect.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.btn_back_paint:
                showBackDialog();
                break;

            default:break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the color as it was; a result with no "color" extra falls back
        // to red.
        if (requestCode != REQUEST_CODE || resultCode != RESULT_OK) return;
        DataMgr.get().PenColor = data.getIntExtra("color", Color.RED);
        paintViewPad.selectPaintColor(DataMgr.get().PenColor);
    }

    /**
     * Reuses the launching intent as the result, adding or overwriting "fileName" so the caller
     * learns where the image was written, including a generated path. Called from the toolbar and
     * from the dialog's save button.
     */
    public void saveAndExit(){
        paintViewPad.saveToSDCard(fileName);
        Intent intent = getIntent();
        intent.putExtra("fileName", fileName);
        setResult(RESULT_OK, intent);
        finish();
    }
    public void showBackDialog(){
        // The layout is inflated with the application context, so the tinted drawables also come
        // from that context's resources.
        Context context = AppController.getInstance();
        RelativeLayout inflate = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dlg_msg_box, null);

        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is replaced with the inflated layout, and
        // the empty BitmapDrawable clears the default window background.
        dlg.show();
        dlg.setCancelable(true);
        //设置无背景色
        dlg.getWindow().setBackgroundDrawable(new BitmapDrawable());
        // 设置对话框的内容
        dlg.getWindow().setContentView(inflate);

        Button submit = (Button) inflate.findViewById(R.id.submit);
        submit.setText("保存");
        Button cancel = (Button) inflate.findViewById(R.id.cancel);
        cancel.setText("不保存");

        // Both buttons start with circle_btn_bg tinted in the current theme color;
        // AppConfig.CurSelectColor is passed to getColor as a color resource id.
        Drawable resDrawable = context.getResources().getDrawable(R.drawable.circle_btn_bg);
        int curSelectColor = context.getResources().getColor(AppConfig.CurSelectColor);
        Drawable drawable = ColorUtil.tintDrawable(resDrawable, curSelectColor);
        submit.setBackground(drawable);

        // On press the button takes a darker tint (ColorUtil.darker: each channel 0x13 lower). On
        // release it gets the plain tint back.
        submit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Button button = (Button) v;
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN: {
                        Drawable resDrawable = AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg);
                        Drawable drawable = ColorUtil.tintDrawable(resDrawable, ColorUtil.darker(AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor)));
                        button.setBackground(drawable);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        Drawable resDrawable = AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg);
                        Drawable drawable = ColorUtil.tintDrawable(resDrawable, AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor));
                        button.setBackground(drawable);
                        break;
                    }
                    default:break;
                }
                // Returning false leaves the event unconsumed, so the click listener set below
                // still fires on release.
                return false;
            }
        });

        Drawable resDrawable1 = context.getResources().getDrawable(R.drawable.circle_btn_bg);
        int curSelectColor1 = context.getResources().getColor(AppConfig.CurSelectColor);
        Drawable drawable1 = ColorUtil.tintDrawable(resDrawable1, curSelectColor1);
        cancel.setBackground(drawable1);

        // Same press and release tinting as the save button.
        cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Button button = (Button) v;
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN: {
                        Drawable resDrawable = AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg);
                        Drawable drawable = ColorUtil.tintDrawable(resDrawable, ColorUtil.darker(AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor)));
                        button.setBackground(drawable);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        Drawable resDrawable = AppController.getInstance().getResources().getDrawable(R.drawable.circle_btn_bg);
                        Drawable drawable = ColorUtil.tintDrawable(resDrawable, AppController.getInstance().getResources().getColor(AppConfig.CurSelectColor));
                        button.setBackground(drawable);
                        break;
                    }
                    default:break;
                }
                return false;
            }
        });

        ImageView close = (ImageView) inflate.findViewById(R.id.close);

        TextView title = (TextView) inflate.findViewById(R.id.title);
        TextView content = (TextView) inflate.findViewById(R.id.content);
        // The title and message ask whether to save the current content; the buttons are labelled
        // save and don't save.
        title.setText("保存内容");
        content.setText("是否保存当前内容？");

        // Don't save: finishes without writing the image and with no result set here.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                finish();
            }
        });
        // Close only dismisses, leaving the drawing on screen; since the dialog is cancelable, a
        // back press or outside touch does the same.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // Save: dismisses first, then writes the image and returns the path like the toolbar save
        // button.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                saveAndExit();
            }
        });
    }
    public void changePenStyle(){
        // Sets the level to the index before it toggles: leaving pen mode (1) sets level 1,
        // returning to it sets level 0.
        btnPenStylePaint.getBackground().setLevel(select_paint_style_index);
        // Only 0 and 1 toggle; any other value would pass through unchanged and be sent to the pad
        // as it is.
        switch (select_paint_style_index) {
            case 0:
                select_paint_style_index = 1;
                Toast.makeText(this, "切换到画笔", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                select_paint_style_index = 0;
                Toast.makeText(this, "切换到橡皮", Toast.LENGTH_SHORT).show();
                break;
        }
        paintViewPad.selectPaintStyle(select_paint_style_index);
    }
    /**
     * 设置状态栏透明
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * onProgressChanged and onStartTrackingTouch both copy the progress into DataMgr.PenSize and
     * the pad, so a tap on the thumb applies the size even before the bar moves.
     */
    private class MySeekChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            DataMgr.get().PenSize = seekBar.getProgress();
            paintViewPad.selectPaintSize(DataMgr.get().PenSize);
            // The label shows progress plus one, e.g. progress 0 reads 1, so it never shows zero.
            text_pen_size.setText("画笔尺寸：" + Integer.toString(DataMgr.get().PenSize + 1));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            DataMgr.get().PenSize = seekBar.getProgress();
            paintViewPad.selectPaintSize(DataMgr.get().PenSize);
            text_pen_size.setText("画笔尺寸：" + Integer.toString(DataMgr.get().PenSize + 1));
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs whether or not the drawing was saved, so the last color and size carry over to the
        // next session under "pencolor" and "pensize".
        SharedPreferenceUtil.saveInt("pencolor", DataMgr.get().PenColor);
        SharedPreferenceUtil.saveInt("pensize", DataMgr.get().PenSize);
    }

    @Override
    protected void onPause() {
        //关闭页面动画
        overridePendingTransition(0, 0);
        super.onPause();
    }
}
