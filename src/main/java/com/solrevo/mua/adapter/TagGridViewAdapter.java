/*
 * Binds shows from the inherited cards list into grid cells, each with a picture sized from half
 * the screen width, the poster's name, a relative creation time, a star count and a star checkbox.
 * getView records each bound view in contentViews and each position's starred state in isStarred,
 * both kept by BaseStarAdapter. Clicks on the checkbox go to that class's StarClick with the row's
 * position. Count and item lookups treat a null cards list as empty.
 */
package com.solrevo.mua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.util.DateUtils;
import com.solrevo.mua.util.DensityUtils;
import com.solrevo.mua.util.ImageUtils;
import com.solrevo.mua.util.ScreenUtils;
import com.solrevo.mua.view.ShowImageView;

import java.util.List;

public class TagGridViewAdapter extends BaseStarAdapter {

    public TagGridViewAdapter(List<Show> shows, Context context) {
        super(context, shows);
    }

    @Override
    public int getCount() {
        if (cards != null) {
            return cards.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (cards != null) {
            return cards.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Inflation and sizing happen only for a new view; recycled views keep the size set
            // here.
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_activity_show, parent, false);
            holder = new ViewHolder();
            holder.paddingFrame = (FrameLayout) convertView.findViewById(R.id.activity_activity_padding);
            holder.ivShow = (ShowImageView) convertView.findViewById(R.id.iv_show);
            holder.ivAnimMua = (ImageView) convertView.findViewById(R.id.iv_anim_mua);

            holder.ivAnimMuaLove = (ImageView) convertView.findViewById(R.id.iv_anim_mua_love);

            // On a 1080 px wide screen the minimum and maximum width and height are 540, and the
            // layout params are 540 wide and 540 minus dp2px(mContext, 15) tall.
            int screenWidth = ScreenUtils.getScreenWidth(mContext);
            holder.ivShow.setMinimumHeight(screenWidth / 2);
            holder.ivShow.setMinimumWidth(screenWidth / 2);
            holder.ivShow.setMaxHeight(screenWidth / 2);
            holder.ivShow.setMaxWidth(screenWidth / 2);
            holder.ivShow.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / 2, screenWidth / 2 - DensityUtils.dp2px(mContext, 15)));
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.tvCreatedTime = (TextView) convertView.findViewById(R.id.tv_creat_time);
            holder.tvStarCount = (TextView) convertView.findViewById(R.id.tv_show_user_star_count);
            holder.cb_star = (CheckBox) convertView.findViewById(R.id.chk_star);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The view is stored under its current position on each bind, so a recycled view also
        // appears under every later position it is bound to.
        contentViews.put(position, convertView);

        final Show showBean = cards.get(position);

        // A show without a user keeps whatever name text the recycled view last held.
        if (showBean.getUser() != null) {
            //User Name
            holder.tvUserName.setText(showBean.getUser().getName());
        }
        // The count is shown only when positive: 5 stars gives '5', and zero gives an empty label.
        String countStr = "";
        if (showBean.getStarUsersCount() > 0) {
            countStr += showBean.getStarUsersCount();
        }
        holder.tvStarCount.setText(countStr);
        holder.tvCreatedTime.setText(DateUtils.calculateDay(showBean.getTokenAt()));
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        String imageUrl;
        // Below 1200 px the URL gets ImageUtils.createImageSizeField(screenWidth) appended, so a
        // 1080 px screen requests the picture with that field for 1080; at 1200 px or more the
        // plain picture URL is used.
        if (screenWidth < 1200) {
            imageUrl = showBean.getPic() + ImageUtils.createImageSizeField(screenWidth);
            holder.ivShow.setImageUrl(imageUrl);
        } else {
            imageUrl = showBean.getPic();
            holder.ivShow.setImageUrl(imageUrl);
        }

        // The box is checked and disabled, so it cannot be tapped again, only when the show is
        // starred and the user is logged in; otherwise it is unchecked and enabled, and the count
        // uses text_color. isStarred records the same true or false for this position.
        if (showBean.isStared() == true && LocalDataManager.AuthenticationHelper.isLogin(mContext, false) == true) {
            holder.cb_star.setChecked(true);
            holder.cb_star.setEnabled(false);
            holder.tvStarCount.setTextColor(mContext.getResources().getColor(R.color.muaed_color));
            isStarred.put(position, true);
        } else {
            holder.cb_star.setChecked(false);
            holder.cb_star.setEnabled(true);
            holder.tvStarCount.setTextColor(mContext.getResources().getColor(R.color.text_color));
            isStarred.put(position, false);
        }

        // A fresh StarClick on each bind ties the checkbox to the position now shown.
        holder.cb_star.setOnClickListener(new BaseStarAdapter.StarClick(position));
        return convertView;
    }

    /**
     * Child views of one grid cell, stored as the cell's tag.
     */
    class ViewHolder {
        public FrameLayout paddingFrame;
        public ShowImageView ivShow;
        public ImageView ivAnimMua;
        private ImageView ivAnimMuaLove;
        public CheckBox cb_star;
        public TextView tvStarCount;
        public TextView tvUserName;
        public TextView tvCreatedTime;
    }
}
