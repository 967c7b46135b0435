/*
 * An input bar that posts a comment through the comment service, with the show, goods and exp ids
 * and an optional user being replied to. onClick checks the text and the login, sends the request
 * and swaps the send button for a progress bar. hideMayDelay keeps that spinner up for at least
 * MIN_SHOW_TIME milliseconds, so fast replies don't flash it. On success the bar resets, the bound
 * Show gets a local comment and a count increment, and a CommentEvent carrying the list position
 * is posted on EventBus. Child views exist only after onFinishInflate, so the bar must be inflated
 * from XML before its other methods are called.
 */
package com.solrevo.mua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Comment;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.api.pojo.UserBase;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.eventbus.CommentEvent;
import com.solrevo.mua.util.AppUtils;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentBar extends FrameLayout implements View.OnClickListener {

    private String goodsId = null;
    private String referUserId = null;
    private String expId = null;

    private String referUserName = null;

    private EditText mEditText;
    private TextView mTextViewSend;
    /**
     * Position of the commented item in the caller's list, echoed back in CommentEvent.
     */
    private int pos = 0;
    private Show showbean;
    private String showId = null;
    /**
     * Set when a send starts; hideMayDelay measures the elapsed time from here.
     */
    private long startMillis;
    private static final int MIN_SHOW_TIME = 1000;
    /**
     * True from a send until MIN_SHOW_TIME passes or the reply arrives, whichever comes first.
     */
    private boolean waitingTimeout = false;
    private Runnable mDelayedClear = new Runnable() {
        @Override
        public void run() {
            waitingTimeout = false;
        }
    };
    private Runnable mDelayedHide = new Runnable() {
        @Override
        public void run() {
            setSending(false);
        }
    };

    public CommentBar(Context context) {
        this(context, null);
    }

    public CommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null clears the reply target but leaves the current hint in place; a successful send resets
     * the hint.
     */
    public void setRefer(UserBase user) {
        if (user == null) {
            referUserId = null;
            referUserName = null;
        } else {
            referUserId = user.getId();
            referUserName = user.getName();
            mEditText.setHint("回复 " + referUserName + ": ");
        }
    }

    public void focus() {
        AppUtils.openInputSoft(getContext());
        mEditText.requestFocus();
    }

    public void setPos(int p) {
        pos = p;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates view_commentbar into this frame. mEditText and the other children are null
        // until this runs.
        LayoutInflater.from(getContext()).inflate(R.layout.view_commentbar, this, true);
        mEditText = (EditText) findViewById(R.id.edit_comment);
        mTextViewSend = (TextView) findViewById(R.id.textview_send);
        mTextViewSend.setOnClickListener(this);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, 0);
    }

    public void hide() {
        if (getVisibility() != View.GONE) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
            setVisibility(View.GONE);
        }
    }

    public void setGoodsId(String id) {
        goodsId = id;
    }

    public void setExpId(String id) {
        expId = id;
    }

    public void setShowbean(Show bean) {
        showbean = bean;
        // showId is derived from the bean, so the request and the local comment list refer to the
        // same show.
        showId = (bean == null) ? null : bean.getId();
    }

    ProgressBar progressBar;

    private void setSending(boolean s) {
        if (s) {
            progressBar.setVisibility(VISIBLE);
            mTextViewSend.setVisibility(INVISIBLE);
        } else {
            progressBar.setVisibility(GONE);
            mTextViewSend.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Whitespace-only text counts as empty, and nothing is sent.
        final String body = mEditText.getText().toString().trim();
        if (body.length() == 0) {
            return;
        }
        if (!LocalDataManager.AuthenticationHelper.isLogin(getContext(), true)) {
            Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        String uid = LocalDataManager.getUid();
        Agent.getCommentServer().put(body, uid, showId, goodsId, expId,
                referUserId, referUserName, new Callback<Comment>() {
                    @Override
                    public void success(Comment commentBean, Response response) {
                        hideMayDelay();
                        mEditText.setText("");
                        referUserName = null;
                        referUserId = null;
                        mEditText.setHint("说点啥~");
                        User u = LocalDataManager.getCurrentUser();
                        if (showbean != null) {
                            // Updates the local bean with the text just typed rather than the
                            // returned comment, so lists showing the bean change without a reload.
                            showbean.setCommentCount(showbean.getCommentCount() + 1);
                            showbean.getComments().add(0, new Comment(u, body));
                        }
                        EventBus.getDefault().post(new CommentEvent(pos,
                                commentBean));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        hideMayDelay();
                    }
                });
        // These are set after the request is queued. Retrofit delivers its callbacks later on the
        // main thread, so both values are in place before hideMayDelay reads them.
        startMillis = System.currentTimeMillis();
        waitingTimeout = true;
        postDelayed(mDelayedClear, MIN_SHOW_TIME);

        setSending(true);
    }

    /**
     * Example: a reply after 300 ms cancels the clear task and hides the spinner 700 ms later. A
     * reply after 1200 ms, when the clear task has already run, hides it at once.
     */
    private void hideMayDelay() {
        if (waitingTimeout) {
            removeCallbacks(mDelayedClear);
            waitingTimeout = false;
            long leftMillis = MIN_SHOW_TIME
                    - (System.currentTimeMillis() - startMillis);
            postDelayed(mDelayedHide, leftMillis);
        } else {
            setSending(false);
        }
    }
}
