package com.gardavik.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. offset blank rows pad the items above and below, so
 * 2 * offset + 1 rows show and the middle one is the selection. A scroll that comes to rest snaps
 * to the nearest item and reports it.
 */
public class WheelView extends ScrollView {
    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private final LinearLayout rows;
    private final int rowHeight;
    private List<String> items = new ArrayList<>();
    private int offset = 1;
    private int lastScrollY;
    private OnWheelViewListener listener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = Math.round(40 * getResources().getDisplayMetrics().density);
        setVerticalScrollBarEnabled(false);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> items) {
        this.items = items;
        rows.removeAllViews();
        for (int i = -offset; i < items.size() + offset; i++) {
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER);
            row.setText(i >= 0 && i < items.size() ? items.get(i) : "");
            rows.addView(row, LayoutParams.MATCH_PARENT, rowHeight);
        }
        highlight(Math.round((float) getScrollY() / rowHeight));
    }

    /** Scrolls to the item at position without reporting it. */
    public void setSeletion(int position) {
        highlight(position);
        post(() -> scrollTo(0, position * rowHeight));
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(rowHeight * (2 * offset + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        highlight(Math.round((float) top / rowHeight));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            lastScrollY = -1;
            post(this::settle);
        }
        return super.onTouchEvent(event);
    }

    /** Waits until a fling has stopped, then snaps to the nearest item and reports it. */
    private void settle() {
        if (getScrollY() != lastScrollY) {
            lastScrollY = getScrollY();
            postDelayed(this::settle, 50);
            return;
        }
        if (items.isEmpty())
            return;
        int index = Math.min(Math.round((float) lastScrollY / rowHeight), items.size() - 1);
        smoothScrollTo(0, index * rowHeight);
        highlight(index);
        if (listener != null)
            listener.onSelected(index, items.get(index));
    }

    private void highlight(int index) {
        for (int i = 0; i < rows.getChildCount(); i++)
            ((TextView) rows.getChildAt(i)).setTextColor(i == index + offset ? Color.BLACK : Color.GRAY);
    }
}
