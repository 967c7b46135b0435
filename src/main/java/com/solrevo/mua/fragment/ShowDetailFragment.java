/*
 * Displays one Show and its comments in a single RecyclerView whose rows are a header card, a
 * split row, the comment rows and a loading footer. The Show is handed over through Holder under a
 * random key kept in the arguments, and comes back from saved state when that entry is gone.
 * CommentTask fetches pages of comments, and rebinding a row near the end of the list fetches the
 * next page. While the fragment is started, comments posted from this screen arrive as
 * CommentEvents and go in above the fetched ones. Long-pressing your own comment deletes it, and
 * the header card's listener handles sharing and closing.
 */
package com.solrevo.mua.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.UserDetailActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.ShowServer;
import com.solrevo.mua.api.pojo.Comment;
import com.solrevo.mua.api.pojo.CommentList;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.eventbus.CommentEvent;
import com.solrevo.mua.util.DateUtils;
import com.solrevo.mua.util.Holder;
import com.solrevo.mua.util.ShareUtils;
import com.solrevo.mua.view.CommentBar;
import com.solrevo.mua.view.HeadImageView;
import com.solrevo.mua.view.ProgressBarCircularIndeterminate;
import com.solrevo.mua.view.ShareDialog;
import com.solrevo.mua.view.show.DetailShow;
import com.solrevo.mua.view.show.ShowEventListener;
import com.solrevo.mua.wxapi.WeiXinHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Also registered as a click listener, where any view other than tv_send scrolls to the comments
 * after a login check.
 */
public class ShowDetailFragment extends Fragment implements View.OnClickListener{

    /**
     * Saved-state key for the serialized Show, used only when the Holder lookup in onCreate yields
     * nothing.
     */
    public static final String ARG_BEAN= "showbean";
    public static final String ARG_CAT = "catalog";
    public static final String ARG_SHAREKEY = "sharekey";
    public static final String ARG_WEIBO_NOTE = "share_weibo_note";
    public static final String ARG_WEIXIN_NOTE = "share_winxin_note";
    public static final String ARG_SHARE_TITLE = "share_title";

    private RecyclerView mRecyclerView;

    private Adapter mAdapter;

    private CommentBar mCommentBar;

    /**
     * Set in onCreate and read by nearly every other method here, so those methods assume it is
     * non-null.
     */
    private Show mTopicShow;

    //是否已登录
    private boolean isLogin = false;
    //登录的用户ID
    private String mUserId = "";
    //日志标识
    private String TAG = "ShowDetailFragment";


    /**
     * Delivered by EventBus on the main thread, and only between onStart and onStop while
     * registered. Events for other shows are ignored. The current user is attached because binding
     * a comment row reads item.user for the avatar and name.
     */
    public void onEventMainThread(CommentEvent commentEvent) {
        Comment bean = commentEvent.comment;
        if (mTopicShow.getId().equals(bean.getShowId())) {
            bean.setUser(LocalDataManager.getCurrentUser());
            mAdapter.appendComment(bean);
        }
    }


    /**
     * The Show goes into Holder under a fresh UUID rather than into the Bundle, and only the key
     * is stored. Null notes or title and a catalog of 0 are left out, so onCreate reads the same
     * default 0 for a missing catalog.
     */
    public static ShowDetailFragment newInstance(Show show, String weiboNote, String weixinNote, String title, int catalog) {
        ShowDetailFragment showdetail = new ShowDetailFragment();
        Bundle bundle = new Bundle();
        String key = UUID.randomUUID().toString();
        Holder.put(key,show);
        bundle.putString(ARG_SHAREKEY,key);
        if (weiboNote != null) {
            bundle.putString(ARG_WEIBO_NOTE, weiboNote);
        }
        if (weixinNote != null) {
            bundle.putString(ARG_WEIXIN_NOTE, weixinNote);
        }
        if  (title != null) {
            bundle.putString(ARG_SHARE_TITLE, title);
        }
        if (catalog != 0) {
            bundle.putInt(ARG_CAT, catalog);
        }
        showdetail.setArguments(bundle);
        return  showdetail;
    }

    public ShowDetailFragment()
    {}


    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String key = getArguments().getString(ARG_SHAREKEY);
            // After the process is gone the Holder entry is too; the show then comes back from
            // the state saved in onSaveInstanceState.
            mTopicShow = (Show) Holder.get(key);
            // Restoring from the Bundle works because putSerializable in onSaveInstanceState
            // stored the whole Show.
            if (mTopicShow == null && savedInstanceState != null) {
                mTopicShow = (Show) savedInstanceState.getSerializable(ARG_BEAN);
            }
            if (mTopicShow != null) {
                int catalog = getArguments().getInt(ARG_CAT, 0);
                // The catalog from the arguments only fills a category of 0 and never replaces one
                // the show already has.
                if (mTopicShow.getCategory() == 0) {
                    mTopicShow.setCategory(catalog);
                }
                mUserId = LocalDataManager.getUid();
                // A null or empty uid leaves isLogin false.
                if (mUserId != null && !mUserId.equals("")) {
                    isLogin = true;
                }
            }
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ARG_BEAN, mTopicShow);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_detail, container,
                false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter must exist before getShowCommentsFromServer, because
        // CommentTask.onPreExecute calls mAdapter.setLoading synchronously on this thread.
        mAdapter = new Adapter();
        mRecyclerView.setAdapter(mAdapter);
        mCommentBar = (CommentBar) view.findViewById(R.id.comment_bar);
        mCommentBar.setShowbean(mTopicShow);

        getShowCommentsFromServer();

        return view;
    }

    /**
     * 获取评论
     */
    private void getShowCommentsFromServer() {
        new CommentTask().execute(mTopicShow.getId());
    }


    /**
     * The first parameter is the show id and an optional second one is the id of the oldest
     * comment loaded so far, used as maxId for the next page.
     */
    private class CommentTask extends AsyncTask<String, Integer, CommentList> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Setting loading here, on the main thread before the background work starts, is what
            // keeps onBindViewHolder from starting a second page request.
            mAdapter.setLoading(true);
        }

        @Override
        protected CommentList doInBackground(String... params) {
            ShowServer showServer = Agent.getShowServer();
            String maxId = null;
            if (params.length == 2) {
                maxId = params[1];
            }
            CommentList commentList;
            try {
                commentList = showServer.comments(params[0],maxId);
            }catch (Exception e) {
                commentList = new CommentList();
            }

            return commentList;
        }

        @Override
        protected void onPostExecute(CommentList commentList) {
            super.onPostExecute(commentList);
            // A null or empty result appends nothing, but the footer spinner is hidden either way.
            if (commentList != null && commentList.results != null) {
                mAdapter.appendComment(commentList.results);
            }
            mAdapter.setLoading(false);
        }
    }

    private class Adapter extends RecyclerView.Adapter{

        /**
         * Remembered so setLoading can toggle the spinner after the footer row exists. It stays
         * null until the footer is first created.
         */
        private ViewHolderFoot viewHolderFoot;

        private List<Comment> mData = new ArrayList<Comment>();

        /**
         * Starts true so a footer created before the first page arrives shows the spinner.
         */
        private boolean loading = true;

        /**
         * 添加评论
         */
        public void appendComment(List<Comment> commentBeans) {
            // Fetched pages are older comments, so they go at the end and the whole list is
            // refreshed.
            if (commentBeans != null && commentBeans.size() != 0) {
                mData.addAll(commentBeans);
                notifyDataSetChanged();
            }
        }

        public void appendComment(Comment comment) {
            if (comment != null) {
                // A single comment from the local user is inserted at data index 0, adapter row 2,
                // below the header and split rows. The first comment brings the split row too.
                mData.add(0, comment);
                // With the first comment the item count goes from 2 to 4, so rows 1 and 2 (split
                // and comment) are new. Afterwards the count grows by one at row 2.
                if (mData.size() == 1) notifyItemRangeInserted(1, 2);
                else notifyItemInserted(2);
            }
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
            // Before the footer is created only the flag is stored, and onCreateViewHolder
            // reapplies it.
            if (viewHolderFoot != null) {
                if (loading) {
                    viewHolderFoot.progressBar.setVisibility(View.VISIBLE);
                    viewHolderFoot.progressBar.refreshDrawableState();
                } else {
                    viewHolderFoot.progressBar.setVisibility(View.GONE);
                }
            }
        }

        private static final int TYPE_HEAD = 0;
        private static final int TYPE_NORMAL = 1;
        private static final int TYPE_FOOT = 2;
        private static final int TYPE_SPLIT = 3;


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == TYPE_HEAD) {
                // The header is a DetailShow view built in code instead of inflated, and its share
                // and delete callbacks go to mShowListener.
                DetailShow detailShow = new DetailShow(getActivity());
                detailShow.setListener(mShowListener);
                holder = new ViewHolderHeader(detailShow);
            } else if (viewType == TYPE_FOOT) {
                View footer = LayoutInflater.from(getActivity()).inflate(R.layout.item_loading, parent,false);
                viewHolderFoot = new ViewHolderFoot(footer);
                setLoading(loading);
                holder = viewHolderFoot;
            } else if (viewType == TYPE_SPLIT) {
                View splitView = LayoutInflater.from(getActivity()).inflate(R.layout.text_newest_comment, parent, false);
                // The split row reuses the footer holder class only as a plain holder, and nothing
                // on it is bound later.
                holder = new ViewHolderFoot(splitView);
            }
            else {
                View itemView = getActivity().getLayoutInflater().inflate(
                        R.layout.item_topic_comment, parent, false);
                holder = new ViewHolderComment(itemView);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {


            if (viewHolder.getItemViewType() == TYPE_HEAD) {
                ViewHolderHeader viewHolderHeader = (ViewHolderHeader) viewHolder;
                viewHolderHeader.showCard.bind(mTopicShow);
            } else if (viewHolder.getItemViewType() == TYPE_NORMAL) {
                // Rows 0 and 1 are the header and split rows, so adapter row n shows mData[n-2].
                Comment item = mData.get(position-2);
                ((ViewHolderComment) viewHolder).header.setImageURL(item.user.avatar);
                ((ViewHolderComment) viewHolder).days.setText(DateUtils.calculateDay(item.created));
                ((ViewHolderComment) viewHolder).name.setText(item.user.name);
                String referName = item.referUserName;
                // A refer name of null, empty or the literal text "null" means the comment is not
                // a reply.
                if (referName == null || referName.equals("") || referName.equals("null")) {
                    ((ViewHolderComment) viewHolder).comment.setText(item.body);
                } else {
                    ((ViewHolderComment) viewHolder).comment.setText("回复" + referName + ": " + item.body);
                }
                ((ViewHolderComment) viewHolder).bean = item;
                // 滑到接近末尾时加载更早的评论
                // While a page is loading, binding this row again asks for nothing more.
                if (position == mData.size() && !loading) {
                    // This runs when position equals the number of comments. For example, with 3
                    // comments the rows are 2 to 4, row 3 triggers it, and maxId is the id of
                    // mData[2], the last loaded comment. With a single comment, row 1 is the split
                    // row, so this branch never runs.
                    new CommentTask().execute(mTopicShow.getId(), mData.get(position - 1).id);
                }

            }

        }

        @Override
        public int getItemViewType(int position) {
            // Example: with 3 comments the count is 6, so row 0 is the header, row 1 the split,
            // rows 2 to 4 comments and row 5 the footer. With no comments the count is 2, and row
            // 1 is the footer because that test comes before the split test.
            if (position == 0) {
                return TYPE_HEAD;
            } else if (position + 1 == getItemCount()) {
                return TYPE_FOOT;
            } else if (position == 1) {
                return TYPE_SPLIT;
            }
            return TYPE_NORMAL;
        }

        @Override
        public int getItemCount() {
            // An empty list has no split row, so its count is header plus footer. Otherwise it is
            // header, split, comments and footer.
            return mData == null || mData.size() == 0 ? 2 : mData.size() + 3;
        }


        class ViewHolderHeader extends RecyclerView.ViewHolder {

            DetailShow showCard;
            public ViewHolderHeader(View itemView) {
                super(itemView);
                showCard = ((DetailShow)itemView);
            }
        }
        class ViewHolderFoot extends RecyclerView.ViewHolder {

            public ProgressBarCircularIndeterminate progressBar;
            public ViewHolderFoot(View itemView) {
                super(itemView);
                progressBar = (ProgressBarCircularIndeterminate) itemView.findViewById(R.id.progressBar);
            }
        }

        class ViewHolderComment extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            HeadImageView header;
            TextView days;
            TextView name;
            TextView comment;
            /**
             * Set on each bind, so the click handlers always act on the comment currently shown in
             * this row.
             */
            Comment bean;

            public ViewHolderComment(View itemView) {
                super(itemView);
                header = (HeadImageView) itemView.findViewById(R.id.civ_user_head);
                name = (TextView) itemView.findViewById(R.id.tv_user_name);
                comment = (TextView) itemView.findViewById(R.id.tv_comment);
                days = (TextView) itemView.findViewById(R.id.tv_day);
                header.setOnClickListener(this);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }
            public void onClick(View v) {
                switch (v.getId()){
                    // The avatar opens the author's user page. A tap anywhere else on the row
                    // starts a reply to that comment.
                    case R.id.civ_user_head:
                        Intent intent = new Intent(getActivity(), UserDetailActivity.class);
                        intent.putExtra("userObjectId", bean.userId);
                        getActivity().startActivity(intent);
                        break;
                    default:
                        reply(bean);
                }
            }

            @Override
            public boolean onLongClick(View v) {
                //获取登录用户id
                mUserId = LocalDataManager.getUid();
                // Only the author of a comment is offered the delete dialog. Returning false for
                // others leaves the long press unconsumed.
                if (bean.user.id.equals(mUserId)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        CharSequence[] items = {"删除"};
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The server delete is only started here. The row is removed from
                                // mData by object and the list refreshed at once, without waiting
                                // for the result.
                                delComment(bean);
                                mData.remove(bean);
                                mAdapter.notifyDataSetChanged();
                                Toast.makeText(getActivity(),"删除成功", Toast.LENGTH_SHORT).show();

                            }
                        });
                    builder.show();
                    return true;
                }

                return false;
            }
        }

    }

    private ShowEventListener mShowListener = new ShowEventListener() {
        @Override
        public void onComment(Show showBean, int pos) {
        }

        @Override
        public void onShare(Show showBean) {
            shareShow();
        }

        @Override
        public void onDelete(Show showBean) {
            // A deleted show has nothing left to display, so the hosting activity is closed.
            getActivity().finish();
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send: {
                break;
            }
            default: {
                // Other clickable views act as a "comment" shortcut that jumps to the comments
                // when the login check passes.
                if (LocalDataManager.AuthenticationHelper.isLogin(getActivity(), true)) {
                    focusFirstComment();
                } else {
                    Toast.makeText(getActivity(), "请先登录再评论", Toast.LENGTH_SHORT).show();

                }
            }
        }
    }

    private void focusFirstComment() {
        // Row 1 is the split row, or the footer when there are no comments, so this brings the
        // start of the comment list into view.
        mRecyclerView.scrollToPosition(1);
    }


    public void reply(Comment bean) {
        String uid = LocalDataManager.getUid();
        // Replying to your own comment is skipped. The login helper is consulted only when the uid
        // differs or is null.
        if ((uid == null || !uid.equals(bean.user.getId())) && LocalDataManager.AuthenticationHelper.isLogin(getActivity(), true)) {
            // The CommentBar gets the replied-to user as its refer target and then takes focus for
            // typing.
            mCommentBar.setRefer(bean.getUser());
            mCommentBar.focus();
        }
    }

    private void delComment(final Comment bean ) {
        AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                ShowServer showServer = Agent.getShowServer();
                try {
                    // The single parameter is the id of the comment to delete. Exceptions are
                    // caught here, so nothing reaches the UI.
                    showServer.deleteComment(params[0]);
                }catch (Exception e) {
                }
                return null;
            }
        };
        task.execute(bean.id);
    }

    private void shareShow() {
        ShareDialog dialog = new ShareDialog(getActivity());
        LocalDataManager.getUid();
        // The show id is put in the app-wide sharedObj under "sharedShowId" before the dialog
        // opens.
        MuaApp.sharedObj.put("sharedShowId", mTopicShow.getId());
        final boolean noPics;
        // noPics is true when the show has no pictures. The Weibo text then quotes the author and
        // note, and otherwise uses the fixed promotional text.
        if (mTopicShow.getPics() == null || mTopicShow.getPics().size() == 0) {
            noPics = true;
        } else {
            noPics = false;
        }
        // Each callback matches one share target chosen in the dialog. Weibo builds its own text,
        // while both WeChat targets pass the whole Show to WeiXinHelper.
        dialog.setCallback(new ShareDialog.OnShare() {
            @Override
            public void weibo(ShareUtils shareUtils) {
                String note;
                if (noPics) {
                    note = mTopicShow.getUser().getName() + "说 :" + mTopicShow.getNote() + "http://www.sample-app.example " + "@example_official";
                } else {
                    note = "我在mua星球发现了萌照哦！快来一起mua吧！ http://www.sample-app.example @example_official";
                }
                // The image shared is always mTopicShow.getPic(), whichever text was chosen.
                shareUtils.shareImage(note, "", mTopicShow.getPic());
            }

            @Override
            public void wechat(WeiXinHelper weiXinHelper) {
                String note;
                if (noPics) {
                    note = mTopicShow.getUser().getName() + "说 :";
                }
                // The second argument is 0 here and 1 in circle, which is the only difference
                // between the two WeChat paths.
                weiXinHelper.shareShow(mTopicShow, 0);
            }

            @Override
            public void circle(WeiXinHelper weiXinHelper) {
                String note;
                if (noPics) {
                    note = mTopicShow.getUser().getName() + "说 :" + mTopicShow.getNote();
                }
                weiXinHelper.shareShow(mTopicShow, 1);
            }
        });
        dialog.show();
    }


}
