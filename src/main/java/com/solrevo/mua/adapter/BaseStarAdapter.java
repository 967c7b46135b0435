/*
 * Base adapter for show cards with a one-way star action; its own list methods return empty
 * values, so subclasses supply the rows. StarClick handles a tap on a row's star checkbox: it
 * requires login, updates the card's count and the row's views locally, plays the star animation,
 * records the position in isStarred and then sends the star request. Row state is keyed by list
 * position, both in isStarred and in the cards list.
 */
package com.solrevo.mua.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.db.LocalDataManager;
import com.squareup.okhttp.Response;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;

public class BaseStarAdapter extends BaseAdapter {
    protected List<Show> cards;
    protected Context mContext;
    private static final String TAG = BaseStarAdapter.class.getName();


    /**
     * Maps a list position to its starred flag; StarClick reads and writes it.
     */
    protected HashMap<Integer, Boolean> isStarred = new HashMap<Integer, Boolean>();
    protected HashMap<Integer, View> contentViews = new HashMap<Integer, View>();

    public BaseStarAdapter(Context context, List<Show> cards) {
        super();
        this.cards = cards;
        mContext = context;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }


    protected class StarClick implements View.OnClickListener {

        int position;

        public StarClick(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // The clicked view must sit three levels below the row's FrameLayout, or this cast and
            // the lookups below fail.
            FrameLayout view = (FrameLayout) v.getParent().getParent().getParent();

            CheckBox check = (CheckBox) view.findViewById(R.id.chk_star);
            // When not logged in the box is reset to unchecked, since the click has already
            // toggled it on.
            if (!LocalDataManager.AuthenticationHelper.isLogin(mContext, true)) {
                check.setChecked(false);
                Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
                return;
            }

            int count = cards.get(position).getStarUsersCount();
            TextView starCountTv = (TextView) view.findViewById(R.id.tv_show_user_star_count);

            // Relies on an entry existing for this position, since the Boolean is unboxed; a row
            // already starred ignores further taps.
            if (isStarred.get(position)) {
                return;
            } else {
                ImageView mAnimMuaIv  = (ImageView) view.findViewById(R.id.iv_anim_mua);
                ImageView mAnimMuaLoveIv  = (ImageView) view.findViewById(R.id.iv_anim_mua_love);
                muaAnimation(mAnimMuaIv,mAnimMuaLoveIv );
                // Local update: a count of 4 shows as 5 and is stored back in the card, and the
                // box is disabled so the star cannot be undone from this row.
                starCountTv.setText(String.valueOf(count + 1));
                starCountTv.setTextColor(mContext.getResources().getColor(R.color.muaed_color));
                cards.get(position).setStarUsersCount(count + 1);
                cards.get(position).setStared(true);
                isStarred.put(position, true);
                check.setEnabled(false);
                star(position);
            }
        }
    }

    /**
     * Shows both images, runs the love animation on the second one and hides both when that
     * animation ends.
     */
    protected void muaAnimation(final ImageView iv_mua, final ImageView iv_mua_love) {
        iv_mua.setVisibility(View.VISIBLE);
        Animation ivMuaLoveAnim = AnimationUtils.loadAnimation(mContext, R.anim.mua_love_anim);
        iv_mua_love.startAnimation(ivMuaLoveAnim);
        iv_mua_love.setVisibility(View.VISIBLE);

        ivMuaLoveAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_mua.setVisibility(View.GONE);
                iv_mua_love.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    public void star(int position) {
        String uid = LocalDataManager.getUid();
        String showId = cards.get(position).getId();
        // Both callbacks are empty, so the local count and starred flag stay as set whatever the
        // server replies.
        Agent.getShowServer().star(uid, showId, new Callback<Response>() {
            @Override
            public void success(Response response, retrofit.client.Response response2) {
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
}
