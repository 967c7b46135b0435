/*
 * Binds comment rows: author avatar and name, the body with a reply prefix when it refers to
 * another user, and a day label from the creation time. Rows are recycled through a ViewHolder
 * kept in the view tag, and tapping an avatar opens that user's detail screen.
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
import com.solrevo.mua.activity.UserDetailActivity;
import com.solrevo.mua.api.pojo.Comment;
import com.solrevo.mua.api.pojo.UserBase;
import com.solrevo.mua.util.DateUtils;
import com.solrevo.mua.view.HeadImageView;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private Context mContext;
    private List<Comment> comments;


    public CommentAdapter(Context context, List<Comment> comments) {
        super();
        this.mContext = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A new row inflates the layout and caches its four child views; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_topic_comment, parent, false);
            holder.civ_user_head = (HeadImageView) convertView.findViewById(R.id.civ_user_head);
            holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final UserBase userBean = comments.get(position).getUser();
        // A comment without a user gets a null avatar URL here and a null name below.
        holder.civ_user_head.setImageURL( userBean != null ?userBean.getAvatar() : null);

        if (userBean != null) {
            // The listener captures this row's user, so the opened screen receives that user's id
            // under "userObjectId".
            holder.civ_user_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserDetailActivity.class);
                    intent.putExtra("userObjectId", userBean.getId());
                    mContext.startActivity(intent);
                }
            });
        }

        String referUserName = comments.get(position).getReferUserName();
        // The literal text "null" counts as no referred user, just like null and the empty string.
        if (referUserName == null || referUserName.equals("") || referUserName.equals("null")) {
            holder.tv_comment.setText(comments.get(position).getBody());
        } else {
            // E.g. referred name "x" and body "ok" give "回复x:ok".
            holder.tv_comment.setText("回复" + comments.get(position).getReferUserName() +
                    ":" + comments.get(position).getBody());
        }
        holder.tv_user_name.setText( userBean != null?userBean.getName() : null);
        // DateUtils.calculateDay turns the created value into the day label.
        holder.tv_day.setText(DateUtils.calculateDay(comments.get(position).getCreated()));

        return convertView;
    }

    /**
     * Holds the row's views so recycled rows skip findViewById.
     */
    class ViewHolder {
        HeadImageView civ_user_head;
        TextView tv_user_name;
        TextView tv_comment;
        TextView tv_day;
    }

}
