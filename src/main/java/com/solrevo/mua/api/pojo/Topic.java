/*
 * Holds one topic with a getter for each field and no setters, so every value keeps the Java
 * default (null, 0 or false) unless something outside the class fills the fields directly.
 */
package com.solrevo.mua.api.pojo;

import java.io.Serializable;

/**
 * A topic that shows are posted under, with its cover, description, optional audio and the
 * texts used when it is shared.
 */
public class Topic implements Serializable {

    /**
     * Fixed so that serialized topics stay readable across builds while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String titleEn;
    private String des;
    private String cover;
    private String longPic;
    private String audioUrl;
    /**
     * Only the sticker's id is kept as text, not a Sticker object, so any lookup of the sticker is
     * left to the caller.
     */
    private String stickerId;
    private String shareWBDescription;
    private String shareWXDescription;
    private int category;
    private boolean hot;
    private boolean award;
    private long index;
    private int showCount;
    /**
     * The one embedded Tag stays null unless it is filled from outside.
     */
    private Tag tag;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getDes() {
        return des;
    }

    public String getCover() {
        return cover;
    }

    public String getLongPic() {
        return longPic;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getStickerId() {
        return stickerId;
    }

    public String getShareWBDescription() {
        return shareWBDescription;
    }

    public String getShareWXDescription() {
        return shareWXDescription;
    }

    public int getCategory() {
        return category;
    }

    /**
     * The boolean is read through getHot, not isHot, so callers and any getter-based mapping see
     * it under that name.
     */
    public boolean getHot() {
        return hot;
    }

    public boolean isAward() {
        return award;
    }

    public long getIndex() {
        return index;
    }

    public int getShowCount() {
        return showCount;
    }

    public Tag getTag() {
        return tag;
    }
}
