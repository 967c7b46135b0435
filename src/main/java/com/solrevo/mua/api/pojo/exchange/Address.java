/*
 * Stores one delivery address with value equality. equals and hashCode use the same three texts,
 * so equal addresses hash alike and can be found in sets and maps whatever their id.
 */
package com.solrevo.mua.api.pojo.exchange;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A delivery address of the user. Two addresses are equal when addressee, mobile and location
 * are the same text; the server id is not compared.
 */
public class Address implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String addressee;
    private String mobile;
    private String location;

    public Address() {
    }

    /**
     * Leaves id null, yet such an address still equals a stored one that has the same three texts.
     */
    public Address(String addressee, String mobile, String location) {
        this.addressee = addressee;
        this.mobile = mobile;
        this.location = location;
    }

    public String getId() {
        return id;
    }

    public String getAddressee() {
        return addressee;
    }

    public String getMobile() {
        return mobile;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is also false for null, so equals(null) returns false without a null check.
        if (!(o instanceof Address)) {
            return false;
        }
        Address other = (Address) o;
        // TextUtils.equals treats two nulls as equal and null against text as unequal.
        return TextUtils.equals(addressee, other.addressee)
                && TextUtils.equals(mobile, other.mobile)
                && TextUtils.equals(location, other.location);
    }

    @Override
    public int hashCode() {
        // A null field counts as 0, matching equals, where two nulls are equal. For example,
        // addressee null, mobile "a" and location null give 31*0+97 = 97, then 31*97+0 = 3007.
        int result = addressee != null ? addressee.hashCode() : 0;
        result = 31 * result + (mobile != null ? mobile.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        return result;
    }
}
