package com.solrevo.mua.api.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * A named group of stickers in the sticker picker.
 */
public class StickerGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private List<Sticker> items;

    public String getName() {
        return name;
    }

    public List<Sticker> getItems() {
        return items;
    }
}
