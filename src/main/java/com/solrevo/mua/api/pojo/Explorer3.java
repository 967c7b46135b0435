package com.solrevo.mua.api.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * The explorer page. The app reads only its goods groups, one per age section.
 */
public class Explorer3 implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An age section of the shop with its first goods.
     */
    public static class GoodsGroup implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;
        private String title;
        private List<Goods> goodses;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public List<Goods> getGoodses() {
            return goodses;
        }
    }
}
