package com.solrevo.mua.api.pojo;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The short form of a user that other objects embed: id, name and avatar, plus whether the
 * account already existed (sign-in), whether the current user follows it and whether it is
 * recommended.
 */
public class UserBase implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    public String id;
    @Expose
    public String name;
    @Expose
    public String avatar;
    @Expose
    public boolean exist;
    @Expose
    public boolean isFollowed;
    @Expose
    public boolean recommend;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public boolean isRecommend() {
        return recommend;
    }
}
