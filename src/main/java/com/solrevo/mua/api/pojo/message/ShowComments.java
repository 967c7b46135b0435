/*
 * Serializable comment on a show, carrying the author and the show both as ids and as embedded
 * objects, plus an unread flag.
 */
package com.solrevo.mua.api.pojo.message;

import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.api.pojo.UserBase;

import java.io.Serializable;

public class ShowComments implements Serializable {

    public String body;
    public String created;
    public String id;
    public boolean isNew;
    public String ownerId;
    public Show show;
    public String showId;
    public UserBase user;
    public String userId;
}
