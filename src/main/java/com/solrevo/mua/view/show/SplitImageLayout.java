/*
 * Arranges pictures by count: one picture is a full-width square, two are equal squares split by a
 * gap, and three or more form a three-column grid of squares separated by mSpace. setPics reuses
 * cached image views from a nine-slot array and re-adds one per Pic; measure and layout then
 * derive every size from the child count and the given width. The gap comes from the
 * split_nine_space dimension resource.
 */
package com.solrevo.mua.view.show;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.solrevo.mua.R;
import com.solrevo.mua.api.pojo.Pic;
import com.solrevo.mua.view.ShowImageView;

import java.util.List;

public class SplitImageLayout extends ViewGroup {
    private int mSpace = 10;
    private String TAG = SplitImageLayout.class.getSimpleName();
    private ShowImageView[] views = new ShowImageView[9];

    public SplitImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSpace = getResources().getDimensionPixelOffset(R.dimen.split_nine_space);
    }

    public SplitImageLayout(Context context) {
        this(context, null);
    }

    public SplitImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setPics(List<Pic> pics) {
        removeAllViews();
        int length = pics.size();
        if (length != 0) {
            // The list must hold at most nine pictures, the size of the views array.
            for (int i = 0; i < length; i++) {
                Pic pic = pics.get(i);
                if (views[i] == null) {
                    views[i] = new ShowImageView(getContext());
                }
                views[i].setPendingImageUrl(pic.getPic());
                addView(views[i]);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        if (wMode == MeasureSpec.UNSPECIFIED) {
            Log.e(TAG, "不支持wrap_content");
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int count = getChildCount();
            // With no children, count - 1 is -1, which divides to 0 in the grid branch, so the
            // height is one row of h.
            if (count == 1) {
                int height = width;
                setMeasuredDimension(width, height);
            } else if (count == 2) {
                // For example, width 310 with gap 10 gives a height of 150.
                int height = (width - mSpace) / 2;
                setMeasuredDimension(width, height);
            } else {
                int h = (width - mSpace - mSpace) / 3;
                // For example, width 320 with gap 10 gives h = 100; seven children make (6 / 3) +
                // 1 = 3 rows, so the height is 3 * 100 + 2 * 10 = 320.
                int height = (((count - 1) / 3) + 1) * h + ((count - 1) / 3) * mSpace;
                setMeasuredDimension(width, height);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (count == 1) {
            View child = getChildAt(0);
            child.layout(0, 0, width, height);
        } else if (count == 2) {
            int h = (width - mSpace) / 2;

            View leftChild = getChildAt(0);
            leftChild.layout(0, 0, h, h);
            View rightChild = getChildAt(1);
            // The right child ends at the full width, so any pixel lost to integer division goes
            // to it.
            rightChild.layout(h + mSpace, 0, width, h);
        } else {
            int h = (width - mSpace - mSpace) / 3;

            for (int i = 0; i < count; i++) {
                int row = i / 3;
                int col = i % 3;
                View child = getChildAt(i);
                // For example, i = 4 gives row 1 and column 1, so the cell starts at h + mSpace on
                // both axes.
                int l1 = col * h + col * mSpace;
                int t1 = row * h + row * mSpace;
                int r1 = l1 + h;
                int b1 = t1 + h;
                child.layout(l1, t1, r1, b1);
            }
        }
    }
}
