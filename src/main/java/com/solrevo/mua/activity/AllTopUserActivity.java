/*
 * Shows a list of users fetched from the user endpoint "supermama". Each row has a flow button and
 * a tap-through to the user's detail screen. onCreate shows any cached list first, then requests
 * up to 10 users online. A successful response replaces mData, refreshes the adapter and writes
 * the list back to the cache. Rows carry their adapter position as a view tag, so onClick, flow
 * and onActivityResult all index mData by that position. The detail screen is started with the
 * position as request code, so its result updates the same row.
 */
package com.solrevo.mua.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.UserServer;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.http.MuaAsyncHttpClient;
import com.solrevo.mua.provider.QiniuParam;
import com.solrevo.mua.util.ACache;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.solrevo.mua.util.JsonParseUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.core.type.TypeReference;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.apache.http.Header;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the click listener for both a whole row and its flow button; onClick tells them apart by
 * view id.
 */
public class AllTopUserActivity extends AppCompatActivity implements
        View.OnClickListener {

    private RecyclerView recyclerView;
    private Adapter mAdapter;
    /**
     * Backs the adapter directly. It is null until the cache or the network supplies it, and each
     * load replaces it wholesale rather than merging. Every replacement must be followed by
     * notifyDataSetChanged.
     */
    private List<User> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_top_user);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new Adapter();
        recyclerView.setAdapter(mAdapter);

        // The cache is read before the network request so a saved list shows at once; a later
        // successful response overwrites both mData and the cache.
        readCache();

        loadOnline();
        getSupportActionBar().setLogo(android.R.color.transparent);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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

    private void readCache() {
        ACache cache = ACache.get(this);
        // The key joins MuaApp.versionCode with the class name, so a different version code misses
        // the old entry. A null result leaves getItemCount at 0.
        mData = (List<User>) cache.getAsObject(MuaApp.versionCode
                + this.getClass().getName());
        if (mData != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void saveCache(Serializable data) {
        ACache cache = ACache.get(this);
        cache.put(MuaApp.versionCode + this.getClass().getName(), data);
    }

    private void loadOnline() {
        RequestParams params = new RequestParams();
        // Asks for at most 10 users. meId is added only when a user id is stored locally.
        params.put("limit", 10);

        String currentUserObjectId = LocalDataManager.getUid();
        if (currentUserObjectId != null)
            params.put("meId", currentUserObjectId);

        MuaAsyncHttpClient client = new MuaAsyncHttpClient();
        client.get(AsyncHttpUtil.URL_USER + "supermama", params,
                new TextHttpResponseHandler() {

                    // On failure nothing changes, so whatever readCache showed stays on screen.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        // The raw text goes through transformJson before Jackson parses it into
                        // List<User>. If readValue throws, mData keeps its previous value and the
                        // adapter is not refreshed.
                        String jsonArr = JsonParseUtil
                                .transformJson(responseString);
                        try {
                            mData = JsonParseUtil.objectMapper.readValue(
                                    jsonArr, new TypeReference<List<User>>() {
                                    });
                            mAdapter.notifyDataSetChanged();
                            // The parsed list is stored under the same key readCache uses, so the
                            // next launch starts from this list.
                            saveCache((Serializable) mData);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {

        int pos;
        switch (view.getId()) {
            case R.id.btn_flow:
                TextView tv = (TextView) view;
                // The tag is the adapter position set in onBindViewHolder, so it indexes the same
                // mData the row was bound from.
                pos = (Integer) tv.getTag();
                User userToFlow = mData.get(pos);
                flow(userToFlow, tv);
                break;
            default:
                pos = (Integer) view.getTag();
                Intent intent = new Intent(this, UserDetailActivity.class);
                intent.putExtra("userObjectId", mData
                        .get(pos).getId());
                // The position doubles as the request code so onActivityResult knows which row to
                // update.
                startActivityForResult(intent, pos);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isFlow = false;
        // Result code 11 marks that row's user as followed. Any other result, including a cancel,
        // marks the user as not followed.
        if (resultCode == 11)
            isFlow = true;
        mData.get(requestCode).setIsFollowed(isFlow);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles follow state for one user. With no login it only shows a toast. Otherwise the button
     * is swapped for its progress wheel and unFlow or flow is called depending on the current
     * state. On success, the text, colour and the User's flag are set in place, matching the two
     * states onBindViewHolder draws; on failure the button comes back as it was.
     */
    private void flow(final User userToFlow, final TextView textView) {
        if (!LocalDataManager.AuthenticationHelper.isLogin(this, false)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
        } else {
            // Captured before the call so the branch taken matches the state shown when the button
            // was tapped.
            final Boolean isFollowed = userToFlow.isFollowed();

            // The wheel is looked up in the button's parent, so the item layout must keep
            // progressBar and btn_flow under the same parent.
            final View progressWheel = ((ViewGroup) textView.getParent())
                    .findViewById(R.id.progressBar);
            progressWheel.setVisibility(View.VISIBLE);
            textView.setVisibility(View.INVISIBLE);
            String otherId = userToFlow.getId();
            String meId = LocalDataManager.getUid();

            UserServer userServer = Agent.getUserServer();

            if (isFollowed) {
                userServer.unFlow(otherId, meId, new Callback<Response>() {

                    @Override
                    public void success(Response response, Response response2) {
                        textView.setText("+关注");
                        textView.setTextColor(getResources().getColor(
                                R.color.main_color));
                        userToFlow.setIsFollowed(false);
                        textView.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        textView.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.INVISIBLE);
                    }
                });
            } else {
                userServer.flow(otherId, meId, new Callback<Response>() {

                    @Override
                    public void success(Response response, Response response2) {

                        textView.setText("已关注");
                        textView.setTextColor(getResources().getColor(
                                R.color.text_color));
                        userToFlow.setIsFollowed(true);
                        textView.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        textView.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.INVISIBLE);
                        Toast.makeText(AllTopUserActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Binds mData rows; the list stays empty until readCache or loadOnline fills mData.
     */
    class Adapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            // Inflated without a parent, so layout attributes on the item root are not resolved
            // against the RecyclerView.
            View view = getLayoutInflater().inflate(
                    R.layout.item_all_top_user, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                     int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            User bean = mData.get(position);
            // QiniuParam.HEAD_SMALL is appended to the avatar URL before Fresco loads it.
            viewHolder.imageView.setImageURI(Uri.parse(bean.getAvatar()
                    + QiniuParam.HEAD_SMALL));
            viewHolder.name.setText(bean.getName());
            // Both the row and the flow button get the position tag that onClick reads.
            viewHolder.itemView.setTag(position);
            viewHolder.flow.setTag(position);

            // 设置关注按钮的状态
            if (bean.isFollowed()) {
                viewHolder.flow.setText("已关注");
                viewHolder.flow.setTextColor(getResources().getColor(
                        R.color.text_color));
            } else {
                viewHolder.flow.setText("+关注");
                viewHolder.flow.setTextColor(getResources().getColor(
                        R.color.main_color));
            }
        }

        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView imageView;
            public TextView name;
            public TextView flow;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (SimpleDraweeView) itemView
                        .findViewById(R.id.image_view);
                name = (TextView) itemView.findViewById(R.id.tv_user_name);
                flow = (TextView) itemView.findViewById(R.id.btn_flow);
                // Listeners point at the activity rather than per-row closures, so onClick depends
                // only on view ids and tags.
                itemView.setOnClickListener(AllTopUserActivity.this);
                flow.setOnClickListener(AllTopUserActivity.this);
            }
        }

    }

}
