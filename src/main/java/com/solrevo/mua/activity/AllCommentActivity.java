/*
 * Lists the comments for the logged-in user page by page and opens the user or show that a row
 * points to. load fetches one page through MsgServer: a null cursor reloads from scratch and
 * replaces mData, while a non-null cursor appends the page that follows the last loaded comment.
 * LoadMoreRecycler drives the paging by calling onRefresh and onLoadMore. The Adapter renders
 * mData with no header rows, so list positions equal indexes into mData. Without a uid the screen
 * closes before any layout is set or any request is made.
 */
package com.solrevo.mua.activity;

import android.content.Context;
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
import com.solrevo.mua.api.pojo.message.ShowComments;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.util.DateUtils;
import com.solrevo.mua.view.HeadImageView;
import com.solrevo.mua.view.ItemDecoration;
import com.solrevo.mua.view.LoadMoreRecycler;
import com.solrevo.mua.view.ShowImageView;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AllCommentActivity extends AppCompatActivity implements LoadMoreRecycler.Listener {
    private String uid;
    /**
     * Shared by the network callback and the adapter, and changed only on the success path of
     * load.
     */
    private ArrayList<ShowComments> mData = new ArrayList<>();
    private LoadMoreRecycler mRecyclerView;
    private Adapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = LocalDataManager.getUid();
        if (TextUtils.isEmpty(uid)) {
            // Nothing else in onCreate runs, so mRecyclerView and mAdapter stay null and no
            // request is sent.
            finish();
        } else {
            setContentView(R.layout.activity_all_comment);

            getSupportActionBar().setTitle("评论");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            mRecyclerView = (LoadMoreRecycler) findViewById(R.id.recyclerview);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mAdapter = new Adapter();
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.getRecyclerView().addItemDecoration(new ItemDecoration(getResources().getColor(R.color.light_gray)));

            // Requests the first page before the listener is attached, so this first load does not
            // come from a refresh gesture.
            load(null);
            mRecyclerView.setListener(this);
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so the default font configured in MuaApp applies to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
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

    /**
     * before is the id of the last comment already shown, or null for a full reload.
     */
    private void load(final String before) {
        Agent.build(MsgServer.class).getComment(uid, before, new retrofit.Callback<MsgServer.CommentResults>() {
            @Override
            public void success(MsgServer.CommentResults commentResults, Response response) {
                // The list is cleared only after a successful response, so a failed refresh keeps
                // the old list on screen.
                if (before == null) {
                    mData.clear();
                }
                mData.addAll(commentResults.results);
                // An empty page marks the end. A page with at least one comment leaves paging open
                // for another onLoadMore.
                if (commentResults.results.size() == 0) {
                    mRecyclerView.setNoMore(true);
                }
                mAdapter.notifyDataSetChanged();
                // Called on both success and failure, so the refresh indicator is always turned
                // off after a request.
                postLoad();
            }

            @Override
            public void failure(RetrofitError error) {
                postLoad();
            }

            private void postLoad() {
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
        // With 20 comments loaded, for example, the id at index 19 is passed as before. With none
        // loaded, nothing is requested because there is no cursor.
        int size = mData.size();
        if (size != 0) {
            String lastId = mData.get(size - 1).id;
            load(lastId);
        }
    }

    private class ViewHolder extends LoadMoreRecycler.ViewHolder implements View.OnClickListener {
        ShowComments showComments;

        private TextView textTitle;
        private TextView textDate;
        private TextView textDes;
        private HeadImageView avatar;
        private ShowImageView imgShow;

        public ViewHolder(View itemView) {
            super(itemView);

            textTitle = (TextView) itemView.findViewById(R.id.text_title);
            textDate = (TextView) itemView.findViewById(R.id.text_date);
            textDes = (TextView) itemView.findViewById(R.id.text_des);
            avatar = (HeadImageView) itemView.findViewById(R.id.avatar);
            imgShow = (ShowImageView) itemView.findViewById(R.id.image_show);
            avatar.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Any exception, such as one from a comment without a show or a user, stops the remaining
         * steps and is only printed, so that row may show partly filled views.
         */
        public void bind(ShowComments showComments) {
            this.showComments = showComments;
            try {
                imgShow.setImageUrl(showComments.show.getPic());
                textDes.setText(showComments.body);
                String createDate = DateUtils.calculateDay(showComments.created);
                textDate.setText(createDate);
                avatar.setImageURL(showComments.user.avatar);
                textTitle.setText(showComments.user.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            // The avatar has its own listener, so a tap on it arrives with v set to the avatar
            // rather than the row. A tap elsewhere on the row opens the show instead.
            if (v == avatar) {
                // Rows without a user id, or without a show id, ignore the tap.
                if (TextUtils.isEmpty(showComments.userId)) {
                    return;
                }
                UserDetailActivity.startById(v.getContext(), showComments.userId);
            }

            if (v == itemView) {
                if (TextUtils.isEmpty(showComments.showId)) {
                    return;
                }
                ShowDetailActivity.startById(v.getContext(), showComments.showId);
            }

        }
    }

    private class Adapter extends LoadMoreRecycler.Adapter<ViewHolder> {

        @Override
        public int getContentCount() {
            return mData.size();
        }

        @Override
        public int getHeadCount() {
            // With no header rows, the positions passed to onBindContentVH index mData directly.
            return 0;
        }

        @Override
        public View getHeadView(ViewGroup viewParent, int pos) {
            return null;
        }

        @Override
        public AllCommentActivity.ViewHolder onCreateContentVH(ViewGroup viewGroup, int type) {
            View rootView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_show_comment, viewGroup, false);
            return new AllCommentActivity.ViewHolder(rootView);
        }

        @Override
        public void onBindContentVH(ViewHolder viewHolder, int pos) {
            ShowComments showComments = mData.get(pos);
            viewHolder.bind(showComments);
        }
    }
}
