package com.solrevo.mua.api.pojo;

import java.util.List;

/**
 * A page of shows under a "results" key.
 */
public class ShowList {

    private List<Show> results;

    public List<Show> getResults() {
        return results;
    }
}
