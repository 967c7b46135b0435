/*
 * Lists the shows that StarServer.starredShow returns for the local user, each with a star count,
 * latest star time, picture and the avatars of the users who starred it. StarTask fetches a page
 * in the background, then on the main thread merges the returned users into a map by id and
 * either replaces or extends the show list. The adapter reads both collections when binding rows. Refresh loads from the
 * start, while load-more passes the last show's lastStarAt as the cursor. Tapping a row opens that
 * show's detail, and tapping an avatar opens that user.
 */
package com.solrevo.mua.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.StarServer;
import com.solrevo.mua.api.pojo.UserBase;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.util.DateUtils;
import com.solrevo.mua.view.FlowLayout;
import com.solrevo.mua.view.HeadImageView;
import com.solrevo.mua.view.LoadMoreRecycler;
import com.solrevo.mua.view.ShowImageView;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StarredActivity extends AppCompatActivity implements LoadMoreRecycler.Listener {
    /**
     * Pixel size of each avatar, also used to derive the gaps between avatars.
     */
    private int mAvatarSize;

    private LoadMoreRecycler mRecyclerView;
    private Adapter mAdapter;
    /**
     * Users from every fetched page, keyed by id, so a row's stars can find avatars that arrived
     * with any page.
     */
    private HashMap<String, UserBase> mUsers = new HashMap<>();
    private ArrayList<StarServer.Show> mShows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starred);
        // With no saved uid there is nobody whose stars can be loaded, so the activity closes.
        uid = LocalDataManager.getUid();
        if (TextUtils.isEmpty(uid)) {
            finish();
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mAvatarSize = getResources().getDimensionPixelSize(R.dimen.head_width_small);
        mRecyclerView = (LoadMoreRecycler) findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new Adapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setListener(this);

        // First load with no cursor, which clears the list and fills it from the top.
        new StarTask().execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private String uid;

    private class StarTask extends AsyncTask<String, Void, Void> {
        /**
         * Starts true and becomes false only when a page returns at least one show. An empty page
         * therefore marks the list as having no more; a failed request changes nothing.
         */
        private boolean finish = true;
        private String skip = null;
        /** The page's shows, or null when the request failed. */
        private ArrayList<StarServer.Show> shows;
        /** The page's users, merged into mUsers on the main thread. */
        private ArrayList<UserBase> users;

        @Override
        protected Void doInBackground(String... params) {
            // skip is the paging cursor; no parameter means a fresh load from the top.
            try {
                if (params.length > 0) {
                    skip = params[0];
                }
                StarServer.StarredShowsWrap starredShowsWrap = Agent.build(StarServer.class)
                        .starredShow(uid, skip);
                StarServer.StarredShows results = starredShowsWrap.results;
                users = results.users;
                if (results.shows.size() > 0) {
                    finish = false;
                }
                shows = results.shows;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after every attempt, ending the refresh indicator even when
            // the request failed.
            mRecyclerView.setRefreshing(false);
            // Only a fresh load replaces the list, while a cursor load appends. Clearing
            // happens after the request succeeds, so a failed refresh keeps the old rows, and a
            // failed page leaves paging on (the footer asks again when it is shown again); the
            // lists change here, on the main thread, where the adapter reads them.
            if (shows != null) {
                for (UserBase user : users) {
                    mUsers.put(user.getId(), user);
                }
                if (skip == null) {
                    mShows.clear();
                }
                mShows.addAll(shows);
                mAdapter.notifyDataSetChanged();
                if (finish) {
                    mRecyclerView.setNoMore(true);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        new StarTask().execute();
    }

    @Override
    public void onLoadMore() {
        // Nothing to page after when the list is empty.
        if (mShows.size() < 1) return;
        // The last row's lastStarAt becomes the cursor for the next page.
        StarServer.Show show = mShows.get(mShows.size() - 1);
        if (show != null) {
            new StarTask().execute(show.lastStarAt);
        }
    }

    /**
     * Has no header rows, so content positions map directly onto mShows.
     */
    private class Adapter extends LoadMoreRecycler.Adapter<ViewHolder> {

        @Override
        public int getContentCount() {
            return mShows.size();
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
            View itemview = getLayoutInflater().inflate(R.layout.item_starred_show, viewGroup, false);
            return new ViewHolder(itemview);
        }

        @Override
        public void onBindContentVH(ViewHolder viewHolder, int pos) {
            StarServer.Show show = mShows.get(pos);
            //item_starred_show
            viewHolder.bind(show);
        }
    }

    /**
     * Shared by all avatar views, with the user id carried in each view's tag.
     */
    private View.OnClickListener onAvatarClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String uid = (String) v.getTag();
            if (TextUtils.isEmpty(uid)) return;
            UserDetailActivity.startById(StarredActivity.this, uid);
        }
    };

    private class ViewHolder extends LoadMoreRecycler.ViewHolder implements View.OnClickListener {
        private StarServer.Show mShow;
        private TextView title, des;
        private ShowImageView img;
        private FlowLayout avatarLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.text_title);
            des = (TextView) itemView.findViewById(R.id.text_des);
            img = (ShowImageView) itemView.findViewById(R.id.image);
            avatarLayout = (FlowLayout) itemView.findViewById(R.id.layout_avatar);
            itemView.setOnClickListener(this);
        }

        public void bind(StarServer.Show show) {
            mShow = show;
            // The count is formatted with %d, so starUsersCount 12 renders as 12 followed by the
            // label.
            title.setText(String.format("%d人亲过", show.starUsersCount));
            des.setText("最近亲" + DateUtils.getLocalDate(show.lastStarAt));
            img.setImageUrl(show.pic);
            // Rows are recycled, so the previous show's avatars are removed before the current
            // ones are added.
            avatarLayout.removeAllViews();
            for (StarServer.Star star : show.stars) {
                HeadImageView headImageView = new HeadImageView(itemView.getContext());
                // A star whose user is missing from mUsers gets no avatar at all.
                UserBase user = mUsers.get(star.user.id);
                if (user != null) {
                    headImageView.setOnClickListener(onAvatarClick);
                    headImageView.setTag(user.id);
                    headImageView.setImageURL(user.avatar);
                    FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(mAvatarSize, mAvatarSize);
                    // Right and bottom margins of a third of the avatar size, so 48 px avatars get
                    // 16 px gaps.
                    layoutParams.setMargins(0, 0, mAvatarSize / 3, mAvatarSize / 3);
                    headImageView.setLayoutParams(layoutParams);
                    avatarLayout.addView(headImageView);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Opens the detail by id, so ShowDetailActivity loads the show from the server.
            ShowDetailActivity.startById(StarredActivity.this, mShow.id);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity, and the call still reaches the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
