/*
 * Holds the snake state and draws it. mBody lists the occupied cells; step moves the head one cell
 * in mDir, grows when the head reaches mFood, and ends the game on a collision. turn only sets
 * mDir and compares it with mLastDir, the direction of the last step, so several taps between
 * steps cannot reverse the snake. The grid is 16 by 16 cells.
 */
package com.priletor.remind.game.snake.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;
import java.util.Random;

/** The snake on a grid, drawn on a Canvas. Directions: 0 up, 1 right, 2 down, 3 left. */
public class SnakeView extends View {
    private static final int SIZE = 16;
    /**
     * Row and column change for each direction code; e.g. DR[0] = -1 moves up.
     */
    private static final int[] DR = {-1, 0, 1, 0}, DC = {0, 1, 0, -1};

    private final Paint mPaint = new Paint();
    private final Random mRandom = new Random();
    // head first; each item {row, col}
    private final LinkedList<int[]> mBody = new LinkedList<>();
    /**
     * mDir is the requested direction; mLastDir is the one the last step actually used.
     */
    private int mDir, mLastDir;
    private int[] mFood;
    private boolean mOver;

    public SnakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        restart();
    }

    public void restart() {
        mBody.clear();
        // The snake starts as three cells on row 8 with the head at column 6, moving right.
        for (int c = 6; c >= 4; c--) {
            mBody.add(new int[]{SIZE / 2, c});
        }
        mDir = mLastDir = 1;
        mOver = false;
        placeFood();
        invalidate();
    }

    /** Turns, unless the new direction goes straight back. */
    public void turn(int dir) {
        // (dir+2)%4 is the opposite direction; e.g. after a step right (1), left (3) gives 5%4 = 1
        // and is ignored. Comparing with mLastDir instead of mDir stops up and then left within
        // one tick from reversing.
        if ((dir + 2) % 4 != mLastDir) {
            mDir = dir;
        }
    }

    public boolean isOver() {
        return mOver;
    }

    public int getScore() {
        // Each food adds one cell, so the length minus the three starting cells is the number
        // eaten.
        return mBody.size() - 3;
    }

    /** One step forward; the game ends on a wall or the snake's own body. */
    public void step() {
        if (mOver) {
            return;
        }
        int r = mBody.getFirst()[0] + DR[mDir], c = mBody.getFirst()[1] + DC[mDir];
        mLastDir = mDir;
        boolean eat = mFood != null && r == mFood[0] && c == mFood[1];
        // The tail moves on first, so the head may take its cell; on a fatal step it stays.
        int[] tail = eat ? null : mBody.removeLast();
        // contains runs after the tail has been removed, so stepping into the cell the tail just
        // left is allowed.
        if (r < 0 || r >= SIZE || c < 0 || c >= SIZE || contains(r, c)) {
            mOver = true;
            if (tail != null) {
                mBody.addLast(tail);
            }
        } else {
            mBody.addFirst(new int[]{r, c});
            if (eat) {
                // Food is placed after the new head is added, so it cannot land on the head.
                placeFood();
            }
        }
        invalidate();
    }

    private boolean contains(int r, int c) {
        for (int[] p : mBody) {
            if (p[0] == r && p[1] == c) {
                return true;
            }
        }
        return false;
    }

    private void placeFood() {
        mFood = null;
        // With every cell filled there is no room for food, so mFood stays null and no step can
        // eat.
        if (mBody.size() >= SIZE * SIZE) {
            return;
        }
        // Random cells are tried until a free one turns up, so more tries are needed as the snake
        // fills the grid.
        do {
            mFood = new int[]{mRandom.nextInt(SIZE), mRandom.nextInt(SIZE)};
        } while (contains(mFood[0], mFood[1]));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Square cells sized to the smaller side; the 1-pixel insets on body cells leave gaps
        // between segments.
        float s = Math.min(getWidth(), getHeight()) / (float) SIZE;
        mPaint.setColor(Color.rgb(30, 30, 30));
        canvas.drawRect(0, 0, s * SIZE, s * SIZE, mPaint);
        if (mFood != null) {
            mPaint.setColor(Color.RED);
            canvas.drawRect(mFood[1] * s, mFood[0] * s, (mFood[1] + 1) * s, (mFood[0] + 1) * s, mPaint);
        }
        mPaint.setColor(mOver ? Color.GRAY : Color.GREEN);
        for (int[] p : mBody) {
            canvas.drawRect(p[1] * s + 1, p[0] * s + 1, (p[1] + 1) * s - 1, (p[0] + 1) * s - 1, mPaint);
        }
    }
}
