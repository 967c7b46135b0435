/*
 * Callback contract for the outcome of a delete request.
 */
package com.solrevo.mua.control.Listener;

public interface DeleteControlListener {
	/**
	 * 删除成功
	 */
	public void onDeleteSuccess();
	
	/**
	 * 删除失败
	 */
	public void onDeleteFailed();
}
