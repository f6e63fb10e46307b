/*
 * Draws a ChessBoard and turns taps into moves. onTouchEvent maps a tap to a square, keeps the
 * selected square in mSelRow and mSelCol, and calls ChessBoard.move on the next tap. After every
 * attempted move, successful or not, the callback given to setBoard runs so the owner can refresh
 * its status. Until setBoard supplies a board, only the empty grid is drawn and taps are ignored.
 */
package com.priletor.remind.game.chinese_chess;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.priletor.remind.utils.ToastUtil;

/**
 * Draws a ChessBoard on a Canvas. A tap on one's own piece selects it, the next tap moves it
 * there; an illegal move is refused with a toast.
 */
public class ChessView extends View {
    /**
     * Indexed by a piece's absolute value, so index 0 is a placeholder space; e.g. HORSE (4) picks
     * 马.
     */
    private static final String RED_NAMES = " 帅仕相马车炮兵";
    private static final String BLACK_NAMES = " 将士象马车炮卒";

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ChessBoard mBoard;
    /**
     * mSelRow of -1 means nothing is selected; mSelCol is read only together with it.
     */
    private int mSelRow = -1, mSelCol = -1;
    private Runnable mOnMoved;

    public ChessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBoard(ChessBoard board, Runnable onMoved) {
        mBoard = board;
        mOnMoved = onMoved;
        mSelRow = -1;
        invalidate();
    }

    /**
     * Side of one square, chosen so 9 columns and 10 rows both fit; lines run through square
     * centres, hence the +0.5 in xOf and yOf.
     */
    private float cell() {
        return Math.min(getWidth() / 9f, getHeight() / 10f);
    }

    /** Screen x of a column's line. */
    public float xOf(int col) {
        return cell() * (col + 0.5f);
    }

    /** Screen y of a row's line. */
    public float yOf(int row) {
        return cell() * (row + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float s = cell();
        canvas.drawColor(Color.rgb(240, 210, 150));
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(2);
        for (int r = 0; r < 10; r++) {
            canvas.drawLine(xOf(0), yOf(r), xOf(8), yOf(r), mPaint);
        }
        for (int c = 0; c < 9; c++) {
            boolean edge = c == 0 || c == 8;
            // Inner columns stop at row 4 and start again at row 5, leaving the river blank; the
            // two edge columns run the full height.
            canvas.drawLine(xOf(c), yOf(0), xOf(c), yOf(edge ? 9 : 4), mPaint);
            canvas.drawLine(xOf(c), yOf(edge ? 0 : 5), xOf(c), yOf(9), mPaint);
        }
        // Crossing diagonals of the two palaces, rows 0-2 and rows 7-9 across columns 3-5.
        for (int r : new int[]{0, 7}) {
            canvas.drawLine(xOf(3), yOf(r), xOf(5), yOf(r + 2), mPaint);
            canvas.drawLine(xOf(5), yOf(r), xOf(3), yOf(r + 2), mPaint);
        }
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(s * 0.5f);
        canvas.drawText("楚河        汉界", xOf(4), yOf(4) + s * 0.65f, mPaint);
        if (mBoard == null) {
            return;
        }
        mPaint.setTextSize(s * 0.55f);
        for (int r = 0; r < 10; r++) {
            for (int c = 0; c < 9; c++) {
                int p = mBoard.get(r, c);
                if (p == 0) {
                    continue;
                }
                boolean sel = r == mSelRow && c == mSelCol;
                mPaint.setStyle(Paint.Style.FILL);
                // A filled disc comes first (yellow when selected), then an outline and the
                // character in the side's colour on top of it.
                mPaint.setColor(sel ? Color.YELLOW : Color.rgb(250, 235, 200));
                canvas.drawCircle(xOf(c), yOf(r), s * 0.45f, mPaint);
                int color = p > 0 ? Color.RED : Color.BLACK;
                mPaint.setColor(color);
                mPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(xOf(c), yOf(r), s * 0.45f, mPaint);
                mPaint.setStyle(Paint.Style.FILL);
                String name = p > 0 ? RED_NAMES : BLACK_NAMES;
                canvas.drawText(name.substring(Math.abs(p), Math.abs(p) + 1), xOf(c), yOf(r) + s * 0.2f, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || mBoard == null) {
            return true;
        }
        float s = cell();
        // Truncating x/s gives the square around the tap, whose centre is the intersection; e.g.
        // with s=100, x=250 gives column 2, whose line is at 250.
        int c = (int) (event.getX() / s);
        int r = (int) (event.getY() / s);
        // The view can be larger than 9 by 10 squares, so taps beyond the board are dropped.
        if (r < 0 || r > 9 || c < 0 || c > 8) {
            return true;
        }
        if (mBoard.getWinner() != 0) {
            ToastUtil.ShowText("本局已结束，请开始新局");
            return true;
        }
        int p = mBoard.get(r, c);
        // Tapping any piece of the side to move selects it, even with another already selected;
        // any other tap with a selection tries a move there, which also covers captures.
        if (p != 0 && (p > 0) == mBoard.isRedTurn()) {
            mSelRow = r;
            mSelCol = c;
        } else if (mSelRow >= 0) {
            if (!mBoard.move(mSelRow, mSelCol, r, c)) {
                ToastUtil.ShowText("不能这样走");
            }
            // The selection is cleared even after a refused move, so the piece must be selected
            // again.
            mSelRow = -1;
            mOnMoved.run();
        } else {
            ToastUtil.ShowText(mBoard.isRedTurn() ? "请选择红方棋子" : "请选择黑方棋子");
        }
        invalidate();
        return true;
    }
}
