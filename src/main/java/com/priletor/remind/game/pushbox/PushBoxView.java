/*
 * Holds the push-box state and draws it. The fixed LEVEL strings give the walls and targets; only
 * the box positions in mBoxes and the worker's mRow and mCol change, and restart rebuilds them
 * from LEVEL. move is the only way play changes the state, and isWon scans for a box that is off a
 * target.
 */
package com.priletor.remind.game.pushbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The push-box level and its rules, drawn on a Canvas: '#' wall, '$' box, '.' target, '@' worker.
 * The worker pushes one box at a time, never into a wall or another box.
 */
public class PushBoxView extends View {
    /**
     * All rows are 8 characters and the outer ring is wall, so move never indexes outside the
     * arrays: the worker stops at a wall, and a box next to a wall cannot be pushed.
     */
    private static final String[] LEVEL = {
            "########",
            "#      #",
            "#@$$  .#",
            "#     .#",
            "########",
    };

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean[][] mBoxes = new boolean[LEVEL.length][LEVEL[0].length()];
    private int mRow, mCol;

    public PushBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        restart();
    }

    public void restart() {
        for (int r = 0; r < LEVEL.length; r++) {
            for (int c = 0; c < LEVEL[r].length(); c++) {
                char ch = LEVEL[r].charAt(c);
                // Cells marked '$' become boxes and the '@' cell sets the worker's start; walls
                // and targets stay in LEVEL and are never copied.
                mBoxes[r][c] = ch == '$';
                if (ch == '@') {
                    mRow = r;
                    mCol = c;
                }
            }
        }
        invalidate();
    }

    private boolean wall(int r, int c) {
        return LEVEL[r].charAt(c) == '#';
    }

    /** Moves the worker one step; false when a wall or a box that can't go further is in the way. */
    public boolean move(int dr, int dc) {
        int r = mRow + dr, c = mCol + dc;
        if (wall(r, c)) {
            return false;
        }
        // A box is pushed only when the cell beyond it is neither wall nor box, so one step moves
        // at most one box.
        if (mBoxes[r][c]) {
            if (wall(r + dr, c + dc) || mBoxes[r + dr][c + dc]) {
                return false;
            }
            mBoxes[r][c] = false;
            mBoxes[r + dr][c + dc] = true;
        }
        mRow = r;
        mCol = c;
        invalidate();
        return true;
    }

    /** True when every box stands on a target. */
    public boolean isWon() {
        for (int r = 0; r < LEVEL.length; r++) {
            for (int c = 0; c < LEVEL[r].length(); c++) {
                // Won when no box stands off a '.' cell; this level has two boxes and two targets,
                // so that means both targets are filled.
                if (mBoxes[r][c] && LEVEL[r].charAt(c) != '.') {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The cell size fits all 8 columns and 5 rows; e.g. a view of 800 x 400 gives min(100, 80)
        // = 80.
        float s = Math.min(getWidth() / (float) LEVEL[0].length(), getHeight() / (float) LEVEL.length);
        canvas.drawColor(Color.rgb(220, 220, 200));
        for (int r = 0; r < LEVEL.length; r++) {
            for (int c = 0; c < LEVEL[r].length(); c++) {
                float x = c * s, y = r * s;
                char ch = LEVEL[r].charAt(c);
                if (ch == '#') {
                    mPaint.setColor(Color.DKGRAY);
                    canvas.drawRect(x, y, x + s, y + s, mPaint);
                } else if (ch == '.') {
                    mPaint.setColor(Color.RED);
                    canvas.drawCircle(x + s / 2, y + s / 2, s / 6, mPaint);
                }
                if (mBoxes[r][c]) {
                    // A box on a target gets a lighter shade and covers the target dot drawn
                    // before it.
                    mPaint.setColor(ch == '.' ? Color.rgb(200, 150, 0) : Color.rgb(160, 100, 40));
                    canvas.drawRect(x + s * 0.1f, y + s * 0.1f, x + s * 0.9f, y + s * 0.9f, mPaint);
                }
            }
        }
        mPaint.setColor(Color.BLUE);
        // The worker is drawn last so it stays on top.
        canvas.drawCircle(mCol * s + s / 2, mRow * s + s / 2, s * 0.35f, mPaint);
    }
}
