/*
 * Shows a one-to-one private-message conversation with the user whose id comes in the launch
 * intent, and lets the current user send new messages. Pages of messages come from
 * PmServer.session into mData, which both Adapter and SendCtrl read and change. Adapter picks a
 * bubble layout per message by comparing its sender with meId. A scroll listener pages in older
 * messages by passing the oldest id as a cursor. A broadcast receiver, active only while the
 * activity is resumed, reloads the first page whenever a new-message broadcast arrives.
 */
package com.solrevo.mua.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.PmServer;
import com.solrevo.mua.api.pojo.message.Message;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Chat2Activity extends AppCompatActivity {

    /**
     * Extra keys that start writes and onCreate reads back: the other user's id and the action bar
     * title.
     */
    private static final String ARG_ID = "ARG_ID";
    private static final String ARG_TITLE = "ARG_TITLE";
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private Adapter mAdapter;

    /**
     * Ordered newest first: index 0 is the newest message and the last element is the oldest,
     * whose id becomes the paging cursor. Adapter reads it directly, so every change must be
     * followed by a notify call.
     */
    private ArrayList<Message> mData = new ArrayList<>();
    private String otherId;
    private String meId;
    public static void start(Context context, String otherId, String title) {
        Intent intent = new Intent(context, Chat2Activity.class);
        intent.putExtra(ARG_ID, otherId);
        intent.putExtra(ARG_TITLE, title);
        context.startActivity(intent);
    }

    /**
     * Any broadcast with this action replaces the list with the first page. The action string must
     * match the one added to the filter in onResume character for character, or nothing is
     * delivered.
     */
    private BroadcastReceiver newMessage = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.solrevo.mua.ACTION_NEW\uff3fMESSAGE")) {
                load(null);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registration lasts only from onResume to onPause, so broadcasts sent while the screen is
        // paused are never seen, and resuming does not reload on its own.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrevo.mua.ACTION_NEW\uff3fMESSAGE");
        registerReceiver(newMessage, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(newMessage);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so custom fonts apply to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat2);
        // Compared with each message's sender in getItemViewType, and sent as the own-side id in
        // both session and send requests.
        meId = LocalDataManager.getUid();


        otherId = getIntent().getStringExtra(ARG_ID);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String title = getIntent().getStringExtra(ARG_TITLE);
        getSupportActionBar().setTitle(title);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        // reverseLayout is true, so adapter position 0 (the newest message) is drawn at the bottom
        // next to the input bar, and older messages stack upward.
        mLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,true);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new Adapter();
        mRecyclerView.setAdapter(mAdapter);

        // No reference is kept; the click listener that SendCtrl sets on the send button keeps it
        // alive.
        new SendCtrl(findViewById(R.id.comment_bar));

        // Called on every scroll step; loadMore's own checks decide whether a request goes out.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                loadMore();

            }
        });

        // A null cursor asks for the newest page and replaces whatever mData holds.
        load(null);
    }

    /**
     * Set to true only in load and never set back to false, so once a short page arrives, paging
     * stays off for the life of the activity, even after a broadcast reload.
     */
    private boolean noMore = false;

    /**
     * Set while a session request is out, so scrolling asks for no page until it is in.
     */
    private boolean loading = false;

    /**
     * Requests older messages only if paging is still on, no page is loading, the last adapter
     * position (the oldest message, drawn at the top) is visible, and the list is not empty. It
     * then passes the id of mData's last (oldest) element as the before cursor. For example, with
     * 10 loaded messages, the id at index 9 is sent and the reply is appended after it.
     */
    private void loadMore() {
        int lastItem = mLayoutManager.findLastVisibleItemPosition();
        Log.e("lastItem", lastItem + "");
        if (!noMore && !loading) {
            if (lastItem == mData.size() - 1) {
                if (mData.size() > 0) {
                    Message lastMsg = mData.get(mData.size() - 1);
                    load(lastMsg.getId());
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A null before is a full reload: the list is cleared and then refilled. A non-null before
     * appends an older page at the end. A failed request leaves mData and noMore untouched.
     */
    private void load(final String before) {

        loading = true;
        Agent.build(PmServer.class).session(meId, otherId, before, new Callback<PmServer.MsgResults>() {
            @Override
            public void success(PmServer.MsgResults msgResults, Response response) {
                loading = false;
                if (before == null) {
                    mData.clear();
                }
                mData.addAll(msgResults.results);

                // Ten is the page-size threshold. A reply of 10 messages keeps paging on, while a
                // reply of 7 turns it off.
                if (msgResults.results.size() < 10) {
                    noMore = true;
                }
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void failure(RetrofitError error) {
                loading = false;
            }
        });

    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        private static final int TYPE_ME = 1;
        private static final int TYPE_OTHER = 2;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

            View itemView;

            // viewType comes from getItemViewType, so own messages get item_chat_me and everything
            // else gets item_chat_other.
            if (viewType == TYPE_ME) {
                itemView = layoutInflater.inflate(R.layout.item_chat_me, parent, false);
            } else {
                itemView = layoutInflater.inflate(R.layout.item_chat_other, parent, false);
            }

            return new ViewHolder(itemView);
        }

        @Override
        public int getItemViewType(int position) {
            Message message = mData.get(position);

            //是否来自自己
            boolean fromMe = TextUtils.equals(message.getFromUserId(), meId);
            return fromMe ? TYPE_ME : TYPE_OTHER;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Message msg = mData.get(position);
            holder.bind(msg);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvChatContent;
        private final TextView tvChatDate;

        public ViewHolder(View itemView) {
            super(itemView);
            tvChatContent = (TextView) itemView.findViewById(R.id.tv_chat_content);
            tvChatDate =  (TextView) itemView.findViewById(R.id.tv_chat_date);
        }

        public void bind(Message msg) {
            tvChatContent.setText(msg.getBody());
            // The created string is either the server's value or the one send formats locally;
            // DateUtils.calculateDay turns it into display text.
            tvChatDate.setText(DateUtils.calculateDay(msg.getCreated()));
        }
    }

    /**
     * Controls the input bar in comment_bar: it reads the typed text, adds the message locally,
     * posts it, and swaps the send button with a progress bar while the request runs.
     */
    private class SendCtrl implements View.OnClickListener {
        private final EditText mEditText;
        private final TextView mTextViewSend;
        private final ProgressBar progressBar;

        public SendCtrl(View rootView) {
            mEditText = (EditText) rootView.findViewById(R.id.edit_comment);
            mTextViewSend = (TextView) rootView.findViewById(R.id.textview_send);
            mTextViewSend.setOnClickListener(this);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        }

        @Override
        public void onClick(View v) {
            // Empty text does nothing: no spinner is shown and no request is made.
            String body = mEditText.getText().toString();
            if (!TextUtils.isEmpty(body)) {
                setSending(true);
                send(body);
            }
        }

        /**
         * Inserts the message into the list before the request is sent, so it appears at once at
         * the bottom. Only success clears the input. A failure takes the inserted message out
         * again and says so; the text stays in the input to send again.
         */
        private void send(String body) {

            if (!TextUtils.isEmpty(body)) {

                final Message message = new Message();

                message.setBody(body);
                message.setFromUserId(meId);

                Date currentDate = new Date();
                // The quotes make T and Z literal characters, so the result has the same layout as
                // the server's created strings, which are in UTC.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                String date = formatter.format(currentDate);
                message.setCreated(date);

                //添加到列表
                mData.add(0, message);
                mAdapter.notifyDataSetChanged();

                // send
                Agent.build(PmServer.class).send(meId, otherId, body, new Callback<Message>() {
                    @Override
                    public void success(Message message, Response response) {
                        setSending(false);
                        mEditText.getText().clear();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        setSending(false);
                        mData.remove(message);
                        mAdapter.notifyDataSetChanged();
                        Toast.makeText(Chat2Activity.this, "发送失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        /**
         * The send view becomes INVISIBLE rather than GONE so it keeps its space and the bar does
         * not shift; the progress bar is GONE when idle.
         */
        private void setSending(boolean sending) {
            if (sending) {
                progressBar.setVisibility(View.VISIBLE);
                mTextViewSend.setVisibility(View.INVISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
                mTextViewSend.setVisibility(View.VISIBLE);
            }
        }
    }
}
