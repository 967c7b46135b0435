/*
 * Plain data holder for payment signing fields, each marked @Expose so Gson includes it.
 */
package com.solrevo.mua.store.pojo;

import com.google.gson.annotations.Expose;

public class Credential {
	@Expose
	public String noncestr;
	@Expose
	public String timestamp;
	@Expose
	public String sign;
	@Expose 
	public String prepayid;
	@Expose 
	public String partnerid;
	@Expose  
	public String appid;
	@Expose
	public String payinfo;
}
