/*
 * Shows full-width header rows above an adapter's cells by wrapping that adapter. The wrapper
 * reserves columns() positions per header, returns the header's container for the first of them
 * and invisible fillers for the rest, and shifts every later position down to the wrapped adapter.
 * Each header sits in a FullWidthLayout that measures itself across the grid's inner width, and
 * the fillers copy their header's height so the row stays even. The wrapper reads mHeaderViews and
 * columns() on every call instead of caching them.
 */
package com.solrevo.mua.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views above its cells, each header taking a whole row. A header row is
 * getNumColumns() adapter positions long: the header in the first cell, spread over the grid's
 * width, then empty cells of the same height. So the item at grid position p is item
 * p - getHeaderViewCount() * getNumColumns() of the adapter given to setAdapter. Headers must be
 * added before setAdapter.
 */
public class GridViewWithHeaderAndFooter extends GridView {
    /**
     * One container per header, in the order added; index i is header row i.
     */
    private final ArrayList<FullWidthLayout> mHeaderViews = new ArrayList<>();

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        FullWidthLayout container = new FullWidthLayout(getContext());
        container.addView(v);
        mHeaderViews.add(container);
    }

    public int getHeaderViewCount() {
        return mHeaderViews.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new HeaderViewGridAdapter(adapter));
    }

    private int columns() {
        // Clamped to at least 1, so the header cell count stays positive and the division and
        // remainder in getView never divide by zero.
        return Math.max(getNumColumns(), 1);
    }

    /**
     * Holds a header: measured over the grid's whole inner width whatever cell width it is given.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Example: a grid 720 wide with 16 padding on each side measures its header at exactly
            // 688, even when its cell is 344.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * The empty cells after a header, as tall as the header so the row keeps its height.
     */
    private static class HeaderFiller extends View {
        private final View mHeader;

        HeaderFiller(Context context, View header) {
            super(context);
            mHeader = header;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width follows the cell; height is the header's current measured height.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
        }
    }

    private class HeaderViewGridAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        HeaderViewGridAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        private int headerCells() {
            // Example: 2 headers and 3 columns give 6 header cells, so grid position 7 maps to
            // wrapped item 1.
            return mHeaderViews.size() * columns();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mHeaderViews.isEmpty() && mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            int cells = headerCells();
            // Header cells are never enabled; later positions ask the wrapped adapter with the
            // shifted index.
            return position >= cells && mAdapter.isEnabled(position - cells);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its change notices reach the grid.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return headerCells() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int cells = headerCells();
            return position < cells ? null : mAdapter.getItem(position - cells);
        }

        @Override
        public long getItemId(int position) {
            int cells = headerCells();
            return position < cells ? -1 : mAdapter.getItemId(position - cells);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cells = headerCells();
            if (position >= cells) {
                return mAdapter.getView(position - cells, convertView, parent);
            }
            // The row is position / columns(), and only column 0 returns the header itself.
            // Example with 3 columns: position 3 returns header 1, and positions 4 and 5 get new
            // fillers sized to it.
            View header = mHeaderViews.get(position / columns());
            if (position % columns() == 0) {
                return header;
            }
            return new HeaderFiller(parent.getContext(), header);
        }

        @Override
        public int getItemViewType(int position) {
            int cells = headerCells();
            // Header and filler cells use the platform's header-or-footer type, which is none of
            // the wrapped adapter's types, so these views are not handed back to it as
            // convertView.
            return position < cells ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : mAdapter.getItemViewType(position - cells);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            // Counts header cells too, so the grid is not empty while headers exist.
            return getCount() == 0;
        }
    }
}
