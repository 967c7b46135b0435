package com.solrevo.mua.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh container of the experience list; the support SwipeRefreshLayout does the
 * work (OnRefreshListener, setRefreshing).
 */
public class SuperSwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public SuperSwipeRefreshLayout(Context context) {
        super(context);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
