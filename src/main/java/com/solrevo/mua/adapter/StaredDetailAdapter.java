/*
 * Renders each starred ShowBean as a row showing its star count, the time of its latest star, a
 * thumbnail that opens ShowDetailActivity, and a grid of the users who starred it. The grid is fed
 * by a UserHeadAdapter built fresh on every bind from that show's StarBean list. Each avatar opens
 * UserDetailActivity with the star's user bean. The avatars depend on the users the activity has
 * already filled into each StarBean.
 */
package com.solrevo.mua.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.activity.ShowDetailActivity;
import com.solrevo.mua.activity.UserDetailActivity;
import com.solrevo.mua.bean.ShowBean;
import com.solrevo.mua.bean.StarBean;
import com.solrevo.mua.provider.QiniuParam;
import com.solrevo.mua.util.DateUtils;
import com.solrevo.mua.util.DensityUtils;
import com.solrevo.mua.util.ImageUtils;
import com.solrevo.mua.util.ScreenUtils;
import com.solrevo.mua.view.HeadImageView;
import com.solrevo.mua.view.NonScrollableGridView;
import com.solrevo.mua.view.ShowImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 亲过亲的图的详细情况适配器
 */
public class StaredDetailAdapter extends BaseAdapter {

	/**
	 * The constructor replaces the initial empty list with the caller's list, so the adapter
	 * renders the activity's own collection.
	 */
	private List<ShowBean> shows = new ArrayList<ShowBean>();// ShowBean的集合

	private Context mContext;

	public StaredDetailAdapter(Context context, List<ShowBean> showBeans) {
		shows = showBeans;
		mContext = context;
	}

	@Override
	public int getCount() {
		return shows.size();
	}

	@Override
	public Object getItem(int position) {
		return shows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_stared_detail, parent, false);
			holder.tv_stared_number = (TextView) convertView
					.findViewById(R.id.tv_stared_number);// 几人亲过
			holder.tv_started_time = (TextView) convertView
					.findViewById(R.id.tv_started_time);// 最近亲在
			holder.iv_show = (ShowImageView) convertView
					.findViewById(R.id.iv_show);
			holder.gv_star_users = (NonScrollableGridView) convertView
					.findViewById(R.id.gv_star_users);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ShowBean showBean = shows.get(position);

		// The count is followed by "人亲过", so a count of 3 reads "3人亲过".
		holder.tv_stared_number.setText(showBean.getStarCount() + "人亲过");
		holder.tv_started_time.setText("最近亲在"
				+ DateUtils.calculateDay(showBean.getLastStarAt()));// 最近被亲在

		holder.iv_show.setImageUrl(showBean.getPic() + QiniuParam.SHOW_SMALL);// 填充图片
		// showBean is final, so the listener opens the show bound here; a later bind of this row
		// sets a new listener.
		holder.iv_show.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示图片的详细信息
				Intent intent = new Intent(mContext, ShowDetailActivity.class);
				intent.putExtra(ShowDetailActivity.ARG_ID, showBean.getObjectId());
				mContext.startActivity(intent);
			}

		});
		// A new grid adapter is built on every bind, so a recycled row's grid shows this show's
		// stars and not those of the earlier one.
		UserHeadAdapter userHeadAdapter = new UserHeadAdapter(showBean);
		holder.gv_star_users.setAdapter(userHeadAdapter);

		return convertView;
	}

	// show显示的物件
	class ViewHolder {
		TextView tv_stared_number;// 几人亲过图
		TextView tv_started_time;// 最近亲在
		ShowImageView iv_show;// 被亲图，显示
		NonScrollableGridView gv_star_users;// 显星人的头像
	}

	// 星人适配器
	class UserHeadAdapter extends BaseAdapter {
		/**
		 * The constructor replaces this with the show's own StarBean list.
		 */
		private List<StarBean> stars = new ArrayList<StarBean>();

		public UserHeadAdapter(ShowBean showBean) {
			this.stars = showBean.getStarBeans();
		}

		@Override
		public int getCount() {
			return stars.size();
		}

		@Override
		public Object getItem(int position) {
			return stars.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new view is built on every call and convertView is ignored, so grid cells are
			// never recycled.
			HeadImageView circleImageView = new HeadImageView(mContext);
			// The side is one eighth of the screen width minus 8dp in pixels. If the screen is
			// 1080 pixels wide and 8dp converts to 24 pixels, the side is 135 - 24 = 111 pixels.
			int width = ScreenUtils.getScreenWidth(mContext) / 8
					- DensityUtils.dp2px(mContext, 8.0F);
			circleImageView.setLayoutParams(new AbsListView.LayoutParams(width,
					width));
			circleImageView.setImageURL(ImageUtils
					.translateHeadViewUrl(stars.get(position).getUserBean()
							.getAvatar()));
			circleImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							UserDetailActivity.class);// 进入用户详细信息
					// The whole user bean is passed under "user", while the message adapters pass
					// "userObjectId"; this putExtra overload compiles only if the bean is
					// Serializable or Parcelable.
					intent.putExtra("user", stars.get(position).getUserBean());
					mContext.startActivity(intent);
				}
			});
			return circleImageView;
		}

	}

}
