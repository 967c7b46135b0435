package com.solrevo.mua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The support SwipeRefreshLayout that also reports how far the list is being pulled down past its
 * top, so a screen can stretch a cover picture with the pull. The tension is the pull distance as
 * a share of the layout height (0 to 1), back to 0 when the finger lifts.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public interface OnPullListener {
        void onPull(float tension);
    }

    /**
     * The same damping the support layout applies to the finger before it moves its spinner.
     */
    private static final float DRAG_RATE = .5f;

    private OnPullListener mOnPullListener;
    private float mPullStartY;
    private boolean mPulling = false;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPullListener(OnPullListener listener) {
        mOnPullListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mOnPullListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mPullStartY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isEnabled() && !isRefreshing()) {
                        // While the list can still scroll up the finger scrolls it, so the pull
                        // is measured from where the list reached its top.
                        if (canChildScrollUp()) {
                            mPullStartY = ev.getY();
                        } else {
                            float drag = (ev.getY() - mPullStartY) * DRAG_RATE;
                            if (drag > 0 || mPulling) {
                                mPulling = true;
                                float tension = Math.max(0f, Math.min(1f, drag / getHeight()));
                                mOnPullListener.onPull(tension);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mPulling) {
                        mPulling = false;
                        mOnPullListener.onPull(0);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
