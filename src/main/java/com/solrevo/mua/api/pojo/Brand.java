package com.solrevo.mua.api.pojo;

/**
 * A brand that can be tagged on a picture.
 */
public class Brand {

    public String title;
    public String pic;

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }
}
