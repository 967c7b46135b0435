package com.solrevo.mua.common.selector;

import java.util.ArrayList;

/**
 * A named group of pictures in SelectorActivity: "所有照片" or one MediaStore bucket.
 */
class PhotoFolder {
    String name;
    ArrayList<PhotoItem> items = new ArrayList<>();

    PhotoFolder(String name) {
        this.name = name;
    }

    void append(PhotoItem item) {
        items.add(item);
    }
}
