package com.solrevo.mua.api.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page: the headline banners and a page of topics.
 */
public class TopicList {

    private ArrayList<Headlines> headlines;
    private List<Topic> topics;

    public ArrayList<Headlines> getHeadlines() {
        return headlines;
    }

    public List<Topic> getTopics() {
        return topics;
    }
}
