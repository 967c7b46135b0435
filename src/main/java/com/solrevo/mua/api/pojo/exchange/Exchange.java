package com.solrevo.mua.api.pojo.exchange;

import java.io.Serializable;

/**
 * An offer of goods for meng value. value is the price in meng value, count how many are left,
 * type how the goods are delivered: TYPE_CODE gives a code, any other type is shipped and needs
 * an address when needAddress is set.
 */
public class Exchange implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Delivered as a code that the user redeems.
     */
    public static final int TYPE_CODE = 1;

    private String id;
    private String goodsId;
    private String title;
    private String pic;
    private int value;
    private int count;
    private int type;
    private boolean exchanged;
    private boolean needAddress;

    public String getId() {
        return id;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public int getValue() {
        return value;
    }

    public int getCount() {
        return count;
    }

    public int getType() {
        return type;
    }

    public boolean isExchanged() {
        return exchanged;
    }

    public void setExchanged(boolean exchanged) {
        this.exchanged = exchanged;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }
}
