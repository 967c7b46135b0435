/*
 * Reads activity.topics on every call, the list SearchResultCallback replaces before notifying, so
 * the rows follow the latest successful search. Each row is inflated from item_topic_simple and
 * filled by TopicViewHolder.bind.
 */
package com.solrevo.mua.topic.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrevo.mua.R;

/**
 * The topics SearchTopicActivity found.
 */
class TopicAdapter extends RecyclerView.Adapter<TopicViewHolder> {

    private final SearchTopicActivity activity;

    TopicAdapter(SearchTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_topic_simple, parent, false);
        return new TopicViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        holder.bind(activity.topics.get(position));
    }

    @Override
    public int getItemCount() {
        // No topics gives zero rows, the case where TopicItemListener shows the empty tip.
        return activity.topics.size();
    }
}
