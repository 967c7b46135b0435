/*
 * Event object that carries a User to its subscribers.
 */
package com.solrevo.mua.eventbus;

import com.solrevo.mua.api.pojo.User;

public class LoginEvent {
    public User user;

    public LoginEvent(User user) {
        this.user = user;
    }
}
