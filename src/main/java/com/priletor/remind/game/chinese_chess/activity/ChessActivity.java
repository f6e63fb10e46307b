/*
 * Hosts one two-player chess game. The activity owns the ChessBoard, gives it to the ChessView
 * together with a callback that refreshes the status text, and shows either the side to move or
 * the winner. The new-game button resets the same board object instead of creating a new one.
 */
package com.priletor.remind.game.chinese_chess.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.priletor.remind.R;
import com.priletor.remind.game.chinese_chess.ChessBoard;
import com.priletor.remind.game.chinese_chess.ChessView;

/** Chinese chess board for two players on one device. */
public class ChessActivity extends Activity {
    private final ChessBoard mBoard = new ChessBoard();
    private TextView mStatus;
    private ChessView mView;
    private final Runnable mOnMoved = new Runnable() {
        @Override
        public void run() {
            showStatus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_chess);
        mStatus = findViewById(R.id.game_status);
        mView = findViewById(R.id.game_board);
        mView.setBoard(mBoard, mOnMoved);
        findViewById(R.id.game_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBoard.reset();
                // Passing the board again clears the view's selection and redraws it.
                mView.setBoard(mBoard, mOnMoved);
                showStatus();
            }
        });
        showStatus();
    }

    private void showStatus() {
        int w = mBoard.getWinner();
        // A winner takes precedence over the turn: a positive value is red, a negative value is
        // black, otherwise the side to move is shown.
        mStatus.setText(w > 0 ? "红方胜！" : w < 0 ? "黑方胜！" : mBoard.isRedTurn() ? "红方走棋" : "黑方走棋");
    }
}
