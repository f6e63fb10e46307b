/*
 * Hosts a date picker that is prefilled from the caller's date extra. When the save button is
 * pressed, it returns the picked date as both a string and a timestamp with RESULT_OK.
 */
package com.priletor.remind.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.priletor.remind.R;
import com.priletor.remind.ui.widget.MyDatePicker;
import com.priletor.remind.utils.StringUtil;

public class ActivityDateSelected extends Activity implements View.OnClickListener {

    private Button      mSaveDateBtn;
    private MyDatePicker mDateFrom;
    private String      mDateFromStr;

    public static void show(Context context) {
        context.startActivity(new Intent(context, ActivityDateSelected.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_select);


        // Views are bound before the intent is read, because prefilling needs mDateFrom.
        initView();

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        } else {
            mDateFromStr = (String) intent.getSerializableExtra("date");
            // An empty date string leaves the picker at its own initial value.
            if (!StringUtil.isEmpty(mDateFromStr))
                mDateFrom.setTime(mDateFromStr);
        }
    }

    private void initView() {
        mDateFrom = findViewById(R.id.from);
        mSaveDateBtn = findViewById(R.id.do_save);
        mSaveDateBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The result is written onto the launching intent itself. Only the save button uses this
        // listener, so no id check is made.
        Intent intent = getIntent();
        intent.putExtra("timeStr", mDateFrom.getTimeStr());
        intent.putExtra("timeStamp", mDateFrom.getTimeStamp());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
