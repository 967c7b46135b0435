/*
 * Holds one baby profile as it is read from the server, exposed through getters only.
 */
package com.solrevo.mua.api.pojo;

import java.io.Serializable;

/**
 * A baby profile of a user: name, birthday and gender.
 */
public class Profile implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String birthday;
    /**
     * Stored as an int code, not as a name.
     */
    private int gender;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getGender() {
        return gender;
    }
}
