package com.solrevo.mua.activity;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves space pixels to the right of and below every cell. Together with a left padding of the
 * same size on the list, the cells of a grid are evenly spaced.
 */
class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    SpaceItemDecoration(Context context, int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, space, space);
    }
}
