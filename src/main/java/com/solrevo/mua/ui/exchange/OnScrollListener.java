/*
 * A callback interface that reports a vertical scroll offset as scrollY.
 */
package com.solrevo.mua.ui.exchange;

public interface OnScrollListener {
    void onScroll(int scrollY);
}
