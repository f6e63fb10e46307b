/*
 * Keeps the stones, whose turn it is and the winner. place puts the mover's stone down, checks the
 * four lines through it for five and then passes the turn. count compares against mTurn, so the
 * win check must run before the turn flips.
 */
package com.priletor.remind.game.gobang;

/** Rules of gobang on a 15 x 15 board: black (1) and white (2) alternate, five in a row wins. */
public class GobangBoard {
    public static final int SIZE = 15;

    private final int[][] mStones = new int[SIZE][SIZE];
    private int mTurn = 1;
    private int mWinner;

    public void reset() {
        for (int[] row : mStones) {
            java.util.Arrays.fill(row, 0);
        }
        mTurn = 1;
        mWinner = 0;
    }

    public int get(int r, int c) {
        return mStones[r][c];
    }

    /** 1 black, 2 white. */
    public int getTurn() {
        return mTurn;
    }

    /** 0 while playing, else the colour that made five. */
    public int getWinner() {
        return mWinner;
    }

    /** Puts the mover's stone on (r,c); false when the point is taken or the game is over. */
    public boolean place(int r, int c) {
        if (mWinner != 0 || mStones[r][c] != 0) {
            return false;
        }
        mStones[r][c] = mTurn;
        int[][] dirs = {{0, 1}, {1, 0}, {1, 1}, {1, -1}};
        for (int[] d : dirs) {
            // Counts the mover's stones outward in both directions and adds one for the new stone;
            // e.g. 2 on each side make 5, and six or more also win.
            if (1 + count(r, c, d[0], d[1]) + count(r, c, -d[0], -d[1]) >= 5) {
                mWinner = mTurn;
            }
        }
        // Swaps 1 and 2 (3-1=2, 3-2=1); this also runs on the winning move.
        mTurn = 3 - mTurn;
        return true;
    }

    private int count(int r, int c, int dr, int dc) {
        int n = 0;
        // Stops at the board edge or the first point that is not the mover's, so gaps and opposing
        // stones end the run.
        for (r += dr, c += dc; r >= 0 && r < SIZE && c >= 0 && c < SIZE && mStones[r][c] == mTurn; r += dr, c += dc) {
            n++;
        }
        return n;
    }
}
