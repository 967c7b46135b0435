/*
 * Shows a private chat with one other user through four cooperating parts. MessageLoader owns the
 * message list, MessageAdapter renders that same list instance, InputView sends typed text, and
 * MessageListView handles pull-to-refresh and the scroll position. onCreate wires them through
 * anonymous subclasses whose hooks call each other. Sending goes to the loader, a finished load
 * notifies the adapter and ends the refresh, and a refresh asks the loader for older messages. The
 * adapter captures the loader's list once, so the loader must only mutate that list, never replace
 * it. A new-message broadcast clears the list and reloads it from the newest page.
 */
package com.solrevo.mua.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.mua.R;
import com.solrevo.mua.bean.BaseBean;
import com.solrevo.mua.bean.MessageBean;
import com.solrevo.mua.control.Listener.GetControlListener;
import com.solrevo.mua.control.Listener.InsertControlListener;
import com.solrevo.mua.control.MessageControl;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.util.DateUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChatActivity extends BaseActivity {

    public static final String TAG = ChatActivity.class.getSimpleName();
    public static final String OTHER_USER_NAME = "OTHER_USER_NAME";
    public static final String OTHER_USER_OBJECT_ID = "OTHER_USER_OBJECT_ID";

    private MessageAdapter messageAdapter;
    private MessageLoader messageLoader;
    private MessageListView messageListView;
    private InputView inputView;


    /**
     * Registered in onResume and unregistered in onDestroy. Clearing first makes loadMessage send
     * a null before id, so the newest messages are fetched instead of an older page; a page still
     * loading is dropped when it comes and the newest page asked for then.
     */
    private BroadcastReceiver newMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.solrevo.mua.ACTION_NEW＿MESSAGE")) {
                // 先清空消息
                messageLoader.messages.clear();
                messageAdapter.notifyDataSetChanged();
                messageLoader.reload = messageLoader.isLoading;
                messageLoader.loadMessage();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        initActionBar();

        // The hooks below read the messageLoader, messageAdapter and messageListView fields at
        // call time. Their construction order only matters for the first loadMessage, which runs
        // after all of them exist.
        final String otherUserObjectId = getIntent().getStringExtra
                (OTHER_USER_OBJECT_ID);

        inputView = new InputView(this) {
            @Override
            protected void sendMessage(String message) {
                messageLoader.sendMessage(message);
            }
        };

        messageLoader = new MessageLoader(this, otherUserObjectId) {
            @Override
            protected void onLoadFinished() {
                messageAdapter.notifyDataSetChanged();
                messageListView.finishRefresh();
            }
        };

        // The adapter takes the loader's list instance here. Later additions appear once
        // notifyDataSetChanged runs in onLoadFinished.
        messageAdapter = new MessageAdapter(this, messageLoader);

        messageListView = new MessageListView(this, messageAdapter) {
            @Override
            protected void onRefresh() {
                messageLoader.loadMessage();
            }
        };

        // The first load starts with an empty list, so no before id is sent and finishRefresh
        // treats it as the initial load.
        messageLoader.loadMessage();


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void initActionBar() {
        getSupportActionBar().setTitle(getIntent().getStringExtra
                (OTHER_USER_NAME));
        getSupportActionBar().setLogo(android.R.color.transparent);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Sets both extras this activity reads: the name becomes the action bar title and the id
     * selects the conversation.
     */
    public static Intent buildIntent(Context context, String otherUserObjectId,
                                     String otherUserName) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(OTHER_USER_OBJECT_ID, otherUserObjectId);
        intent.putExtra(OTHER_USER_NAME, otherUserName);
        return intent;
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

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrevo.mua.ACTION_NEW＿MESSAGE");
        registerReceiver(newMessage, intentFilter);

    }

    @Override
    protected void onResume() {
        registerBroadcast();
        super.onResume();
        // Page tracking for "Message.Private" is bracketed by onPageStart here and onPageEnd in
        // onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("Message.Private");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Message.Private");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(newMessage);
    }

    /**
     * Keeps the conversation sorted oldest first and pages backwards. Each load asks for messages
     * before the current oldest one and merges them into the same list.
     */
    abstract class MessageLoader implements MessageAdapter.MessageProvider {
        private List<MessageBean> messages;
        private String meObjectId;
        private String otherUserObjectId;
        private Context context;
        /**
         * Set when a request is issued and cleared in both callbacks, so a load or refresh while
         * one is pending is ignored.
         */
        private boolean isLoading = false;
        /**
         * Set when the list was cleared for a new message while a page was loading: that page is
         * dropped and the newest one loaded instead.
         */
        private boolean reload = false;

        MessageLoader(Context context, String otherUserObjectId) {
            this.context = context;
            this.messages = new ArrayList<>();
            this.meObjectId = LocalDataManager.getUid();
            this.otherUserObjectId = otherUserObjectId;
        }

        @Override
        public List<MessageBean> provideMessages() {
            return messages;
        }

        /**
         * 加载消息的函数
         */
        public void loadMessage() {
            if (!isLoading) {
                MessageControl messageControl = new MessageControl(context);
                messageControl.setGetControlListener(new GetControlListener() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onGetSuccess(List<? extends BaseBean> beans) {
                        Log.d(TAG, "load message success");
                        if (reload) {
                            reload = false;
                            isLoading = false;
                            loadMessage();
                            return;
                        }
                        // New beans are appended and the whole list is re-sorted by created date,
                        // so an older page ends up at the front. Empty results still reach
                        // onLoadFinished so the refresh spinner stops.
                        if (beans != null && beans.size() > 0) {
                            messages.addAll((List<MessageBean>) beans);
                            Collections.sort(messages, new ChatComparator());
                        }

                        isLoading = false;
                        onLoadFinished();
                    }

                    @Override
                    public void onGetFailed() {
                        Log.d(TAG, "load message fail");
                        reload = false;
                        isLoading = false;
                        onLoadFinished();
                    }
                });
                messageControl.setType(MessageControl.TYPE_CHAT);
                BaseBean baseBean = new BaseBean();
                baseBean.setObjectId(otherUserObjectId);
                // before is the objectId of item 0, the oldest after sorting, or null on an empty
                // list. Example: with messages A (oldest) through Z loaded, the next request asks
                // for those before A.
                baseBean.withAdditionalProperty("before", messages != null && messages.size() > 0 ? messages.get(0).getObjectId() : null);
                messageControl.getBaseBeans(baseBean);
                isLoading = true;
            }
        }

        /**
         * 发送消息的函数
         *
         * @param message : 要发送的消息
         */
        public void sendMessage(String message) {
            // Null or empty text does nothing; a logged-out user only gets a toast.
            if (message == null || "".equals(message)) {

            } else if (!LocalDataManager.AuthenticationHelper.isLogin(context,
                    false)) {
                // 判断用户是否已经登入
                Toast.makeText(context, "请先登入", Toast.LENGTH_SHORT).show();
            } else {

                MessageControl messageControl = new MessageControl(context);
                final MessageBean messageBean = new MessageBean();
                messageControl.setInsertControlListener(new
                                                                InsertControlListener() {
                                                                    @Override
                                                                    public void onInsertSuccess(BaseBean baseBean) {
                                                                        Log.d(TAG,
                                                                                "send message success");
                                                                    }

                                                                    @Override
                                                                    public void onInsertFailed() {
                                                                        Log.d(TAG,
                                                                                "send message fail");
                                                                        messages.remove(messageBean);
                                                                        onLoadFinished();
                                                                        Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                });
                // The message is added locally and shown at once, without waiting for the insert
                // result; a failed insert takes it out again. Its objectId is not set here.
                // onLoadFinished refreshes the list and lets finishRefresh scroll to the new last
                // item.
                messageBean.setFromUserId(meObjectId);
                messageBean.setToUserId(otherUserObjectId);
                messageBean.setBody(message);
                Date currentDate = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat
                        ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                // created is filled locally so calculateDay has a value to show for this message.
                messageBean.setCreated(formatter.format(currentDate));
                messageControl.setType(MessageControl.TYPE_CHAT);
                messageControl.insertBaseBean(messageBean);
                messages.add(messageBean);
                onLoadFinished();
            }


        }

        /**
         * 加载完毕后的结果，会在发送完消息之后也被调用
         */
        protected abstract void onLoadFinished();

        class ChatComparator implements Comparator<MessageBean> {

            @Override
            public int compare(MessageBean chat1, MessageBean chat2) {
                Date date1 = DateUtils.getDate(chat1.getCreated());
                Date date2 = DateUtils.getDate(chat2.getCreated());
                // Sorts ascending by parsed created date. Collections.sort is stable, so messages
                // with equal dates keep their previous relative order.
                return date1.compareTo(date2);

            }
        }
    }

    /**
     * Holds a reference to the provider's list, not a copy, so getCount and getView always see the
     * loader's current contents.
     */
    static class MessageAdapter extends BaseAdapter {

        /**
         * Passed to addRule as RelativeLayout rule verbs to pin the bubble to one side.
         */
        static final int LEFT = RelativeLayout.ALIGN_PARENT_LEFT;
        static final int RIGHT = RelativeLayout.ALIGN_PARENT_RIGHT;

        String meObjectId;
        List<MessageBean> messages;

        private Context context;

        MessageAdapter(Context context, MessageProvider messageProvider) {
            this.messages = messageProvider.provideMessages();
            this.context = context;
            this.meObjectId = LocalDataManager.getUid();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageBean message = (MessageBean) getItem(position);
            // A view is inflated only when none is recycled. The holder stored in the tag spares
            // the findViewById calls on reuse.
            if (convertView == null) {
                convertView = ((LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout
                        .item_chat, parent, false);
                ViewHolder viewHolder = new ViewHolder();

                viewHolder.llChatWrapper = convertView.findViewById(R.id
                        .ll_chat_wrapper);
                viewHolder.tvChatContent = (TextView) convertView.findViewById
                        (R.id.tv_chat_content);
                viewHolder.tvChatDate = (TextView) convertView.findViewById(R
                        .id.tv_chat_date);
                convertView.setTag(viewHolder);

            }

            // 根据类型填充数据
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            // A message is drawn as mine, on the right with chat_me, only when meObjectId is set
            // and equals fromUserId. Everything else is drawn on the left as the other user's,
            // including every message when no user id is stored.
            if (meObjectId != null && meObjectId.equals(message
                    .getFromUserId())) {
                viewHolder.llChatWrapper.setBackgroundDrawable(context
                        .getResources().getDrawable(R.drawable.chat_me));
                changeLLChatWrapperPosition(viewHolder.llChatWrapper, RIGHT);
            } else {
                viewHolder.llChatWrapper.setBackgroundDrawable(context
                        .getResources().getDrawable(R.drawable.chat_other));
                changeLLChatWrapperPosition(viewHolder.llChatWrapper, LEFT);
            }
            viewHolder.tvChatContent.setText(message.getBody());
            viewHolder.tvChatDate.setText(DateUtils.calculateDay(message
                    .getCreated()));

            return convertView;
        }

        /**
         * 改变聊天消息样式显示在左边或者是右边
         *
         * @param llChatWrapper 聊天消息的外层布局
         * @param position      RelativeLayout的对齐规则，LEFT或RIGHT
         */
        private void changeLLChatWrapperPosition(View llChatWrapper, int
                position) {
            // Fresh params each time, so a recycled bubble loses its previous side rule; adding a
            // rule to the old params would keep both.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                    .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(position);
            llChatWrapper.setLayoutParams(layoutParams);
        }

        class ViewHolder {
            View llChatWrapper;
            TextView tvChatContent;
            TextView tvChatDate;
        }

        public interface MessageProvider {
            List<MessageBean> provideMessages();
        }
    }

    /**
     * Binds the edit field and send button from the activity's layout. A click passes the text as
     * typed and always clears the field, even when sendMessage ignores empty text or shows the
     * login toast.
     */
    abstract class InputView {
        private EditText edt_commend;
        private TextView tv_send;

        InputView(Activity activity) {
            edt_commend = (EditText) activity.findViewById(R.id.edt_commend);
            edt_commend.setHint(R.string.say_something);
            tv_send = (TextView) activity.findViewById(R.id.tv_send);
            tv_send.setText(R.string.send);
            tv_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = String.valueOf(edt_commend.getText());
                    sendMessage(message);
                    edt_commend.setText(null);
                }
            });
        }

        protected abstract void sendMessage(String message);
    }

    /**
     * Manages pull-to-refresh and the reading position. After each load, finishRefresh compares
     * the oldest message id and item count with those saved from the previous load to decide where
     * to scroll.
     */
    abstract class MessageListView {
        private ListView listView;
        private SwipeRefreshLayout swipeRefreshLayout;
        private boolean isRefreshing = false;
        //最早的消息的objectId,在刷新完后判断到底要不要定位到这条消息
        private String oldestMessageObjectId = null;
        //上一次刷新完成时的消息数量
        private int itemCount = 0;

        MessageListView(Activity activity, ListAdapter adapter) {
            listView = (ListView) activity.findViewById(R.id.lv_chat);
            listView.setAdapter(adapter);
            // In normal transcript mode the list follows new items at the bottom only when it is
            // already scrolled to the end.
            listView.setTranscriptMode(AbsListView
                    .TRANSCRIPT_MODE_NORMAL);
            swipeRefreshLayout = (SwipeRefreshLayout) activity.findViewById(R
                    .id.srl);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout
                    .OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A repeated pull is ignored until finishRefresh clears isRefreshing.
                    if (!isRefreshing) {
                        swipeRefreshLayout.setRefreshing(true);
                        MessageListView.this.onRefresh();
                        isRefreshing = true;
                    }
                }
            });
            swipeRefreshLayout.setColorScheme(android.R.color.white,
                    android.R.color.holo_green_light, android.R.color
                            .holo_orange_light, android.R.color
                            .holo_blue_light);

        }

        public void finishRefresh() {
            isRefreshing = false;
            swipeRefreshLayout.setRefreshing(false);
            Adapter adapter = listView.getAdapter();
            if (adapter != null) {
                int currentItemCount = adapter.getCount();
                // Example: with a null saved id and 15 items, the first load selects item 14, the
                // newest.
                if (oldestMessageObjectId == null && currentItemCount > 0) {
                    //第一次加载数据
                    listView.setSelection(currentItemCount - 1);
                }
                //有新的更老的数据,定位到刷新之前的那条最老的数据的位置
                if (oldestMessageObjectId != null && !oldestMessageObjectId
                        .equals(getOldestMessageObjectId(adapter))) {
                    // Example: 20 items before and 30 after an older page arrives gives 30 - 20 -
                    // 1 = 9. That is the last new item, so the previous oldest shows just below
                    // it.
                    int position = currentItemCount - itemCount - 1;
                    if (position >= 0) listView.setSelection(position);
                }

                //没有新的更老的数据，定位到最后一个
                if (oldestMessageObjectId != null && oldestMessageObjectId
                        .equals(getOldestMessageObjectId(adapter)) &&
                        currentItemCount - itemCount == 1) {
                    // Same oldest message and exactly one more item means one was appended, such
                    // as a just-sent message, so the view jumps to it. Example: 20 items become 21
                    // and item 20 is selected.
                    listView.setSelection(currentItemCount - 1);
                }
                // Saved for the comparison on the next finishRefresh.
                oldestMessageObjectId = getOldestMessageObjectId(adapter);
                itemCount = currentItemCount;

            }
        }

        private String getOldestMessageObjectId(Adapter adapter) {
            // Item 0 is the oldest because the loader keeps the list sorted ascending; the result
            // is null when the list is empty.
            return adapter == null || adapter.getCount() == 0 ? null :
                    ((MessageBean) adapter.getItem(0)).getObjectId();
        }

        protected abstract void onRefresh();
    }
}
