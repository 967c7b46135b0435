/*
 * Serializable holder for the sections of a hot or discover page: headline items, hot topics,
 * today's featured user and top tags. It exposes only getters and setters.
 */
package com.solrevo.mua.api.pojo;

import java.io.Serializable;
import java.util.List;

public class HotPage implements Serializable {
    private static final long serialVersionUID = 7804945970747003759L;

    private List<Headlines> headlines;// 头条
    private List<Topic> hotTopics;// 热门话题
    private TodayUser todayUser; // 今日最佳
    private List<TopTag> topTag; // 热门Tag

    /**
     * Headlines are returned and accepted as a raw List, so callers get elements without a checked
     * type; setHotTopics also takes a raw List.
     */
    public List getHeadlines() {
        return headlines;
    }

    public void setHeadlines(List headlines) {
        this.headlines = headlines;
    }

    public List<Topic> getHotTopics() {
        return hotTopics;
    }

    public void setHotTopics(List hotTopics) {
        this.hotTopics = hotTopics;
    }

    public TodayUser getTodayUser() {
        return todayUser;
    }

    public void setTodayUser(TodayUser todayUser) {
        this.todayUser = todayUser;
    }

    public List<TopTag> getTopTag() {
        return topTag;
    }

    public void setTopTag(List<TopTag> topTag) {
        this.topTag = topTag;
    }

}
