package com.solrevo.mua.api.pojo;

import java.util.List;

/**
 * A page of comments under a "results" key.
 */
public class CommentList {

    public List<Comment> results;

    public List<Comment> getResults() {
        return results;
    }
}
