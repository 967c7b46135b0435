package com.solrevo.mua.view;

/**
 * Top-level name of LoadMoreRecycler.Adapter: head views, content rows and the paging footer of a
 * LoadMoreRecycler.
 */
public abstract class RecyclerAdapter<VH extends LoadMoreRecycler.ViewHolder> extends LoadMoreRecycler.Adapter<VH> {
}
