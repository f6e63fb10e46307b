/*
 * Switches one activity between two layouts: first the start screen, then the gobang board once
 * the start button is tapped. The activity is the click listener for the buttons on both screens,
 * and mStatus and mView are set only after showBoard has run.
 */
package com.priletor.remind.game.gobang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.priletor.remind.R;

/** Gobang: a start screen whose 开始 shows the 15 x 15 board for two players. */
public class StartScreenActivity extends Activity implements View.OnClickListener {
    /**
     * One board lasts for the activity's lifetime; a new game resets it instead of replacing it.
     */
    private final GobangBoard mBoard = new GobangBoard();
    private TextView mStatus;
    private GobangView mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_gobang_start);
        findViewById(R.id.game_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.game_start:
                showBoard();
                break;
            case R.id.game_new:
                // game_new exists only in the board layout, so this branch runs only after
                // showBoard has set mView and mStatus.
                mBoard.reset();
                mView.invalidate();
                showStatus();
                break;
        }
    }

    private void showBoard() {
        // Replacing the content view drops the start screen's views, so the board view and status
        // text are looked up in the new layout.
        setContentView(R.layout.game_gobang);
        mStatus = findViewById(R.id.game_status);
        mView = findViewById(R.id.game_board);
        mView.setBoard(mBoard, new Runnable() {
            @Override
            public void run() {
                showStatus();
            }
        });
        findViewById(R.id.game_new).setOnClickListener(this);
        showStatus();
    }

    private void showStatus() {
        int w = mBoard.getWinner();
        mStatus.setText(w == 1 ? "黑方胜！" : w == 2 ? "白方胜！" : mBoard.getTurn() == 1 ? "黑方落子" : "白方落子");
    }
}
