package com.solrevo.mua.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solrevo.mua.api.pojo.User;

/**
 * One star ("mua") on a show: who starred which show. The user comes in as a stub and is
 * replaced by the full user from the star detail's users list.
 */
public class StarBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    @JsonProperty("showId")
    private String showObjectId;

    @JsonProperty("userId")
    private String userObjectId;

    @JsonProperty("user")
    private User userBean;

    @JsonProperty("showId")
    public String getShowObjectId() {
        return showObjectId;
    }

    @JsonProperty("userId")
    public String getUserObjectId() {
        return userObjectId;
    }

    @JsonProperty("user")
    public User getUserBean() {
        return userBean;
    }

    @JsonProperty("user")
    public void setUserBean(User userBean) {
        this.userBean = userBean;
    }
}
