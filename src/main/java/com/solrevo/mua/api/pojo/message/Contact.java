package com.solrevo.mua.api.pojo.message;

import java.io.Serializable;

/**
 * One entry of MessageServer.contacts. Nothing in the app reads its members.
 */
public class Contact implements Serializable {

    private static final long serialVersionUID = 1L;
}
