/*
 * Serializable poll option holding its text and a vote count, which starts at zero unless a count
 * is given.
 */
package com.solrevo.mua.api.pojo;

import java.io.Serializable;

public class  Vote implements Serializable {
    public Vote(String text){
        this.text = text;
    }
    public Vote(String text,int count){
        this.text = text;
        this.count = count;
    }
    public String text;
    public int count;
}
