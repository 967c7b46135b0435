/*
 * Shows a paged vertical list of top users from the user server, with each row holding the user's
 * name, title, avatar, a follow toggle and a horizontal strip of their shows. load(before) fetches
 * one page: a null cursor replaces the list and a non-null cursor appends to it. The
 * activity-level mData is read by the outer Adapter and by onLoadMore, which passes the last
 * entry's recommendAt as the next cursor. Every row's inner list draws from one shared view pool.
 * Tapping a row opens the user detail screen, tapping a show opens its detail screen, and the
 * button sends a follow or unfollow request.
 */
package com.solrevo.mua.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.UserServer;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.provider.QiniuParam;
import com.solrevo.mua.util.DensityUtils;
import com.solrevo.mua.view.HeadImageView;
import com.solrevo.mua.view.LoadMoreRecycler;
import com.solrevo.mua.view.ShowImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TopUserActivity extends AppCompatActivity implements LoadMoreRecycler.Listener {
    private LoadMoreRecycler mRecyclerView;
    private Adapter mAdapter;
    /**
     * Single backing list for the outer adapter; adapter positions index straight into it because
     * there are no header rows.
     */
    private ArrayList<UserServer.TopUser> mData = new ArrayList<>();

    /**
     * Starting background for show thumbnails; onCreate replaces it with the light_gray resource,
     * and each show view reads it when the view is created.
     */
    private int showBg = Color.GRAY;
    /**
     * Shared by every row's horizontal list, so show views scrolled out of one row can be reused
     * by another instead of each row keeping its own pool.
     */
    private RecyclerView.RecycledViewPool mShowPool = new RecyclerView.RecycledViewPool();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_user);
        mRecyclerView = (LoadMoreRecycler) findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new Adapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setListener(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        showBg = getResources().getColor(R.color.light_gray);

        // First page, with no cursor.
        load(null);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * before is the recommendAt of the last row already shown, or null to start from the top.
     */
    private void load(final String before) {
        Agent.getUserServer().topUser(before, new Callback<List<UserServer.TopUser>>() {
            @Override
            public void success(List<UserServer.TopUser> result, Response response) {
                // A null cursor means first load or pull-to-refresh, so the old rows are dropped
                // before the new page is added.
                if (before == null) {
                    mData.clear();
                }

                // A page shorter than 10 is taken as the last one; for example, 7 results turn off
                // further onLoadMore calls. If the last page holds exactly 10, the next request
                // returns 0, and since 0 < 10 that turns it off.
                if (result.size() < 10) {
                    mRecyclerView.setNoMore(true);
                }

                mData.addAll(result);
                postExecute();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the rows shown stay and paging stays on; only the spinner stops, and
                // the footer asks for the page again when it is shown again.
                mRecyclerView.setRefreshing(false);

            }

            // After a page comes in, the list redraws and the refresh spinner stops.
            private void postExecute() {
                mAdapter.notifyDataSetChanged();
                mRecyclerView.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        load(null);
    }

    @Override
    public void onLoadMore() {
        // With no rows there is no cursor to page from, so no request is made; the first page only
        // comes from load(null).
        int size = mData.size();
        if (size != 0) {
            String lastId = mData.get(size - 1).recommendAt;
            load(lastId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_top_user, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the items handled here; any other item is passed to the superclass.
        boolean rt = true;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_top_user_rule) {
            ArticleActivity.startShowSuperUser(this);
        } else if (id == android.R.id.home) {
            finish();
        } else {
            rt = super.onOptionsItemSelected(item);
        }

        return rt;
    }

    /**
     * Has no header rows, so content positions 0..size-1 map one-to-one onto mData.
     */
    private class Adapter extends LoadMoreRecycler.Adapter<ViewHolder> {

        @Override
        public int getContentCount() {
            return mData.size();
        }

        @Override
        public int getHeadCount() {
            return 0;
        }

        @Override
        public View getHeadView(ViewGroup viewParent, int pos) {
            return null;
        }

        @Override
        public ViewHolder onCreateContentVH(ViewGroup viewGroup, int type) {
            Context context = viewGroup.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.top_user, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindContentVH(ViewHolder viewHolder, int pos) {
            UserServer.TopUser topUser = mData.get(pos);
            viewHolder.bind(topUser);
        }
    }

    /**
     * Each row holder owns its own ShowAdapter and horizontal list; user holds the bound TopUser
     * so that clicks and the follow toggle act on the current row.
     */
    private class ViewHolder extends LoadMoreRecycler.ViewHolder implements View.OnClickListener {
        private RecyclerView mRecyclerView;
        private final ShowAdapter mAdapter;

        private TextView textTitle;
        private TextView textDes;
        private HeadImageView avatar;
        private TextView btnFlow;
        private ProgressBar progressBar;
        private UserServer.TopUser user;

        public ViewHolder(View itemView) {
            super(itemView);
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview);
            mRecyclerView.setRecycledViewPool(mShowPool);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            mAdapter = new ShowAdapter();
            mRecyclerView.setAdapter(mAdapter);

            textDes = (TextView) itemView.findViewById(R.id.text_des);
            textTitle = (TextView) itemView.findViewById(R.id.text_title);
            avatar = (HeadImageView) itemView.findViewById(R.id.avatar);
            btnFlow = (TextView) itemView.findViewById(R.id.btn_flow);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);

            itemView.setOnClickListener(this);
            btnFlow.setOnClickListener(this);
        }

        /**
         * user must be set before setBtnStat, which reads its isFollowed.
         */
        public void bind(UserServer.TopUser data) {
            user = data;
            mAdapter.bind(data.shows);
            textTitle.setText(data.name);
            textDes.setText(data.title);
            avatar.setImageURL(data.avatar);
            setBtnStat();
        }

        /**
         * The button's text and selected state both mirror user.isFollowed.
         */
        private void setBtnStat() {
            if (user.isFollowed) {
                btnFlow.setText("已关注");
                btnFlow.setSelected(true);
            } else {
                btnFlow.setText("+关注");
                btnFlow.setSelected(false);
            }
        }

        /**
         * Requires a logged-in uid; otherwise it only shows a toast. While the request runs, the
         * button is hidden and the progress bar shown, so the button can't be tapped again.
         */
        private void flow() {
            String uid = LocalDataManager.getUid();
            if (TextUtils.isEmpty(uid)) {
                Toast.makeText(itemView.getContext(), "需要登录", Toast.LENGTH_SHORT).show();
                return;
            }

            final String otherId = user.id;
            btnFlow.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            // The requested direction and the user are captured once, so the callback records the
            // state that was asked for on that user, even if the row was bound to another since.
            final boolean follow = !user.isFollowed;
            final UserServer.TopUser target = user;
            Callback<Response> callback = new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    // Only success changes isFollowed; failure just restores the button with its
                    // old state.
                    if (follow) {
                        target.isFollowed = true;
                    } else {
                        target.isFollowed = false;
                    }
                    setBtnStat();
                    postExecute();
                }

                @Override
                public void failure(RetrofitError error) {
                    postExecute();
                }

                private void postExecute() {
                    progressBar.setVisibility(View.GONE);
                    btnFlow.setVisibility(View.VISIBLE);
                }
            };

            // Not followed sends flow and already followed sends unFlow, both with the target id
            // first and the own uid second.
            if (follow) {
                Agent.getUserServer().flow(otherId, uid, callback);
            } else {
                Agent.getUserServer().unFlow(otherId, uid, callback);
            }
        }

        @Override
        public void onClick(View v) {
            // The follow button and the whole row share this listener; any click other than the
            // button opens the user page.
            if (v == btnFlow) {
                flow();
            } else {
                UserDetailActivity.startById(v.getContext(), user.id);
            }
        }
    }


    /**
     * mData stays null until bind is called, and getItemCount returns 0 until then.
     */
    private class ShowAdapter extends RecyclerView.Adapter<ShowViewHolder> {
        private ArrayList<Show> mData;

        @Override
        public ShowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ShowImageView imageView = new ShowImageView(parent.getContext());
            imageView.setBackgroundColor(showBg);
            imageView.setAspectRatio(1.0f);
            // Width wraps the content, and height MATCH_PARENT fills the strip's height; a
            // 10dp right margin separates the thumbnails.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int dp10 = DensityUtils.dp2px(parent.getContext(), 10);
            lp.setMargins(0, 0, dp10, 0);
            imageView.setLayoutParams(lp);
            return new ShowViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(ShowViewHolder holder, int pos) {
            Show show = mData.get(pos);
            holder.bind(show);
        }

        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }

        /**
         * Keeps the TopUser's own list reference and redraws the strip.
         */
        public void bind(ArrayList<Show> data) {
            mData = data;
            notifyDataSetChanged();
        }


    }

    /**
     * Holds the Show bound to this thumbnail, so a click opens that show's detail screen.
     */
    private class ShowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Show show;

        public ShowViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        public void bind(Show show) {
            this.show = show;
            // Only the first picture is used, and a show with no pictures loads no image.
            if (show.getPics().size() != 0) {
                String url = show.getPics().get(0).getPic();
                ShowImageView imageview = (ShowImageView) itemView;
                // The picture URL has QiniuParam.SHOW_SMALL appended before it is loaded.
                imageview.setImageUrl(url + QiniuParam.SHOW_SMALL);
            }
        }

        @Override
        public void onClick(View v) {
            ShowDetailActivity.startById(v.getContext(), show.getId());
        }
    }
}
