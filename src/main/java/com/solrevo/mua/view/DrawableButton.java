package com.solrevo.mua.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * A text button with a compound drawable. Besides the click listener it can have a double-click
 * listener, called on the second of two taps within the double-tap timeout.
 */
public class DrawableButton extends TextView {
    private OnDoubleClickListener mOnDoubleClickListener;
    private long mLastClickTime = 0;

    public DrawableButton(Context context) {
        super(context);
    }

    public DrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        mOnDoubleClickListener = listener;
    }

    /**
     * Replaces the left drawable, keeping the others.
     */
    public void setDrawableLeft(Drawable drawable) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3]);
    }

    @Override
    public boolean performClick() {
        long now = System.currentTimeMillis();
        if (mOnDoubleClickListener != null && now - mLastClickTime <= ViewConfiguration.getDoubleTapTimeout()) {
            // The pair is used up, so a third quick tap starts a new pair.
            mLastClickTime = 0;
            mOnDoubleClickListener.onDoubleClick(this);
        } else {
            mLastClickTime = now;
        }
        return super.performClick();
    }
}
