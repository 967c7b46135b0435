package com.solrevo.mua.store.pojo;

import com.google.gson.annotations.Expose;

public class Order {
	@Expose
	public String userId;//用户ID
	@Expose
	public String goodsId;//商品ID
	@Expose
	public String mmType;// 分类
	@Expose
	public String addressId;//地址ID
	@Expose
	public float totalFee;//购买的总价
	
	@Expose
	public String message;//留言
	@Expose
	public int amount;//购买的份数
	@Expose
	public MuaMemory muaMemory;//模板信息
	@Expose
	public String channel;//渠道
}
