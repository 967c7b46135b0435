package com.solrevo.mua.common.selector;

/**
 * One picture in SelectorActivity: its folder (bucket) title, file path and MediaStore id (-1 for
 * a preselected path the query did not return, 0 for a camera shot).
 */
class PhotoItem {
    String title;
    String path;
    int id;
    boolean selected;

    PhotoItem(String title, String path, int id) {
        this.title = title;
        this.path = path;
        this.id = id;
    }
}
