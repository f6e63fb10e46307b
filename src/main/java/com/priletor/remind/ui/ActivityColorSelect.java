/*
 * Shows DataMgr.ColorStyleList as a grid of plain coloured cells and returns the chosen colour to
 * the caller. initView finds the grid, and initData attaches an adapter that paints each 48 dp
 * cell with one list entry. A tap resolves the same entry to a colour int, puts it in the extra
 * "color" with RESULT_OK and finishes. The back button finishes without setting a result, so the
 * caller sees RESULT_CANCELED.
 */
package com.priletor.remind.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.ui.base.activity.BaseActivity;

/**
 * Pen colour for ActivityPainter: a grid of the 24 theme colours; a tap returns the colour int in
 * extra "color".
 */
public class ActivityColorSelect extends BaseActivity implements View.OnClickListener {

    private GridView mColorGrid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_color_select;
    }

    @Override
    protected void initView() {
        setStatusBarDarkMode();
        findViewById(R.id.back_btn).setOnClickListener(this);
        mColorGrid = (GridView) findViewById(R.id.color_grid);
    }

    @Override
    protected void initData() {
        // 48 dp in pixels, e.g. 144 px at density 3.0; computed once and shared by every cell.
        final int cellHeight = (int) (48 * getResources().getDisplayMetrics().density);
        mColorGrid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The entries are colour resource ids, resolved with getColor both when drawing
                // and when tapped.
                return DataMgr.get().ColorStyleList.size();
            }

            @Override
            public Object getItem(int position) {
                // Item and id are just the position; the colour is looked up again from the list
                // wherever it is needed.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                // A recycled cell keeps its size and only gets a new background. A new cell needs
                // AbsListView params so the grid honours the fixed height.
                if (view == null) {
                    view = new View(ActivityColorSelect.this);
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
                }
                view.setBackgroundColor(getResources().getColor(DataMgr.get().ColorStyleList.get(position)));
                return view;
            }
        });
        mColorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The resolved ARGB value is returned, not the resource id.
                intent.putExtra("color", getResources().getColor(DataMgr.get().ColorStyleList.get(position)));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        }
    }
}
