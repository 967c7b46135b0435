/*
 * Shows a paged list of type-2 messages and lets the user reply to one with a comment.
 * onViewCreated starts the first load, and pull-to-refresh or scrolling to the end calls
 * loadMessage again. loadMessage asks a MessageControl for messages older than an objectId, then
 * either fills the shared messages list behind the adapter or marks paging as complete. Tapping a
 * row stores that message as mReplyMsg and shows the reply bar. The send button turns the typed
 * text into a CommentBean aimed at that message's show and author and inserts it through
 * CommentControl. isLoading and isLoadComplete are shared across these paths so that only one load
 * runs at a time.
 */
package com.solrevo.mua.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.adapter.MyCommentAdapter;
import com.solrevo.mua.bean.BaseBean;
import com.solrevo.mua.bean.CommentBean;
import com.solrevo.mua.bean.MessageBean;
import com.solrevo.mua.control.AbstractControl;
import com.solrevo.mua.control.CommentControl;
import com.solrevo.mua.control.Listener.GetControlListener;
import com.solrevo.mua.control.Listener.InsertControlListener;
import com.solrevo.mua.control.MessageControl;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.view.LoadmoreListView;

import java.util.ArrayList;
import java.util.List;

public class MyCommentFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = MyNoticeFragment.class.getSimpleName();

	private Context context;

	private SwipeRefreshLayout swipeLayout;

	private LoadmoreListView loadmoreListView;
	private MyCommentAdapter adapter;
	/** 加载失败的提示 */
	private ImageView ivLoadFail;

	/**
	 * The adapter holds this same list instance, so changes show only after notifyDataSetChanged;
	 * it is created in configureListView, which runs before the first load.
	 */
	private List<MessageBean> messages;

	/**
	 * Set at the start of loadMessage and cleared in both callbacks; while it is true, new loads
	 * and refreshes are dropped.
	 */
	private boolean isLoading = false;
	/**
	 * Set when a page comes back empty and cleared by the next non-empty page; while it is true,
	 * load-more does nothing.
	 */
	private boolean isLoadComplete = false;
	private String currentUserObjectId;
	private ViewGroup mLayoutComment;
	private TextView mEditComment;
	private TextView mTextViewSend;
	/**
	 * sendComment does nothing until a row has been tapped.
	 */
	private MessageBean mReplyMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		currentUserObjectId = LocalDataManager.getUid();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_my_notice, container, false);
		initView(rootView);
		// initView must run first because configureView uses the views it finds.
		configureView();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 加载消息内容
		loadMessage(null, true);
	}

	public void initView(View rootView) {
		swipeLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.sr_container);
		loadmoreListView = (LoadmoreListView)rootView.findViewById(R.id.lv_content);
		ivLoadFail = (ImageView)rootView.findViewById(R.id.iv_load_fail);
		mLayoutComment = (ViewGroup) rootView.findViewById(R.id.ll_bottom);
		mEditComment = (TextView) rootView.findViewById(R.id.edt_commend);
		mTextViewSend = (TextView) rootView.findViewById(R.id.tv_send);
		mTextViewSend.setOnClickListener(this);
	}

	public void configureView() {
		configureSwipeLayout();
		configureListView();
	}

	private void configureSwipeLayout() {
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!isLoading) {
					loadMessage(null, true);
					loadLatestMuaMessageCount();
				} else {
					// A load is already running, so the spinner is stopped and that load is left
					// to finish.
					swipeLayout.setRefreshing(false);
				}
			}
		});
	}

	private void sendComment() {
		// 发布
		if (mEditComment.getText().length() != 0 && LocalDataManager.AuthenticationHelper.isLogin(getActivity(), true)
				&& mReplyMsg != null && mReplyMsg.getShowId() != null) {
			String body = mEditComment.getText().toString();

			CommentControl control = new CommentControl(getActivity());
			CommentBean commentBean = new CommentBean();
			commentBean.setShowObjectId(mReplyMsg.getShowId());
			commentBean.setBody(body.trim());
			commentBean.setReferUserName(mReplyMsg.getUserBean().getName());
			commentBean.setReferUserId(mReplyMsg.getUserBean().getObjectId());
			// The progress bar takes the send button's place during the request, and both
			// callbacks restore the button.
			final View progressBar = getView().findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);
			mTextViewSend.setVisibility(View.INVISIBLE);

			commentBean.setUserObjectId(LocalDataManager.getUid());

			control.setInsertControlListener(new InsertControlListener() {

				@Override
				public void onInsertSuccess(BaseBean baseBean) {
					progressBar.setVisibility(View.INVISIBLE);
					mTextViewSend.setVisibility(View.VISIBLE);
					// On success the reply bar closes and the text is cleared; mReplyMsg keeps the
					// last chosen message.
					mLayoutComment.setVisibility(View.GONE);
					mEditComment.setText("");
				}

				@Override
				public void onInsertFailed() {
					progressBar.setVisibility(View.INVISIBLE);
					mTextViewSend.setVisibility(View.VISIBLE);
				}
			});
			control.insertBaseBean(commentBean);
		}
	}

	private void configureListView() {
		messages = new ArrayList<>();
		adapter = new MyCommentAdapter(context, messages);
		loadmoreListView.setAdapter(adapter);
		loadmoreListView.setonLoadListener(new LoadmoreListView.OnLoadListener() {
			@Override
			public void onLoad() {
				if (!isLoadComplete) {
					// The objectId of the last message is the paging cursor: with 20 messages,
					// lastIndex is 19 and messages[19] is passed as before. With a single message,
					// lastIndex is 0 and no page is asked for.
					int lastIndex = messages.size() - 1;
					if (lastIndex > 0) {
						MessageBean post = messages.get(lastIndex);
						String last = post.getObjectId();
						loadMessage(last, false);
						loadLatestMuaMessageCount();
					}
					// The load-more text is cleared whether or not a request was sent.
					loadmoreListView.loadMoreView.setText("");
				}
			}
		});
		loadmoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position counts header rows, so with one header a tap at position 3 selects
				// messages[2].
				MessageBean messageBean = messages.get(position - loadmoreListView.getHeaderViewsCount());
				mLayoutComment.setVisibility(View.VISIBLE);
				mReplyMsg = messageBean;
				mEditComment.setHint("回复" +mReplyMsg.getUserBean().getName() + ":");
			}
		});
		loadmoreListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load-more fires only once the last row is visible and scrolling has stopped.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && scrollState == SCROLL_STATE_IDLE && !isLoadComplete) {
					loadmoreListView.onLoad();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is enabled only when the first row is at the top, so pulling
				// down mid-list scrolls the list instead.
				if (firstVisibleItem == 0) {
					swipeLayout.setEnabled(true);
				} else {
					swipeLayout.setEnabled(false);
				}
			}
		});
	}

	/**
	 * 获取最新MUA客户端消息数量
	 */
	private void loadLatestMuaMessageCount() {
		// A fresh MessageControl is used for each call, so its listener does not clash with the
		// one used in loadMessage.
		MessageControl messageControl = new MessageControl(getActivity());
		messageControl.setGetControlListener(new GetControlListener() {
			@Override
			public void onGetSuccess(List<? extends BaseBean> baseBeans) {
				Log.d(MyCommentFragment.TAG, "getLatestMessageCount success");
				BaseBean baseBean = baseBeans != null && baseBeans.size() > 0 ? baseBeans.get(0) : null;
				// The result is read into a local variable and not used further; no count reads as 0.
				Object count = baseBean != null ? baseBean.getAdditionalProperties().get("LATEST_MESSAGE_COUNT") : null;
				int latestMessageCount = count instanceof Integer ? (Integer) count : 0;
			}

			@Override
			public void onGetFailed() {
				Log.d(MyCommentFragment.TAG, "getLatestMessageCount fail");
			}
		});
		messageControl.getLatestMessageCount();
	}

	private void loadMessage(String before, final boolean needClean) {
		if (!isLoading) {
			isLoading = true;
			// Each load gets its own control; setType(2) selects the message kind, and the cursor
			// travels as the objectId of a blank BaseBean.
			AbstractControl messageControl = new MessageControl(getActivity());
			messageControl.setGetControlListener(new GetControlListener() {
				@Override
				public void onGetSuccess(List<? extends BaseBean> baseBeans) {
					Log.d(MyCommentFragment.TAG, "load message success");
					// This unchecked cast relies on MessageControl returning MessageBean items.
					List<MessageBean> posts = (List<MessageBean>) baseBeans;
					if (posts != null && posts.size() != 0) {
						// 有数据加载
						loadSuccess(posts, needClean);
						isLoadComplete = false;
					} else {
						// 无数据加载
						isLoadComplete = true;
						// When a refresh comes back empty, the old rows are cleared so that stale
						// messages are not left on screen.
						if (needClean) {
							messages.clear();
							adapter.notifyDataSetChanged();
						}
						swipeLayout.setRefreshing(false);
						loadmoreListView.onLoadComplete();
						loadmoreListView.loadMoreView.setText("");
					}
					isLoading = false;
				}

				@Override
				public void onGetFailed() {
					Log.d(MyCommentFragment.TAG, "load message fail");
					loadFail();
					isLoading = false;
				}
			});
			BaseBean baseBean = new BaseBean();
			baseBean.setObjectId(before);
			messageControl.setType(2);
			messageControl.getBaseBeans(baseBean);

		}
	}

	/**
	 * needClear is true for refreshes and false for paging, where the new page is appended after
	 * the existing rows.
	 */
	private void loadSuccess(List<MessageBean> posts, boolean needClear) {
		Log.d(TAG, "load success");
		if (needClear) {
			messages.clear();
		}
		messages.addAll(posts);
		ivLoadFail.setVisibility(View.GONE);
		loadmoreListView.setVisibility(View.VISIBLE);
		swipeLayout.setRefreshing(false);
		loadmoreListView.onLoadComplete();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The list is hidden but its data is kept, so a later success shows it again with the fail
	 * image hidden.
	 */
	private void loadFail() {
		Log.d(TAG, "load fail");
		ivLoadFail.setVisibility(View.VISIBLE);
		loadmoreListView.setVisibility(View.GONE);
		swipeLayout.setRefreshing(false);
	}

	@Override
	public void onClick(View v) {
		// The send button is the only view registered with this listener.
		sendComment();
	}
}
