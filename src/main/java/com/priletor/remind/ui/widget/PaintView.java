/*
 * Touch drawing surface backed by a bitmap of the size given at construction. Finished strokes are
 * drawn into that bitmap and kept, each with its own Paint, in a stroke list. Undo and recover
 * move strokes between that list and a second one. Every such change repaints the bitmap from
 * white, the optional picture and the remaining strokes. The stroke in progress is drawn over the
 * bitmap only in onDraw, so it is not part of the bitmap until the finger lifts.
 */
package com.priletor.remind.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * ActivityPainter's drawing pad: strokes drawn by touch on a white page (or on the picture in
 * fileName), pen or eraser (style 1 / 0), colour and size, undo / recover of strokes, clean, and
 * saving the page as a .jpg.
 */
public class PaintView extends View {

    /**
     * The page as it stands (white, picture and finished strokes); onDraw copies it to the screen
     * and saveToSDCard writes it out.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    /**
     * Null when no file was given, when decoding failed, or after clean.
     */
    private Bitmap mBgBitmap;
    private Path mPath;
    private Paint mPaint;
    /**
     * Last touch point, used as the control point of the next curve segment.
     */
    private float mX, mY;

    private int mPaintColor = Color.RED;
    private int mPaintSize = 1;
    private int mPaintStyle = 1;

    /**
     * Strokes on the page, oldest first; mDeletePath holds undone strokes, the last undone at the
     * end, for recover.
     */
    private List<DrawPath> mSavePath = new ArrayList<>();
    private List<DrawPath> mDeletePath = new ArrayList<>();

    private static class DrawPath {
        Path path;
        Paint paint;
    }

    public PaintView(Context context, int w, int h, String fileName) {
        super(context);
        setFocusable(true);
        setLayoutParams(new ViewGroup.LayoutParams(w, h));
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        if (fileName != null) {
            mBgBitmap = BitmapFactory.decodeFile(fileName);
        }
        // Paints the first page at once, so the page starts white, with the picture drawn on it if
        // one was decoded.
        redraw();
    }

    public void selectPaintColor(int color) {
        mPaintColor = color;
    }

    /**
     * 1 the pen, 0 the eraser (it paints the page's white).
     */
    public void selectPaintStyle(int style) {
        mPaintStyle = style;
    }

    /**
     * The SeekBar's progress; the label shows progress + 1, which is the stroke width.
     */
    public void selectPaintSize(int size) {
        // Example: progress 0 gives width 1, and progress 9 gives width 10.
        mPaintSize = size + 1;
    }

    public void undo() {
        if (!mSavePath.isEmpty()) {
            // A single stroke cannot be erased from the bitmap, so the whole page is rebuilt from
            // the strokes that remain.
            mDeletePath.add(mSavePath.remove(mSavePath.size() - 1));
            redraw();
        }
    }

    public void recover() {
        if (!mDeletePath.isEmpty()) {
            mSavePath.add(mDeletePath.remove(mDeletePath.size() - 1));
            redraw();
        }
    }

    public void clean() {
        mSavePath.clear();
        mDeletePath.clear();
        // Also drops the background picture, leaving a blank white page; undo cannot bring any of
        // it back.
        mBgBitmap = null;
        redraw();
    }

    public void saveToSDCard(String fileName) {
        File file = new File(fileName);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Writes only the bitmap, so a stroke whose finger is still down is not saved; a
            // failure is only logged.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void redraw() {
        // Order matters: white first, then the picture over it, then the strokes over both in the
        // order they were drawn.
        mCanvas.drawColor(Color.WHITE);
        if (mBgBitmap != null) {
            mCanvas.drawBitmap(mBgBitmap, 0, 0, null);
        }
        for (DrawPath dp : mSavePath) {
            mCanvas.drawPath(dp.path, dp.paint);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, null);
        if (mPath != null) {
            canvas.drawPath(mPath, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new Paint for each stroke keeps each saved stroke's colour and width fixed,
                // even when the settings change later.
                mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                mPaint.setStrokeWidth(mPaintSize);
                // Style 0 paints white; every other value uses the chosen colour.
                mPaint.setColor(mPaintStyle == 0 ? Color.WHITE : mPaintColor);
                mPath = new Path();
                mPath.moveTo(x, y);
                mX = x;
                mY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPath != null) {
                    // Curves to the midpoint between the last and current points, using the last
                    // point as control, which smooths the line between touch samples. Example:
                    // last (10,10), now (20,30) gives control (10,10) and end (15,20).
                    mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                    mX = x;
                    mY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPath != null) {
                    // Ends the curve at the lift point, then draws the stroke straight into the
                    // bitmap, since it is the newest and lies on top of all others.
                    mPath.lineTo(x, y);
                    mCanvas.drawPath(mPath, mPaint);
                    DrawPath dp = new DrawPath();
                    dp.path = mPath;
                    dp.paint = mPaint;
                    mSavePath.add(dp);
                    // A new stroke ends what recover could bring back.
                    mDeletePath.clear();
                    mPath = null;
                }
                break;
        }
        // Redraws on every event so the stroke in progress follows the finger; returning true
        // keeps the move and up events coming after the down.
        invalidate();
        return true;
    }
}
