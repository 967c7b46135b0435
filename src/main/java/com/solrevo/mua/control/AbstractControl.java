/*
 * Base for controllers that fetch, insert and delete beans over HTTP and report results through
 * listener callbacks. Each instance builds its own HTTP client and captures the current user id
 * once, at construction. Subclasses read these protected fields. Callers must register the
 * listeners a subclass needs before starting a request, because the asynchronous handlers call
 * them directly.
 */
package com.solrevo.mua.control;

import android.content.Context;

import com.solrevo.mua.bean.BaseBean;
import com.solrevo.mua.control.Listener.DeleteControlListener;
import com.solrevo.mua.control.Listener.GetControlListener;
import com.solrevo.mua.control.Listener.InsertControlListener;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.http.MuaAsyncHttpClient;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractControl {

	protected AsyncHttpClient client;
	protected List<BaseBean> baseBeans;
	protected DeleteControlListener deleteControlListener;
	protected GetControlListener getControlListener;
	protected InsertControlListener insertControlListener;
	protected BaseBean baseBean;
	protected Context mContext;
	protected String muaUserObjectId;
	protected int type;

	public AbstractControl(Context context) {
		client = new MuaAsyncHttpClient();
		baseBeans = new ArrayList<BaseBean>();
		baseBean = null;
		mContext = context;
		// Read once here, so a user id that changes after construction is not seen by this
		// instance.
		muaUserObjectId = LocalDataManager.getUid();
	}

	public void setDeleteControlListener(
			DeleteControlListener deleteControlListener) {
		this.deleteControlListener = deleteControlListener;
	}

	public void setGetControlListener(GetControlListener getControlListener) {
		this.getControlListener = getControlListener;
	}

	public void setInsertControlListener(
			InsertControlListener insertControlListener) {
		this.insertControlListener = insertControlListener;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 获取数据
	 * 
	 * @param baseBean
	 */
	public void getBaseBeans(BaseBean baseBean) {
		// Always goes to the server; getFromLocal is never reached through this path.
		getFromServer(baseBean);
	}

	public abstract void deleteBaseBean(BaseBean baseBean);

	public abstract void getFromLocal();

	public abstract void getFromServer(BaseBean baseBean);

	public abstract void insertBaseBean(BaseBean baseBean);

	public void setBaseBean(BaseBean baseBean) {
		this.baseBean = baseBean;
	}

	public void stopClient() {
		
	}
}
