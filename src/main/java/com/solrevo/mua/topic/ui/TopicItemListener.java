package com.solrevo.mua.topic.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Watches SearchTopicActivity's result list: the empty tip shows while no topic is listed.
 */
class TopicItemListener extends RecyclerView.AdapterDataObserver {

    private final SearchTopicActivity activity;

    TopicItemListener(SearchTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        activity.emptyTip.setVisibility(activity.topics.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
