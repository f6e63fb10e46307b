package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Stands for com.haibin.calendarview.CalendarLayout (the calendar library is not served): a
 * vertical container of the month CalendarView and a content view below it. Dragging up folds the
 * month away; dragging down unfolds it again once the content, a CalendarScrollView, says it is
 * scrolled to its top.
 */
public class CalendarLayout extends LinearLayout {

    public interface CalendarScrollView {
        boolean isScrollToTop();
    }

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Children are found by class here, while the library's CalendarLayout finds its content view
     * by the id given in its calendar_content_view_id attribute.
     */
    private View findChild(Class<?> type) {
        for (int i = 0; i < getChildCount(); i++) {
            if (type.isInstance(getChildAt(i))) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View calendar = findChild(CalendarView.class);
        View content = findChild(CalendarScrollView.class);
        if (calendar == null || content == null) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - mDownY;
            if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX)) {
                if (dy < 0 && calendar.getVisibility() == VISIBLE) {
                    // An upward drag hides the whole month at once here, while the library shrinks
                    // it with an animation down to the row of the selected week.
                    calendar.setVisibility(GONE);
                    return true;
                }
                if (dy > 0 && calendar.getVisibility() != VISIBLE && ((CalendarScrollView) content).isScrollToTop()) {
                    calendar.setVisibility(VISIBLE);
                    return true;
                }
            }
        }
        return false;
    }

    /** Takes the rest of a drag that folded or unfolded the month. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }
}
