/*
 * Shows Show cards in a RecyclerView with pull-to-refresh, a comment bar and a share dialog. Any
 * list a ShowTask returns is appended to mData in onPostExecute; the adapter binds TopicShow cards
 * from mData, and binding the last row starts another ShowTask with that show's id. EventBus
 * registration lasts from onStart to onStop, and each CommentEvent redraws the row at its pos.
 * onStart also reloads when the stored uid differs from the one last seen.
 */
package com.solrevo.mua.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.R;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.eventbus.CommentEvent;
import com.solrevo.mua.util.ACache;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.solrevo.mua.util.ShareUtils;
import com.solrevo.mua.view.CommentBar;
import com.solrevo.mua.view.ShareDialog;
import com.solrevo.mua.view.show.ShowEventListener;
import com.solrevo.mua.view.show.TopicShow;
import com.solrevo.mua.wxapi.WeiXinHelper;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendActivityFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ICanScrollTop {
    private ArrayList<Show> mData = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private Adapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CommentBar mCommentBar;
    private View mEmptyView;
    /**
     * Prefixed with MuaApp.versionCode in loadCache and saveCache; e.g. version code 12 gives the
     * key "12FriendActivityFragment".
     */
    private String mCachekey = getClass().getSimpleName();
    /**
     * The uid as of the last load; onStart compares the current uid with it to decide whether to
     * reload.
     */
    private String mUserId = "";
    private ShowEventListener mShowListener = new ShowEventListener() {
        @Override
        public void onComment(Show showBean, int pos) {
            mCommentBar.setShowbean(mData.get(pos));
            mCommentBar.setPos(pos);
            mCommentBar.show();
        }

        @Override
        public void onShare(Show showBean) {
            shareShow(showBean);
        }

        @Override
        public void onDelete(Show showBean) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recording the uid here means the first onStart sees no change and adds no second load to
        // the one onCreateView starts.
        mUserId = LocalDataManager.getUid();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_show, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleView_show);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new Adapter();
        mRecyclerView.setAdapter(mAdapter);
        mEmptyView = view.findViewById(R.id.notice_empty);
        mCommentBar = (CommentBar) view.findViewById(R.id.comment_bar);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(mCommentBar.getVisibility() == View.VISIBLE){
                    mCommentBar.setVisibility(View.GONE);
                }
            }
        });
        new ShowTask().execute();
        return view;
    }

    @Override
    public void onStop() {
        // Paired with register in onStart, so CommentEvents reach this fragment only while it is
        // started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus delivers to onEventMainThread methods on the main thread, which is why the adapter
     * can be touched here.
     */
    public void onEventMainThread(CommentEvent event) {
        mAdapter.notifyItemChanged(event.pos);
    }

    private void shareShow(Show show) {
        ShareDialog shareDialog = new ShareDialog(getActivity());
        // The show id is stored in the shared map before the dialog opens, so it is set whichever
        // target the user picks.
        MuaApp.sharedObj.put("sharedShowId", show.getId());
        shareDialog.setCallback(new ShareDialog.OnShare() {
            @Override
            public void weibo(ShareUtils shareUtils) {
                String note = "我在mua星球发现了萌照哦！快来一起mua吧！ http://www.photo-planet.example #发现生活的美好# @photo_planet_official";
                shareUtils.shareImage(note, "", show.getPic());
            }

            @Override
            public void wechat(WeiXinHelper helper) {
                String title = "我在mua星球发现了萌照哦！快来一起mua吧！";
                // The link is the server base URL plus m/show/ and the show id; the wechat and
                // circle callbacks differ only in the last argument, 0 or 1.
                String url = AsyncHttpUtil.URL + "m/show/" + show.getId();
                helper.shareUrl(show.getPic(), title, show.getNote(), url, 0);
            }

            @Override
            public void circle(WeiXinHelper helper) {
                String title = "我在mua星球发现了萌照哦！快来一起mua吧！";
                String url = AsyncHttpUtil.URL + "m/show/" + show.getId();
                helper.shareUrl(show.getPic(), title, show.getNote(), url, 1);
            }
        });
        shareDialog.show();
    }

    /**
     * 用户改变时要重新加载.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        String userId = LocalDataManager.getUid();
        // getUid must return non-null here, because equals is called on its result.
        if (!userId.equals(mUserId)) {
            mUserId = userId;
            new ShowTask().execute();
        }
    }

    private void loadCache() {
        ACache aCache = ACache.get(getActivity());
        // The cached list is only checked for entries, and the adapter is redrawn when it has at
        // least one.
        ArrayList<Show> beans = (ArrayList<Show>) aCache.getAsObject(MuaApp.versionCode + mCachekey);
        if (beans != null && beans.size() > 0) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void saveCache(Serializable data) {
        ACache aCache = ACache.get(getActivity());
        aCache.put(MuaApp.versionCode + mCachekey, data);
    }

    @Override
    public void scrollTop() {
        mRecyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onRefresh() {
        new ShowTask().execute();
    }

    @Override
    public void onClick(View v) {

    }

    class Adapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row gets a new TopicShow card wired to the shared mShowListener.
            TopicShow showCard = new TopicShow(getActivity());
            showCard.setListener(mShowListener);
            return new ViewHolder(showCard);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            Show bean = mData.get(position);
            // Cards are recycled, so the position, the bean and the tag are all reset on every
            // bind.
            viewHolder.showCard.setPos(position);
            viewHolder.showCard.bind(bean);
            viewHolder.showCard.setTag(position);
            // mData.size() - 1 is the last index; e.g. with 10 shows, binding position 9 starts
            // the next load.
            if (position == mData.size() - 1) {
                // load the page after the last show
                new ShowTask().execute(bean.getId());
            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public TopicShow showCard;

            public ViewHolder(View itemView) {
                super(itemView);
                showCard = (TopicShow) itemView;
            }
        }
    }

    /**
     * The String argument, when given, is a show id used as the paging cursor; the spinner and the
     * list are changed on the main thread.
     */
    class ShowTask extends AsyncTask<String, Void, List<Show>> {

        @Override
        protected void onPreExecute() {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected List<Show> doInBackground(String... params) {

            return null;
        }

        @Override
        protected void onPostExecute(List<Show> topicShows) {
            mSwipeRefreshLayout.setRefreshing(false);
            // A null result leaves mData, the empty notice and the list display unchanged.
            if (topicShows != null) {
                mData.addAll(topicShows);
                // The empty notice follows the whole list, not the batch: an empty batch after
                // earlier shows keeps it hidden.
                if (mData.size() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }
                // An empty batch leaves mData unchanged, so the redraw is skipped.
                if (topicShows.size() != 0) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
