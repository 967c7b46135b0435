package com.solrevo.mua.store.pojo;

import com.solrevo.mua.api.pojo.exchange.Address;

import java.io.Serializable;

/**
 * A past order as returned. state 0 means not delivered and 1 means delivered; paid is a separate
 * flag.
 */
public class OrderHistory implements Serializable{
	public String id;
	public boolean paid;
	public String timePaid;//成交时间
	public int state; // 0 not deliverd or 1 is deliverd
	public MuaMemory muaMemory;
	public float totalFee;//购买的总价
	public int amount;//购买的份数
	public Address address;//地址信息对象
	public String wxTransactionId;
}
