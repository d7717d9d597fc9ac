/*
 * Draws a one-pixel divider after each list item, below it when orientation is 1 and to its right
 * otherwise, in the divider colour. getItemOffsets reserves that pixel and onDraw paints into it.
 * Both use hasDivider, so the last item can be left without a line.
 */
package com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obsalin.watch2.Iflytek.R;

/**
 * 列表分隔线：orientation 为 LinearLayoutManager 的方向（1 为竖直），isShowLastDivider 为最后一项下是否也画线
 */
public class RecyclerViewListDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final boolean isShowLastDivider;
    private final Paint paint = new Paint();
    /**
     * Size in pixels of both the reserved gap and the drawn line.
     */
    private final int dividerSize = 1;

    public RecyclerViewListDecoration(Context context, int orientation) {
        this(context, orientation, true);
    }

    public RecyclerViewListDecoration(Context context, int orientation, boolean isShowLastDivider) {
        this.orientation = orientation;
        this.isShowLastDivider = isShowLastDivider;
        paint.setColor(ContextCompat.getColor(context, R.color.divider));
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // With isShowLastDivider false, only positions before the last get a line; with 5 items,
        // that is positions 0 to 3.
        return isShowLastDivider || position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent)) {
            // No offset, so no blank gap is left after the last item.
            outRect.set(0, 0, 0, 0);
        } else if (orientation == 1) {
            // Vertical lists reserve the gap at the bottom edge of each item.
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are drawn, each into the gap that getItemOffsets reserved.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            if (orientation == 1) {
                // Spans the child's width just below its bottom edge.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + dividerSize, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + dividerSize, child.getBottom(), paint);
            }
        }
    }
}
