/*
 * Drives the push-box view from four direction buttons and a restart button. Each direction
 * becomes a row and column step passed to PushBoxView.move, and the activity then reports a
 * blocked push with a toast or a win in the status line. The level and its state live entirely in
 * the view.
 */
package com.priletor.remind.game.pushbox;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.priletor.remind.R;
import com.priletor.remind.utils.ToastUtil;

/** Push-box: one level played with the 上下左右 buttons. */
public class MainActivity extends Activity implements View.OnClickListener {
    private PushBoxView mBoard;
    private TextView mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_pushbox);
        mBoard = findViewById(R.id.game_board);
        mStatus = findViewById(R.id.game_status);
        findViewById(R.id.game_up).setOnClickListener(this);
        findViewById(R.id.game_down).setOnClickListener(this);
        findViewById(R.id.game_left).setOnClickListener(this);
        findViewById(R.id.game_right).setOnClickListener(this);
        findViewById(R.id.game_new).setOnClickListener(this);
        mStatus.setText("把箱子推到红点上");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.game_up:
                // Rows grow downward, so up is a step of -1 rows.
                move(-1, 0);
                break;
            case R.id.game_down:
                move(1, 0);
                break;
            case R.id.game_left:
                move(0, -1);
                break;
            case R.id.game_right:
                move(0, 1);
                break;
            case R.id.game_new:
                mBoard.restart();
                mStatus.setText("把箱子推到红点上");
                break;
        }
    }

    private void move(int dr, int dc) {
        // After a win, direction buttons do nothing until restart.
        if (mBoard.isWon()) {
            return;
        }
        // A blocked move changes nothing, so only a move that succeeded is checked for the win.
        if (!mBoard.move(dr, dc)) {
            ToastUtil.ShowText("推不动");
        } else if (mBoard.isWon()) {
            mStatus.setText("过关了！");
        }
    }
}
