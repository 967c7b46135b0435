/*
 * A platform ScrollView that hands each scroll-position change to one optional listener; the
 * listener can be set or replaced at any time, and null turns the forwarding off.
 */
package com.solrevo.mua.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ScrollView that tells a listener about every scroll change.
 */
public class ScrollView extends android.widget.ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener mOnScrollChangedListener;

    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The platform step runs first, so the listener sees the new position already in effect.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
