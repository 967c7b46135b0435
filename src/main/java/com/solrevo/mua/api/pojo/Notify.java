/*
 * Serializable data holder for one notification, linking its sender and an optional show both by
 * id and as embedded objects.
 */
package com.solrevo.mua.api.pojo;

import java.io.Serializable;

public class Notify implements Serializable {

    public String action;
    public String body;
    public int category;
    public String created;
    public UserBase fromUser;
    public String fromUserId;
    public String id;
    public boolean isNew;
    public Show show;
    public String showId;
    public String title;

}
