package com.solrevo.mua.api.pojo;

import com.solrevo.mua.api.pojo.exchange.Exchange;

import java.io.Serializable;
import java.util.List;

/**
 * A shop item. When it can be had for meng value, exchange describes that offer and exchanged
 * tells whether the current user already took it.
 */
public class Goods implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String des;
    /**
     * Empty, not null, when the item has no extra info.
     */
    private String info = "";
    private String pic;
    private String url;
    private String price;
    private List<Pic> pics;
    private boolean exchanged;
    private Exchange exchange;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }

    public String getInfo() {
        return info;
    }

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }

    public String getPrice() {
        return price;
    }

    public List<Pic> getPics() {
        return pics;
    }

    public boolean isExchanged() {
        return exchanged;
    }

    public Exchange getExchange() {
        return exchange;
    }
}
