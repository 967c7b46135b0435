package com.solrevo.mua.store.ui;

import com.solrevo.mua.store.pojo.MemoryMeta;
import com.solrevo.mua.store.pojo.StoryBook;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fills StoryBookActivity's items with the header of the goods (when the activity was started
 * with one) followed by the story books, and redraws the grid.
 */
class StoryBooksCallback implements Callback<List<StoryBook>> {

    private final StoryBookActivity activity;

    StoryBooksCallback(StoryBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(List<StoryBook> storyBooks, Response response) {
        activity.items.clear();
        MemoryMeta meta = (MemoryMeta) activity.getIntent().getSerializableExtra("ARG_META");
        if (meta != null) {
            activity.items.add(new StoryBookItem(meta));
        }
        for (StoryBook book : storyBooks) {
            activity.items.add(new StoryBookItem(book));
        }
        activity.adapter.notifyDataSetChanged();
    }

    // On failure the grid stays as it was, empty on the first load, with no message shown.
    @Override
    public void failure(RetrofitError error) {

    }
}
