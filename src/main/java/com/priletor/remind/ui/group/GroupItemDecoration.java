/*
 * Draws group headers for a RecyclerView whose adapter is a GroupRecyclerAdapter. getItemOffsets
 * pushes each group's first item down by 32 dp. onDraw fills that gap with a grey band and the
 * group's title in 14 dp text, 16 dp in from the left padding. Any other adapter gets no offsets
 * and no headers.
 */
package com.priletor.remind.ui.group;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/*
* 在每组第一个子项上方画组标题
* */
public class GroupItemDecoration extends RecyclerView.ItemDecoration {

    private Paint mBackgroundPaint = new Paint();
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GroupItemDecoration() {
        mBackgroundPaint.setColor(0xFFF2F2F2);
        mTextPaint.setColor(0xFF666666);
    }

    /**
     * Converts dp to pixels, e.g. 32 dp at density 2.0 is 64 px.
     */
    private int dp(RecyclerView parent, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, parent.getResources().getDisplayMetrics());
    }

    /**
     * Guards against NO_POSITION, which children being removed or not yet bound report, and
     * against positions past the end of a list that has shrunk.
     */
    private boolean isGroupFirst(RecyclerView parent, int position) {
        return parent.getAdapter() instanceof GroupRecyclerAdapter
                && position != RecyclerView.NO_POSITION && position < parent.getAdapter().getItemCount()
                && ((GroupRecyclerAdapter) parent.getAdapter()).isGroupFirst(position);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isGroupFirst(parent, parent.getChildAdapterPosition(view))) {
            outRect.top = dp(parent, 32);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int groupHeight = dp(parent, 32);
        mTextPaint.setTextSize(dp(parent, 14));
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!isGroupFirst(parent, position)) {
                continue;
            }
            int bottom = child.getTop();
            // The band spans the width inside the horizontal padding and ends at the child's top,
            // filling the gap made by getItemOffsets.
            c.drawRect(parent.getPaddingLeft(), bottom - groupHeight, parent.getWidth() - parent.getPaddingRight(), bottom, mBackgroundPaint);
            // String.valueOf turns the group value P into the title text.
            String title = String.valueOf(((GroupRecyclerAdapter) parent.getAdapter()).getGroup(position));
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Centres the text vertically in the band: ascent is negative and descent positive, so
            // subtracting their half-sum from the band's middle gives the baseline; e.g. middle
            // 100, ascent -30, descent 8 give baseline 111.
            float baseline = bottom - groupHeight / 2f - (fm.ascent + fm.descent) / 2f;
            c.drawText(title, parent.getPaddingLeft() + dp(parent, 16), baseline, mTextPaint);
        }
    }
}
