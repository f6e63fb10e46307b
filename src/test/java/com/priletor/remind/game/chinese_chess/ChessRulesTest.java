package com.priletor.remind.game.chinese_chess;

import static com.priletor.remind.game.chinese_chess.ChessBoard.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ChessRulesTest {
    private final ChessBoard mB = new ChessBoard();

    /** Empty board, red to move, generals on different files. */
    private ChessBoard empty() {
        mB.clear();
        mB.set(9, 3, GENERAL);
        mB.set(0, 5, -GENERAL);
        return mB;
    }

    @Test
    public void redFirstAndNoOwnCapture() {
        assertFalse(mB.move(3, 0, 4, 0));
        assertFalse(mB.move(9, 0, 9, 1));
        assertTrue(mB.move(6, 0, 5, 0));
        assertFalse(mB.move(5, 0, 4, 0));
        assertTrue(mB.move(3, 0, 4, 0));
    }

    @Test
    public void horseBlockedAtLeg() {
        assertFalse(mB.canMove(9, 1, 8, 3)); // leg (9,2) holds the elephant
        assertTrue(mB.canMove(9, 1, 7, 2));
        mB.set(8, 1, SOLDIER);
        assertFalse(mB.canMove(9, 1, 7, 2));
        assertFalse(mB.canMove(9, 1, 7, 0));
    }

    @Test
    public void elephantEyeAndRiver() {
        empty().set(5, 2, ELEPHANT);
        assertTrue(mB.canMove(5, 2, 7, 4));
        assertFalse(mB.canMove(5, 2, 3, 4));
        assertFalse(mB.canMove(5, 2, 6, 3));
        mB.set(6, 3, -SOLDIER);
        assertFalse(mB.canMove(5, 2, 7, 4));
        mB.set(4, 2, -ELEPHANT);
        assertFalse(mB.canMove(4, 2, 6, 0));
        assertTrue(mB.canMove(4, 2, 2, 4));
    }

    @Test
    public void generalAndAdvisorStayInPalace() {
        assertTrue(empty().canMove(9, 3, 8, 3));
        assertFalse(mB.canMove(9, 3, 9, 2));
        assertFalse(mB.canMove(9, 3, 8, 4));
        mB.set(7, 5, ADVISOR);
        assertTrue(mB.canMove(7, 5, 8, 4));
        assertFalse(mB.canMove(7, 5, 6, 6));
        assertFalse(mB.canMove(7, 5, 7, 4));
        assertFalse(mB.canMove(0, 5, 0, 6));
        assertTrue(mB.canMove(0, 5, 1, 5));
    }

    @Test
    public void chariotAndCannon() {
        empty().set(5, 0, CHARIOT);
        mB.set(5, 3, -SOLDIER);
        mB.set(5, 6, -HORSE);
        assertTrue(mB.canMove(5, 0, 5, 3));
        assertFalse(mB.canMove(5, 0, 5, 4));
        assertFalse(mB.canMove(5, 0, 5, 6));
        mB.set(5, 0, CANNON);
        assertTrue(mB.canMove(5, 0, 5, 2));
        assertFalse(mB.canMove(5, 0, 5, 3)); // capture needs a screen
        assertFalse(mB.canMove(5, 0, 5, 4)); // no jumping to an empty point
        assertTrue(mB.canMove(5, 0, 5, 6));
        mB.set(5, 5, SOLDIER);
        assertFalse(mB.canMove(5, 0, 5, 6)); // two screens
        assertTrue(mB.canMove(5, 0, 1, 0));
    }

    @Test
    public void soldiersSidewaysOnlyPastRiver() {
        empty().set(6, 2, SOLDIER);
        mB.set(4, 6, SOLDIER);
        mB.set(3, 2, -SOLDIER);
        mB.set(5, 6, -SOLDIER);
        assertTrue(mB.canMove(6, 2, 5, 2));
        assertFalse(mB.canMove(6, 2, 6, 3));
        assertFalse(mB.canMove(6, 2, 7, 2));
        assertTrue(mB.canMove(4, 6, 4, 7));
        assertFalse(mB.canMove(4, 6, 5, 6));
        assertTrue(mB.canMove(3, 2, 4, 2));
        assertFalse(mB.canMove(3, 2, 3, 1));
        assertFalse(mB.canMove(3, 2, 2, 2));
        assertTrue(mB.canMove(5, 6, 5, 5));
        assertFalse(mB.canMove(5, 6, 4, 6));
    }

    @Test
    public void generalsMayNotFace() {
        mB.clear();
        mB.set(9, 4, GENERAL);
        mB.set(0, 4, -GENERAL);
        mB.set(5, 4, CHARIOT);
        assertFalse(mB.move(5, 4, 5, 0));
        assertEquals(CHARIOT, mB.get(5, 4));
        assertTrue(mB.isRedTurn());
        assertTrue(mB.move(5, 4, 1, 4));
        mB.clear();
        mB.set(9, 3, GENERAL);
        mB.set(0, 4, -GENERAL);
        assertFalse(mB.move(9, 3, 9, 4));
        assertTrue(mB.move(9, 3, 8, 3));
    }
}
