/*
 * Tests ChessBoard's move rules from the opening position. Coordinates are row then column. Red
 * holds rows 5 to 9 with its general on 9,4, and black holds rows 0 to 4. move checks legality and
 * whose turn it is before applying a move. canMove answers for either side whatever the turn, as
 * the checks on black pieces during red's turn show. JUnit makes a new instance for each test, so
 * every test starts from a fresh mB.
 */
package com.priletor.remind.game.chinese_chess;

import static com.priletor.remind.game.chinese_chess.ChessBoard.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The rules of each piece, checked on positions reached by play from the opening. */
public class ChessRulesTest {
    private final ChessBoard mB = new ChessBoard();

    /** Plays moves given as {fr, fc, tr, tc} in turn, each of which must be legal. */
    private void play(int[]... moves) {
        for (int[] m : moves) {
            assertTrue(mB.move(m[0], m[1], m[2], m[3]));
        }
    }

    @Test
    public void redFirstAndNoOwnCapture() {
        // On red's first turn the black soldier may not move, and the chariot may not take its own
        // horse on 9,1. After red's soldier moves, a second red move is refused because it is
        // black's turn.
        assertFalse(mB.move(3, 0, 4, 0));
        assertFalse(mB.move(9, 0, 9, 1));
        assertTrue(mB.move(6, 0, 5, 0));
        assertFalse(mB.move(5, 0, 4, 0));
        assertTrue(mB.move(3, 0, 4, 0));
    }

    @Test
    public void horseAndElephantBlockedAtLegAndEye() {
        assertFalse(mB.canMove(9, 1, 8, 3)); // leg (9,2) holds the elephant
        assertTrue(mB.canMove(9, 1, 7, 2));
        assertTrue(mB.canMove(9, 2, 7, 0));
        // 8,1 is the leg of both horse moves from 9,1, and the eye of the elephant move 9,2 to
        // 7,0; the eye 8,3 for 7,4 stays free.
        play(new int[]{7, 1, 8, 1});         // the cannon steps onto the leg and the eye
        assertFalse(mB.canMove(9, 1, 7, 2));
        assertFalse(mB.canMove(9, 1, 7, 0));
        assertFalse(mB.canMove(9, 2, 7, 0));
        assertTrue(mB.canMove(9, 2, 7, 4));
        // A single diagonal step is not an elephant move.
        assertFalse(mB.canMove(9, 2, 8, 3));
    }

    @Test
    public void elephantStaysOnItsSideOfTheRiver() {
        // Red's soldier advances twice while black's elephant goes 0,2 to 2,4 to 4,2, which is
        // still on black's side of the river; 6,0 and 6,4 are across it.
        play(new int[]{6, 0, 5, 0}, new int[]{0, 2, 2, 4}, new int[]{5, 0, 4, 0}, new int[]{2, 4, 4, 2});
        assertFalse(mB.canMove(4, 2, 6, 0));
        assertFalse(mB.canMove(4, 2, 6, 4));
        assertTrue(mB.canMove(4, 2, 2, 0));
    }

    @Test
    public void generalAndAdvisorStayInPalace() {
        // 9,3 holds red's own advisor.
        assertFalse(mB.canMove(9, 4, 9, 3));
        // The red general walks 9,4 to 8,4 to 8,3 while a black soldier fills the turns. The
        // palace is columns 3 to 5, and generals move only straight while advisors move only
        // diagonally, which the checks below cover for both colours.
        play(new int[]{9, 4, 8, 4}, new int[]{3, 0, 4, 0}, new int[]{8, 4, 8, 3}, new int[]{4, 0, 5, 0});
        assertFalse(mB.canMove(8, 3, 8, 2));
        assertFalse(mB.canMove(8, 3, 7, 4));
        assertTrue(mB.canMove(8, 3, 7, 3));
        assertTrue(mB.canMove(9, 5, 8, 4));
        assertFalse(mB.canMove(9, 5, 8, 5));
        assertFalse(mB.canMove(9, 3, 8, 2));
        assertFalse(mB.canMove(0, 4, 1, 3));
        assertTrue(mB.canMove(0, 4, 1, 4));
    }

    @Test
    public void chariotAndCannon() {
        assertTrue(mB.canMove(9, 0, 7, 0));
        assertFalse(mB.canMove(9, 0, 6, 0)); // own soldier
        assertFalse(mB.canMove(9, 0, 5, 0)); // no jumping
        // Column 1 is empty from row 6 to row 3. Moving to 0,1 jumps the black cannon on 2,1,
        // which serves as the screen.
        assertTrue(mB.canMove(7, 1, 3, 1));
        assertTrue(mB.canMove(7, 1, 0, 1));  // takes the horse over one screen
        assertFalse(mB.canMove(7, 1, 2, 1)); // capture needs a screen
        assertFalse(mB.canMove(7, 1, 1, 1)); // no jumping to an empty point
        play(new int[]{7, 1, 7, 4});
        // The red soldier on 6,4 screens the capture of the black soldier on 3,4. Moving to 0,4
        // would need to jump both of them.
        assertTrue(mB.canMove(7, 4, 3, 4));
        assertFalse(mB.canMove(7, 4, 0, 4)); // two screens
    }

    @Test
    public void soldiersSidewaysOnlyPastRiver() {
        // Before crossing the river, a red soldier may only move forward, which means toward lower
        // rows.
        assertFalse(mB.canMove(6, 0, 6, 1));
        assertFalse(mB.canMove(6, 0, 7, 0));
        // The red soldier reaches 4,0 on black's side and may now step sideways but not back. The
        // black soldier on 4,8 has not crossed, so it may only step forward to 5,8.
        play(new int[]{6, 0, 5, 0}, new int[]{3, 8, 4, 8}, new int[]{5, 0, 4, 0});
        assertTrue(mB.canMove(4, 0, 4, 1));
        assertFalse(mB.canMove(4, 0, 5, 0));
        assertFalse(mB.canMove(4, 8, 4, 7));
        assertTrue(mB.canMove(4, 8, 5, 8));
    }

    @Test
    public void generalsMayNotFace() {
        // The red soldier takes the black one and is the last piece between the generals.
        play(new int[]{6, 4, 5, 4}, new int[]{3, 0, 4, 0}, new int[]{5, 4, 4, 4}, new int[]{4, 0, 5, 0},
                new int[]{4, 4, 3, 4}, new int[]{0, 0, 1, 0});
        // A sideways step would leave the generals facing down an open column 4. The refused move
        // leaves the piece in place and the turn with red.
        assertFalse(mB.move(3, 4, 3, 3));
        assertEquals(SOLDIER, mB.get(3, 4));
        assertTrue(mB.isRedTurn());
        assertTrue(mB.move(3, 4, 2, 4));
    }
}
