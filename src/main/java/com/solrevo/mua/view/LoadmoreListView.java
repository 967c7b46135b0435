package com.solrevo.mua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrevo.mua.util.DensityUtils;

/**
 * A ListView with a "load more" footer. The owner decides when to page (usually from its scroll
 * listener) and calls onLoad, which shows the loading text and calls the OnLoadListener; when the
 * page is in, onLoadComplete (or onLessDataLoadComplete when the list is too short to page) resets
 * the footer. The list starts with one empty header row, so item positions count from 1.
 */
public class LoadmoreListView extends ListView {

    public interface OnLoadListener {
        void onLoad();
    }

    /**
     * The footer; owners change its text and visibility directly.
     */
    public TextView loadMoreView;
    private OnLoadListener mOnLoadListener;

    public LoadmoreListView(Context context) {
        this(context, null);
    }

    public LoadmoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View header = new View(context);
        header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        loadMoreView = new TextView(context);
        int padding = DensityUtils.dp2px(context, 12);
        loadMoreView.setPadding(padding, padding, padding, padding);
        loadMoreView.setGravity(Gravity.CENTER);
        loadMoreView.setText("加载更多");
        addFooterView(loadMoreView, null, false);
    }

    public void setonLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void onLoad() {
        loadMoreView.setVisibility(VISIBLE);
        loadMoreView.setText("正在加载...");
        if (mOnLoadListener != null) {
            mOnLoadListener.onLoad();
        }
    }

    public void onLoadComplete() {
        loadMoreView.setText("加载更多");
    }

    /**
     * The page was shorter than a full page, so there is nothing more to load: the footer goes.
     */
    public void onLessDataLoadComplete() {
        loadMoreView.setVisibility(GONE);
    }
}
