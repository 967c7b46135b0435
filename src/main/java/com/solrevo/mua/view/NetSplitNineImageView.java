/*
 * Holds nine ShowImageView children created once and reused. setUrls shows or hides each one,
 * onMeasure sizes them all as equal squares, and onLayout places them by index in three rows of
 * three.
 */
package com.solrevo.mua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.solrevo.mua.R;

/**
 * A square 3 x 3 grid showing the nine tiles of a picture cut into nine, loaded from their
 * addresses, with a small gap between tiles. A null address leaves its cell empty.
 */
public class NetSplitNineImageView extends ViewGroup {
    private int mSpace;
    private final ShowImageView[] views = new ShowImageView[9];

    public NetSplitNineImageView(Context context) {
        this(context, null);
    }

    public NetSplitNineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpace = getResources().getDimensionPixelOffset(R.dimen.split_nine_space);
        for (int i = 0; i < 9; i++) {
            views[i] = new ShowImageView(context);
            addView(views[i]);
        }
    }

    /**
     * urls holds the nine tiles row by row.
     */
    public void setUrls(String[] urls) {
        for (int i = 0; i < 9; i++) {
            // A short array or a null entry hides the cell with INVISIBLE, which keeps its place
            // in the grid.
            if (i < urls.length && urls[i] != null) {
                views[i].setVisibility(VISIBLE);
                views[i].setPendingImageUrl(urls[i]);
            } else {
                views[i].setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 300, no padding and a 6 px gap give cells of (300 - 12) / 3 = 96 and
        // a height of 96 * 3 + 12 = 300; any remainder of the division is left at the right.
        int cell = (width - getPaddingLeft() - getPaddingRight() - mSpace * 2) / 3;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < 9; i++) {
            views[i].measure(cellSpec, cellSpec);
        }
        setMeasuredDimension(width, cell * 3 + mSpace * 2 + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < 9; i++) {
            int cell = views[i].getMeasuredWidth();
            // The column is i % 3 and the row is i / 3, so index 5 sits in column 2 of row 1.
            int left = getPaddingLeft() + (i % 3) * (cell + mSpace);
            int top = getPaddingTop() + (i / 3) * (cell + mSpace);
            views[i].layout(left, top, left + cell, top + cell);
        }
    }
}
