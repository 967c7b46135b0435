package com.solrevo.mua.store.pojo;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One photo of a user's show as used in the shop: its URL and size in pixels (0 until known).
 * selected tells whether the photo is shown on its page; it goes into the order with the rest.
 */
public class Pic implements Serializable {

    @Expose
    private String pic;
    @Expose
    private int w;
    @Expose
    private int h;
    @Expose
    public boolean selected;

    public String getPic() {
        return pic;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }
}
