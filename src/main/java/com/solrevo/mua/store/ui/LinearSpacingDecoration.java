package com.solrevo.mua.store.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps spacing pixels between the items of a horizontal list; the first item has none before it.
 */
class LinearSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    LinearSpacingDecoration(Context context, int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = spacing;
        }
    }
}
