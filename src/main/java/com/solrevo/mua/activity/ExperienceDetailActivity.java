/*
 * Shows one experience in a single RecyclerView. Its first row is a WebView that loads the
 * experience page, followed by an optional strip of show thumbnails, a comment header and a paged
 * comment list. CommentTask loads comments page by page, starting after the id of the last loaded
 * comment, and binding the last comment row calls loadMore until a short page marks the end. New
 * comments arrive as EventBus CommentEvent posts while the activity is started and are put at the
 * top. Links with the doouyamua scheme fired from the page become share actions or are passed on
 * to SchemeEntry.
 */
package com.solrevo.mua.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Comment;
import com.solrevo.mua.api.pojo.CommentList;
import com.solrevo.mua.api.pojo.Experience;
import com.solrevo.mua.api.pojo.Pic;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.eventbus.CommentEvent;
import com.solrevo.mua.provider.Constants;
import com.solrevo.mua.util.DateUtils;
import com.solrevo.mua.util.ShareUtils;
import com.solrevo.mua.view.CommentBar;
import com.solrevo.mua.view.HeadImageView;
import com.solrevo.mua.view.ShowImageView;
import com.solrevo.mua.wxapi.WeiXinHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ExperienceDetailActivity extends AppCompatActivity {
    public static final String ARG_BEAN = "bean";

    /**
     * Passes the experience as a Serializable extra under ARG_BEAN; onCreate reads it back and
     * finishes at once if it is absent.
     */
    public static void startByBean(@NonNull Context context, @NonNull Experience exp) {
        Intent intent = new Intent(context, ExperienceDetailActivity.class);
        intent.putExtra(ARG_BEAN, exp);
        context.startActivity(intent);
    }


    private Experience mExpBean;
    /**
     * Set once in onCreate from the experience's show list; it decides whether the adapter inserts
     * the thumbnail row at position 1, which shifts every later row by one.
     */
    private boolean mHasShows = false;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private CommentBar mCommentBar;
    private String TAG = ExperienceDetailActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bean must be read before any view work: without it there is no id for the page URL,
        // the comment bar or the comment query, so the activity closes and returns before
        // setContentView.
        mExpBean = (Experience) getIntent().getSerializableExtra(ARG_BEAN);
        if (mExpBean == null) {
            finish();
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_experience_detail);

        // An experience with no shows leaves mHasShows false, so the thumbnail row is left out.
        if (mExpBean.getShows().size() > 0) {
            mHasShows = true;
        }
        mCommentBar = (CommentBar) findViewById(R.id.comment_bar);
        mCommentBar.setExpId(mExpBean.getId());
        // mComments must exist before the adapter is created, because getItemCount reads its size.
        mComments = new ArrayList<>();
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new Adapter();
        mRecyclerView.setAdapter(mAdapter);

        // The WebView is built in code because the adapter hands this one instance to the first
        // list row.
        String pageUrl = Constants.PAGE_URL + "experience/" + mExpBean.getId();
        mWebView = new WebView(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setWebContentsDebuggingEnabled(true);
        }

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links load inside the WebView, since returning false lets it
                // continue; doouyamua links go to parseSchema; every other scheme is swallowed by
                // returning true without loading.
                if (url.startsWith("http")) {
                    return false;
                } else if (url.startsWith("doouyamua")) {
                    parseSchema(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The list stays hidden behind the progress bar until the page has finished, plus
                // a 500 ms delay before it is shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }
                }, 500);
            }
        });
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The page is requested with the stock user agent plus Constants.ua appended after a
        // space.
        settings.setUserAgentString(settings.getUserAgentString() + " " + Constants.ua);
        // The updated value becomes the query string, so the requested URL differs whenever the
        // experience's updated value changes.
        mWebView.loadUrl(pageUrl + "?" + mExpBean.getUpdated());

        // The first comment page starts loading alongside the page; meId is set right after, on
        // the main thread, and is what the click handlers compare comment authors against.
        new CommentTask().execute();
        meId = LocalDataManager.getUid();
    }

    @Override
    public void finish() {
        // After the normal finish, the WebView is pointed at a blank page, replacing the
        // experience page; it is null when onCreate quit early for a missing bean, hence the
        // check.
        super.finish();
        if (mWebView != null) {
            mWebView.loadUrl("about:blank");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its font handling apply to views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Handles doouyamua links from the page. For host share, the t, d and u query parameters give
     * title, description and target URL, and the path picks the target: /wx and /wxtl go to
     * WeiXinHelper with no thumbnail bitmap, /wb builds one text post for ShareUtils, and any
     * other path does nothing. Any other host is forwarded unchanged to SchemeEntry as the intent
     * data.
     */
    private void parseSchema(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getHost().equals("share")) {
            String title = uri.getQueryParameter("t");
            String desc = uri.getQueryParameter("d");
            String u = uri.getQueryParameter("u");
            Bitmap img = null;
            switch (uri.getPath()) {
                case "/wx":
                    // 0: share to a WeChat chat
                    new WeiXinHelper(this).shareUrl(img, title, desc, u, 0);
                    break;
                case "/wxtl":
                    // 1: share to the WeChat timeline
                    new WeiXinHelper(this).shareUrl(img, title, desc, u, 1);
                    break;
                case "/wb":
                    new ShareUtils(this).shareText("[育儿心得]" + title + desc + "链接>>" + u + "@mua亲子官微", "");
                    break;
            }
        } else {
            Intent intent = new Intent(this, SchemeEntry.class);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so CommentEvents posted while the activity is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus calls this on the main thread. The posted comment gets the current user attached,
     * so its row can show avatar and name and pass the author checks in the click handlers; then
     * it goes to the top of the list.
     */
    public void onEventMainThread(CommentEvent event) {
        Comment comment = event.comment;
        comment.setUser(LocalDataManager.getCurrentUser());
        mAdapter.appendComment(comment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; every other item falls through to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    private Adapter mAdapter;
    private ArrayList<Comment> mComments;
    /**
     * Set once a comment request fails or returns fewer than 10 results; from then on loadMore
     * does nothing.
     */
    private boolean mIsEnd = false;
    /**
     * True while a comment page is loading, so binding the last row again starts no second
     * request for the same page.
     */
    private boolean mIsLoading = false;
    private View.OnClickListener onCommentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rows carry their Comment as the tag, set in bind. Tapping another user's comment
            // makes that user the reply target in the comment bar; tapping one's own comment does
            // nothing.
            Comment c = (Comment) v.getTag();
            if (c.getUser() != null && !TextUtils.equals(meId, c.getUser().getId()))
                mCommentBar.setRefer(c.getUser());
        }
    };

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final Comment c = (Comment) v.getTag();
            // Only the author gets the delete dialog, and the long press is consumed; for other
            // comments, returning false leaves the press unhandled.
            if (c.getUser() != null && TextUtils.equals(meId, c.getUser().getId())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ExperienceDetailActivity.this);
                CharSequence[] items = {"删除"};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // delComment removes the comment locally before the server call finishes,
                        // so the list refreshes and success is shown without waiting for a
                        // response.
                        delComment(c);
                        mAdapter.notifyDataSetChanged();
                        Toast.makeText(ExperienceDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    }
                });
                builder.show();
                return true;
            }
            return false;
        }
    };

    /**
     * The local removal happens on the main thread; the server delete runs on a plain background
     * thread and a failure is only logged, so the comment stays removed on screen even if the
     * server still has it.
     */
    private void delComment(final Comment c) {
        mComments.remove(c);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Agent.getExperienceServer().deleteComment(c.getId());
                } catch (Exception e) {
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    private View.OnClickListener onHeadClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The header view's tag is the author id set in bind.
            String uid = (String) v.getTag();
            UserDetailActivity.startById(ExperienceDetailActivity.this, uid);
        }
    };


    /**
     * Called from onBindViewHolder when the last comment row is bound.
     */
    private void loadMore() {
        if (!mIsEnd && !mIsLoading)
            new CommentTask().execute();
    }

    /**
     * Loads one comment page for the experience. The cursor before is the id of the last comment
     * already held, taken in onPreExecute on the main thread, so the first request sends null and
     * later ones continue after the last loaded comment.
     */
    class CommentTask extends AsyncTask<String, Integer, CommentList> {
        private String before = null;
        private String expId = null;

        @Override
        protected void onPreExecute() {
            mIsLoading = true;
            if (mComments != null && mComments.size() != 0)
                before = mComments.get(mComments.size() - 1).getId();
            expId = mExpBean.getId();
        }

        @Override
        protected CommentList doInBackground(String... params) {
            CommentList cm = null;
            try {
                // Any exception leaves cm null, which onPostExecute treats as the end of the list.
                cm = Agent.getExperienceServer().comments(expId, before);
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
            return cm;
        }

        @Override
        protected void onPostExecute(CommentList cm) {
            mIsLoading = false;
            // A page of fewer than 10 comments is taken as the last one; for example, 7 results
            // are still added but no further page is requested.
            if (cm == null || cm.getResults().size() < 10)
                mIsEnd = true;

            if (cm != null) {
                mComments.addAll(cm.getResults());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {
        /**
         * Row layout: position 0 is the web page; with shows, 1 is the thumbnail strip and 2 the
         * comment header; without shows, 1 is the header; all later positions are comments.
         */
        public final int TYPE_WEB = 0;
        public final int TYPE_SHOW = 1;
        public final int TYPE_COMMENT = 2;
        public final int TYPE_SPACE = 3;
        public TextView commentSpace;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder;
            // The single WebView built in onCreate is reused as the web row; holders made with the
            // two-argument constructor never bind.
            if (viewType == TYPE_WEB)
                holder = new ViewHolder(mWebView, false);
            else {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

                if (viewType == TYPE_SHOW) {
                    View view = layoutInflater.inflate(R.layout.item_pics_scroller, parent, false);
                    LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_shows);
                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.layout_padding);

                    // Thumbnails are added once, when the row's holder is created, using the first
                    // picture of each show; tapping one opens that show's detail screen.
                    for (final Show s : mExpBean.getShows()) {
                        ShowImageView image = new ShowImageView(parent.getContext());
                        image.setAspectRatio(1f);
                        image.setPendingImageUrl(s.getPics().get(0).getPic());

                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ShowDetailActivity.startById(ExperienceDetailActivity.this, s.getId());
                            }
                        });
                        layout.addView(image, layoutParams);
                    }

                    holder = new ViewHolder(view, false);
                } else if (viewType == TYPE_SPACE) {
                    commentSpace = (TextView) layoutInflater.inflate(R.layout.text_exp_div, parent, false);
                    commentSpace.setText("评论");
                    holder = new ViewHolder(commentSpace, false);
                } else {
                    View view = layoutInflater.inflate(R.layout.item_topic_comment, parent, false);
                    // Comment rows share the activity's click and long-click handlers, which read
                    // the Comment from the view tag.
                    view.setOnClickListener(onCommentClick);
                    view.setOnLongClickListener(onLongClickListener);
                    holder = new ViewHolder(view);
                }
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int pos) {
            if (getItemViewType(pos) == TYPE_COMMENT) {
                // Maps the adapter position to a comment index. With shows, position 3 becomes 2
                // and reads index 0; without shows, position 2 reads index 0. When the bound row
                // is the last loaded comment (size == pos - 1 after the shift), the next page is
                // requested.
                if (mHasShows) pos--;
                holder.bind(mComments.get(pos - 2));
                if (mComments.size() == pos - 1)
                    loadMore();
            }
        }

        @Override
        public int getItemCount() {
            // With n comments the count is n, plus one header row when n > 0, plus the web row,
            // plus the thumbnail row if there are shows. For example, 5 comments with shows gives
            // 5 + 1 + 2 = 8, and no comments without shows gives 1.
            int count = mComments.size();
            if (count != 0)
                count++;
            return mHasShows ? count + 2 : count + 1;
        }

        @Override
        public int getItemViewType(int pos) {
            int viewType = TYPE_WEB;
            if (pos == 0)
                viewType = TYPE_WEB;
            else if (pos == 1 && mHasShows) {
                viewType = TYPE_SHOW;
            } else if (pos == 2 && mHasShows || pos == 1 && !mHasShows) {
                viewType = TYPE_SPACE;
            } else {
                viewType = TYPE_COMMENT;
            }
            return viewType;
        }

        public void appendComment(Comment comment) {
            // New comments go to the front, so they appear right under the comment header; the
            // paging cursor uses the last element and is unaffected.
            mComments.add(0, comment);
            notifyDataSetChanged();
        }


    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * False for web, thumbnail and header holders, which makes bind a no-op for them.
         */
        public boolean needBind = true;
        Comment bean;
        HeadImageView header;
        TextView name;
        TextView comment;
        TextView days;

        /**
         * Used only for comment rows: looks up the item_topic_comment views and routes avatar taps
         * to onHeadClick.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            header = (HeadImageView) itemView.findViewById(R.id.civ_user_head);
            name = (TextView) itemView.findViewById(R.id.tv_user_name);
            comment = (TextView) itemView.findViewById(R.id.tv_comment);
            days = (TextView) itemView.findViewById(R.id.tv_day);
            header.setOnClickListener(onHeadClick);
        }

        public ViewHolder(View itemView, boolean needBind) {
            super(itemView);
            this.needBind = false;
        }

        public void bind(Comment c) {
            if (needBind) {
                // Avatar and name are set only when the comment carries a user; the reply prefix
                // is added only when a referred user name is present.
                if (c.user != null) {
                    header.setImageURL(c.user.avatar);
                    name.setText(c.user.name);
                }

                days.setText(DateUtils.calculateDay(c.created));
                String refer = "";
                if (!TextUtils.isEmpty(c.getReferUserName())) {
                    refer = "回复 " + c.getReferUserName() + "：";
                }
                comment.setText(refer + c.getBody());

                // These tags are what onCommentClick, onLongClickListener and onHeadClick read
                // back.
                itemView.setTag(c);
                header.setTag(c.user != null ? c.user.getId() : null);
            }
        }
    }

    /**
     * Current user id from LocalDataManager, set at the end of onCreate and compared with comment
     * authors to allow replying or deleting.
     */
    private String meId;


}
