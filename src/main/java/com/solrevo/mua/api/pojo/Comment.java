/*
 * Holds one comment as the server sends it, with its author embedded as a UserBase. Being
 * Serializable, it can be passed in intents or bundles.
 */
package com.solrevo.mua.api.pojo;

import java.io.Serializable;

/**
 * A comment on a show, goods or experience, with its author.
 */
public class Comment implements Serializable {

    /**
     * Kept fixed so that serialized copies stay readable as long as the fields still match.
     */
    private static final long serialVersionUID = 1L;

    public String id;
    public String body;
    public String created;
    public String userId;
    public String showId;
    /**
     * Name of the user being replied to. CommentAdapter treats null, empty or the text null as no
     * reply.
     */
    public String referUserName;
    public UserBase user;

    public Comment() {
    }

    /**
     * Builds a local comment from its author and text only; id, created and the other fields stay
     * null.
     */
    public Comment(UserBase user, String body) {
        this.user = user;
        this.body = body;
    }

    public String getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public String getCreated() {
        return created;
    }

    public UserBase getUser() {
        return user;
    }

    public void setUser(UserBase user) {
        this.user = user;
    }

    public String getReferUserName() {
        return referUserName;
    }

    public String getShowId() {
        return showId;
    }
}
