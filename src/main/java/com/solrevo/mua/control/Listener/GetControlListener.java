/*
 * Callback contract that delivers a fetched list of beans or a failure.
 */
package com.solrevo.mua.control.Listener;

import com.solrevo.mua.bean.BaseBean;

import java.util.List;

public interface GetControlListener {
	public void onGetSuccess(List<? extends BaseBean> beans);

	public void onGetFailed();

}
