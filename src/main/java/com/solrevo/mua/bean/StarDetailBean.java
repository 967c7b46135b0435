/*
 * Holder for a star detail response. Jackson maps the JSON key "shows" to a list of ShowBean and
 * "users" to a list of User. The class has no @DatabaseTable, so OrmLite has no table for it.
 */
package com.solrevo.mua.bean;

import com.solrevo.mua.api.pojo.User;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class StarDetailBean extends BaseBean {
    @JsonProperty("shows")
    public List<ShowBean> getShowBeans() {
        return showBeans;
    }

    @JsonProperty("shows")
    public void setShowBeans(List<ShowBean> showBeans) {
        this.showBeans = showBeans;
    }

    @JsonProperty("shows")
    private List<ShowBean> showBeans;

    @JsonProperty("users")
    public List<User> getUserBeans() {
        return userBeans;
    }

    @JsonProperty("users")
    public void setUserBeans(List<User> userBeans) {
        this.userBeans = userBeans;
    }

    @JsonProperty("users")
    private List<User> userBeans;
}
