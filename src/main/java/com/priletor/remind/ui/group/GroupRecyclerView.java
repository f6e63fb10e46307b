/*
 * RecyclerView that, besides refreshing its adapter, also asks its item decorations to re-measure
 * and redraw, so group titles drawn by decorations follow the data.
 */
package com.priletor.remind.ui.group;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/*
* 分组列表（配合GroupRecyclerAdapter和GroupItemDecoration）
* */
public class GroupRecyclerView extends RecyclerView {

    public GroupRecyclerView(Context context) {
        super(context);
    }

    public GroupRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //数据变化后刷新条目和组标题
    public void notifyDataSetChanged() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
        // Runs even when there is no adapter, so decorations are re-measured and redrawn after
        // every call.
        invalidateItemDecorations();
    }
}
