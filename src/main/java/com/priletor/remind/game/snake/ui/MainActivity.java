/*
 * Runs a snake game on the main thread: mTick advances the SnakeView every TICK_MS and posts
 * itself again until the snake dies, updating the score text on each tick. Direction buttons only
 * record a turn in the view, and the next tick applies it. start cancels any pending tick before
 * restarting so only one timer chain runs, and onDestroy cancels the tick that is still pending.
 */
package com.priletor.remind.game.snake.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.priletor.remind.R;

/** Snake: moves on a timer, turned by the 上下左右 buttons. */
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Delay between steps in milliseconds, a little over three steps a second.
     */
    private static final long TICK_MS = 300;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SnakeView mBoard;
    private TextView mStatus;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mBoard.step();
            if (mBoard.isOver()) {
                mStatus.setText("游戏结束！得分 " + mBoard.getScore());
            } else {
                mStatus.setText("得分 " + mBoard.getScore());
                // The tick is posted again only while the game is running, so the chain stops on
                // game over and only start begins a new one.
                mHandler.postDelayed(this, TICK_MS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_snake);
        mBoard = findViewById(R.id.game_board);
        mStatus = findViewById(R.id.game_status);
        findViewById(R.id.game_up).setOnClickListener(this);
        findViewById(R.id.game_right).setOnClickListener(this);
        findViewById(R.id.game_down).setOnClickListener(this);
        findViewById(R.id.game_left).setOnClickListener(this);
        findViewById(R.id.game_new).setOnClickListener(this);
        start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.game_up:
                // The codes match the indexes of SnakeView's DR and DC tables.
                mBoard.turn(0);
                break;
            case R.id.game_right:
                mBoard.turn(1);
                break;
            case R.id.game_down:
                mBoard.turn(2);
                break;
            case R.id.game_left:
                mBoard.turn(3);
                break;
            case R.id.game_new:
                start();
                break;
        }
    }

    private void start() {
        // Removing first keeps a pending tick from the previous game from adding a second chain.
        mHandler.removeCallbacks(mTick);
        mBoard.restart();
        mStatus.setText("得分 0");
        mHandler.postDelayed(mTick, TICK_MS);
    }

    @Override
    protected void onDestroy() {
        // The pending tick is removed so it never runs after the activity is destroyed.
        mHandler.removeCallbacks(mTick);
        super.onDestroy();
    }
}
