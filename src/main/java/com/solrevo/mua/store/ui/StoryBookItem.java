package com.solrevo.mua.store.ui;

import com.solrevo.mua.store.pojo.MemoryMeta;
import com.solrevo.mua.store.pojo.StoryBook;

/**
 * One entry of the StoryBookActivity grid: either the header of the goods the books belong to,
 * which spans both columns, or one story book, which takes one column.
 */
class StoryBookItem {
    static final int TYPE_HEADER = 0;
    static final int TYPE_BOOK = 1;

    final int type;
    final MemoryMeta meta;
    final StoryBook book;

    StoryBookItem(MemoryMeta meta) {
        this.type = TYPE_HEADER;
        this.meta = meta;
        this.book = null;
    }

    StoryBookItem(StoryBook book) {
        this.type = TYPE_BOOK;
        this.meta = null;
        this.book = book;
    }
}
