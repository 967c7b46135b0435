package com.solrevo.mua.store.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps spacing pixels between the cells of a grid: half of it on each side of every cell.
 */
class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    GridSpacingDecoration(Context context, int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = spacing / 2;
        outRect.set(half, half, half, half);
    }
}
