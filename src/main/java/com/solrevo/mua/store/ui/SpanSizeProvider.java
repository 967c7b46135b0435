package com.solrevo.mua.store.ui;

import android.support.v7.widget.GridLayoutManager;

/**
 * The header spans the two columns of StoryBookActivity's grid; each book takes one.
 */
class SpanSizeProvider extends GridLayoutManager.SpanSizeLookup {

    private final StoryBookActivity activity;

    SpanSizeProvider(StoryBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getSpanSize(int position) {
        return activity.items.get(position).type == StoryBookItem.TYPE_HEADER ? 2 : 1;
    }
}
