package com.priletor.remind.game.gobang;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.priletor.remind.R;

/** Gobang: a start screen whose 开始 shows the 15 x 15 board for two players. */
public class StartScreenActivity extends Activity {
    private final GobangBoard mBoard = new GobangBoard();
    private TextView mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_gobang_start);
        findViewById(R.id.game_start).setOnClickListener(v -> showBoard());
    }

    private void showBoard() {
        setContentView(R.layout.game_gobang);
        mStatus = findViewById(R.id.game_status);
        GobangView view = findViewById(R.id.game_board);
        view.setBoard(mBoard, this::showStatus);
        findViewById(R.id.game_new).setOnClickListener(v -> {
            mBoard.reset();
            view.invalidate();
            showStatus();
        });
        showStatus();
    }

    private void showStatus() {
        int w = mBoard.getWinner();
        mStatus.setText(w == 1 ? "黑方胜！" : w == 2 ? "白方胜！" : mBoard.getTurn() == 1 ? "黑方落子" : "白方落子");
    }
}
