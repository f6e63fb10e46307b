/*
 * UI tests for four built-in games and for the list that opens them. Each test builds a game
 * activity and feeds it taps on the board view or clicks on the direction buttons. It then checks
 * the shared status text and any toast. Board taps go through the views' own xOf, yOf and posOf,
 * so a tap lands on a grid point whatever the screen size.
 */
package com.priletor.remind.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priletor.remind.AppTestBase;
import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.game.chinese_chess.ChessView;
import com.priletor.remind.game.chinese_chess.activity.ChessActivity;
import com.priletor.remind.game.chinese_chess.activity.SplashActivity;
import com.priletor.remind.game.gobang.GobangView;
import com.priletor.remind.game.gobang.StartScreenActivity;
import com.priletor.remind.struct.GameStruct;
import com.priletor.remind.ui.ActivityAllGame;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class GamesTest extends AppTestBase {

    /**
     * Only an ACTION_UP at the point is dispatched, with no ACTION_DOWN before it, so these tests
     * rely on the board views acting on the up event alone. The event is recycled because obtain
     * takes it from a shared pool.
     */
    private static void tap(View v, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Every game layout used here has a TextView with id game_status, and the tests read each
     * game's state from it.
     */
    private static String text(Activity a) {
        return ((TextView) a.findViewById(R.id.game_status)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void chessFromSplashToTakingTheGeneral() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(splash, R.id.game_start);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ChessActivity.class.getName(), next.getComponent().getClassName());
        ChessActivity a = Robolectric.buildActivity(ChessActivity.class, next).setup().get();
        idle();
        ChessView v = a.findViewById(R.id.game_board);
        assertEquals("红方走棋", text(a));
        // the horse's leg is blocked by the elephant
        tap(v, v.xOf(1), v.yOf(9));
        tap(v, v.xOf(3), v.yOf(8));
        assertEquals("不能这样走", lastToast());
        // Each row is {fromRow, fromCol, toRow, toCol}, and the tap passes the column as x and the
        // row as y. The red cannon goes 7,1 to 7,4, and black's advisor goes 0,3 to 1,4. The
        // cannon then takes the soldier on 3,4, jumping the one on 6,4, and a black soldier steps
        // 3,0 to 4,0. Finally the cannon jumps the advisor on 1,4 and takes the general on 0,4, so
        // red wins.
        int[][] moves = {{7, 1, 7, 4}, {0, 3, 1, 4}, {7, 4, 3, 4}, {3, 0, 4, 0}, {3, 4, 0, 4}};
        for (int[] m : moves) {
            tap(v, v.xOf(m[1]), v.yOf(m[0]));
            tap(v, v.xOf(m[3]), v.yOf(m[2]));
        }
        assertEquals("红方胜！", text(a));
        click(a, R.id.game_new);
        assertEquals("红方走棋", text(a));
    }

    @Test
    public void gobangFiveInARow() {
        StartScreenActivity a = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
        click(a, R.id.game_start);
        idle();
        GobangView v = a.findViewById(R.id.game_board);
        // Black places the first stone. The second tap on the same point is refused with a toast
        // and does not pass the turn, so the status still says white is to move.
        tap(v, v.posOf(3), v.posOf(7));
        tap(v, v.posOf(3), v.posOf(7));
        assertEquals("这里已经有棋子了", lastToast());
        assertEquals("白方落子", text(a));
        // White stones go along y 0 at x 0 to 3, and black stones along y 7 at x 4 to 7. After the
        // fourth pair, black holds x 3 to 7 on y 7, which is five in a row, while white has only
        // four.
        for (int i = 0; i < 4; i++) {
            tap(v, v.posOf(i), v.posOf(0));
            tap(v, v.posOf(4 + i), v.posOf(7));
        }
        assertEquals("黑方胜！", text(a));
        click(a, R.id.game_new);
        assertEquals("黑方落子", text(a));
    }

    @Test
    public void pushBoxLevelWon() {
        Activity a = Robolectric.buildActivity(com.priletor.remind.game.pushbox.MainActivity.class).setup().get();
        // two boxes in a row, later a box against the wall: both refused
        String keys = "xURDRRRxLLLLDRRRR";
        for (char k : keys.toCharArray()) {
            assertNotEquals("过关了！", text(a));
            int toasts = ShadowToast.shownToastCount();
            click(a, k == 'U' ? R.id.game_up : k == 'D' ? R.id.game_down : k == 'L' ? R.id.game_left : R.id.game_right);
            assertEquals(k == 'x' ? toasts + 1 : toasts, ShadowToast.shownToastCount());
            if (k == 'x') {
                assertEquals("推不动", lastToast());
            }
        }
        assertEquals("过关了！", text(a));
        click(a, R.id.game_new);
        assertEquals("把箱子推到红点上", text(a));
    }

    @Test
    public void snakeRunsIntoTheWall() {
        Activity a = Robolectric.buildActivity(com.priletor.remind.game.snake.ui.MainActivity.class).setup().get();
        click(a, R.id.game_left); // straight back: ignored
        // idleFor moves the main looper's clock forward 300 ms, so the snake's timed steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(text(a).startsWith("得分"));
        // Up into the wall: the final score is the one shown before the fatal step.
        click(a, R.id.game_up);
        String before = text(a);
        // The loop runs at most 20 steps of 300 ms. 'before' keeps the text of the last frame
        // before game over, so the game-over text must be that same score with the prefix added.
        for (int i = 0; i < 20 && !text(a).startsWith("游戏结束"); i++) {
            before = text(a);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertEquals("游戏结束！" + before, text(a));
        click(a, R.id.game_new);
        assertEquals("得分 0", text(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(text(a).startsWith("得分"));
    }

    @Test
    public void allGameListOpensEachGame() {
        // Types 3 and 4 are appended to DataMgr's GameList before the activity is built. The rows
        // are then expected in the order of 'games', and row i must start games[i].
        int[] types = {3, 4};
        for (int t : types) {
            GameStruct g = new GameStruct();
            g.GameType = t;
            g.GameName = "游戏" + t;
            DataMgr.get().GameList.add(g);
        }
        ActivityAllGame a = Robolectric.buildActivity(ActivityAllGame.class).setup().get();
        idle();
        ListView list = a.findViewById(R.id.all_game_list);
        Class<?>[] games = {SplashActivity.class, StartScreenActivity.class,
                com.priletor.remind.game.pushbox.MainActivity.class, com.priletor.remind.game.snake.ui.MainActivity.class};
        for (int i = 0; i < games.length; i++) {
            // The rows exist as children because setup and idle laid the list out.
            // getNextStartedActivity removes the intent it returns, so each round reads only the
            // start made by its own click.
            list.getChildAt(i).performClick();
            assertEquals(games[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
