/*
 * Lists the current user's notifications in a pull-to-refresh, load-more recycler. Every load runs
 * through NotifyTask: with no argument it reloads from the newest item, clearing mData first, and
 * with the last item's id it fetches the page before that id. Results are appended to mData, the
 * list the adapter reads, and the adapter is told to redraw. Tapping a row follows its action
 * scheme or, if none, opens a show or user by category; tapping the avatar opens the sender's
 * profile.
 */
package com.solrevo.mua.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.MsgServer;
import com.solrevo.mua.api.pojo.Notify;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.provider.QiniuParam;
import com.solrevo.mua.util.DateUtils;
import com.solrevo.mua.view.HeadImageView;
import com.solrevo.mua.view.ItemDecoration;
import com.solrevo.mua.view.LoadMoreRecycler;
import com.solrevo.mua.view.ShowImageView;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NotifyActivity extends AppCompatActivity implements LoadMoreRecycler.Listener {
    private LoadMoreRecycler mRecyclerView;
    /**
     * Shared between the adapter and NotifyTask: cleared for a reload and appended to in
     * onPostExecute.
     */
    private List<Notify> mData = new ArrayList<>();
    private Adapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        getSupportActionBar().setTitle("通知");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (LoadMoreRecycler) findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new Adapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setListener(this);

        int colorDiv = getResources().getColor(R.color.dark_gray);
        mRecyclerView.getRecyclerView().addItemDecoration(new ItemDecoration(colorDiv));

        // Initial load uses the same no-argument path as pull-to-refresh.
        new NotifyTask().execute();
    }

    @Override
    public void onRefresh() {
        new NotifyTask().execute();
    }

    @Override
    public void onLoadMore() {
        // The paging cursor is the id of the last loaded notification; for 20 loaded items that is
        // mData.get(19).id. With nothing loaded there is no cursor, so no request is made.
        int size = mData.size();
        if (size != 0) {
            String lastId = mData.get(size - 1).id;
            new NotifyTask().execute(lastId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private class Adapter extends LoadMoreRecycler.Adapter<ViewHolder> {

        @Override
        public int getContentCount() {
            // Only notifications are counted; getHeadCount returns 0, so there is no header row
            // and getHeadView is never needed.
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
            View view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.item_notify, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindContentVH(ViewHolder viewHolder, int pos) {
            // pos is the content position handed over by LoadMoreRecycler, which indexes straight
            // into mData.
            Notify notify = mData.get(pos);
            viewHolder.bind(notify);
        }
    }

    private class ViewHolder extends LoadMoreRecycler.ViewHolder implements View.OnClickListener {
        private TextView title;
        private TextView date;
        private TextView des;
        private HeadImageView avatar;
        private ShowImageView show;
        private Notify notify;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.text_title);
            date = (TextView) itemView.findViewById(R.id.text_date);
            des = (TextView) this.itemView.findViewById(R.id.text_des);
            avatar = (HeadImageView) this.itemView.findViewById(R.id.avatar);
            show = (ShowImageView) this.itemView.findViewById(R.id.image_show);
            // The row and the avatar share one listener; onClick tells them apart by comparing the
            // clicked view with avatar.
            itemView.setOnClickListener(this);
            avatar.setOnClickListener(this);
        }


        public void bind(Notify notify) {
            this.notify = notify;
            title.setText(notify.title);
            date.setText(DateUtils.calculateDay(notify.created));
            des.setText(notify.body);

            // A failure while loading the avatar, such as a NullPointerException when fromUser is
            // missing, is caught so the rest of the row still binds.
            try {
                avatar.setImageURL(notify.fromUser.avatar);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Holders are recycled, so the image is hidden first; otherwise a previous row's
            // picture could remain on a row without one.
            show.setVisibility(View.GONE);
            if (notify.show != null && !TextUtils.isEmpty(notify.show.getPic())) {
                show.setVisibility(View.VISIBLE);
                // QiniuParam.SHOW_SMALL is appended to the picture URL to request the small
                // variant.
                show.setImageUrl(notify.show.getPic() + QiniuParam.SHOW_SMALL);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == avatar) {
                // An empty sender id leaves the tap with no effect.
                if (!TextUtils.isEmpty(notify.fromUserId)) {
                    UserDetailActivity.startById(NotifyActivity.this, notify.fromUserId);
                }
            } else {
                // An action scheme takes priority; category is only consulted when no action is
                // set.
                if (!TextUtils.isEmpty(notify.action)) {
                    SchemeEntry.startSchema(NotifyActivity.this, notify.action);
                } else {
                    int category = notify.category;
                    // Category 40 opens the show detail, or returns when showId is empty; category
                    // 30 opens the sender's profile; any other category does nothing.
                    if (category == 40) {
                        if (TextUtils.isEmpty(notify.showId)) {
                            return;
                        }
                        ShowDetailActivity.startById(NotifyActivity.this, notify.showId);
                    }

                    if (category == 30 && !TextUtils.isEmpty(notify.fromUserId)) {
                        UserDetailActivity.startById(NotifyActivity.this, notify.fromUserId);
                    }
                }
            }
        }
    }

    private class NotifyTask extends AsyncTask<String, Void, ArrayList<Notify>> {

        private String uid;
        /** Set for the newest page, which replaces the list on the main thread. */
        private boolean clear = false;

        @Override
        protected void onPreExecute() {
            // The uid is read on the UI thread before the background work starts.
            uid = LocalDataManager.getUid();
        }

        @Override
        protected ArrayList<Notify> doInBackground(String... params) {
            // A null before asks the server for the newest page.
            String before = null;
            if (params.length > 0) {
                before = params[0];
            } else {
                clear = true;
            }
            MsgServer msgServer = Agent.build(MsgServer.class);
            ArrayList<Notify> results = null;
            try {
                // Any failure of the request leaves results null, which onPostExecute treats the
                // same as an empty page.
                results = msgServer.getNotify(uid, before).results;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return results;
        }

        @Override
        protected void onPostExecute(ArrayList<Notify> notifies) {
            // The refresh indicator stops whatever the result.
            mRecyclerView.setRefreshing(false);
            // A null or empty result marks the list as having no more pages.
            if (notifies == null || notifies.size() == 0) {
                mRecyclerView.setNoMore(true);
            }
            if (clear) {
                mData.clear();
            }
            if (notifies != null) {
                mData.addAll(notifies);
            }
            mAdapter.notifyDataSetChanged();
        }
    }
}
