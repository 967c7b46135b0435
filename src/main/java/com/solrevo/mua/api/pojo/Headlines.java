package com.solrevo.mua.api.pojo;

import java.io.Serializable;

/**
 * A banner on the home page: a picture with a title and the action (link) it opens.
 */
public class Headlines implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String pic;
    private String action;

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getAction() {
        return action;
    }
}
