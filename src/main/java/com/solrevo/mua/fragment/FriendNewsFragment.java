/*
 * Shows the signed-in user's followed-shows feed as a load-more list with one check-in header row
 * above the posts. Cached items appear first, then load(null) fetches the first page. Later pages
 * are fetched after the last item's id. EventBus events from comment and login screens update a
 * row or set a flag that reloads the feed in onStart. Each post card reports comment and share
 * taps through mShowListener, which opens the shared CommentBar or a ShareDialog.
 */
package com.solrevo.mua.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.ArticleActivity;
import com.solrevo.mua.activity.SearchActivity;
import com.solrevo.mua.activity.TopUserActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.ShowServer;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.eventbus.CommentEvent;
import com.solrevo.mua.eventbus.LoginEvent;
import com.solrevo.mua.util.ACache;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.solrevo.mua.util.ShareUtils;
import com.solrevo.mua.view.CommentBar;
import com.solrevo.mua.view.LoadMoreRecycler;
import com.solrevo.mua.view.ShareDialog;
import com.solrevo.mua.view.show.ShowEventListener;
import com.solrevo.mua.view.show.TopicShow;
import com.solrevo.mua.wxapi.WeiXinHelper;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendNewsFragment extends Fragment  implements LoadMoreRecycler.Listener,ICanScrollTop {

    /**
     * Backs the content rows; adapter content position equals the index here, while list rows are
     * shifted by the one header.
     */
    private ArrayList<Show> mData = new ArrayList<>();
    private LoadMoreRecycler mRecyclerView;
    private Adapter mAdapter;
    private CommentBar mCommentBar;
    /**
     * Combined with MuaApp.versionCode in loadCache and saveCache, so a list saved under another
     * versionCode is not read back.
     */
    private String mCachekey = getClass().getSimpleName();
    private String mUserId = "";// 用户的身份ID

    private boolean refreshOnstart = false; //在此页面登录了需要刷新

    public static FriendNewsFragment newInstance() {
        return new FriendNewsFragment();
    }


    public FriendNewsFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserId = LocalDataManager.getUid();
        EventBus.getDefault().register(this);
    }

    /**
     * Rows sit one below their content index because getHeadCount returns 1, so content position 0
     * is adapter row 1.
     */
    public void onEventMainThread(CommentEvent event) {
       int pos =  event.pos;
       mAdapter.notifyItemChanged(pos+1);
    }

    /**
     * Only records the new user and a flag; the reload waits until onStart so it runs when this
     * fragment becomes visible again.
     */
    public void onEventMainThread(LoginEvent event) {
       mUserId = event.user.id;
       refreshOnstart = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(refreshOnstart) {
            load(null);
        }
        // Cleared after the check so one login causes one reload.
        refreshOnstart = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so a login or logout made elsewhere changes which user id the
        // next request uses.
        mUserId = LocalDataManager.getUid();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_friend_news, container, false);
        mCommentBar = (CommentBar) view.findViewById(R.id.comment_bar);
        mRecyclerView = (LoadMoreRecycler) view.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new Adapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setListener(this);

        // Shown by LoadMoreRecycler while mData is empty, e.g. after a failed first load.
        ImageView emptyView = new ImageView(container.getContext());
        emptyView.setImageResource(R.drawable.default_nophoto_friend);
        mRecyclerView.setEmptyView(emptyView);
        view.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        // Any scroll, in either direction, hides an open comment bar, since its target row may
        // move off screen.
        mRecyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
               mCommentBar.hide();
            }
        });
        return view;


    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loadCache needs mAdapter from onCreateView, so it runs here; cached items stay visible
        // until load(null) succeeds and replaces them.
        loadCache();
        load(null);
    }

    private void loadCache() {
        ACache cache = ACache.get(getActivity());
        // A missing entry returns null and leaves mData as it is; the refresh still runs to redraw
        // the empty state.
        ArrayList<Show> shows = (ArrayList<Show>) cache.getAsObject(MuaApp.versionCode + mCachekey);
        if (shows != null) {
            mData.addAll(shows);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void saveCache(Serializable data) {
        ACache cache = ACache.get(getActivity());
        cache.put(MuaApp.versionCode + mCachekey, data);
    }

    /**
     * A null before means the first page or a refresh; otherwise it is the id of the last item
     * already shown, used as the paging cursor.
     */
    private void load(String before) {
        Agent.getShowServer().flowed(mUserId, 10, before, 20, new Callback<ShowServer.ShowResults>() {
            @Override
            public void success(ShowServer.ShowResults showResults, Response response) {
                // Only a first page clears the list and overwrites the cache, so the cache always
                // holds just the newest page.
                if (before == null) {
                    mData.clear();
                    saveCache(showResults.getResults());
                }
                // A page shorter than the requested 10 ends paging; for example, 7 results sets
                // no-more so onLoadMore stops firing.
                if (showResults.getResults().size() < 10) {
                    mRecyclerView.setNoMore(true);
                }
                mData.addAll(showResults.getResults());
                postExecute();
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                // A failed first page or refresh empties the list, even when cached items were
                // showing, leaving the empty view; a failed later page keeps the items loaded.
                if (before == null) {
                    mData.clear();
                }
                mAdapter.setNoMore(true);
                postExecute();
            }
            // Shared by both outcomes so the list redraws and the pull-to-refresh spinner stops
            // whether or not the request worked.
            private void postExecute(){
                mAdapter.notifyDataSetChanged();
                mRecyclerView.setRefreshing(false);
            }
        });
    }

    private void shareShow(final Show show){
        ShareDialog shareDialog = new ShareDialog(getActivity());
        // The show id goes into the app-wide sharedObj before the dialog opens, so code reached
        // from the share flow can read it back.
        MuaApp.sharedObj.put("sharedShowId", show.getId());
        shareDialog.setCallback(new ShareDialog.OnShare() {
            @Override
            public void weibo(ShareUtils shareUtils) {
                String note = "我在mua星球发现了萌照哦！快来一起mua吧！ http://www.photo-planet.example #发现生活的美好# @示例官方微博";
                shareUtils.shareImage(note, "", show.getPic());
            }

            @Override
            public void wechat(WeiXinHelper helper) {
                String title = "我在mua星球发现了萌照哦！快来一起mua吧！";
                // Same payload as circle below; the two calls differ only in the final argument, 0
                // here and 1 there.
                helper.shareUrl(show.getPic(),title,show.getNote(), AsyncHttpUtil.URL + "m/show/" + show.getId(), 0);
            }

            @Override
            public void circle(WeiXinHelper helper) {
                String title = "我在mua星球发现了萌照哦！快来一起mua吧！";
                helper.shareUrl(show.getPic(),title,show.getNote(), AsyncHttpUtil.URL + "m/show/" + show.getId(), 1);
            }
        });
        shareDialog.show();
    }


    @Override
    public void onRefresh() {
        load(null);
    }

    @Override
    public void onLoadMore() {
        // With nothing loaded there is no last id to page after, so no request is made.
        int size = mData.size();
        if (size == 0) {
            return;
        }
        String lastId = mData.get(size - 1).getId();
        load(lastId);
    }
    @Override
    public void scrollTop() {
        mRecyclerView.scrollToPosition(0);
    }

    private class Adapter extends LoadMoreRecycler.Adapter<ViewHolder> {

        @Override
        public int getContentCount() {
            return mData.size();
        }

        @Override
        public int getHeadCount() {
            return 1;
        }
        @Override
        public View getHeadView(ViewGroup viewParent,int pos) {
            // Building CheckinBar wires the three button listeners in its constructor; the object
            // is not kept, only the inflated view is returned.
            View checkinBar = LayoutInflater.from(viewParent.getContext())
                    .inflate(R.layout.checkin_bar, viewParent, false);
            CheckinBar holder = new CheckinBar(checkinBar);
            return checkinBar;
        }
        @Override
        public ViewHolder onCreateContentVH(ViewGroup viewGroup, int type) {

            // Every content row is a TopicShow sharing the one mShowListener, which is why
            // ViewHolder can cast its item view.
            TopicShow showCard = new TopicShow(getActivity());
            showCard.setListener(mShowListener);
            return new ViewHolder(showCard);
        }

        @Override
        public void onBindContentVH(ViewHolder viewHolder, int pos) {
            // pos here is the content index, already without the header offset.
            Show bean = mData.get(pos);
            viewHolder.bind(bean, pos);
        }

    }
    private ShowEventListener mShowListener = new ShowEventListener() {

        @Override
        public void onComment(Show showBean, int pos) {
            // The comment bar is shared by all rows; it is pointed at this show and its content
            // position before being shown.
            mCommentBar.setShowbean(showBean);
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
    private class ViewHolder extends LoadMoreRecycler.ViewHolder{

        public TopicShow showCard;

        public ViewHolder(View itemView) {
            super(itemView);
            // Safe cast only because onCreateContentVH always passes a TopicShow.
            showCard = (TopicShow) itemView;
        }

        public void bind(Show bean,int pos){
            showCard.bind(bean);
            // The card keeps its content position so callbacks such as onComment can report which
            // row they came from.
            showCard.setPos(pos);
        }
    }

    /**
     * 头部签到栏的按钮点击处理
     * */
    private class CheckinBar  implements View.OnClickListener {
        public CheckinBar(View checkinBar) {
            checkinBar.findViewById(R.id.btn_checkin).setOnClickListener(this);
            checkinBar.findViewById(R.id.btn_imluck).setOnClickListener(this);
            checkinBar.findViewById(R.id.btn_topuser).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Check-in and lottery both need a logged-in user id; the top-user list opens
                // without a login check.
                case R.id.btn_checkin:
                    if(ensureLogin()) {
                        ArticleActivity.startCheckin(getActivity(), mUserId);
                    }
                    break;
                case R.id.btn_imluck:
                    if(ensureLogin()) {
                        ArticleActivity.startLottery(getActivity(), mUserId);
                    }
                    break;
                case R.id.btn_topuser:
                    Intent intent = new Intent(v.getContext(), TopUserActivity.class);
                    v.getContext().startActivity(intent);
                    break;
            }
        }
    }

    // 无登录提示登录
    private boolean ensureLogin(){
        // Returns the login state; when logged out, a short toast asks the user to log in and
        // callers skip starting the activity.
        boolean islogin = new LocalDataManager.AuthenticationHelper().isLogin(getActivity(), true);
        if(!islogin){
            Toast.makeText(getActivity(),"请先登录",Toast.LENGTH_SHORT).show();
            return false;
        }else {
            return true;
        }
    }
}
