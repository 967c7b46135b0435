/*
 * Shows either the users the current user follows or their fans, chosen by the "isFans" argument,
 * which is forwarded to the followUsers query. Each LoadTask blocks on the user service in the
 * background and applies the result on the main thread. A call with no argument clears and reloads
 * the list, while loadMore passes a "before" cursor and appends. mComplete is set once a page
 * comes back empty and stops further loadMore calls until a swipe refresh resets it. A long press
 * on a followed user offers to unfollow and removes the row once the server call succeeds.
 */
package com.solrevo.mua.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.solrevo.mua.R;
import com.solrevo.mua.activity.UserDetailActivity;
import com.solrevo.mua.adapter.FriendListAdapter;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.db.LocalDataManager;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

//关注或者粉丝fragment
public class MyFriendFragment extends Fragment {
	public final static String TAG = MyFriendFragment.class.getSimpleName();
	private Context mContext;
	private SwipeRefreshLayout swipeLayout;
	private ListView listview;
	private ImageView iv_load_fail;
	private List<User> userList;
	private FriendListAdapter adapter;
	private String mCurrentUserObjectId;
	/**
	 * 1 means the fans list, which disables the unfollow menu; the value is also sent to
	 * followUsers.
	 */
	private int isFans = 0;
	/**
	 * Set when a load returns null or no users; loadMore is ignored while it is true.
	 */
	private boolean mComplete = false;

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Requires an arguments bundle to have been set before creation; a missing key reads as 0,
		// the followed-users list.
		isFans = getArguments().getInt("isFans");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_my_friend, container, false);
		initView(rootView);
		configureView();
		// Runs with no argument, so the task clears the list before filling it.
		new LoadTask().execute();
		return rootView;
	}

	public void configureView() {
		configureSwipeLayout();
		configureListView();
	}

	private void initView(View rootView) {
		swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		listview = (ListView) rootView.findViewById(R.id.listview_friend);
		iv_load_fail = (ImageView) rootView.findViewById(R.id.iv_load_fail);
	}

	private void configureSwipeLayout() {
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting mComplete here lets paging work again after a refresh.
				mComplete = false;
				new LoadTask().execute();
			}
		});
	}

	private void configureListView() {
		//初始化adapter
		userList = new ArrayList<>();
		adapter = new FriendListAdapter(mContext, userList);
		adapter.setLoadMore(this);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(mContext, UserDetailActivity.class);
				// The clicked position is used directly as an index into userList.
				intent.putExtra("userObjectId", userList.get(position).getId());
				startActivity(intent);
			}
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Returning true consumes the long press without showing the menu.
				if (isFans == 1) {
					return true;
				}
				CharSequence[] menuItems = {"取消关注"};
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(null);
				builder.setItems(menuItems, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// position is captured when the menu opens and is read again only when an
						// item is picked.
						String followedUserId = userList.get(position).getId();
						String meId = LocalDataManager.getUid();
						Agent.getUserServer().unFlow(followedUserId, meId, new Callback<Response>() {
							@Override
							public void success(Response response, Response clientResponse) {
								// The row is removed by that captured position only after the
								// server confirms the unfollow.
								userList.remove(position);
								adapter.notifyDataSetChanged();
								Toast.makeText(mContext, "取消成功", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void failure(RetrofitError error) {
								Log.i(TAG, "delete friend fail");
							}
						});
					}
				});
				builder.show();
				return true;
			}
		});
	}

	/**
	 * before is forwarded as the paging cursor to followUsers; the call is dropped once mComplete
	 * is true.
	 */
	public void loadMore(String before) {
		if (!mComplete) {
			new LoadTask().execute(before);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	//加载失败
	private void loadFail() {
		Log.d(TAG, "load fail");
		// Uses the same visibility swap as the empty-result case in LoadTask.
		iv_load_fail.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread and touch views, while doInBackground
	 * makes the blocking network call.
	 */
	class LoadTask extends AsyncTask<String, Void, List<User>> {
		/**
		 * Kept per task instance, so a refresh and a page load in flight at the same time keep
		 * separate flags.
		 */
		private boolean clear = false;

		@Override
		protected void onPreExecute() {
			swipeLayout.setRefreshing(true);
		}

		@Override
		protected List<User> doInBackground(String... params) {
			String currentUserObjectId = LocalDataManager.getUid();
			String before = null;
			// No argument means a fresh load, so the list is cleared, on the main thread in
			// onPostExecute, where the adapter reads it.
			if (params.length != 0) {
				before = params[0];
			} else{
				clear = true;
			}
			// An exception leaves list null, which onPostExecute treats like an empty page and
			// marks loading complete.
			List<User> list = null;
			try {
				// A synchronous call returning the response body, allowed here because
				// doInBackground runs off the main thread.
				list = Agent.getUserServer().followUsers(currentUserObjectId, before, isFans).getResults();
			} catch (Exception e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<User> contacts) {
			swipeLayout.setRefreshing(false);
			// Clearing before adding makes a refresh replace the old rows instead of appending to
			// them.
			if (clear) {
				userList.clear();
				adapter.notifyDataSetChanged();
			}
			// For example, an empty refresh with no rows hides the list and shows the failure
			// image, while an empty next page with 20 rows already shown only sets mComplete.
			if (contacts == null || contacts.size() == 0) {
				mComplete = true;
				if (userList.size() == 0) {
					listview.setVisibility(View.GONE);
					iv_load_fail.setVisibility(View.VISIBLE);
				}
			} else {
				// Appends the page after existing rows and makes the list visible again if an
				// earlier empty load had hidden it.
				userList.addAll(contacts);
				listview.setVisibility(View.VISIBLE);
				iv_load_fail.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
