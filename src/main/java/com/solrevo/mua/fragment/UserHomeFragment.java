/*
 * Shows a user's timeline of photo posts in a RecyclerView under two headers, a profile header and
 * a baby line, either for the signed-in user (isSelf) or for another user passed in the arguments.
 * ShowTask fetches posts from the show server in pages of 20. A fetch without a cursor replaces
 * the list and, on the own page, is saved to ACache so readCache can fill the list on the next
 * start. Login, logout and upload broadcasts trigger reloads on the own page, and EventBus edit
 * and comment events arrive only between onStart and onStop. A scroll listener fades in the
 * toolbar background once the profile header has scrolled under it.
 */
package com.solrevo.mua.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.Chat2Activity;
import com.solrevo.mua.activity.EditDiaryActivity;
import com.solrevo.mua.activity.MainActivity;
import com.solrevo.mua.activity.SettingActivity;
import com.solrevo.mua.activity.ShowDetailActivity;
import com.solrevo.mua.activity.tips.TipUserHomeActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Profile;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.eventbus.CommentEvent;
import com.solrevo.mua.eventbus.EditDiaryEvent;
import com.solrevo.mua.ui.home.Header;
import com.solrevo.mua.ui.home.TimeLineAdapter;
import com.solrevo.mua.util.ACache;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.solrevo.mua.util.Holder;
import com.solrevo.mua.util.ShareUtils;
import com.solrevo.mua.view.CommentBar;
import com.solrevo.mua.view.CreateBabyDialog;
import com.solrevo.mua.view.ShareDialog;
import com.solrevo.mua.wxapi.WeiXinHelper;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import retrofit.Callback;
import retrofit.RetrofitError;

/**
 * Acts as the swipe-to-refresh listener and as the ICanScrollTop target. TimeLineAdapter receives
 * this fragment and calls back into onItemClick, onComment, shareShow and loadMore.
 */
public class UserHomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,ICanScrollTop {

    private static final String ARG_BEAN = "bean";
    private static final String ARG_SELF = "is_self";
    private String TAG = getClass().getSimpleName();

    private TimeLineAdapter mAdapter;
    private View mEmptyShow;
    private CommentBar mCommentBar;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mViewNophoto;
    private View mHeaderBaby;
    private Header mHeader;
    private View mActionBg;
    private TextView textViewName;
    User mUserBean=null;
    public String mActivePage = "UserBase.Home.Me";
    private boolean isSelf=true;


    /**
     * Shared by the toolbar buttons and by both import buttons, the one in the no-photo view and
     * the one in the baby line, so each case is keyed only by view id.
     */
    private View.OnClickListener mOnActionBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_back:
                    getActivity().finish();
                    break;
                case R.id.btn_import:
                    // The image picker opens only when the login check passes. It allows up to 100
                    // images, with the camera shown.
                    if (LocalDataManager.AuthenticationHelper.isLogin(getActivity(), true)) {
                        Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
                        intent.putExtra("show_camera", true);
                        intent.putExtra("max_select_count", 100);
                        intent.putExtra("min_select_count", 0);
                        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
                        // Started from the hosting activity, not the fragment, so the result with
                        // request code 50 is delivered to the activity.
                        getActivity().startActivityForResult(intent, 50);
                    }


                    break;
                // The store is a tab of the main screen that hosts the own page.
                case R.id.btn_book_store:
                    // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the
                    // front, where it gets the "toPage" extra, instead of stacking a new one.
                    Intent intent = new Intent(getActivity(), MainActivity.class).putExtra("toPage", 3);
                    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    break;
                case R.id.iv_setting:
                    Intent in=new Intent(getActivity(), SettingActivity.class);
                    startActivity(in);
                    break;
                // The chat needs the viewed user's id and name, so the click does nothing while no
                // user is loaded.
                case R.id.iv_message:
                    if (null!=mUserBean) {
                        Chat2Activity.start(getActivity(), mUserBean.getId(),mUserBean.getName());
                    }
                    break;
            }
        }
    };



    /**
     * Passing the user and the mode through the arguments Bundle lets them be read again in
     * onCreate when the fragment is recreated.
     */
    public static UserHomeFragment newInstance(User bean, boolean isSelf) {
        UserHomeFragment fragment = new UserHomeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BEAN,bean);
        args.putBoolean(ARG_SELF, isSelf);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 监视登录、登出和上传成功的广播，用于动态更新
     */
    private BroadcastReceiver needRefreshBroadcastReceiver ;

    /**
     * 是否已加载到最后一页
     */
    private boolean mIsEnd = false;
    public UserHomeFragment() {
    }

    /**
     * Paired with the register call in onStart, so EventBus events only reach this fragment while
     * it is started.
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }





    /**
     * Needs mUserBean to be non-null, because the user's name builds the detail title.
     */
    public void onItemClick(int pos) {
        // The shared list is parked in Holder under this fragment's hash code, and only the key
        // goes into the Intent, so ShowDetailActivity can look the list up by key.
        String key=""+hashCode();
        Holder.put(key, mAdapter.getData());
        Intent in=new Intent(getActivity(), ShowDetailActivity.class);
        in.putExtra(ShowDetailActivity.ARG_SHAREKEY, key);
        in.putExtra(ShowDetailActivity.ARG_MODE, ShowDetailActivity.MODE_MULTI);
        in.putExtra(ShowDetailActivity.ARG_POS, pos);
        in.putExtra(ShowDetailActivity.ARG_TITLE,mUserBean.getName()+"·照片");
        startActivity(in);
    }

    private AdapterView.OnItemLongClickListener mOnShowLongClick = new AdapterView.OnItemLongClickListener(){

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
            return true;
        }
    };

    /**
     * The post's data position is reused as the request code, so onActivityResult can tell which
     * row was edited.
     */
    public void onEventMainThread(EditDiaryEvent event) {
        int pos = event.pos;
        Intent intent = new Intent(getActivity(), EditDiaryActivity.class);
        intent.putExtra("showid", mAdapter.getItem(pos).getId());
        startActivityForResult(intent, pos);
    }

    /**
     * Event positions count only data items, so the header count is added to get the adapter row.
     * For example, with a header count of 2, post 3 is row 5.
     */
    public void onEventMainThread(CommentEvent event) {
        mAdapter.notifyItemChanged(event.pos + mAdapter.getHeaderCount());

        // The comment bar is hidden half a second after the row refresh is posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCommentBar.hide();
            }
        }, 500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user may be null on the own page, for example before login. Loading is then skipped
        // until a LOGIN broadcast arrives.
        mUserBean= (User) getArguments().getSerializable(ARG_BEAN);
        isSelf=getArguments().getBoolean(ARG_SELF);
        // Another user's page cannot work without a user, so the hosting activity is asked to
        // finish.
        if (null==mUserBean&&!isSelf) {
                getActivity().finish();
        }else{
            // The receiver is registered only for the own page. onDestroy unregisters it under the
            // same isSelf check, so register and unregister stay paired.
            if (isSelf) {
                needRefreshBroadcastReceiver = new RefreshReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("LOGIN");
                intentFilter.addAction("com.solrevo.mua.ACTION_LOGOUT_SUCCESS");
                intentFilter.addAction("uploadsuccess");
                getActivity().registerReceiver(needRefreshBroadcastReceiver, intentFilter);
            }
        }

    }
    /**
     * Once a short page has set mIsEnd, further calls do nothing until onRefresh clears the flag.
     */
    public void loadMore(Show show) {
        if (!mIsEnd) {
            new ShowTask().execute(show);
        }
    }
    /**
     * Profiles are read only on the own page. On another user's page they stay null, so neither
     * branch below runs and the baby label keeps its layout text.
     */
    private void updateBabyLine(){
        if (null!=mUserBean) {
            List<Profile> profiles=null;
            if (isSelf) {
                View btnImport = mHeaderBaby.findViewById(R.id.btn_import);
                btnImport.setVisibility(View.VISIBLE);
                btnImport.setOnClickListener(mOnActionBtnClick);
                 profiles =LocalDataManager.getProfiles();
            }
            TextView baby= (TextView) mHeaderBaby.findViewById(R.id.textview_baby);
            // Baby names are joined with commas after the prefix. Profiles named A and B give the
            // prefix followed by "A,B".
            if (null!=profiles&&profiles.size()>0) {
                int size=profiles.size();
                String babys="宝贝：";
                for (int i=0;i<size;i++) {
                    if (i!=0) {
                        babys+=",";
                    }
                    babys+=profiles.get(i).getName();
                }
                baby.setText(babys);
            }else if(isSelf){
                baby.setText("添加宝贝信息");
                baby.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createBaby();
                    }
                });
            }
        }
    }

    /**
     * When a baby is created, the label shows only the new name and its click listener is removed,
     * so the dialog cannot be opened again from it.
     */
    private void createBaby() {
        CreateBabyDialog createBabyDialog = new CreateBabyDialog(getActivity(), new CreateBabyDialog.OnBabyCreateListener() {
            @Override
            public void onBabyCreate(Profile baby) {
                TextView textBaby= (TextView) mHeaderBaby.findViewById(R.id.textview_baby);
                textBaby.setText("宝贝:" + baby.getName());
                textBaby.setOnClickListener(null);
            }
        });
        createBabyDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_home, container, false);
        mRecyclerView= (RecyclerView) view.findViewById(R.id.recyclerview);
        mSwipeRefreshLayout= (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh0);
        textViewName= (TextView) view.findViewById(R.id.tv_user_name);
        mActionBg=view.findViewById(R.id.action_bg);
        mViewNophoto=view.findViewById(R.id.default_nophoto);
        mViewNophoto.findViewById(R.id.btn_import).setOnClickListener(mOnActionBtnClick);
        mCommentBar= (CommentBar) view.findViewById(R.id.comment_bar);

        mAdapter=new TimeLineAdapter(this);

        // Only onChanged is overridden, so the no-photo view is switched on notifyDataSetChanged
        // and setData, not on item-range notifications.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                ArrayList<Show> data = mAdapter.getData();
                if (null==data||data.size()==0) {
                    setNoPhoto(true);
                }else{
                    setNoPhoto(false);
                }
            }
        });
        mAdapter.setIsSelf(isSelf);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The profile header comes first and the baby line second. Data rows start after both.
        mHeader = new Header(getActivity(),isSelf);

        // The baby line stays invisible until setNoPhoto(false) shows it once the adapter has
        // data.
        mHeaderBaby= inflater.inflate(R.layout.item_timeline_baby,container,false);
        mHeaderBaby.setVisibility(View.INVISIBLE);

        mAdapter.addHeader(mHeader);
        mAdapter.addHeader(mHeaderBaby);

        // Cached posts are shown first, and loadServer then replaces them with a fresh first page.
        mHeader.setUser(mUserBean);
        if (mUserBean!=null) {
            updateBabyLine();
            readCache();
            loadServer(null);
            textViewName.setText(mUserBean.getName());
        }

        View btnBook=view.findViewById(R.id.btn_book_store);
        View btnSet=view.findViewById(R.id.iv_setting);
        ImageView btnBack= (ImageView) view.findViewById(R.id.iv_back);
        ImageView btnMsg= (ImageView) view.findViewById(R.id.iv_message);

        // Another user's page swaps the store and settings buttons for back and message. Their
        // color filters are cleared so they start in the un-grayed state the scroll listener
        // expects.
        if (!isSelf) {
            btnBook.setVisibility(View.GONE);
            btnSet.setVisibility(View.GONE);
            btnBack.setVisibility(View.VISIBLE);
            btnBack.getDrawable().clearColorFilter();
            btnMsg.setVisibility(View.VISIBLE);
            btnMsg.getDrawable().clearColorFilter();
            // Viewing your own profile in this mode hides the message button, because the ids
            // match.
            String uid= LocalDataManager.getUid();
            // With no user, onCreate has only asked the activity to finish; the view is still built.
            if (mUserBean != null && TextUtils.equals(mUserBean.getId(), uid)) {
                btnMsg.setVisibility(View.GONE);
            }
        }
        btnBook.setOnClickListener(mOnActionBtnClick);
        btnSet.setOnClickListener(mOnActionBtnClick);
        btnBack.setOnClickListener(mOnActionBtnClick);
        btnMsg.setOnClickListener(mOnActionBtnClick);

        mRecyclerView.addOnScrollListener(new OnRecyclerViewScroll(view));
        // The coach mark points below the setting button, once it has been laid out.
        btnSet.post(new Runnable() {
            @Override
            public void run() {
                showTips(btnSet.getBottom());
            }
        });

        return view;
    }
    /**
     * The import button inside the no-photo view is hidden for other users, since they cannot add
     * photos to this page.
     */
    private void setNoPhoto(boolean noPhoto){
        if (noPhoto) {
            mHeaderBaby.setVisibility(View.GONE);
            mViewNophoto.setVisibility(View.VISIBLE);
            if (!isSelf) {
                mViewNophoto.findViewById(R.id.btn_import).setVisibility(View.GONE);
            }
        } else {
            mHeaderBaby.setVisibility(View.VISIBLE);
            mViewNophoto.setVisibility(View.GONE);
        }
    }
    /**
     * 点击评论之后去评论的方法
     *
     * @param bean
     * @param pos
     */
    public void onComment(Show bean, int pos){
        mCommentBar.setShowbean(bean);
        mCommentBar.setPos(pos);
        mCommentBar.show();


    }
    /**
     * The post id is stored in MuaApp.sharedObj under "sharedShowId" before the dialog opens.
     */
    public void shareShow(final Show show){
        ShareDialog shareDialog = new ShareDialog(getActivity());
        LocalDataManager.getUid();
        MuaApp.sharedObj.put("sharedShowId", show.getId());

        shareDialog.setCallback(new ShareDialog.OnShare() {
            @Override
            public void weibo(ShareUtils shareUtils) {
                String note = "我在mua星球发现了萌照哦！快来一起mua吧！ http://www.photoplanet.example #发现生活的美好# @亲子乐园官微";
                shareUtils.shareImage(note, "", show.getPic());
            }

            @Override
            public void wechat(WeiXinHelper helper) {
                String title = "我在mua星球发现了萌照哦！快来一起mua吧！";
                // The WeChat and circle targets share the same link to the post's web page and
                // differ only in the last shareUrl argument.
                helper.shareUrl(show.getPic(), title, show.getNote(), AsyncHttpUtil.URL + "m/show/" + show.getId(), 0);
            }

            @Override
            public void circle(WeiXinHelper helper) {
                String title = "我在mua星球发现了萌照哦！快来一起mua吧！";
                helper.shareUrl(show.getPic(), title, show.getNote(), AsyncHttpUtil.URL + "m/show/" + show.getId(), 1);
            }
        });
        shareDialog.show();
    }

    /**
     * Registers for events and then refreshes the user profile off the main thread.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        if (mUserBean!=null) {
            new AsyncTask<Void,Void,Void>(){

                @Override
                protected Void doInBackground(Void... params) {
                    String userId = mUserBean.getId();
                    try {
                        User info = Agent.getUserServer().info(userId);
                        // mUserBean is replaced only when the request succeeds. On an exception
                        // the old user stays, and the header is still reset with it in
                        // onPostExecute.
                        mUserBean=info;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    mHeader.setUser(mUserBean);
                }
            }.execute();
        }
    }

    /**
     * The request code is the post position given in the EditDiaryEvent handler. The edited note
     * is copied back into that post, and the row is redrawn at the position offset by the header
     * count.
     */
    @Override
    public void onActivityResult(int pos, int resultCode, Intent data) {
        if (resultCode==Activity.RESULT_OK) {
            Show show = mAdapter.getItem(pos);
            show.setNote(data.getStringExtra("note"));
            mAdapter.notifyItemChanged(mAdapter.getHeaderCount() + pos);
        }

    }

    public void setEmptyShow(final boolean empty){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (empty) {
                    mEmptyShow.setVisibility(View.VISIBLE);
                } else {
                    mEmptyShow.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Only the own page is cached. The key joins the app version code, this class name and the
     * user id, so a new app version or another account never reads an old list.
     */
    private void saveCache(ArrayList<Show> results) {
        if (isSelf) {
            ACache cache=ACache.get(MuaApp.getAppContext());
            // Needs mUserBean, which ShowTask always dereferences before calling this.
            cache.put(MuaApp.versionCode+getClass().getSimpleName()
                    + mUserBean.getId(), results);

        }
    }
    private void readCache() {
        if (isSelf) {
            ACache cache=ACache.get(MuaApp.getAppContext());
            ArrayList<Show> data = (ArrayList<Show>) cache.getAsObject(MuaApp.versionCode+getClass().getSimpleName() + mUserBean.getId());
            // An empty or missing cache leaves the adapter untouched.
            if (data!=null&&data.size()>0) {
                mAdapter.setData(data);
            }
        }
    }


    /**
     * A null cursor loads the first page and replaces the list.
     */
    private void loadServer(Show before) {
        new ShowTask().execute(before);
    }

    @Override
    public void scrollTop() {
        mRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * 删除发表
     */
    private void deleteShow(Show bean){
        Agent.getShowServer().delete(bean.getId(), new Callback<Response>() {
            @Override
            public void success(Response response, retrofit.client.Response response2) {
                Toast.makeText(MuaApp.getAppContext(), "删除成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
    /**
     * The tips screen opens only on the own page and only while "showhometips" is unset or true;
     * it is cleared on the first showing. The bottom argument is forwarded as the tip position.
     */
    private void showTips(int bottom ){
        SharedPreferences sp = getActivity().getSharedPreferences("com_solrevo_mua", Context.MODE_PRIVATE);
        boolean needShow=sp.getBoolean("showhometips", true);
        if (needShow&&isSelf) {
            sp.edit().putBoolean("showhometips",false).commit();
            Intent intent=new Intent(getActivity(), TipUserHomeActivity.class);
            intent.putExtra(TipUserHomeActivity.ARG_POS,bottom);
            startActivity(intent);
        }

    }


    /**
     * Without a user the spinner is stopped right away. Otherwise mIsEnd is reset, and a task with
     * no arguments reloads the first page.
     */
    @Override
    public void onRefresh() {
        if (mUserBean==null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }else{
            mIsEnd = false;
            new ShowTask().execute();
        }
    }

    @Override
    public void onDestroy() {
        if (isSelf) {
            getActivity().unregisterReceiver(needRefreshBroadcastReceiver);
        }
        super.onDestroy();
    }
    /**
     * With no user loaded this returns false.
     */
    public boolean isFollowed(){
        return mUserBean == null ? false : mUserBean.isFollowed();
    }
    /**
     * Handles three actions. LOGIN reloads the current user and the first page, logout empties the
     * list and the header, and an upload only reloads the first page.
     */
    class RefreshReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isSelf){
                // Switching on a null action would throw, so the broadcasts are expected to carry
                // one of the three registered actions.
                switch (action) {
                    case "LOGIN":
                        mUserBean= LocalDataManager.getCurrentUser();
                        mHeader.setUser(mUserBean);
                        textViewName.setText(mUserBean.getName());
                        loadServer(null);
                        updateBabyLine();
                        break;
                    case "com.solrevo.mua.ACTION_LOGOUT_SUCCESS"
                    /** 登出 **/:
                        mUserBean=null;
                        mHeader.setUser(mUserBean);
                        mAdapter.setData(new ArrayList<Show>());
                        mAdapter.notifyDataSetChanged();
                        textViewName.setText("未登录");
                        break;
                    case "uploadsuccess":

                        loadServer(null);

                        break;

                }
            }

        }
    }
    /**
     * Runs one page fetch. The spinner is turned on before and off after, and the result either
     * replaces or extends the adapter data.
     */
    class ShowTask extends AsyncTask<Show, Void, ArrayList<Show>> {
        /**
         * Written in doInBackground and read in onPostExecute. It is true only for a first-page
         * fetch.
         */
        private boolean clear = false;
        @Override
        protected void onPreExecute() {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected ArrayList<Show> doInBackground(Show... params) {
                ArrayList<Show> results = null;
                String beforeId = null;
                String beforeTokenAt = null;
                // A non-null Show acts as the paging cursor. Its id and token time ask the server
                // for posts before it.
                if (params.length > 0 && params[0] != null) {
                    beforeId = params[0].getId();
                    beforeTokenAt = params[0].getTokenAt();
                }
                try {
                    // The posts are fetched for mUserBean in pages of 20.
                    results = Agent.getShowServer().myShow(mUserBean.getId(), 0, beforeId, beforeTokenAt, 20);
                    for (Show show : results) {
                        show.setUser(mUserBean);
                    }

                    // Only first-page results are cached, so the cache always holds the newest
                    // page.
                    if (beforeId == null) {
                        clear = true;
                        saveCache(results);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    results = null;
                }

            return results;
        }

        @Override
        protected void onPostExecute(ArrayList<Show> topicShows) {
            mSwipeRefreshLayout.setRefreshing(false);
            // A failed fetch returns null and leaves the list and mIsEnd unchanged.
            if(topicShows != null){
                // A page shorter than 20 means there is nothing more to load. For example, 13
                // results set the end flag. If the last page holds exactly 20, the next fetch
                // returns fewer and sets it then.
                if(topicShows.size() < 20)
                    mIsEnd = true;

                // The whole list is redrawn either way, which also fires the observer that toggles
                // the no-photo view.
                if(clear) mAdapter.setData(topicShows);
                else mAdapter.append(topicShows);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Tracks how far the list has scrolled and fades in the toolbar background, graying the two
     * icons and the name, once the profile header has scrolled under the toolbar.
     */
    private class OnRecyclerViewScroll extends RecyclerView.OnScrollListener{
        private int pos = 0;
        private int actionHeight = 0;
        private boolean showing = false;
        private AlphaAnimation animFadeIn;
        private AlphaAnimation animFadeOut ;
        private ImageView btn1;
        private ImageView btn2;

        public OnRecyclerViewScroll(View rootview) {
            animFadeIn = new AlphaAnimation(0.f, 1.f);
            animFadeIn.setDuration(300);

            animFadeOut = new AlphaAnimation(1.f, 0.f);
            animFadeOut.setDuration(300);

            if (isSelf) {
                btn1= (ImageView) rootview.findViewById(R.id.btn_book_store);
                btn2= (ImageView) rootview.findViewById(R.id.iv_setting);

            }else{
                btn1= (ImageView) rootview.findViewById(R.id.iv_back);
                btn2= (ImageView) rootview.findViewById(R.id.iv_message);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // dy is summed into a running offset from the top. This relies on the listener seeing
            // every scroll from position zero.
            pos += dy;
            // The toolbar height is read lazily because it is 0 until the view has been laid out.
            if(actionHeight == 0)actionHeight = mActionBg.getHeight();
            // For example, with a 600 px header and a 150 px bar, a total scroll of 451 gives 601,
            // which is more than 600, so the bar fades in.
            if(pos + actionHeight > mHeader.getHeight()){
                fadein();
            }else {
                fadeout();
            }
            if(mCommentBar.getVisibility() == View.VISIBLE) mCommentBar.hide();
        }

        private void fadein(){
            // The showing flag keeps the animation from restarting on every scroll event while the
            // state stays the same.
            if(!showing) {
                showing = true;
                mActionBg.startAnimation(animFadeIn);
                mActionBg.setVisibility(View.VISIBLE);
                btn1.getDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                btn2.getDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                textViewName.setTextColor(Color.GRAY);
            }
        }

        private void fadeout(){
            if(showing){
                showing = false;
                mActionBg.startAnimation(animFadeOut);
                mActionBg.setVisibility(View.GONE);
                textViewName.setTextColor(Color.WHITE);
                btn1.getDrawable().clearColorFilter();
                btn2.getDrawable().clearColorFilter();
            }
        }
    }
}
