/*
 * Shows a MyTimePicker with a save button; on save it writes the picked time as the extras
 * "timeStr" and "timeStamp" onto the launching intent, returns that intent with RESULT_OK and
 * closes.
 */
package com.priletor.remind.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.priletor.remind.R;
import com.priletor.remind.ui.widget.MyTimePicker;

/**
 * 选择时间并返回结果
 *
 */
public class ActivityTimeSelected extends Activity implements View.OnClickListener {

    private MyTimePicker mDateFrom;
    private Button mSaveDateBtn;

    public static void show(Context context) {
        context.startActivity(new Intent(context, ActivityTimeSelected.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_select);
        initView();
        Intent intent = getIntent();

        // With no launch intent there is nothing to write the result onto, so the screen closes at
        // once.
        if(intent == null) {
            finish();
        }
    }

    private void initView() {
        mDateFrom = (MyTimePicker) findViewById(R.id.from);

        mSaveDateBtn = (Button) findViewById(R.id.do_save);

        mSaveDateBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // The launching intent is reused as the result, so any extras the caller put on it come
        // back too.
        Intent data = getIntent();
        data.putExtra("timeStr", mDateFrom.getTimeStr());
        data.putExtra("timeStamp", mDateFrom.getTimeStamp());

        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
