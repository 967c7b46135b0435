package com.solrevo.mua.store.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The photos of one of the user's shows, with the show's id, note and tokenAt (the paging
 * cursor). checked marks the show as chosen in the photo picker.
 */
public class ShowPics implements Serializable {

    private String id;
    private String note;
    private String tokenAt;
    private ArrayList<Pic> pics = new ArrayList<Pic>();
    public boolean checked;

    public ShowPics() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTokenAt() {
        return tokenAt;
    }

    public void setTokenAt(String tokenAt) {
        this.tokenAt = tokenAt;
    }

    public ArrayList<Pic> getPics() {
        return pics;
    }

    public void addPic(Pic pic) {
        pics.add(pic);
    }
}
