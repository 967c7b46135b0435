/*
 * Stars and unstars shows for the current user and pages through that user's stars. All requests
 * go over the inherited HTTP client and report to the inherited delete, insert and get listeners.
 */
package com.solrevo.mua.control;

import android.content.Context;
import android.util.Log;

import com.solrevo.mua.bean.BaseBean;
import com.solrevo.mua.bean.ShowBean;
import com.solrevo.mua.bean.StarBean;
import com.solrevo.mua.bean.StarDetailBean;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.solrevo.mua.util.JsonParseUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.List;

import org.apache.http.Header;

public class StarControl extends AbstractControl {

	/**
	 * Page size for the star list; starCount is sent alongside it unchanged on every page.
	 */
	private int limit = 10;
	private int starCount = 32;

	public StarControl(Context c) {
		super(c);
	}

	/**
	 * Removes the current user's star on the bean's show with an HTTP DELETE on the user's
	 * starshows/rel path; bean must be a StarBean.
	 */
	@Override
	public void deleteBaseBean(BaseBean bean) {
		StarBean sb = (StarBean) bean;
		String url = AsyncHttpUtil.URL_UPLOAD_USER + File.separator
				+ muaUserObjectId + File.separator + "starshows/rel/"
				+ sb.getShowObjectId();
		client.delete(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				deleteControlListener.onDeleteSuccess();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				deleteControlListener.onDeleteFailed();
			}
		});
	}

	/**
	 * Adds a star with an HTTP PUT of the bean's user and show ids; success reports null because
	 * the response body is not read.
	 */
	@Override
	public void insertBaseBean(BaseBean bean) {
		StarBean sb = (StarBean) bean;
		RequestParams params = new RequestParams();
		params.put("userId", sb.getUserObjectId());
		params.put("showId", sb.getShowObjectId());
		client.put(AsyncHttpUtil.URL_STAR, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						insertControlListener.onInsertSuccess(null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						insertControlListener.onInsertFailed();
					}
				});
	}

	@Override
	public void getFromLocal() {
	}

	@Override
	public void getFromServer(BaseBean beforeBean) {
		RequestParams params = new RequestParams();
		params.put("limit", limit);
		params.put("starCount", starCount);
		// The cursor is the lastStarAt of the ShowBean passed in; a null bean fetches the first
		// page with no before parameter.
		if (beforeBean != null) {
			ShowBean showBean = (ShowBean) beforeBean;
			String before = showBean.getLastStarAt();
			params.put("before", before);
		}
		client.get(AsyncHttpUtil.URL_GET_PROFILE_SHOW + muaUserObjectId
				+ "/showstars", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				Log.i("StarControl", "get star detail sucess. json:" + json);
				List<StarDetailBean> starDetailBeans = JsonParseUtil
						.parseStarDetail(json);
				getControlListener.onGetSuccess(starDetailBeans);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Log.i("StarControl", "get star detail failed");
				getControlListener.onGetFailed();
			}
		});

	}
}
