/*
 * Finds its two text views once and registers itself as the row's click listener. Each bind stores
 * the topic, so a tap opens whichever topic the recycled row shows at that moment.
 */
package com.solrevo.mua.topic.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.activity.TopicDetailActivity;
import com.solrevo.mua.api.pojo.Topic;

/**
 * One topic found by SearchTopicActivity: its title and show count. Tapping it opens the topic.
 */
class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView title;
    private final TextView count;
    private Topic topic;

    TopicViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        count = (TextView) itemView.findViewById(R.id.textview_count);
        itemView.setOnClickListener(this);
    }

    void bind(Topic topic) {
        this.topic = topic;
        title.setText(topic.getTitle());
        // The count is turned into text first; passing a bare int to setText would be read as a
        // string resource id.
        count.setText(String.valueOf(topic.getShowCount()));
    }

    @Override
    public void onClick(View v) {
        // Starts the detail screen from the row view's own context.
        TopicDetailActivity.start(v.getContext(), topic);
    }
}
