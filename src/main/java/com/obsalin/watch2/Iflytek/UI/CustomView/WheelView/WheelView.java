/*
 * Number wheel view that draws its adapter's items in rows around the current item and steps one
 * item for each row height dragged. setCurrentItem clamps or wraps the index depending on cyclic,
 * and it notifies the changing listeners only when the index really changes. Row height comes from
 * the text size, and that sets the measured height and the drag step. With no adapter or an empty
 * one, nothing is drawn and the current item stays where it is.
 */
package com.obsalin.watch2.Iflytek.UI.CustomView.WheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obsalin.watch2.Iflytek.UI.CustomView.WheelView.Adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字滚轮：显示 visibleItems 行，中间一行为当前项；上下拖动一行的高度换一项，cyclic 时首尾相接
 */
public class WheelView extends View {

    private NumericWheelAdapter adapter;
    /**
     * An index into the adapter, not the value shown.
     */
    private int currentItem;
    /**
     * Half of this, rounded down, is drawn on each side of the middle, so 4 draws 5 rows, and the
     * outer ones are partly cut off.
     */
    private int visibleItems = 3;
    private boolean cyclic;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Y of the last press or the last step, the point the drag is measured from.
     */
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 18 sp turned into pixels, so the size follows the user's font scale.
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        // A new adapter clamps the index without notifying listeners; index 30 with a new range of
        // 1 to 12 becomes 11.
        if (currentItem >= getCount()) {
            currentItem = Math.max(0, getCount() - 1);
        }
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        // Height depends on this count, so the view is measured again.
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        // Takes effect at the next draw or step; no redraw is requested.
        this.cyclic = cyclic;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Out of range indexes wrap when cyclic, else they are clamped; listeners hear of a change.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // Wraps both ways: with 12 items, -1 becomes 11 and 12 becomes 0.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        // Listeners run before the redraw and only when the index changes, so setting the same
        // item is silent.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float getItemHeight() {
        // Rows are twice the text size: with 36 px text, rows are 72 px and 3 visible rows measure
        // 216 px.
        return textPaint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (getItemHeight() * visibleItems);
        // resolveSize keeps the wanted height under AT_MOST and uses the given size under EXACTLY.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        float itemHeight = getItemHeight();
        int half = visibleItems / 2;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                // In cyclic mode the rows past either end wrap round, so an item in a short range
                // can appear more than once.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // The baseline is moved down a third of the text size so the text sits near the middle
            // of its row; for a 216 px view with 36 px text, the middle row's baseline is at 120.
            float y = getHeight() / 2f + i * itemHeight + textPaint.getTextSize() / 3;
            canvas.drawText(adapter.getItemText(index), getWidth() / 2f, y, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                // Dragging up moves to the next item. A move of 80 px with 72 px rows steps once,
                // and the leftover 8 px is dropped when lastY resets, so a fast flick still steps
                // only one item per event.
                if (Math.abs(dy) >= getItemHeight()) {
                    setCurrentItem(currentItem + (dy < 0 ? 1 : -1));
                    lastY = event.getY();
                }
                return true;
            default:
                // Release and other events go to View's default handling.
                return super.onTouchEvent(event);
        }
    }
}
