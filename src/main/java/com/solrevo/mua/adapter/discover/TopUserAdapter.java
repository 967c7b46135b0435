/*
 * Shows a row of users in a RecyclerView, each item an avatar image and a name, and opens the user
 * detail screen when an item is tapped. setData swaps in the backing list and refreshes the view.
 * onBindViewHolder fills a row and stores its position in the item view's tag. The shared click
 * listener reads that tag back to pick the user from mData, so binding must have run before a
 * click can resolve its user.
 */
package com.solrevo.mua.adapter.discover;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.activity.UserDetailActivity;
import com.solrevo.mua.api.pojo.UserBase;
import com.solrevo.mua.provider.QiniuParam;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class TopUserAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<UserBase> mData = new ArrayList<>();

    public TopUserAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout_* attributes on the item layout's root are
        // not applied from the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_discover_topuser, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        String pic = mData.get(position).getAvatar();
        String title = mData.get(position).getName();
        viewHolder.textView.setText(title);
        // The image URL is the avatar string with QiniuParam.HEAD_SMALL appended to it.
        viewHolder.draweeView.setImageURI(Uri.parse(pic + QiniuParam.HEAD_SMALL));
        // The adapter position at bind time; ItemClickListener reads it to find the tapped user.
        holder.itemView.setTag(position);
    }

    /**
     * A null list keeps the current data but still refreshes. The list is kept by reference, so
     * later changes by the caller show up on the next bind.
     */
    public void setData(List<UserBase> data) {
        if (data != null) {
            mData = data;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView draweeView;
        public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            draweeView = (SimpleDraweeView) itemView.findViewById(R.id.civ_user_head);
            textView = (TextView) itemView.findViewById(R.id.tv_user_name);
            // Each holder gets its own listener, but every listener reads the adapter's shared
            // mData.
            itemView.setOnClickListener(new ItemClickListener());
        }

    }

    private class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int pos = (Integer) v.getTag();
            UserBase user = mData.get(pos);
            Intent intent = new Intent();
            intent.setClass(mContext, UserDetailActivity.class);
            // The tapped user's id goes to UserDetailActivity under the "userObjectId" key.
            intent.putExtra("userObjectId", user.getId());
            mContext.startActivity(intent);
        }
    }

}
