package com.solrevo.mua.api.pojo.exchange;

import java.io.Serializable;

/**
 * One exchange the user made: the code for code goods, or the address and shipping state
 * (state 0 waiting, 2 shipped; expressNo once sent) for shipped goods.
 */
public class Record implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String code;
    private String created;
    private String expressNo;
    private int state;
    private Exchange exchange;
    private Address addressObj;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getCreated() {
        return created;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public int getState() {
        return state;
    }

    public Exchange getExchange() {
        return exchange;
    }

    public void setExchange(Exchange exchange) {
        this.exchange = exchange;
    }

    public Address getAddressObj() {
        return addressObj;
    }
}
