/*
 * Shows two images side by side, each half the width of a square area whose side equals the given
 * width. Image views live in a two-slot array and are removed and re-added on each setBitmap or
 * setPics call, so the same child views are reused across data changes. setPics keeps the Pic
 * list, and a click on an image opens PhotoViewActivity with every URL from that list, starting at
 * the index stored on the clicked view. Layout places children only when exactly two are present.
 */
package com.solrevo.mua.view.show;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrevo.mua.R;
import com.solrevo.mua.activity.PhotoViewActivity;
import com.solrevo.mua.api.pojo.Pic;
import com.solrevo.mua.view.ShowImageView;

import java.util.ArrayList;
import java.util.List;

public class HalfHalfImageLayout extends ViewGroup implements View.OnClickListener {
    private String TAG = HalfHalfImageLayout.class.getSimpleName();
    private List<Pic> mPics;
    private ShowImageView[] views = new ShowImageView[2];

    public HalfHalfImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HalfHalfImageLayout(Context context) {
        this(context, null);
    }

    public HalfHalfImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width the view takes the default size.
        if (wMode == MeasureSpec.UNSPECIFIED) {
            Log.e(TAG, "不支持wrap_content");
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Any mode other than UNSPECIFIED makes the view square, for example an exact width of
            // 720 gives a height of 720.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = width;
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child spans the full measured height: with width 720 the left child covers 0 to 360
        // and the right 360 to 720, both 720 tall.
        int half = getMeasuredWidth()  / 2;
        // With one or no children, nothing is laid out.
        if (getChildCount() == 2) {
            View leftView = getChildAt(0);
            leftView.layout(0, 0, half, getMeasuredWidth());
            View rightView = getChildAt(1);
            rightView.layout(half, 0, getMeasuredWidth(), getMeasuredWidth());
        }
    }

    /**
     * Reuses at most two cached image views, so only the first two bitmaps of a list are shown.
     */
    public void setBitmap(List<Bitmap> pics) {
        // Removing the children first lets the cached views be added again without already having
        // this parent.
        removeAllViews();
        int length = Math.min(pics.size(), views.length);
        if (length != 0) {
            for (int i = 0; i < length; i++) {
                Bitmap pic = pics.get(i);
                if (views[i] == null) {
                    views[i] = new ShowImageView(getContext());
                    views[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                views[i].setImageBitmap(pic);
                addView(views[i]);
            }
        }
    }

    public void setPics(List<Pic> pics) {
        // A list of any size other than two is ignored, so the previous children and mPics stay as
        // they were.
        if (pics.size() == 2) {
            mPics = pics;
            removeAllViews();
            int length = pics.size();
            if (length != 0) {
                if (length > 9) {
                    length = 9;
                }
                for (int i = 0; i < length; i++) {
                    Pic pic = pics.get(i);
                    if (views[i] == null) {
                        views[i] = new ShowImageView(getContext());
                        views[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // The click listener is attached only when a view is first created here.
                        views[i].setOnClickListener(this);
                    }
                    // The plain tag holds the URL, and the R.id.index tag holds the position that
                    // onClick reads back.
                    views[i].setTag(pic.getPic());
                    views[i].setTag(R.id.index, i);
                    views[i].setPendingImageUrl(pic.getPic());
                    addView(views[i]);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The viewer receives all URLs from mPics, in list order, so the stored index lines up
        // with this list.
        ArrayList<String> urls = new ArrayList<>();
        for (Pic pic : mPics) {
            urls.add(pic.getPic());
        }
        Integer index = (Integer) v.getTag(R.id.index);
        PhotoViewActivity.start(getContext(), urls, index);
    }
}
