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

/**
 * Grid adapter for shows that uses the star handling in BaseStarAdapter. It records each row's
 * view and star state by position in the base class maps.
 */
public class TagGridViewAdapter extends BaseStarAdapter {

    public TagGridViewAdapter(List<Show> shows, Context paramContext) {
        super(paramContext, shows);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no rows and does not throw.
        if (cards != null) {
            return cards.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int paramInt) {
        if (cards != null) {
            return cards.get(paramInt);
        }
        return null;
    }

    @Override
    public long getItemId(int paramInt) {
        return paramInt;
    }

    @Override
    public View getView(final int position, View paramView, ViewGroup paramViewGroup) {

        ViewHolder localViewHolder;
        if (paramView == null) {
            paramView = ((LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_activity_show, paramViewGroup, false);
            localViewHolder = new ViewHolder();
            localViewHolder.paddingFrame = (FrameLayout) paramView.findViewById(R.id.activity_activity_padding);
            localViewHolder.ivShow = (ShowImageView) paramView.findViewById(R.id.iv_show);
            localViewHolder.ivAnimMua = (ImageView) paramView.findViewById(R.id.iv_anim_mua);

            localViewHolder.ivAnimMuaLove = (ImageView) paramView.findViewById(R.id.iv_anim_mua_love);

            // The image cell is half the screen wide. Its height is 15dp less than its width, for
            // example 540 by 540 minus 15dp on a 1080 pixel screen. This is set only when the row
            // is first inflated.
            int paramScreenWidth = ScreenUtils.getScreenWidth(mContext);
            localViewHolder.ivShow.setMinimumHeight(paramScreenWidth / 2);
            localViewHolder.ivShow.setMinimumWidth(paramScreenWidth / 2);
            localViewHolder.ivShow.setMaxHeight(paramScreenWidth / 2);
            localViewHolder.ivShow.setMaxWidth(paramScreenWidth / 2);
            localViewHolder.ivShow.setLayoutParams(new RelativeLayout.LayoutParams(paramScreenWidth / 2, paramScreenWidth / 2 - DensityUtils.dp2px(mContext, 15)));
            localViewHolder.tvUserName = (TextView) paramView.findViewById(R.id.tv_user_name);
            localViewHolder.tvCreatedTime = (TextView) paramView.findViewById(R.id.tv_creat_time);
            localViewHolder.tvStarCount = (TextView) paramView.findViewById(R.id.tv_show_user_star_count);
            localViewHolder.cb_star = (CheckBox) paramView.findViewById(R.id.chk_star);

            paramView.setTag(localViewHolder);
        } else {
            localViewHolder = (ViewHolder) paramView.getTag();
        }
        // The view for each position is kept for the star handling in the base class. A recycled
        // view is stored again under its new position, and any other key still pointing at it is
        // left in place.
        contentViews.put(position, paramView);

        final Show showBean = cards.get(position);

        if (showBean.getUser() != null) {
            //User Name
            localViewHolder.tvUserName.setText(showBean.getUser().getName());
        }
        String countStr = "";
        // A count of zero shows an empty label instead of "0".
        if (showBean.getStarUsersCount() > 0) {
            countStr += showBean.getStarUsersCount();
        }
        localViewHolder.tvStarCount.setText(countStr);
        localViewHolder.tvCreatedTime.setText(DateUtils.calculateDay(showBean.getTokenAt()));
        int paramScreenWidth = ScreenUtils.getScreenWidth(mContext);
        String imageUrl;
        // On screens narrower than 1200 pixels, a size suffix made from the screen width is added
        // to the picture URL. Wider screens load the plain URL.
        if (paramScreenWidth < 1200) {
            imageUrl = showBean.getPic() + ImageUtils.createImageSizeField(paramScreenWidth);
            localViewHolder.ivShow.setImageUrl(imageUrl);
        } else {
            imageUrl = showBean.getPic();
            localViewHolder.ivShow.setImageUrl(imageUrl);
        }

        // A show that is already starred is only locked as starred when someone is logged in.
        // Logged out, every box stays enabled and unchecked.
        if (showBean.isStared() == true && LocalDataManager.AuthenticationHelper.isLogin(mContext, false) == true) {
            localViewHolder.cb_star.setChecked(true);
            localViewHolder.cb_star.setEnabled(false);
            localViewHolder.tvStarCount.setTextColor(mContext.getResources().getColor(R.color.muaed_color));
            isStarted.put(position, true);
        } else {
            localViewHolder.cb_star.setChecked(false);
            localViewHolder.cb_star.setEnabled(true);
            localViewHolder.tvStarCount.setTextColor(mContext.getResources().getColor(R.color.text_color));
            isStarted.put(position, false);
        }

        // A new click handler is bound on each bind, so the recycled checkbox stars the show at
        // its current position.
        localViewHolder.cb_star.setOnClickListener(new BaseStarAdapter.StarClick(position));
        return paramView;
    }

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
