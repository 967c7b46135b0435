/*
 * Holds one experience article's id, title, description and times, plus the shows attached to it.
 * Its fields are exposed only through getters.
 */
package com.solrevo.mua.api.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A parenting experience article with a few shows that illustrate it.
 */
public class Experience implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String des;
    private String publishAt;
    private String updated;
    /**
     * Declared as ArrayList, a Serializable type, so the experience can be serialized together
     * with its shows.
     */
    private ArrayList<Show> shows;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }

    public String getPublishAt() {
        return publishAt;
    }

    public String getUpdated() {
        return updated;
    }

    public ArrayList<Show> getShows() {
        return shows;
    }
}
