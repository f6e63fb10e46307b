/*
 * Shows the chess start layout and opens ChessActivity when the start button is tapped; this
 * screen is not finished, so Back returns to it.
 */
package com.priletor.remind.game.chinese_chess.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priletor.remind.R;

/** Start screen of Chinese chess; 开始 opens the board. */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_chess_splash);
        findViewById(R.id.game_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, ChessActivity.class));
            }
        });
    }
}
