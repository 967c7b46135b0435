/*
 * Bundles the data for one share: three boolean flags, separate texts for weixin and weibo, a
 * title, a URL, a picture URL and an optional Bitmap. The string fields start as empty strings,
 * not null.
 */
package com.solrevo.mua.eventbus;

import android.graphics.Bitmap;

public class ShareEvent {
    public boolean weibo = false;
    public boolean circle = false;
    public boolean weixin = false;

    public String picUrl = "";
    public String title = "";

    public String weixinNote = "";
    public String weiboNote = "";
    public String url = "";
    public Bitmap bitmap;

    public ShareEvent() {
    }

    public ShareEvent(String title, String weixinNote, String weiboNote, String url) {
        this.weixinNote = weixinNote;
        this.weiboNote = weiboNote;
        this.url = url;
        this.title = title;
    }
}
