/*
 * Looks up tags. getRecommendTag fetches a recommended list for a tag type, and getFromServer
 * searches by title. The search picks its endpoint and type parameter from the searched tag's
 * type, and its HTTP method from this control's own type. Both send a limit of 40 and pass the
 * parsed TagBean list to the inherited get listener.
 */
package com.solrevo.mua.control;

import android.content.Context;

import com.solrevo.mua.bean.BaseBean;
import com.solrevo.mua.bean.TagBean;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.solrevo.mua.util.JsonParseUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;

public class TagControl extends AbstractControl {
	private int limit = 40;

	/**
	 * TYPE_OTHER and TYPE_SINGLE_BRAND share the value 0, so a control whose type is 0 takes the
	 * single-brand URL and GET below.
	 */
	public static final int TYPE_OTHER = 0;
	public static final int TYPE_BRAND_SEARCH = 1;
	public static final int TYPE_SINGLE_BRAND = 0;
	public static final int TYPE_BRAND = 10;
	public static final int TYPE_ADDR = 20;
	public static final int TYPE_ACT = 30;

	public TagControl(Context context) {
		super(context);
	}

	@Override
	public void deleteBaseBean(BaseBean bean) {
	}

	@Override
	public void insertBaseBean(BaseBean bean) {

	}

	@Override
	public void getFromLocal() {
	}

	/**
	 * typeTag is sent unchanged as the type parameter; stopClient is not called here, unlike
	 * getFromServer.
	 */
	public void getRecommendTag(int typeTag) {
		String url = AsyncHttpUtil.URL_GET_TAGS_RECOMMEND;
		RequestParams params = new RequestParams();
		params.put("limit", limit);
		params.put("type", typeTag);
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				List<TagBean> tags = JsonParseUtil.parseTagJson(new String(responseBody));
				getControlListener.onGetSuccess(tags);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				getControlListener.onGetFailed();
			}
		});
	}

	@Override
	public void getFromServer(BaseBean beforeBean) {
		// Runs on the shared client before every search; beforeBean must be a TagBean carrying a
		// title and a tag type.
		stopClient();

		TagBean tagBean = (TagBean) beforeBean;
		RequestParams params = new RequestParams();
		params.put("title", tagBean.getTitle());
		params.put("limit", limit);
		// Route by the tag's type. Brand tags send type 10 and go to the single-tag or brand
		// endpoint depending on the control type. Address tags send type 20 to the general
		// endpoint. TYPE_OTHER, TYPE_ACT or any other value searches the general endpoint with no
		// type parameter.
		int requestType = tagBean.getType();
		String url;
		if (requestType == TagControl.TYPE_OTHER) {
			url = AsyncHttpUtil.URL_GET_TAGS;
		} else if (requestType == TagControl.TYPE_BRAND) {
			params.put("type", TagControl.TYPE_BRAND);
			if (type == TagControl.TYPE_SINGLE_BRAND) {
				url = AsyncHttpUtil.URL_GET_SINGLE_TAG;
			} else {
				url = AsyncHttpUtil.URL_GET_BRAND;
			}
		} else if (requestType == TagControl.TYPE_ADDR){
			params.put("type", TagControl.TYPE_ADDR);
			url = AsyncHttpUtil.URL_GET_TAGS;
		} else {
			url = AsyncHttpUtil.URL_GET_TAGS;
		}

		
		// 单品牌查询使用GET，其他查询使用POST
		if (type == TagControl.TYPE_SINGLE_BRAND) { 
			// Both branches parse and report the same way; only the HTTP method differs.
			client.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					List<TagBean> tags = JsonParseUtil.parseTagJson(new String(
							responseBody));
					getControlListener.onGetSuccess(tags);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					getControlListener.onGetFailed();
				}
			});
		} else {
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					List<TagBean> tags = JsonParseUtil.parseTagJson(new String(
							responseBody));
					getControlListener.onGetSuccess(tags);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					getControlListener.onGetFailed();
				}
			});
		}
	}

}
