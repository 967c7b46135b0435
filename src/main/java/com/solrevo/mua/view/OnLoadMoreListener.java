package com.solrevo.mua.view;

/**
 * Top-level name of LoadMoreRecycler.Listener: onRefresh on a pull, onLoadMore at the end of the
 * list.
 */
public interface OnLoadMoreListener extends LoadMoreRecycler.Listener {
}
