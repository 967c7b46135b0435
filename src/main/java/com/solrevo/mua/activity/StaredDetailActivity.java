/*
 * Shows the pictures that have been starred in a pull-to-refresh list that loads further pages as
 * the user scrolls to the bottom. getStarMessage asks StarControl for a page, anchored after a
 * given ShowBean or from the top when the anchor is null. Its callback hands the response to
 * refreshView, which first fills each star's user through checkUserBean and then appends to or
 * replaces mShowBeans, the same list the adapter renders. The isLoading and isComplete flags gate
 * onScrollStateChanged, so only one page request runs at a time and none runs after the last page.
 */
package com.solrevo.mua.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.solrevo.mua.R;
import com.solrevo.mua.adapter.StaredDetailAdapter;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.bean.BaseBean;
import com.solrevo.mua.bean.ShowBean;
import com.solrevo.mua.bean.StarBean;
import com.solrevo.mua.bean.StarDetailBean;
import com.solrevo.mua.control.Listener.GetControlListener;
import com.solrevo.mua.control.StarControl;
import com.solrevo.mua.view.LoadmoreListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示过亲过亲的图
 * 
 */
public class StaredDetailActivity extends BaseActivity implements AbsListView.OnScrollListener {

	private SwipeRefreshLayout srl_stared;
	private LoadmoreListView lv_stared;
	private StaredDetailAdapter adapter;
	/**
	 * Set true when a request is issued and cleared in either callback; while it is true,
	 * reaching the list end starts no new request.
	 */
	private boolean isLoading = false;
	/**
	 * Becomes true once a page comes back empty or short, and is cleared only by pull-to-refresh,
	 * which restarts from the first page.
	 */
	private boolean isComplete = false;
	private StarDetailBean starDetailBean;

	/**
	 * Passed to StaredDetailAdapter by reference, so changing it and then calling
	 * notifyDataSetChanged updates the list.
	 */
	private List<ShowBean> mShowBeans = new ArrayList<ShowBean>();// ShowBean的集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stared_detail);
		initActionBar();
		findViews();
		// A null anchor with needClear true fetches the first page and replaces any existing
		// items.
		getStarMessage(null, true);
	}

	private void initActionBar() {
		this.getSupportActionBar().setLogo(android.R.color.transparent);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void findViews() {
		srl_stared = (SwipeRefreshLayout) findViewById(R.id.srl_stared);
		lv_stared = (LoadmoreListView) findViewById(R.id.lv_stared);
		srl_stared.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Reset so that paging can resume after a reload, even if earlier pages had
				// reached the end.
				isComplete = false;
				getStarMessage(null, true);
			}
		});
		lv_stared.setOnScrollListener(this);
		adapter = new StaredDetailAdapter(mContext, mShowBeans);
		lv_stared.setAdapter(adapter);
	}

	/**
	 * 获得亲过亲的图数据
	 * 
	 * @param bean
	 * @param needClear
	 */
	private void getStarMessage(ShowBean bean, final boolean needClear) {
		isLoading = true;
		StarControl starControl = new StarControl(this);
		// needClear is final so the callback, which runs after this method returns, can tell a
		// refresh from an append.
		starControl.setGetControlListener(new GetControlListener() {

			@Override
			public void onGetSuccess(List<? extends BaseBean> baseBeans) {
				isLoading = false;
				if (baseBeans != null) {
					// Only the first element is read; the response carries one StarDetailBean
					// holding both the shows and their users.
					starDetailBean = (StarDetailBean) baseBeans.get(0);
					refreshView(starDetailBean, needClear);
				}
			}

			@Override
			public void onGetFailed() {
				isLoading = false;
				lv_stared.onLoadComplete();
				srl_stared.setRefreshing(false);
			}
		});
		starControl.getBaseBeans(bean);
	}

	/**
	 * 滑动监听事件
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page loads only when the last row is visible, scrolling has stopped, no request
		// is in flight and the end has not been reached.
		if (view.getLastVisiblePosition() == view.getCount() - 1
				&& scrollState == SCROLL_STATE_IDLE && isLoading == false
				&& isComplete == false) {
			lv_stared.onLoad();
			// The last loaded show is the anchor, so the control fetches the items that follow it.
			getStarMessage(mShowBeans.get(mShowBeans.size() - 1), false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Swipe refresh is enabled only at the top of the list, so a downward pull in mid-list
		// scrolls instead of refreshing.
		if (firstVisibleItem == 0) {
			srl_stared.setEnabled(true);
		} else {
			srl_stared.setEnabled(false);
		}
	};

	/**
	 * 刷新视图
	 * 
	 * @param detailBean
	 * @param needClear
	 */
	private void refreshView(StarDetailBean detailBean,
			boolean needClear) {
		List<ShowBean> newShowBeans = checkUserBean(detailBean);

		lv_stared.onLoadComplete();
		if (needClear) {
			// The list is cleared only when the response arrives, so on a refresh the old items
			// stay visible until then.
			mShowBeans.clear();
		}
		if (newShowBeans == null || newShowBeans.size() <= 0) {// 若请求返回数据为空
			isComplete = true;
			adapter.notifyDataSetChanged();
		} else {
			mShowBeans.addAll(newShowBeans);
			adapter.notifyDataSetChanged();

			// 请求返回数据不足10条
			if (newShowBeans.size() < 10) {
				isComplete = true;
			}
		}

		if (isComplete) {
			if (lv_stared.loadMoreView.getVisibility() == View.VISIBLE) {
				lv_stared.loadMoreView.setVisibility(View.GONE);
			}
		} else {
			if (lv_stared.loadMoreView.getVisibility() == View.GONE) {
				lv_stared.loadMoreView.setVisibility(View.VISIBLE);
			}
		}
		// Stops the pull-to-refresh spinner once the reload has been applied.
		if (srl_stared.isRefreshing()) {
			srl_stared.setRefreshing(false);
		}
	}

	/**
	 * Replaces each star's user with the User from the response's user list that has the same id,
	 * so rows can show full avatars; a star with no match keeps its own user. The show list is
	 * changed in place and returned, or null comes back when the response has none. The loop makes
	 * shows × stars × users comparisons, and break stops at the first match.
	 */
	private List<ShowBean> checkUserBean(StarDetailBean bean) {
		List<ShowBean> newShowBeans = bean.getShowBeans();
		List<User> newUserBeans = bean.getUserBeans();
		if (newShowBeans != null) {
			for (int i = 0; i < newShowBeans.size(); i++) {
				for (int j = 0; j < newShowBeans.get(i).getStarBeans().size(); j++) {
					for (int k = 0; k < newUserBeans.size(); k++) {
						if (newShowBeans.get(i).getStarBeans().get(j)
								.getUserBean().getId()
								.equals(newUserBeans.get(k).getId())) {
							newShowBeans
									.get(i)
									.getStarBeans()
									.get(j)
									.setUserBean(
											newUserBeans.get(k));
							break;
						}
					}
				}
			}
		}
		return newShowBeans;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts on resume and ends on pause under the same name, so each visit is
		// timed as one span.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("Message.Star");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Message.Star");
		MobclickAgent.onPause(this);
	}
}
