/*
 * Serializable story book record passed between screens as an intent extra; orientation holds
 * HORIZONTAL or VERTICAL.
 */
package com.solrevo.mua.store.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class StoryBook implements Serializable {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public String id;
    public String title;
    public String cover;
    public int orientation;
    public int photoCount;
    public String des;

    public ArrayList<String> pics;
}
