/*
 * Gives each grid item the same inset on all four sides, half of space, so two neighbouring items
 * end up space apart.
 */
package com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格间距：每项四周留出 space 的一半
 */
public class RecyclerViewGridDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public RecyclerViewGridDecoration(Context context, int orientation, int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer halving: a space of 9 gives 4 per side, so 8 between neighbours.
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
