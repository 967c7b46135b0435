package com.solrevo.mua.view;

import android.view.View;

/**
 * Called when a DrawableButton is tapped twice in quick succession.
 */
public interface OnDoubleClickListener {
    void onDoubleClick(View v);
}
