/*
 * Sends comment requests to the server: deleting a comment by id, posting a new comment on a
 * topic, show or goods item, and listing the comments of a topic, show or goods item. Every
 * request is asynchronous. The handler callbacks parse the JSON reply into CommentBean lists and
 * pass the result to the delete, insert or get listener, so the matching listener must be
 * registered first. Nothing is stored locally.
 */
package com.solrevo.mua.control;

import android.content.Context;
import android.util.Log;

import com.solrevo.mua.bean.BaseBean;
import com.solrevo.mua.bean.CommentBean;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.solrevo.mua.util.JsonParseUtil;
import com.solrevo.mua.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class CommentControl extends AbstractControl {

	private static final String TAG = CommentControl.class.getName();
	private int limit = 10;

	public CommentControl(Context context) {
		super(context);
	}

	@Override
	public void getFromLocal() {
	}

	@Override
	public void deleteBaseBean(BaseBean baseBean) {
		// File.separator is '/' on Android, so the request path ends in '/<objectId>'. The
		// response body is not read; only success or failure is reported.
		client.delete(AsyncHttpUtil.URL_COMMENT_DELETE+File.separator+ baseBean.getObjectId(),
				new AsyncHttpResponseHandler() {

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

	@Override
	public void insertBaseBean(BaseBean baseBean) {
		// The cast requires a CommentBean; any other BaseBean subtype throws ClassCastException.
		CommentBean commentBean = (CommentBean) baseBean;
		String topicObjectId = commentBean.getTopicObjectId();
		String muaShowObjectId = commentBean.getShowObjectId();
		String referUserId = commentBean.getReferUserId();
		String referUserName = commentBean.getReferUserName();
		String goodsObjectId = commentBean.getGoodsObjectId();
		RequestParams params = new RequestParams();
		
		// Only non-empty target ids are sent, so a comment can carry any combination of topicId,
		// showId and goodsId.
		if (topicObjectId != null && !topicObjectId.equals("")) {
			params.put("topicId", topicObjectId);
		}
		if (muaShowObjectId != null && !muaShowObjectId.equals("")) {
			params.put("showId", muaShowObjectId);
		}
		if(goodsObjectId != null && !goodsObjectId.equals("")){
			params.put("goodsId", goodsObjectId);
		}
		
		params.put("userId", commentBean.getUserObjectId());
		params.put("body", commentBean.getBody());
		
		// The literal text "null" counts as a missing value, so a referUserId of "null" is left
		// out of the request.
		if (referUserId != null && !referUserId.equals("")&&!referUserId.equals("null")) {
			params.put("referUserId", referUserId);
		}
		if (referUserName != null && !referUserName.equals("")&&!referUserName.equals("null")) {
			params.put("referUserName", referUserName);
		}
		
		client.put(AsyncHttpUtil.URL_PUT_COMMENTS, params,new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						log("Add comment success. Comment:"+new String(responseBody));
						List<CommentBean> commentBeans = JsonParseUtil.parseCommentJson(new String(responseBody));
						// Treats the first element of the parsed reply as the created comment and
						// passes only that element to the listener.
						CommentBean commentBean = commentBeans.get(0);
						insertControlListener.onInsertSuccess(commentBean);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						log("Add comment failed. statu = " + statusCode);
						insertControlListener.onInsertFailed();
					}
				});
	}

	@Override
	public void getFromServer(BaseBean baseBean) {
		String url = "";
		CommentBean commentBean = (CommentBean) baseBean;
		RequestParams params = new RequestParams();
		HashMap<String, String> include = new HashMap<String, String>();
		include.put("include", "user");
		// Sent as a filter with include set to user, so the comments are requested together with
		// their users.
		params.put("filter", include);
		String topicObjectId = commentBean.getTopicObjectId();
		String muaShowObjectId = commentBean.getShowObjectId();
		if (topicObjectId != null && !topicObjectId.equals("")) {
			params.put("topicId", topicObjectId);
			url = AsyncHttpUtil.GET_TOPIC+File.separator+topicObjectId+"/comments";
		}
		// Checked after the topic branch, so when both ids are set the show URL replaces the topic
		// URL. With neither set, the URL stays empty.
		if (muaShowObjectId != null && !muaShowObjectId.equals("")) {
			params.put("showId", muaShowObjectId);
			url = AsyncHttpUtil.URL_UPLOAD_SHOW+File.separator+muaShowObjectId+"/comments";
		}
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				List<CommentBean> commentBeans = JsonParseUtil
						.parseCommentJson(new String(responseBody));
				getControlListener.onGetSuccess(commentBeans);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				log("Get comments failed. statu = " + statusCode);
				getControlListener.onGetFailed();
			}

		});
	}

	public void getGoodsComment(String goodsId) {
		RequestParams params = new RequestParams();
		// Uses the bracketed key form directly instead of a nested map. It adds meId only when a
		// user id was captured at construction.
		params.put("filter[include]", "user");
		if (StringUtil.isNotNull(muaUserObjectId)){
			params.put("meId", muaUserObjectId);
		}
		client.get(AsyncHttpUtil.URL_GOODS + goodsId + "/comments", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						List<CommentBean> commentBeans = JsonParseUtil
								.parseCommentJson(new String(responseBody));
						getControlListener.onGetSuccess(commentBeans);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						getControlListener.onGetFailed();
					}
				});
	}

	/**
	 * All messages go to the info level, tagged with the class's full name.
	 */
	private void log(String msg) {
		Log.i(TAG, msg);
	}
}
