/*
 * Binds comment MessageBeans to rows that show a title name, a date, the comment body, an avatar
 * and a thumbnail of the show. Rows are recycled through a ViewHolder stored in the view tag.
 * Tapping the thumbnail opens ShowDetailActivity for the message's show. The avatar opens
 * UserDetailActivity only when it falls back to the message's user.
 */
package com.solrevo.mua.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.activity.ShowDetailActivity;
import com.solrevo.mua.activity.UserDetailActivity;
import com.solrevo.mua.bean.MessageBean;
import com.solrevo.mua.bean.ShowBean;
import com.solrevo.mua.bean.UserBean;
import com.solrevo.mua.provider.QiniuParam;
import com.solrevo.mua.util.DateUtils;
import com.solrevo.mua.util.StringUtil;
import com.solrevo.mua.view.HeadImageView;
import com.solrevo.mua.view.ShowImageView;

import java.util.List;

/**
 * 评论的适配器
 * 
 */
public class MyCommentAdapter extends BaseAdapter {

	/**
	 * The caller's list is held directly, so changes to it appear after notifyDataSetChanged.
	 */
	private List<MessageBean> messages;// messageBean的集合
	private Context context;

	public MyCommentAdapter(Context context, List<MessageBean> messageBeans) {
		this.messages = messageBeans;
		this.context = context;
	}

	@Override
	public int getCount() {
		return messages.size();// 返回消息个数
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);// 返回当前条目
	}

	@Override
	public long getItemId(int position) {
		return position;// 返回条目位置
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are inflated and looked up only for a new row; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_my_comment, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.civAvatar = (HeadImageView) convertView
					.findViewById(R.id.civ_avatar);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_message_title);
			viewHolder.tvDate = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHolder.tv_message_note = (TextView) convertView
					.findViewById(R.id.tv_message_note);
			viewHolder.ivShow = (ShowImageView) convertView
					.findViewById(R.id.iv_show);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final MessageBean message = messages.get(position);// 获得消息列表中当前条目的对象

		// A missing sender is replaced inside the MessageBean itself with an empty-named user. The
		// replacement stays on the message, so later binds and the checks below never see null.
		if (message.getFromUserBean() == null) {
			UserBean fromUser = new UserBean();
			fromUser.setName("");
			fromUser.setAvatar("");
			message.setFromUserBean(fromUser);
		}
		if (message.getUserBean() != null)
			viewHolder.tvTitle.setText(message.getUserBean().getName());
		viewHolder.tvDate.setText(DateUtils.calculateDay(message.getCreated()));
		viewHolder.ivShow.setTag(message.getShowId());
		viewHolder.civAvatar.setTag(message.getFromUserId());
		viewHolder.tv_message_note.setText(message.getBody());

		// This is always true after the replacement above.
		if (message.getFromUserBean() != null) {
			String avatarUrl = message.getFromUserBean().getAvatar();
			// The sender's avatar is preferred. An empty one, as in a replaced sender, falls back
			// to getUserBean's avatar. Only that fallback attaches a click listener, which opens
			// the user by objectId.
			if (StringUtil.isNotNull(avatarUrl)) {
				viewHolder.civAvatar.setImageURL(avatarUrl);
				viewHolder.civAvatar.setOnClickListener(null);
			} else {
				if (message.getUserBean() != null) {
					avatarUrl = message.getUserBean().getAvatar();
					viewHolder.civAvatar.setImageURL(avatarUrl);
					viewHolder.civAvatar.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							Intent intent = new Intent();
							intent.setClass(context, UserDetailActivity.class);
							intent.putExtra("userObjectId", message.getUserBean()
									.getObjectId());
							context.startActivity(intent);
						}
					});
				}
			}
		}

		viewHolder.ivShow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The show is read at click time, and the detail page opens only when its objectId
				// is non-empty.
				ShowBean show = message.getShowBean();
				if (show != null && show.getObjectId() != null
						&& !show.getObjectId().equals("")) {
					Intent intent = new Intent(context, ShowDetailActivity.class);
					intent.putExtra(ShowDetailActivity.ARG_ID, message
							.getShowBean().getObjectId());
					context.startActivity(intent);
				}
			}
		});

		if (message.getShowBean() != null) {
			String showImageUrl = message.getShowBean().getPic();
			// QiniuParam.SHOW_SMALL is appended to the picture URL as a suffix.
			viewHolder.ivShow.setImageUrl(showImageUrl + QiniuParam.SHOW_SMALL);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		HeadImageView civAvatar;
		TextView tvTitle;
		TextView tvDate;
		TextView tv_message_note;
		ShowImageView ivShow;
	}
}
