/*
 * Binds notice MessageBeans to rows with a title built from the message category, a date, the
 * sender's avatar and a show thumbnail. Rows are recycled through a ViewHolder, and each bind
 * resets the thumbnail before loading a new one. Tapping the avatar opens UserDetailActivity for
 * the sender when the sender has an id.
 */
package com.solrevo.mua.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.activity.UserDetailActivity;
import com.solrevo.mua.bean.MessageBean;
import com.solrevo.mua.bean.UserBean;
import com.solrevo.mua.util.DateUtils;
import com.solrevo.mua.util.ImageUtils;
import com.solrevo.mua.view.HeadImageView;

import java.util.List;

/**
 * 通知信息的适配器
 * 
 */
public class MyNoticeAdapter extends BaseAdapter {

	private List<MessageBean> messages;// messageBean的集合
	private Context context;

	public MyNoticeAdapter(Context context, List<MessageBean> messageBeans) {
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
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_my_notice, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.noticeAvatar = (HeadImageView) convertView
					.findViewById(R.id.notice_avatar);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_message_title);
			viewHolder.tvDate = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHolder.ivShow = (ImageView) convertView
					.findViewById(R.id.iv_show);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The thumbnail is cleared first, so a recycled row does not keep the previous message's
		// picture when this message has no show.
		viewHolder.ivShow.setImageBitmap(null);
		final MessageBean message = messages.get(position);// 获得消息列表中当前条目的对象

		String title = "";
		// The empty-named replacement lets categories 30 and 40 concatenate the sender's name
		// safely; the title then becomes just the body.
		if (message.getFromUserBean() == null) {
			UserBean fromUser = new UserBean();
			fromUser.setName("");
			fromUser.setAvatar("");
			message.setFromUserBean(fromUser);
		}
		// Categories 30 and 40 put the sender's name directly before the body with no separator: a
		// name "X" and a body "Y" give "XY". Category 50 uses the body alone, and any other
		// category leaves the title empty.
		switch (message.getCategory()) {
		case 30:
		case 40:
			title = message.getFromUserBean().getName() + message.getBody();
			break;
		case 50:
			title = message.getBody();
			break;
		default:
			break;
		}
		viewHolder.tvTitle.setText(title);
		viewHolder.tvDate.setText(DateUtils.calculateDay(message.getCreated()));
		viewHolder.ivShow.setTag(message.getShowId());
		viewHolder.noticeAvatar.setTag(message.getFromUserId());

		String showImageUrl = "";
		// This is always true after the replacement above.
		if (message.getFromUserBean() != null) {
			viewHolder.noticeAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The sender id is read at tap time, and nothing opens when it is null or
					// empty.
					String id = message.getFromUserBean().getObjectId();
					if (id != null && !id.equals("")) {
						Intent intent = new Intent();
						intent.setClass(context, UserDetailActivity.class);
						intent.putExtra("userObjectId", message
								.getFromUserBean().getObjectId());
						context.startActivity(intent);
					}
				}
			});

			String avatarUrl = message.getFromUserBean().getAvatar();
			// An empty sender avatar falls back to getUserBean's avatar; if that bean is null too,
			// the avatar is left unset.
			if (avatarUrl != null && !avatarUrl.equals("")) {
				viewHolder.noticeAvatar.setImageURL(avatarUrl);
			} else {
				if (message.getUserBean() != null) {
					avatarUrl = message.getUserBean().getAvatar();
					viewHolder.noticeAvatar.setImageURL(avatarUrl);
				}

			}
		}
		if (message.getShowBean() != null) {
			// The suffix from ImageUtils.createImageSizeField(100) is appended to the picture URL,
			// and the combined string is parsed into a Uri.
			showImageUrl = message.getShowBean().getPic()
					+ ImageUtils.createImageSizeField(100);
			viewHolder.ivShow.setImageURI(Uri.parse(showImageUrl));
		}

		return convertView;
	}

	class ViewHolder {
		HeadImageView noticeAvatar;
		TextView tvTitle;
		TextView tvDate;
		ImageView ivShow;
	}
}
