/*
 * Shows a list of users from the server, each row with a name, an avatar and a follow toggle, and
 * sends follow or unfollow requests when the toggle is tapped. getView binds each row, writes the
 * row's followed state into the static isChecked map keyed by position, and attaches an
 * AttentionOnClickListener that holds that row's user and position. On a click the listener
 * requires a login, then flips isChecked and the button text at once and calls attentionOperation.
 * attentionOperation sends the server request and updates the user's followed flag only when the
 * request succeeds. Because getView reloads isChecked from that flag, a rebound row shows the
 * model's state.
 */
package com.solrevo.mua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.UserServer;
import com.solrevo.mua.api.pojo.UserBase;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.view.HeadImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendListOnServerAdapter extends BaseAdapter {

    private Context mContext;
    private List<UserBase> friendOnServerList;
    /**
     * Followed state per row position, rebuilt by each constructor; being static, the map from the
     * most recently built adapter is the one every instance reads.
     */
    public static Map<Integer, Boolean> isChecked;
    /**
     * Holder of the row bound most recently; getView reassigns it on every call, so it only refers
     * to the current row within one getView pass.
     */
    private ViewHolder viewHolder = null;

    public FriendListOnServerAdapter(Context context, List<UserBase> friends) {
        mContext = context;
        friendOnServerList = friends;
        initCheckStatus();
    }

    /**
     * Seeds every position from 0 to size-1 with false so lookups before a row is bound do not
     * return null; three friends give {0:false, 1:false, 2:false}.
     */
    private void initCheckStatus() {
        isChecked = new HashMap<Integer, Boolean>();
        for (int i = 0; i < friendOnServerList.size(); i++) {
            isChecked.put(i, false);
        }
    }

    @Override
    public int getCount() {
        return friendOnServerList.size();
    }

    @Override
    public Object getItem(int position) {
        return friendOnServerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_all_top_user, parent, false);
            viewHolder.mUserIcon = (HeadImageView) convertView.findViewById(R.id.image_view);
            viewHolder.mUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            viewHolder.attention = (TextView) convertView.findViewById(R.id.btn_flow);
            viewHolder.mViewLine = convertView.findViewById(R.id.view_line);
            // The holder is stored as the tag so a recycled view skips the findViewById lookups.
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        final UserBase friend = friendOnServerList.get(position);
        viewHolder.mUserName.setText(friend.getName());
        viewHolder.mUserIcon.setImageURL(friend.getAvatar());

        // Each bind overwrites this entry from the model, so the label below follows
        // friend.isFollowed() rather than any earlier click on this position.
        isChecked.put(position, friend.isFollowed());
        // The button's tag is the button itself; onClick reads it back to update the exact view
        // that was tapped.
        viewHolder.attention.setTag(viewHolder.attention);

        // A new listener on each bind captures this row's user and position, so a recycled view
        // acts on the item it now shows.
        viewHolder.attention.setOnClickListener(new AttentionOnClickListener(friend, position));

        // Followed rows show '已关注' in text_color; other rows show ' + 关注' in main_color, the same
        // pairs onClick writes.
        if (isChecked.get(position)) {
            viewHolder.attention.setText("已关注");
            viewHolder.attention.setTextColor(mContext.getResources().getColor(R.color.text_color));

        } else {
            viewHolder.attention.setText(" + 关注");
            viewHolder.attention.setTextColor(mContext.getResources().getColor(R.color.main_color));

        }

        // The divider is only made visible when the list holds two or more users; with one user it
        // keeps whatever visibility the layout gives it.
        if (friendOnServerList.size() > 1) {
            viewHolder.mViewLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Click handler for one row's follow button, keeping the user and position given at bind time.
     */
    class AttentionOnClickListener implements View.OnClickListener {

        private UserBase friend;
        private int position;

        public AttentionOnClickListener(UserBase friend, int position) {
            this.friend = friend;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // When isLogin returns false only a '请先登录' toast is shown; isChecked, the label and
            // the server are left untouched.
            boolean isLogin = LocalDataManager.AuthenticationHelper.isLogin(mContext, false);
            if (isLogin) {
                int vid = v.getId();
                // The clicked button itself (its own tag), not the shared viewHolder field, which
                // holds whichever row was bound last.
                TextView attention = (TextView) v.getTag();
                if (vid == attention.getId()) {

                    // The label and isChecked change right away, before the request returns; the
                    // user's own followed flag changes only in the success callback.
                    if (!isChecked.get(position)) {
                        isChecked.put(position, true);

                        // 关注
                        attentionOperation(friend, false);

                        attention.setText("已关注");
                        attention.setTextColor(mContext.getResources().getColor(R.color.text_color));

                    } else {
                        isChecked.put(position, false);

                        // 取消关注
                        attentionOperation(friend, true);

                        attention.setText(" + 关注");
                        attention.setTextColor(mContext.getResources().getColor(R.color.main_color));
                    }

                }
            } else {
                Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * isAttention false sends flow(otherId, meId) and true sends unFlow(otherId, meId); on success
     * the user's followed flag is set to true or false to match, and a failure leaves the flag as
     * it was.
     */
    private void attentionOperation(final UserBase userBean, boolean isAttention) {
        String otherId = userBean.getId();
        String meId = LocalDataManager.getUid();
        UserServer us = Agent.getUserServer();

        if (!isAttention) {// 关注
            us.flow(otherId, meId, new Callback<Response>() {

                @Override
                public void success(Response arg0, Response arg1) {
                    userBean.setIsFollowed(true);
                }

                @Override
                public void failure(RetrofitError arg0) {

                }
            });

        } else {
            us.unFlow(otherId, meId, new Callback<Response>() {
                @Override
                public void success(Response arg0, Response arg1) {
                    userBean.setIsFollowed(false);

                }

                @Override
                public void failure(RetrofitError arg0) {

                }
            });
        }
    }

    private void addFriend(UserBase userBean) {
    }

    /**
     * Caches the four child views of one row, attached to the row as its tag.
     */
    class ViewHolder {
        HeadImageView mUserIcon;
        TextView mUserName;
        TextView attention;
        View mViewLine;
    }
}
