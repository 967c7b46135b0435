/*
 * Lists recommended users with a name, an avatar and a follow button whose label reflects each
 * user's followed flag. getView binds a row and wires its button to flow, which picks unFlow or
 * flow from the flag's value at tap time. Only a successful server reply changes the flag and the
 * button text; a failed one leaves both as they were.
 */
package com.solrevo.mua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.UserServer;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.view.HeadImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendRecommendAdapter extends BaseAdapter {

    private List<User> userBeans = new ArrayList<>();
    private Context context;
    /**
     * The current user's id, read once in the constructor and passed as the second argument to
     * every flow and unFlow request.
     */
    private String meid = "";
    private List<TextView> followTvList = new ArrayList<TextView>();
    private Map<Integer, Boolean> followList = new HashMap<>();

    public FriendRecommendAdapter(Context context, List<User> users) {
        this.context = context;
        this.userBeans = users;
        meid = LocalDataManager.getUid();
    }

    public int getCount() {
        return this.userBeans.size();
    }

    public Object getItem(int position) {
        return this.userBeans.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the holder stored as the convertView tag; otherwise inflates item_friend_recommend
     * and caches its child views.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendRecommendAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new FriendRecommendAdapter.ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_recommend, parent, false);
            holder.cv_user_icon = (HeadImageView) convertView.findViewById(R.id.cv_user_icon);
            holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.tv_user_category = (TextView) convertView.findViewById(R.id.tv_user_category);
            holder.tv_isfollowed = (TextView) convertView.findViewById(R.id.tv_isfollowed);
            convertView.setTag(holder);
        } else {
            holder = (FriendRecommendAdapter.ViewHolder) convertView.getTag();
        }
        final User userBean = userBeans.get(position);
        //绑定
        holder.tv_user_name.setText(userBean.getName());
        holder.cv_user_icon.setImageURL(userBean.getAvatar());
        // Followed users get '取消关注' and the others '+关注'; the callbacks in flow write the same two
        // strings.
        holder.tv_isfollowed.setText(userBean.isFollowed() ? "取消关注" : "+关注");

        // The listener is replaced on each bind and captures the user at this position, so a
        // recycled row sends requests for the item it now shows.
        holder.tv_isfollowed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flow(userBean, (TextView) view);
            }
        });

        return convertView;
    }

    /**
     * Reads user.isFollowed() when tapped: true sends unFlow and false sends flow. A followed user
     * tapped once is unfollowed on success and relabelled '+关注'; a second tap then follows again
     * and sets '取消关注'.
     */
    public void flow(final User user, final TextView v) {
        UserServer us = Agent.getUserServer();
        String otherId = user.getId();
        if (user.isFollowed()) { //取消关注
            us.unFlow(otherId, meid, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    user.setIsFollowed(false);
                    // getView sets this text from the follow state; the success callback keeps
                    // it in step.
                    v.setText("+关注");
                }

                @Override
                public void failure(RetrofitError retrofitError) {

                }
            });
        } else {//关注
            us.flow(otherId, meid, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    user.setIsFollowed(true);
                    v.setText("取消关注");
                }

                @Override
                public void failure(RetrofitError retrofitError) {

                }
            });
        }
    }

    /**
     * Child views of one row, held as the row's tag.
     */
    class ViewHolder {
        HeadImageView cv_user_icon;
        TextView tv_user_name;
        TextView tv_user_category;
        TextView tv_isfollowed;
    }
}
