/*
 * Draws the 15 x 15 grid and the stones of a GobangBoard and sends taps to GobangBoard.place. The
 * owner supplies the board and a callback through setBoard, and the callback runs only after a
 * stone is really placed so the owner can update its status. Until a board is set, only the grid
 * is drawn and taps are ignored.
 */
package com.priletor.remind.game.gobang;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.priletor.remind.utils.ToastUtil;

/** Draws a GobangBoard; a tap puts a stone on the nearest point. */
public class GobangView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GobangBoard mBoard;
    private Runnable mOnPlaced;

    public GobangView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBoard(GobangBoard board, Runnable onPlaced) {
        mBoard = board;
        mOnPlaced = onPlaced;
        invalidate();
    }

    private float cell() {
        // The board is square: the smaller side of the view is divided into 15 cells, with the
        // lines running through cell centres.
        return Math.min(getWidth(), getHeight()) / (float) GobangBoard.SIZE;
    }

    /** Screen position of line i (the same for x and y). */
    public float posOf(int i) {
        return cell() * (i + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float s = cell();
        int n = GobangBoard.SIZE;
        canvas.drawColor(Color.rgb(230, 190, 120));
        mPaint.setColor(Color.BLACK);
        for (int i = 0; i < n; i++) {
            canvas.drawLine(posOf(0), posOf(i), posOf(n - 1), posOf(i), mPaint);
            canvas.drawLine(posOf(i), posOf(0), posOf(i), posOf(n - 1), mPaint);
        }
        if (mBoard == null) {
            return;
        }
        for (int r = 0; r < n; r++) {
            for (int c = 0; c < n; c++) {
                int p = mBoard.get(r, c);
                if (p != 0) {
                    mPaint.setColor(p == 1 ? Color.BLACK : Color.WHITE);
                    canvas.drawCircle(posOf(c), posOf(r), s * 0.42f, mPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || mBoard == null) {
            return true;
        }
        // Integer division maps a tap to the cell around it, whose centre is the intersection;
        // e.g. with cells of 40, x=95 gives column 2, whose line is at 100.
        int c = (int) (event.getX() / cell());
        int r = (int) (event.getY() / cell());
        if (r < 0 || r >= GobangBoard.SIZE || c < 0 || c >= GobangBoard.SIZE) {
            return true;
        }
        if (mBoard.getWinner() != 0) {
            ToastUtil.ShowText("本局已结束，请开始新局");
        } else if (!mBoard.place(r, c)) {
            ToastUtil.ShowText("这里已经有棋子了");
        } else {
            // The callback and the redraw happen only after a stone was placed; the other branches
            // leave the board unchanged.
            mOnPlaced.run();
            invalidate();
        }
        return true;
    }
}
