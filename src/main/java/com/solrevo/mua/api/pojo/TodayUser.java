package com.solrevo.mua.api.pojo;

import java.io.Serializable;

/**
 * Part of HotPage; the app reads none of its members.
 */
public class TodayUser implements Serializable {

    private static final long serialVersionUID = 1L;
}
