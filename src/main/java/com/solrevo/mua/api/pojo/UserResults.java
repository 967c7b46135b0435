package com.solrevo.mua.api.pojo;

import java.util.List;

/**
 * A page of users under a "results" key.
 */
public class UserResults {

    private List<User> results;

    public List<User> getResults() {
        return results;
    }
}
