/*
 * Drives the messaging screens by choosing a request from the inherited type field. It fetches
 * private chats, comment and notify feeds, unread chats and a new-message count from the server,
 * and reports results through the inherited get and insert listeners. Fetched and sent chat
 * messages are written through the ORMLite helper into user, chat and message tables. The chat
 * table keeps one row per conversation, holding that conversation's newest message. The chat list
 * is read back from that table alone, so it only has rows after chats or unread messages have been
 * fetched. MessageHelper keeps the newest comment or notify id in shared preferences, and
 * getLatestMessageCount reads it to count only newer messages.
 */
package com.solrevo.mua.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.solrevo.mua.bean.BaseBean;
import com.solrevo.mua.bean.ChatBean;
import com.solrevo.mua.bean.MessageBean;
import com.solrevo.mua.bean.UserBean;
import com.solrevo.mua.db.DatabaseHelper;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.http.MuaAsyncHttpClient;
import com.solrevo.mua.manager.MessageManager;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.solrevo.mua.util.DateUtils;
import com.solrevo.mua.util.JsonParseUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MessageControl extends AbstractControl {
	
	public static final String TAG = MessageControl.class.getSimpleName();

	/**
	 * Values matched against the inherited type field by insertBaseBean and getFromServer;
	 * TYPE_USER_STAR is matched by neither switch here.
	 */
	public static final int TYPE_CHAT = 1;
	public static final int TYPE_USER_COMMENT = 2;
	public static final int TYPE_CHAT_LIST = 3;
	public static final int TYPE_UNREAD_CHAT = 4;
	public static final int TYPE_USER_STAR = 5;
	public static final int TYPE_USER_NOTIFY = 6;

	/**
	 * Keys for the additional property that carries a count in the single BaseBean handed to
	 * onGetSuccess.
	 */
	public static final String UNREAD_CHAT_MESSAGE_COUNT = "UNREAD_CHAT_MESSAGE_COUNT";
	public static final String LATEST_MESSAGE_COUNT = "LATEST_MESSAGE_COUNT";
	
	/**
	 * Page size sent as the limit parameter by the chat, comment and notify requests.
	 */
	private int limit = 20;

	public MessageControl(Context context) {
		super(context);
	}

	@Override
	public void deleteBaseBean(BaseBean bean) {

	}

	@Override
	public void insertBaseBean(BaseBean bean) {
		// Only TYPE_CHAT sends anything; for any other type the call returns without notifying the
		// insert listener.
		switch (type) {
		case TYPE_CHAT:
			sendChatMessage(bean);
			break;
		default:
			break;
		}
	}

	@Override
	public void getFromLocal() {

	}

	@Override
	public void getFromServer(BaseBean beforeBean) {
		// beforeBean means different things per branch: the paging cursor for the comment and
		// notify feeds, and the other user for chat messages. It is not read when loading the chat
		// list or unread chats.
		switch (type) {
		case TYPE_CHAT:
			loadChatMessage(beforeBean);
			break;
		case TYPE_USER_COMMENT:
			loadCommentMessage(beforeBean);
			break;
		case TYPE_CHAT_LIST:
			loadChatList(beforeBean);
			break;
		case TYPE_UNREAD_CHAT:
			loadUnreadChatMessage();
			break;
		case TYPE_USER_NOTIFY:
			loadNotify(beforeBean);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a conversation key by concatenating the two user ids. When the current user is one of
	 * the two, the other party always comes first, so both directions of a chat map to one row.
	 * With me "u1" and other "u2", a sent u1 to u2 message and a received u2 to u1 message both
	 * give "u2u1".
	 */
	private String createChatIdByMessage(MessageBean message) {
		String chatObjectId = null;
		if ((muaUserObjectId != null && muaUserObjectId
				.equals(message.getFromUserId())))
			chatObjectId = message.getToUserId() + message.getFromUserId();
		else
			chatObjectId = message.getFromUserId() + message.getToUserId();
		Log.d(TAG, "chat id = " + chatObjectId);
		return chatObjectId;
	}

	/**
	 * Snapshot of a conversation taken from one message: its key, both user ids, and the message
	 * body and creation time as the latest entry. muaUserObjectId must be non-null here because
	 * equals is called on it.
	 */
	private ChatBean createChatByMessage(MessageBean message) {
		ChatBean chat = new ChatBean();
		chat.setObjectId(createChatIdByMessage(message));
		chat.setMeObjectId(muaUserObjectId);
		chat.setOppositeUserObjectId(muaUserObjectId.equals(message
				.getFromUserId()) ? message.getToUserId() : message
				.getFromUserId());
		chat.setLatestedMessage(message.getBody());
		chat.setLatestedDate(message.getCreated());
		chat.setCreated(message.getCreated());
		return chat;
	}

	/**
	 * Inserts the conversation row when it is missing. Otherwise it replaces the row only if this
	 * message was created strictly later than the stored latest date, so older messages fetched
	 * while paging back leave the preview alone. Both dates pass through DateUtils.getDate and are
	 * compared in milliseconds.
	 */
	private void updateChatList(
			RuntimeExceptionDao<ChatBean, String> chatDao, MessageBean message) {
		if (!chatDao.idExists(createChatIdByMessage(message))) {
			chatDao.createIfNotExists(createChatByMessage(message));
		} else {
			ChatBean oldChatBean = chatDao
					.queryForId(createChatIdByMessage(message));
			if (DateUtils.getDate(oldChatBean.getLatestedDate()).getTime() < DateUtils
					.getDate(message.getCreated()).getTime()) {
				chatDao.update(createChatByMessage(message));
			}
		}
	}

	/**
	 * Fetches unread private messages, stores each sender and refreshes the conversation rows. It
	 * then reports how many arrived as a count property instead of returning the messages
	 * themselves.
	 */
	private void loadUnreadChatMessage() {
		if (muaUserObjectId == null || muaUserObjectId.equals(""))
			return;

		final String url = AsyncHttpUtil.URL_UPLOAD_USER + File.separator
				+ muaUserObjectId + File.separator + "unreadpmsg";
		AsyncHttpClient client = new MuaAsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				List<MessageBean> unreadChat = JsonParseUtil
						.parseMessage(new String(responseBody));
				// A null parse result is treated as a failed load; an empty list still succeeds
				// with a count of 0.
				if (unreadChat == null) {
					getControlListener.onGetFailed();
					return;
				}

				DatabaseHelper databaseHelper = OpenHelperManager.getHelper(
						mContext, DatabaseHelper.class);

				RuntimeExceptionDao<ChatBean, String> chatDao = databaseHelper
						.getChatDao();
				RuntimeExceptionDao<UserBean, String> userDao = databaseHelper
						.getUserDao();

				for (MessageBean message : unreadChat) {
					userDao.createIfNotExists(message.getFromUserBean());
					updateChatList(chatDao, message);
				}
				// Besides going to the listener, the count bean is also appended to the inherited
				// baseBeans list.
				BaseBean base = new BaseBean();
				base.withAdditionalProperty(UNREAD_CHAT_MESSAGE_COUNT,
						unreadChat.size());
				baseBeans.add(base);
				List<BaseBean> message = new ArrayList<BaseBean>();
				message.add(base);
				getControlListener.onGetSuccess(message);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Log.d("mj.tag", "url = " + url);
				getControlListener.onGetFailed();
			}
		});
	}

	/**
	 * Reads conversations from the local database only, newest latestedDate first; no request is
	 * made and beforeBean is not used.
	 */
	private void loadChatList(BaseBean beforeBean) {
		if (muaUserObjectId == null)
			return;
		DatabaseHelper databaseHelper = OpenHelperManager.getHelper(mContext,
				DatabaseHelper.class);
		RuntimeExceptionDao<ChatBean, String> chatDao = databaseHelper
				.getChatDao();
		RuntimeExceptionDao<UserBean, String> userDao = databaseHelper
				.getUserDao();

		List<ChatBean> chats = new ArrayList<ChatBean>();
		try {
			chats = chatDao.queryBuilder()
					.orderBy("latestedDate", false).query();
		} catch (SQLException e) {
			Log.e(TAG, "quer chat list fail", e);
			e.printStackTrace();
		}
		// Attaches the opposite user from the local user table; it is null when no earlier fetch
		// stored that user.
		for (ChatBean chat : chats) {
			UserBean oppositeUser = userDao.queryForId(chat
					.getOppositeUserObjectId());
			chat.setOppositeuser(oppositeUser);
		}
		getControlListener.onGetSuccess(chats);
	}

	/**
	 * Posts the message's sender, recipient and body; bean must be a MessageBean. What gets stored
	 * and returned is the first message parsed from the response, not the bean passed in.
	 */
	private void sendChatMessage(BaseBean bean) {
		if (bean == null)
			return;
		final MessageBean message = (MessageBean) bean;
		String url = AsyncHttpUtil.PMESSAGES;
		RequestParams params = new RequestParams();
		params.put("fromUserId", message.getFromUserId());
		params.put("toUserId", message.getToUserId());
		params.put("body", message.getBody());
		AsyncHttpClient client = new MuaAsyncHttpClient();
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				log("send chat message fail");
				insertControlListener.onInsertFailed();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				log("send chat message success");
				List<MessageBean> messages = JsonParseUtil
						.parseMessage(new String(responseBody));
				MessageBean returnMessageBean = null;
				if (messages != null)
					returnMessageBean = messages.get(0);
				// Sender, conversation row and message are stored only when a reply was parsed;
				// onInsertSuccess is called either way, with null when nothing was parsed.
				if (returnMessageBean != null) {
					DatabaseHelper dbHelper = OpenHelperManager.getHelper(
							mContext, DatabaseHelper.class);
					RuntimeExceptionDao<UserBean, String> userDao = dbHelper
							.getUserDao();
					userDao.createIfNotExists(returnMessageBean
							.getFromUserBean());

					RuntimeExceptionDao<ChatBean, String> chatDao = dbHelper
							.getChatDao();
					updateChatList(chatDao, returnMessageBean);

					MessageManager manager = new MessageManager(dbHelper);
					manager.addBaseBean(returnMessageBean);
				}
				insertControlListener.onInsertSuccess(returnMessageBean);
			}
		});
	}

	/**
	 * 获取聊天记录
	 * @param beforeBean
	 */
	private void loadChatMessage(BaseBean beforeBean) {
		// beforeBean is required: its objectId names the other user, and its additional properties
		// after and before bound the page.
		if (beforeBean != null) {
			String url = AsyncHttpUtil.PMESSAGES + "session";
			RequestParams params = new RequestParams();
			params.put("me", muaUserObjectId);
			params.put("other", beforeBean.getObjectId());
			params.put("limit", limit);
			String after = (String) beforeBean.getAdditionalProperties().get(
					"after");
			String before = (String) beforeBean.getAdditionalProperties().get(
					"before");
			// Cursors that are null, empty or the literal text null are left out of the request.
			if (after != null && !after.equals("") && !after.equals("null"))
				params.put("after", after);
			if (before != null && !before.equals("")&& !before.equals("null"))
				params.put("before", before);
			AsyncHttpClient client = new MuaAsyncHttpClient();
			client.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					log("load chat message success");
					List<MessageBean> messages = JsonParseUtil
							.parseMessage(new String(responseBody));
					if (messages == null) {
						getControlListener.onGetFailed();
						return;
					}
					DatabaseHelper dbHelper = OpenHelperManager.getHelper(
							mContext, DatabaseHelper.class);
					RuntimeExceptionDao<UserBean, String> userDao = dbHelper
							.getUserDao();

					RuntimeExceptionDao<ChatBean, String> chatDao = dbHelper
							.getChatDao();
					// Every fetched message stores its sender, may advance its conversation row
					// through updateChatList, and is saved as a message.
					for (MessageBean message : messages) {
						userDao.createIfNotExists(message.getFromUserBean());
						updateChatList(chatDao, message);
						MessageManager manager = new MessageManager(dbHelper);
						manager.addBaseBean(message);
					}
					getControlListener.onGetSuccess(messages);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					log("load chat message fail");
					getControlListener.onGetFailed();
				}
			});
		}
	}

	/**
	 * 获取评论通知
	 * @param beforeBean 上一次请求返回的最后一条消息
	 */
	private void loadCommentMessage(BaseBean beforeBean) {
		// A null beforeBean means the first page; the before parameter is then given a null value.
		String objectId = null;
		if (beforeBean != null) {
			objectId = beforeBean.getObjectId();
		}

		String url = AsyncHttpUtil.URL_API + "users" + File.separator
				+ muaUserObjectId + File.separator + "showcomments";
		RequestParams params = new RequestParams();
		params.put("limit", limit);
		params.put("before", objectId);
		AsyncHttpClient client = new MuaAsyncHttpClient();
		final String before = objectId;
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				log("load mua comment success. json = " + json);
				List<MessageBean> messageBeans = JsonParseUtil
						.parseMessage(json);

				if (messageBeans != null && messageBeans.size() > 0
						&& (before == null || ("").equals(before))) {
					// The first message in the list is taken as the newest; getLatestMessageCount
					// later asks only for ids greater than this one.
					MessageHelper.setLatestMessageObjectId(mContext, messageBeans.get(0).getObjectId());
					
					// 只有第一页（before为空）时记录最新消息ID并保存到本地
					DatabaseHelper databaseHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
					MessageManager messageManager = new MessageManager(databaseHelper);
					messageManager.addBaseBeans(messageBeans);
				}

				// messageBeans may be null when parsing failed, and it is passed to the listener
				// as is.
				getControlListener.onGetSuccess(messageBeans);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				log("load mua comment fail. status = " + statusCode);
				getControlListener.onGetFailed();
			}
		});
	}

	/**
	 * 我发布的帖子上被被人加星
	 * @param beforeBean
	 */
	private void loadNotify(BaseBean beforeBean) {

		// Same first-page rule and same preference key as loadCommentMessage. Whichever of the two
		// feeds last loaded a non-empty first page therefore sets the id used for counting.
		String objectId = null;
		if (beforeBean != null) {
			objectId = beforeBean.getObjectId();
		}

		String url = AsyncHttpUtil.URL_API + "users" + File.separator
				+ muaUserObjectId + File.separator + "notify";
		RequestParams params = new RequestParams();
		params.put("limit", limit);
		params.put("before", objectId);
		final String before = objectId;

		// Uses the inherited client, whereas the other requests in this class each build a new
		// MuaAsyncHttpClient.
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				log("load mua Star success. json = " + json);
				List<MessageBean> messageBeans = JsonParseUtil
						.parseMessage(json);

				if (messageBeans != null && messageBeans.size() > 0
						&& (before == null || ("").equals(before))) {
					MessageHelper.setLatestMessageObjectId(mContext, messageBeans.get(0).getObjectId());
					
					// 只有第一页（before为空）时记录最新消息ID并保存到本地
					DatabaseHelper databaseHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
					MessageManager messageManager = new MessageManager(databaseHelper);
					messageManager.addBaseBeans(messageBeans);
				}
				getControlListener.onGetSuccess(messageBeans);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				log("load mua Notify failed. status = " + statusCode);
			}
		});

	}

	private void log(String msg) {
		Log.i(TAG, msg);
	}

	/**
	 * Asks the server how many messages exist for the locally stored uid. When a comment or notify
	 * first page has saved an id, only messages with a greater id are counted; otherwise no filter
	 * is sent.
	 */
	public void getLatestMessageCount() {
		String oldLatestMessageObjectId = MessageHelper.getLatestMessageObjectId(mContext);
		String currentObjectId = LocalDataManager.getUid();
		String url = AsyncHttpUtil.URL_API + "users" + File.separator + currentObjectId + File.separator + "messages" + File.separator + "count";
			
		RequestParams params = new RequestParams();
		if (oldLatestMessageObjectId != null && !oldLatestMessageObjectId.equals("")) {
			params.put("where[id][gt]", oldLatestMessageObjectId);
		}
		client.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				log("getLatestMessageCount success");
				BaseBean base = new BaseBean();
				String count = null;
				try {
					// Reads the count field as text and converts it with Integer.valueOf, so a
					// body like {"count":3} yields 3 under LATEST_MESSAGE_COUNT.
					count = JsonParseUtil.objectMapper.readTree(responseBody).get("count").asText();
				} catch (IOException e) {
					Log.e(TAG, "parse latest message count json faild", e);
					e.printStackTrace();
					getControlListener.onGetFailed();
					return;
				}
				base.withAdditionalProperty(LATEST_MESSAGE_COUNT, Integer.valueOf(count));
				List<BaseBean> message = new ArrayList<BaseBean>();
				message.add(base);
				getControlListener.onGetSuccess(message);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				log("getLatestMessageCount fail");
				getControlListener.onGetFailed();
			}
		});
	}

	/**
	 * Keeps the newest seen comment or notify id in a private preferences file. commit writes the
	 * value before returning, and reading returns null until one is stored.
	 */
	public static class MessageHelper {
		private static final String MESSAGE_SHARED_PREFERENCE = "MESSAGE_SHARED_PERFERENCE";
		private static final String LATEST_MESSAGE_OBJECTID = "LATEST_MESSAGE_OBJECTID";

		public static SharedPreferences getMessageSharedPreferences(Context context) {
			return context.getSharedPreferences(MESSAGE_SHARED_PREFERENCE, Context.MODE_PRIVATE);
		}

		public static void setLatestMessageObjectId(Context context, String latestMessageObjectId) {
			SharedPreferences sharedPreferences = getMessageSharedPreferences(context);
			sharedPreferences.edit().putString(LATEST_MESSAGE_OBJECTID, latestMessageObjectId).commit();
		}
		
		public static String getLatestMessageObjectId(Context context) {
			return getMessageSharedPreferences(context).getString(LATEST_MESSAGE_OBJECTID, null);
		}
	}

}
