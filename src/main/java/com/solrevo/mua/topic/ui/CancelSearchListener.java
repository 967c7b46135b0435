package com.solrevo.mua.topic.ui;

import android.view.View;

/**
 * The cancel text of SearchTopicActivity: leaves the search.
 */
class CancelSearchListener implements View.OnClickListener {

    private final SearchTopicActivity activity;

    CancelSearchListener(SearchTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
