/*
 * Shows the current user's notices in a pull-to-refresh list that pages in older notices as the
 * user reaches the end. All list loads go through loadMessage: the first load from onViewCreated
 * and a swipe both refresh with a null cursor and clear the list, while load-more passes the id of
 * the last, oldest item. isLoading drops a request while another is in flight, and isLoadComplete
 * stops paging once a page comes back empty. Results go into the messages list behind the adapter,
 * and a failed load swaps the list for an error image. Tapping a notice that has a show id opens
 * its detail screen.
 */
package com.solrevo.mua.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.solrevo.mua.R;
import com.solrevo.mua.activity.ShowDetailActivity;
import com.solrevo.mua.adapter.MyNoticeAdapter;
import com.solrevo.mua.bean.BaseBean;
import com.solrevo.mua.bean.MessageBean;
import com.solrevo.mua.control.AbstractControl;
import com.solrevo.mua.control.Listener.GetControlListener;
import com.solrevo.mua.control.MessageControl;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.view.LoadmoreListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyNoticeFragment extends Fragment{
    public static final String TAG = MyNoticeFragment.class.getSimpleName();

    private SwipeRefreshLayout swipeLayout;
    private LoadmoreListView loadmoreListView;

    private ImageView ivLoadFail;

    /**
     * Backs the adapter; it is cleared and appended in place, and each change is followed by
     * notifyDataSetChanged.
     */
    private List<MessageBean> messages;

    private MyNoticeAdapter adapter;

    // 当前用户的id
    private String currentUserObjectId;

    private Context context;

    /**
     * 是否正在刷新通知列表
     */
    private boolean isLoading = false;
    /**
     * 是否加载完全部通知
     */
    private boolean isLoadComplete = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken once in onCreate and used later for the adapter and for starting the detail
        // activity.
        context = getActivity();
        currentUserObjectId = LocalDataManager.getUid();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_my_notice, container, false);
        // initView must run first, because configureView uses the view fields it fills.
        initView(rootView);
        configureView();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first load waits until the views exist, because the load callbacks touch the swipe
        // layout, the list and the error image.
        loadMessage(null, true);
    }

    public void initView(View rootView) {
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sr_container);
        loadmoreListView = (LoadmoreListView) rootView.findViewById(R.id.lv_content);
        ivLoadFail = (ImageView) rootView.findViewById(R.id.iv_load_fail);
    }

    public void configureView(){
        configureSwipeLayout();
        configureListView();
    }

    /**
     * 设置swipelayout
     */
    private void configureSwipeLayout() {

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(!isLoading){

                    loadMessage(null, true);
                    loadLatestMuaMessageCount();
                }else{
                    // A refresh is already running, so this gesture starts nothing; the spinner is
                    // stopped here because no callback for this gesture would stop it.
                    swipeLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * 设置listview,主要是加载列表
     */
    private void configureListView() {
        messages = new ArrayList<>();
        adapter = new MyNoticeAdapter(context, messages);
        loadmoreListView.setAdapter(adapter);

        // 设置上拉加载更多
        loadmoreListView.setonLoadListener(new LoadmoreListView.OnLoadListener() {

            @Override
            public void onLoad() {
                // 还没有加载完毕，才会继续加载
                if (!isLoadComplete) {
                    // 加载更早的消息的时候需要传入当前列表内最早的一条消息来查询,位于集合的最后一个
                    int muaMessagePosition = messages.size() - 1;

                    if (muaMessagePosition > 0) {
                        loadMessage(messages.get(muaMessagePosition).getObjectId(),
                                false);

                        loadLatestMuaMessageCount();
                    }
                    // The footer text is reset whenever paging is still open, whether or not a
                    // request was sent.
                    loadmoreListView.loadMoreView.setText("加载更多");
                }
            }
        });


        loadmoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageBean message = null;
                try {
                    // The position counts header views, so the header count is subtracted; tapping
                    // a header gives a negative index and tapping past the data gives size, and
                    // both land in the catch.
                    message = messages
                            .get(position
                                    - loadmoreListView.getHeaderViewsCount());
                } catch (Exception e) {
                    //没有数据的时候点击事件，IndexOutOfBound
                    e.printStackTrace();
                    return;
                }

                String showId = message.getShowId();

                // Notices without a show id have nothing to open, so the tap is ignored.
                if (showId == null || showId.equals("")) {
                    return;
                }

                // 启动展示详情的界面
                Intent intent = new Intent();
                intent.setClass(context, ShowDetailActivity.class);
                intent.putExtra("isCommand", true);
                intent.putExtra(ShowDetailActivity.ARG_ID, message.getShowId());
                context.startActivity(intent);
            }
        });

        loadmoreListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //防止出现刷新searchlistview屏幕上已经存在了结果不能再往上翻加载更多
                if (view.getLastVisiblePosition() == (view.getCount() - 1)
                        && scrollState == SCROLL_STATE_IDLE && !isLoadComplete) {
                    loadmoreListView.onLoad();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh works only when the first row is at the top, so pulling down in
                // mid-list scrolls the list instead of refreshing it.
                if (firstVisibleItem == 0)
                    swipeLayout.setEnabled(true);
                else
                    swipeLayout.setEnabled(false);
            }
        });
    }

    /**
     * File.separator is "/" on Android, so 200 gives "?imageView/2/w/200/h/200"; width and height
     * both take the one value.
     */
    private String createImageSizeField(int imageHeight) {
        StringBuilder sb = new StringBuilder();
        sb.append("?imageView").append(File.separator).append("2")
                .append(File.separator).append("w").append(File.separator)
                .append(imageHeight).append(File.separator).append("h")
                .append(File.separator).append(imageHeight);

        return sb.toString();
    }

    /**
     * 刷新最新一条MuaMessage信息
     */
    private void loadLatestMuaMessageCount() {
        // This uses its own MessageControl and is not guarded by isLoading, so it can run
        // alongside a list load.
        MessageControl messageControl = new MessageControl(getActivity());
        messageControl.setGetControlListener(new GetControlListener() {
            @Override
            public void onGetSuccess(List<? extends BaseBean> beans) {
                Log.d(TAG, "getLatestMessageCount success");
                BaseBean baseBean = null;

                if(beans != null && beans.size() > 0){
                    baseBean =  beans.get(0);
                }

                // With no bean or no count the count reads as 0.
                Object count = baseBean != null ? baseBean.getAdditionalProperties().get("LATEST_MESSAGE_COUNT") : null;
                int latestCount = count instanceof Integer ? (Integer) count : 0;

            }

            @Override
            public void onGetFailed() {
                Log.d(TAG, "getLatestMessageCount success");

            }
        });

        messageControl.getLatestMessageCount();
    }

    /**
     * 加载消息，before为空时加载最新消息，needClean为true时清空之前的消息
     *
     */
    private void loadMessage(String before, final boolean needClean) {
        //如果正在加载其他消息，那么直接返回不作处理
        if (isLoading)
            return;
        // Set before the request and cleared in both callbacks, so a second call while this one is
        // outstanding returns at once.
        isLoading = true;

        AbstractControl messageControl = new MessageControl(getActivity());
        messageControl.setGetControlListener(new GetControlListener() {
            @Override
            public void onGetSuccess(List<? extends BaseBean> beans) {


                Log.d(TAG, "load message success");

                // Unchecked cast: the control is expected to return MessageBean items for this
                // query.
                List<MessageBean> newMessages = (List<MessageBean>) beans;

                if (newMessages == null || newMessages.size() == 0) {
                    // An empty page closes paging, which blocks both load-more and the scroll
                    // trigger until a later page has data.
                    isLoadComplete = true;
                    // A refresh that finds nothing leaves an empty list.
                    if (needClean) {
                        messages.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // Both the refresh spinner and the footer are stopped, whichever of them
                    // started this load.
                    swipeLayout.setRefreshing(false);
                    loadmoreListView.onLoadComplete();
                    loadmoreListView.loadMoreView.setText("加载完毕");
                } else {
                    loadSuccess(newMessages, needClean);

                    // A non-empty page, including one from a refresh, reopens paging after an
                    // earlier empty page.
                    isLoadComplete = false;
                }

                isLoading = false;
            }

            @Override
            public void onGetFailed() {
                Log.d(TAG, "load message fail");
                loadFail();
                isLoading = false;
            }
        });

        // The cursor travels as the objectId of a bare BaseBean: null asks for the newest notices,
        // and a message id asks for the ones older than it.
        BaseBean baseBean = new BaseBean();
        baseBean.setObjectId(before);
        messageControl.setType(6);

        messageControl.getBaseBeans(baseBean);
    }

    private void loadSuccess(List<MessageBean> newMessages, boolean needClear) {
        Log.d(TAG, "load success");

        // Only a refresh drops the old items; load-more appends after the current last item.
        if (needClear)
            messages.clear();

        messages.addAll(newMessages);

        // Undoes what loadFail may have done, so a success after a failure shows the list again.
        ivLoadFail.setVisibility(View.GONE);
        loadmoreListView.setVisibility(View.VISIBLE);
        swipeLayout.setRefreshing(false);
        loadmoreListView.onLoadComplete();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * isLoadComplete is left as it is, so a later refresh or load-more can still run and restore
     * the list.
     */
    private void loadFail() {
        Log.d(TAG, "load fail");

        ivLoadFail.setVisibility(View.VISIBLE);
        loadmoreListView.setVisibility(View.GONE);

        swipeLayout.setRefreshing(false);
    }
}
