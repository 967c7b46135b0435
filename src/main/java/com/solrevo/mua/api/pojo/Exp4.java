/*
 * One page of experiences, wrapped in a Serializable holder.
 */
package com.solrevo.mua.api.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of the experience feed.
 */
public class Exp4 implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list, so a page that brings no experiences reads as empty.
     */
    private List<Experience> experiences = new ArrayList<>();

    public List<Experience> getExperiences() {
        return experiences;
    }
}
