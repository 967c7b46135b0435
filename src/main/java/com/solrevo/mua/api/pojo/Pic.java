package com.solrevo.mua.api.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * One picture of a show: its URL, its size in pixels and the tags placed on it.
 */
public class Pic implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pic;
    private float w;
    private float h;
    private List<Tag> tags;

    public Pic() {
    }

    public Pic(String pic) {
        this.pic = pic;
    }

    public String getPic() {
        return pic;
    }

    public float getW() {
        return w;
    }

    public void setW(float w) {
        this.w = w;
    }

    public float getH() {
        return h;
    }

    public void setH(float h) {
        this.h = h;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }
}
