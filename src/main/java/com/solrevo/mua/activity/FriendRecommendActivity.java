/*
 * Shows the signed-in user's name and avatar in a pull-to-zoom list header, with a blurred copy of
 * the avatar as the zoomable background, and lists recommended users below it. onCreate wires the
 * views through findViews and then starts two asynchronous jobs: the avatar load fills the header
 * image and the recommendation request fills the shared userBeans list. The tv_tomua button just
 * closes the screen.
 */
package com.solrevo.mua.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.solrevo.mua.R;
import com.solrevo.mua.adapter.FriendRecommendAdapter;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.api.pojo.UserResults;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.util.ImageLoaderUtils;
import com.solrevo.mua.util.ImageUtils;
import com.solrevo.mua.util.ScreenUtils;
import com.solrevo.mua.view.HeadImageView;
import com.ecloud.pulltozoomview.PullToZoomListViewEx;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendRecommendActivity extends BaseActivity {
    private PullToZoomListViewEx lv_friend_recommend;
    private HeadImageView cv_user_icon;
    private TextView tv_user_name;
    private TextView tv_tomua;
    private ImageView imageView;
    /**
     * Held here and handed to the adapter, which displays it; getRecommendUsers appends to it and
     * notifies the adapter.
     */
    private List<User> userBeans = new ArrayList<>();
    private FriendRecommendAdapter friendRecommendAdapter;
    public static final String TAG = FriendRecommendActivity.class.getName();
    private User userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_recommend);
        // Views are looked up before the user check; with no current user the screen closes at
        // once and nothing is loaded.
        findViews();
        userBean = LocalDataManager.getCurrentUser();
        if (userBean == null) {
            finish();
            return;
        }
        tv_user_name.setText(userBean.getName());
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        // header height is 10/16 of the screen width
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(screenWidth, (int) (10.0F * (screenWidth / 16.0F)));
        friendRecommendAdapter = new FriendRecommendAdapter(mContext, userBeans);
        lv_friend_recommend.setAdapter(friendRecommendAdapter);
        // The header height is 10/16 of the screen width; for example, a 1080-pixel-wide screen
        // gives a 1080 × 675 header.
        lv_friend_recommend.setHeaderLayoutParams(headerParams);
        // The header icon uses the translated avatar URL, while the blur source is the raw avatar
        // URL.
        cv_user_icon.setImageURL(ImageUtils.translateHeadViewUrl(userBean.getAvatar()));
        blur(userBean.getAvatar());
        getRecommendUsers();
        tv_tomua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fetches the avatar through the shared Volley ImageLoader and, once a bitmap is present,
     * blurs it with radius 20 into the zoom view; responses without a bitmap and load errors leave
     * the background unchanged.
     */
    private void blur(String avatar) {
        ImageLoader imageLoader = ImageLoaderUtils.getImageLoader(this);
        imageLoader.get(avatar, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                if (imageContainer.getBitmap()!=null){
                    Bitmap blurred = ImageUtils.fastblur(FriendRecommendActivity.this, imageContainer.getBitmap(), 20);
                    imageView.setImageBitmap(blurred);
                }
            }
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    private void findViews() {
        this.lv_friend_recommend = ((PullToZoomListViewEx) findViewById(R.id.lv_friend_recommend));
        // The zoom view and the header's icon and name views come from the pull-to-zoom list
        // itself, not from the activity layout.
        this.imageView = ((ImageView) this.lv_friend_recommend.getZoomView());
        this.cv_user_icon = ((HeadImageView) this.lv_friend_recommend.getHeaderView().findViewById(R.id.cv_user_icon));
        this.tv_user_name = ((TextView) this.lv_friend_recommend.getHeaderView().findViewById(R.id.tv_user_name));
        this.tv_tomua= ((TextView) findViewById(R.id.tv_tomua));
    }
    /**
     * Requests recommendations for the stored user id; on success the results are appended and the
     * list refreshed, on failure the list stays as it was.
     */
    private void getRecommendUsers() {
        String id = LocalDataManager.getUid();
        Agent.getUserServer().recommendUsers(id, new Callback<UserResults>() {
            @Override
            public void success(UserResults userResults, Response response) {
                userBeans.addAll(userResults.getResults());
                friendRecommendAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
