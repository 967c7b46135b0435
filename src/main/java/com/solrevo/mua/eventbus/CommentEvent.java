/*
 * Carries a row position and an optional comment; FriendActivityFragment redraws the row at pos
 * when it receives one.
 */
package com.solrevo.mua.eventbus;

import com.solrevo.mua.api.pojo.Comment;

public class CommentEvent {
    public int pos;
    public Comment comment;

    public CommentEvent(int pos) {
        this.pos = pos;
    }

    public CommentEvent(int pos, Comment comment) {
        this.pos = pos;
        this.comment = comment;
    }
}
