package com.solrevo.mua.topic.presenter;

import com.solrevo.mua.api.pojo.Topic;

/**
 * The screen that posts or edits a topic, as TopicPostPresenter drives it.
 */
public interface TopicPostView {

    /**
     * The post or update has started.
     */
    void showProgress();

    /**
     * Ends the progress and tells the user how it went.
     */
    void showMessage(String message);

    /**
     * The topic as the server has it after the post or update.
     */
    void onPostSuccess(Topic topic);
}
