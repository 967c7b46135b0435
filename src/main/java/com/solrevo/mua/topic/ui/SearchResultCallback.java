package com.solrevo.mua.topic.ui;

import com.solrevo.mua.api.pojo.Topic;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Puts the topics a search found in SearchTopicActivity's list, replacing the ones shown.
 */
class SearchResultCallback implements Callback<List<Topic>> {

    private final SearchTopicActivity activity;

    SearchResultCallback(SearchTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(List<Topic> result, Response response) {
        activity.topics.clear();
        activity.topics.addAll(result);
        activity.adapter.notifyDataSetChanged();
    }

    // On failure the list keeps the results of the previous search.
    @Override
    public void failure(RetrofitError error) {

    }
}
