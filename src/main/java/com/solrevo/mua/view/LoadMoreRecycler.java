package com.solrevo.mua.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrevo.mua.util.DensityUtils;

/**
 * A pull-to-refresh list that pages by itself: a RecyclerView inside a support
 * SwipeRefreshLayout. Rows are the adapter's head views, then its content, then a footer; when the
 * footer comes into view the listener's onLoadMore is called, until setNoMore(true); it is not
 * called again until the owner reports the page in with setRefreshing(false). A pull calls
 * onRefresh. An optional empty view is shown over the list while there is no content.
 */
public class LoadMoreRecycler extends FrameLayout {

    public interface Listener {
        void onRefresh();

        void onLoadMore();
    }

    private final android.support.v4.widget.SwipeRefreshLayout mRefreshLayout;
    private final RecyclerView mRecyclerView;
    private Adapter<?> mAdapter;
    private Listener mListener;
    private View mEmptyView;
    /**
     * Set when onLoadMore is called and cleared by setRefreshing(false), so a footer bound again
     * while its page is loading does not ask for the same page twice.
     */
    private boolean mLoadingMore = false;

    private final RecyclerView.AdapterDataObserver mEmptyObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public LoadMoreRecycler(Context context) {
        this(context, null);
    }

    public LoadMoreRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshLayout = new android.support.v4.widget.SwipeRefreshLayout(context);
        mRecyclerView = new RecyclerView(context);
        mRefreshLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRefreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * With a GridLayoutManager the head views and the footer take a whole row.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return mAdapter != null && mAdapter.isContent(position) ? 1 : grid.getSpanCount();
                }
            });
        }
        mRecyclerView.setLayoutManager(layout);
    }

    public void setAdapter(Adapter<?> adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mEmptyObserver);
            mAdapter.mRecycler = null;
        }
        mAdapter = adapter;
        adapter.mRecycler = this;
        adapter.registerAdapterDataObserver(mEmptyObserver);
        mRecyclerView.setAdapter(adapter);
        updateEmptyView();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * The view is laid over the list, centred, and shown only while the adapter has no content.
     */
    public void setEmptyView(View emptyView) {
        if (mEmptyView != null) {
            removeView(mEmptyView);
        }
        mEmptyView = emptyView;
        addView(emptyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        updateEmptyView();
    }

    public void setNoMore(boolean noMore) {
        mAdapter.setNoMore(noMore);
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshLayout.setRefreshing(refreshing);
        if (!refreshing) {
            mLoadingMore = false;
        }
    }

    public void scrollToPosition(int position) {
        mRecyclerView.scrollToPosition(position);
    }

    private void updateEmptyView() {
        if (mEmptyView != null && mAdapter != null) {
            mEmptyView.setVisibility(mAdapter.getContentCount() == 0 ? VISIBLE : GONE);
        }
    }

    /**
     * Called when the footer is bound, i.e. scrolled into view. It is posted because binding runs
     * inside a layout pass, where the listener's adapter changes are not allowed; by the time it
     * runs a page may be loading or the last one may be in.
     */
    private void onFooterShown() {
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null && !mLoadingMore && !mAdapter.mNoMore) {
                    mLoadingMore = true;
                    mListener.onLoadMore();
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Positions run over getHeadCount() head views, then getContentCount() content rows, then one
     * footer. Content positions handed to onBindContentVH start at 0.
     */
    public static abstract class Adapter<VH extends ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_FOOTER = Integer.MIN_VALUE;
        /**
         * Head i has view type TYPE_HEAD + i, so each head view gets its own holder.
         */
        private static final int TYPE_HEAD = Integer.MIN_VALUE + 1;
        private static final int TYPE_CONTENT = 0;

        private boolean mNoMore = false;
        private LoadMoreRecycler mRecycler;

        public abstract int getContentCount();

        public abstract int getHeadCount();

        public abstract View getHeadView(ViewGroup viewParent, int pos);

        public abstract VH onCreateContentVH(ViewGroup parent, int type);

        public abstract void onBindContentVH(VH holder, int pos);

        /**
         * With no more pages the footer says so and no longer asks for the next page.
         */
        public void setNoMore(boolean noMore) {
            if (mNoMore != noMore) {
                mNoMore = noMore;
                notifyItemChanged(getItemCount() - 1);
            }
        }

        boolean isContent(int position) {
            int head = getHeadCount();
            return position >= head && position < head + getContentCount();
        }

        @Override
        public int getItemCount() {
            return getHeadCount() + getContentCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int head = getHeadCount();
            if (position < head) {
                return TYPE_HEAD + position;
            }
            if (position < head + getContentCount()) {
                return TYPE_CONTENT;
            }
            return TYPE_FOOTER;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                return new FooterHolder(parent.getContext());
            }
            if (viewType >= TYPE_HEAD && viewType < TYPE_HEAD + getHeadCount()) {
                return new ViewHolder(getHeadView(parent, viewType - TYPE_HEAD));
            }
            return onCreateContentVH(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == TYPE_FOOTER) {
                ((FooterHolder) holder).bind(mNoMore);
                if (!mNoMore && mRecycler != null) {
                    mRecycler.onFooterShown();
                }
            } else if (viewType == TYPE_CONTENT) {
                onBindContentVH((VH) holder, position - getHeadCount());
            }
        }
    }

    /**
     * The last row: a spinner with "加载中..." while more pages may come, "没有更多了" after.
     */
    private static class FooterHolder extends RecyclerView.ViewHolder {
        private final ProgressBar progressBar;
        private final TextView textView;

        FooterHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout layout = (LinearLayout) itemView;
            layout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER);
            int padding = DensityUtils.dp2px(context, 10);
            layout.setPadding(padding, padding, padding, padding);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            layout.addView(progressBar);
            textView = new TextView(context);
            textView.setPadding(padding, 0, 0, 0);
            layout.addView(textView);
        }

        void bind(boolean noMore) {
            if (noMore) {
                progressBar.setVisibility(View.GONE);
                textView.setText("没有更多了");
            } else {
                progressBar.setVisibility(View.VISIBLE);
                textView.setText("加载中...");
            }
        }
    }
}
