package com.solrevo.mua.store.pojo;

import com.solrevo.mua.store.PageWrap;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class MuaMemory implements Serializable {

    @Expose
    public ArrayList<PageWrap> pages;
    @Expose
    public String title;
    @Expose
    public String pic;
    @Expose
    public String version;
    @Expose
    public String mmLayout;
    /**
     * Story books: the URLs of the uploaded photos, and the id of the chosen StoryBook.
     */
    @Expose
    public ArrayList<String> pics;
    @Expose
    public String id;

}
