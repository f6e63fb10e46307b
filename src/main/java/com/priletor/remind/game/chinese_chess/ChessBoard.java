/*
 * Keeps the board state and applies the rules. move checks the game state and the turn, asks
 * canMove whether the piece may go there by its own way of moving, then makes the move and takes
 * it back if it leaves the two generals facing each other. Capturing a general sets the winner,
 * and after that every move is refused until reset.
 */
package com.priletor.remind.game.chinese_chess;

/**
 * Rules of Chinese chess for two players on one device. The board has 10 rows (0 at the top,
 * black's side) and 9 columns. A piece is a number: positive red, negative black, 0 empty.
 * Red moves first; a game is won by taking the other general.
 */
public class ChessBoard {
    public static final int GENERAL = 1, ADVISOR = 2, ELEPHANT = 3, HORSE = 4, CHARIOT = 5, CANNON = 6, SOLDIER = 7;

    /**
     * Piece order on rows 0 and 9 from column 0 to 8; black's row gets the negated values.
     */
    private static final int[] BACK_RANK = {CHARIOT, HORSE, ELEPHANT, ADVISOR, GENERAL, ADVISOR, ELEPHANT, HORSE, CHARIOT};

    private final int[][] mBoard = new int[10][9];
    /**
     * True while red is to move.
     */
    private boolean mRedTurn;
    // 1 red has won, -1 black has won, 0 still playing
    private int mWinner;

    public ChessBoard() {
        reset();
    }

    public void reset() {
        for (int[] row : mBoard) {
            java.util.Arrays.fill(row, 0);
        }
        mRedTurn = true;
        mWinner = 0;
        for (int c = 0; c < 9; c++) {
            mBoard[0][c] = -BACK_RANK[c];
            mBoard[9][c] = BACK_RANK[c];
        }
        // Cannons stand on columns 1 and 7, in row 2 for black and row 7 for red.
        for (int c : new int[]{1, 7}) {
            mBoard[2][c] = -CANNON;
            mBoard[7][c] = CANNON;
        }
        // Soldiers stand on the even columns 0, 2, 4, 6 and 8.
        for (int c = 0; c < 9; c += 2) {
            mBoard[3][c] = -SOLDIER;
            mBoard[6][c] = SOLDIER;
        }
    }

    public int get(int r, int c) {
        return mBoard[r][c];
    }

    public boolean isRedTurn() {
        return mRedTurn;
    }

    public int getWinner() {
        return mWinner;
    }

    /** Makes the move when it is legal for the side to move; returns false (board unchanged) otherwise. */
    public boolean move(int fr, int fc, int tr, int tc) {
        int p = mBoard[fr][fc];
        // Refused when the game is over, the square is empty, the piece belongs to the side not on
        // move, or the piece cannot move that way.
        if (mWinner != 0 || p == 0 || (p > 0) != mRedTurn || !canMove(fr, fc, tr, tc)) {
            return false;
        }
        // The move is made on the board first, keeping the captured value so it can be put back.
        int taken = mBoard[tr][tc];
        mBoard[tr][tc] = p;
        mBoard[fr][fc] = 0;
        // A move that leaves both generals on one column with nothing between them is undone and
        // refused; this covers a general stepping into view and moving away the only piece between
        // them.
        if (generalsFacing()) {
            mBoard[fr][fc] = p;
            mBoard[tr][tc] = taken;
            return false;
        }
        // The game ends only when a general is actually captured.
        if (Math.abs(taken) == GENERAL) {
            mWinner = p > 0 ? 1 : -1;
        }
        mRedTurn = !mRedTurn;
        return true;
    }

    /** Whether the piece on (fr,fc) may go to (tr,tc) by its own way of moving (turn and facing generals aside). */
    boolean canMove(int fr, int fc, int tr, int tc) {
        // Only the target is range-checked here, so the origin must already be on the board.
        if (tr < 0 || tr > 9 || tc < 0 || tc > 8 || (fr == tr && fc == tc)) {
            return false;
        }
        int p = mBoard[fr][fc];
        int q = mBoard[tr][tc];
        // Refused when the origin is empty or the target holds a piece of the same side.
        if (p == 0 || (q != 0 && (q > 0) == (p > 0))) {
            return false;
        }
        boolean red = p > 0;
        int dr = tr - fr, dc = tc - fc;
        int adr = Math.abs(dr), adc = Math.abs(dc);
        switch (Math.abs(p)) {
            case GENERAL:
                return adr + adc == 1 && inPalace(tr, tc, red);
            case ADVISOR:
                return adr == 1 && adc == 1 && inPalace(tr, tc, red);
            case ELEPHANT:
                // Two diagonal steps that stay on the piece's own side (red rows 5-9, black rows
                // 0-4), blocked by any piece on the midpoint; e.g. (9,2) to (7,4) checks (8,3).
                return adr == 2 && adc == 2 && (red ? tr >= 5 : tr <= 4) && mBoard[fr + dr / 2][fc + dc / 2] == 0;
            case HORSE:
                // The horse is blocked by the piece next to it in its long direction; e.g. (9,1)
                // to (7,2) checks (8,1), since dr/2 is -1 here.
                if (adr == 2 && adc == 1) {
                    return mBoard[fr + dr / 2][fc] == 0;
                }
                return adr == 1 && adc == 2 && mBoard[fr][fc + dc / 2] == 0;
            case CHARIOT:
                return (dr == 0 || dc == 0) && between(fr, fc, tr, tc) == 0;
            case CANNON:
                // A cannon moves like a chariot onto an empty point, but it captures only by
                // jumping exactly one piece.
                return (dr == 0 || dc == 0) && between(fr, fc, tr, tc) == (q == 0 ? 0 : 1);
            case SOLDIER:
                // Red advances toward row 0 and black toward row 9; sideways steps are allowed
                // only after crossing the river (red in rows 0-4, black in rows 5-9), and there is
                // never a step backward.
                int forward = red ? -1 : 1;
                boolean crossed = red ? fr <= 4 : fr >= 5;
                return (dr == forward && dc == 0) || (crossed && dr == 0 && adc == 1);
        }
        return false;
    }

    private static boolean inPalace(int r, int c, boolean red) {
        // Palace is columns 3-5, rows 7-9 for red and rows 0-2 for black.
        return c >= 3 && c <= 5 && (red ? r >= 7 : r <= 2);
    }

    /** Number of pieces strictly between two points on one row or column. */
    private int between(int fr, int fc, int tr, int tc) {
        // Walks one square at a time from just after the start up to, but not including, the end;
        // along a row sr is 0. E.g. between(9,0,5,0) checks rows 8, 7 and 6.
        int sr = Integer.signum(tr - fr), sc = Integer.signum(tc - fc);
        int n = 0;
        for (int r = fr + sr, c = fc + sc; r != tr || c != tc; r += sr, c += sc) {
            if (mBoard[r][c] != 0) {
                n++;
            }
        }
        return n;
    }

    private boolean generalsFacing() {
        // Generals cannot leave the palace, so only columns 3 to 5 are scanned.
        for (int c = 3; c <= 5; c++) {
            int red = -1, black = -1;
            for (int r = 0; r < 10; r++) {
                if (mBoard[r][c] == GENERAL) red = r;
                if (mBoard[r][c] == -GENERAL) black = r;
            }
            if (red >= 0 && black >= 0 && between(black, c, red, c) == 0) {
                return true;
            }
        }
        return false;
    }
}
