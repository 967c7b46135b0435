package com.solrevo.mua.provider;

/**
 * Image-view parameters of the image host, appended to a picture address to get a smaller copy.
 */
public class QiniuParam {
    /**
     * A square avatar thumbnail.
     */
    public static final String HEAD_SMALL = "?imageView/1/w/100/h/100";
    /**
     * A picture scaled to fit 300x300.
     */
    public static final String SHOW_SMALL = "?imageView/2/w/300/h/300";
}
