/*
 * Binds a paged friend list: avatar, user name and a summary of the friend's children profiles.
 * Binding the last row asks the MyFriendFragment given to setLoadMore for more, passing that
 * friend's getRelationAt value. Rows reuse a ViewHolder from the view tag, and the holder and
 * gender label live in fields that each bind overwrites.
 */
package com.solrevo.mua.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.api.pojo.Profile;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.fragment.MyFriendFragment;
import com.solrevo.mua.provider.QiniuParam;
import com.solrevo.mua.util.DateUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;
import java.util.List;

public class FriendListAdapter extends BaseAdapter{

    private Context mContext;
    private List<User> friends;
    /**
     * Overwritten on every getView call, so it only ever refers to the row being bound.
     */
    private ViewHolder viewHolder = null;
    /**
     * Gender label shared across rows; each bind that has a profile sets it anew before use.
     */
    private String mGender = "男孩";
    private Boolean isFriendList = true;
    private MyFriendFragment fragment;

    public FriendListAdapter(Context context,List<User> friends ) {
        super();
        this.mContext = context;
        this.friends = friends;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend_list, parent, false);
            viewHolder.mUserIcon = (SimpleDraweeView) convertView.findViewById(R.id.cv_user_icon);
            viewHolder.mBabyName = (TextView) convertView.findViewById(R.id.tv_baby_name);
            viewHolder.mBabyAge = (TextView) convertView.findViewById(R.id.tv_baby_age);
            viewHolder.mUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            viewHolder.mPoint = (TextView) convertView.findViewById(R.id.tv_point);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        User friend = friends.get(position);
        // More than one child shows only a count; with one child it shows gender, name and age;
        // with none the child fields are cleared.
        int childrenCount = friend.getProfiles().size();
        if(childrenCount > 1) {
            viewHolder.mPoint.setVisibility(View.GONE);
            // E.g. three profiles show "3个萌宝" in the age view and hide mPoint.
            viewHolder.mBabyAge.setText(childrenCount + "个萌宝");
            viewHolder.mBabyName.setText("");
            viewHolder.mPoint.setText("");
        } else {
            Profile profileBean = null;
            List<Profile> profiles = friend.getProfiles();
            if(profiles.size() > 0) profileBean = profiles.get(0);
            if(profileBean != null) {
                // Gender 1 picks the girl label; any other value picks the boy label.
                if(profileBean.getGender() == 1) {
                    mGender = "女孩";
                } else {
                    mGender = "男孩";
                }
                viewHolder.mBabyName.setText(mGender + friend.getProfiles().get(0).getName());
                viewHolder.mPoint.setVisibility(View.VISIBLE);
                // The first profile's birthday goes through DateUtils.getDate and then getAge to
                // give the age text.
                Date birthday = DateUtils.getDate(friend.getProfiles().get(0).getBirthday());
                String age = DateUtils.getAge(birthday);
                viewHolder.mBabyAge.setText(age);
            } else {
                viewHolder.mPoint.setVisibility(View.GONE);
                viewHolder.mBabyAge.setText("");
                viewHolder.mBabyName.setText("");
            }
        }
        viewHolder.mUserName.setText(friend.getName());
        // The small-head parameter string is appended to the avatar URL before parsing.
        Uri imageUrl = Uri.parse(friend.getAvatar() + QiniuParam.HEAD_SMALL);

        viewHolder.mUserIcon.setImageURI(imageUrl);
        // Runs on every bind of the last row, so scrolling back to it asks for more again;
        // setLoadMore must have been called first.
        if(position == friends.size() -1) {
            fragment.loadMore(friend.getRelationAt());
        }
        return convertView;
    }

    public void setLoadMore(MyFriendFragment fragment) {
        this.fragment = fragment;
    }


    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    class ViewHolder {
        SimpleDraweeView mUserIcon;
        TextView mBabyName;
        TextView mBabyAge;
        TextView mUserName;
        TextView mPoint;
    }
}
