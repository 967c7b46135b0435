package com.solrevo.mua.activity;

import com.solrevo.mua.store.pojo.ShowPics;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reply to one page request of PhotoGridActivity. A null tokenAt means the first page, which
 * replaces the list; a later page is appended. An empty page ends the paging.
 */
class PicsCallback implements Callback<List<ShowPics>> {
    private PhotoGridActivity activity;
    private String tokenAt;

    PicsCallback(PhotoGridActivity activity, String tokenAt) {
        this.activity = activity;
        this.tokenAt = tokenAt;
    }

    @Override
    public void success(List<ShowPics> showPics, Response response) {
        if (tokenAt == null) {
            activity.pics.clear();
        }
        activity.pics.addAll(showPics);
        activity.adapter.notifyDataSetChanged();
        activity.recycler.setRefreshing(false);
        if (showPics.size() == 0) {
            activity.recycler.setNoMore(true);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        activity.recycler.setRefreshing(false);
    }
}
