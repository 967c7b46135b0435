package com.solrevo.mua.store;

import java.util.ArrayList;

/**
 * Holds, in memory, the URLs of the story-book photos that UploadStoryBookService uploaded.
 * CreateStoryBookActivity clears them (null) before a new upload starts; CheckoutActivity puts
 * them into the order.
 */
public class StoryBookStore {

    private static final StoryBookStore INSTANCE = new StoryBookStore();

    /**
     * Written by the upload worker thread and by the main thread.
     */
    private volatile ArrayList<String> pics;

    private StoryBookStore() {
    }

    public static StoryBookStore getInstance() {
        return INSTANCE;
    }

    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }

    /**
     * Null until every photo of the current story book is uploaded.
     */
    public ArrayList<String> getPics() {
        return pics;
    }
}
