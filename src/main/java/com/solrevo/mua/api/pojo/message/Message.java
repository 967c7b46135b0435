/*
 * Holds one private message. Body, created time and sender id can be set in the app, while id has
 * only a getter and toUserId has neither getter nor setter.
 */
package com.solrevo.mua.api.pojo.message;

import java.io.Serializable;

/**
 * A private message between two users.
 */
public class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String body;
    /**
     * The time is kept as the text it arrived as; nothing here parses it.
     */
    private String created;
    private String fromUserId;
    private String toUserId;

    public String getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }
}
