package com.priletor.remind.game.chinese_chess.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.priletor.remind.R;

/** Start screen of Chinese chess; 开始 opens the board. */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_chess_splash);
        findViewById(R.id.game_start).setOnClickListener(v -> startActivity(new Intent(this, ChessActivity.class)));
    }
}
