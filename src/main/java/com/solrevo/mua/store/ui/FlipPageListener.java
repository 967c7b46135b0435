package com.solrevo.mua.store.ui;

import android.view.View;

import se.emilsjolander.flipview.FlipView;

/**
 * Shows the edges of the book cover beside CreateStoryBookActivity's FlipView: only the right one
 * on the first spread, only the left one on the last, both in between.
 */
class FlipPageListener implements FlipView.OnFlipListener {

    private final CreateStoryBookActivity activity;

    FlipPageListener(CreateStoryBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFlippedToPage(FlipView v, int position, FlipView.Page page) {
        int count = activity.flipAdapter.getCount();
        if (position == 0) {
            activity.coverRight.setVisibility(View.VISIBLE);
            activity.coverLeft.setVisibility(View.INVISIBLE);
        } else if (position + 1 == count) {
            activity.coverLeft.setVisibility(View.VISIBLE);
            activity.coverRight.setVisibility(View.INVISIBLE);
        } else {
            activity.coverLeft.setVisibility(View.VISIBLE);
            activity.coverRight.setVisibility(View.VISIBLE);
        }
    }
}
