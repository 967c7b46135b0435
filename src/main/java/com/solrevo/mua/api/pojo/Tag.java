package com.solrevo.mua.api.pojo;

import java.io.Serializable;

/**
 * A tag placed on a picture: a plain label, a brand (type 10) or a link. x and y are the tag's
 * position on the picture and direct is the side the label points to (0 or 1).
 */
public class Tag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private int type;
    private String pic;
    private String des;
    private String url;
    private float x;
    private float y;
    private int direct;

    public Tag() {
    }

    public Tag(String title, int type) {
        this.title = title;
        this.type = type;
    }

    public Tag(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPic() {
        return pic;
    }

    public String getDes() {
        return des;
    }

    public String getUrl() {
        return url;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getDirect() {
        return direct;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }
}
