/*
 * Callback contract that reports an insert's saved bean, or a failure.
 */
package com.solrevo.mua.control.Listener;

import com.solrevo.mua.bean.BaseBean;

public interface InsertControlListener {
	/**
	 * 插入成功
	 */
	public void onInsertSuccess(BaseBean baseBean);

	/**
	 * 插入失败
	 */
	public void onInsertFailed();
}
