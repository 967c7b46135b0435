package com.solrevo.mua.api.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A post ("show"): a note with pictures, or a vote (choices), by a user about one of their baby
 * profiles, with its star and comment counts and the first comments.
 */
public class Show implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String note;
    private String pic;
    private String created;
    private String tokenAt;
    private int category;
    private int commentCount;
    private int starUsersCount;
    private boolean stared;
    /**
     * Index of the choice the current user voted for, -1 while not voted.
     */
    private int chosedIndex = -1;
    private List<Pic> pics;
    private UserBase user;
    private Profile profile;
    private List<Comment> comments;
    private List<Vote> choices;

    public String getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPic() {
        return pic;
    }

    public List<Pic> getPics() {
        return pics;
    }

    public UserBase getUser() {
        return user;
    }

    public void setUser(UserBase user) {
        this.user = user;
    }

    public Profile getProfile() {
        return profile;
    }

    /**
     * Never null, so callers can add a new comment in front.
     */
    public List<Comment> getComments() {
        if (comments == null) {
            comments = new ArrayList<>();
        }
        return comments;
    }

    public List<Vote> getChoices() {
        return choices;
    }

    public String getCreated() {
        return created;
    }

    public String getTokenAt() {
        return tokenAt;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getStarUsersCount() {
        return starUsersCount;
    }

    public void setStarUsersCount(int starUsersCount) {
        this.starUsersCount = starUsersCount;
    }

    public boolean isStared() {
        return stared;
    }

    public void setStared(boolean stared) {
        this.stared = stared;
    }

    public int getChosedIndex() {
        return chosedIndex;
    }

    public void setChosedIndex(int chosedIndex) {
        this.chosedIndex = chosedIndex;
    }
}
