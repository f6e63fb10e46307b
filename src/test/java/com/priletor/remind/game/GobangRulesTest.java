/*
 * Tests GobangBoard directly, without any activity. place returns whether a stone went down, turns
 * alternate starting with black (1) then white (2), and getWinner stays 0 until someone has five
 * in a row.
 */
package com.priletor.remind.game;

import static org.junit.Assert.*;

import com.priletor.remind.game.gobang.GobangBoard;

import org.junit.Test;

public class GobangRulesTest {

    @Test
    public void fiveInEachDirectionWinsFourDoesNot() {
        // The four directions checked are horizontal, vertical and both diagonals.
        int[][] dirs = {{0, 1}, {1, 0}, {1, 1}, {1, -1}};
        // the middle stone comes last, so both ends of the line must be counted
        int[] order = {0, 1, 3, 4, 2};
        for (int[] d : dirs) {
            GobangBoard b = new GobangBoard();
            for (int i = 0; i < 5; i++) {
                assertEquals(0, b.getWinner());
                // Black stones go at (5 + k*dr, 7 + k*dc) for k = 0 to 4. For {1,-1} this runs
                // from 5,7 to 9,3, all on the board. White replies on row 14 at columns 0, 2, 4
                // and 6, two apart, so white never lines up.
                assertTrue(b.place(5 + order[i] * d[0], 7 + order[i] * d[1]));
                if (i < 4) {
                    assertTrue(b.place(14, i * 2)); // white, apart
                }
            }
            assertEquals(1, b.getWinner());
            assertFalse(b.place(0, 0)); // over
        }
    }

    @Test
    public void occupiedRefusedAndColoursNotMixed() {
        GobangBoard b = new GobangBoard();
        assertTrue(b.place(7, 7));
        assertFalse(b.place(7, 7));
        // The refused placement left the turn with white (2), so a failed place does not switch
        // sides.
        assertEquals(2, b.getTurn());
        // black 7,7..7,10, white on 7,11
        int[][] moves = {{7, 11}, {7, 8}, {0, 0}, {7, 9}, {0, 2}, {7, 10}, {0, 4}};
        for (int[] m : moves) {
            assertTrue(b.place(m[0], m[1]));
        }
        assertEquals(0, b.getWinner());
        assertTrue(b.place(7, 12)); // black beyond the white stone: still no five
        assertEquals(0, b.getWinner());
    }
}
