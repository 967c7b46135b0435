/*
 * Reserves one pixel below each item through getItemOffsets, then onDraw fills that gap with the
 * paint color for each child currently attached to the list.
 */
package com.solrevo.mua.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel divider line of the given color under every row of a vertical list.
 */
public class ItemDecoration extends RecyclerView.ItemDecoration {
    private static final int DIVIDER_HEIGHT = 1;
    private final Paint mPaint = new Paint();

    public ItemDecoration(int color) {
        mPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The space is only below the item, so the first item has no line above it.
        outRect.set(0, 0, 0, DIVIDER_HEIGHT);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just under the child's bottom margin and follows its translationY,
            // so it moves with items that are being animated.
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            // Spans the list's width inside its horizontal padding.
            c.drawRect(left, top, right, top + DIVIDER_HEIGHT, mPaint);
        }
    }
}
