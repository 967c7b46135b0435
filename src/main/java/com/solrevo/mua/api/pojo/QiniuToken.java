/*
 * Holds an upload token string, empty until it is set.
 */
package com.solrevo.mua.api.pojo;

public class QiniuToken {

	String uptoken ="";

	public String getUptoken() {
		return uptoken;
	}

	public void setUptoken(String token) {
		this.uptoken = token;
	}

}
