/*
 * Shows a grid of posts for one tag, which arrives as a serialized Tag in the intent or is fetched
 * from the tag server by id or by brand title. Only once tagBean is known do findViews, initViews
 * and a first ShowTask run, in that order, because every view step reads the tag's type and title.
 * ShowTask loads pages of 10 into showBeans, which the adapter shares. Pull-to-refresh reloads
 * from the start, and scrolling to the bottom asks for the page after the last post's id. onResume
 * and onPause report page start and end to analytics under a label taken from the tag type.
 */
package com.solrevo.mua.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.adapter.TagGridViewAdapter;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.TagServer;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.api.pojo.Tag;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.ui.editor.EditorActivity;
import com.solrevo.mua.view.GridViewWithHeaderAndFooter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TagActivity extends AppCompatActivity implements AbsListView.OnScrollListener{

    private static final String TAG = TagActivity.class.getName();

    /**
     * Intent extra keys: the start methods set ARG_BEAN or ARG_TITLE, and onCreate also reads
     * ARG_ID.
     */
    private static final String ARG_BEAN = "tag";
    private static final String ARG_ID = "id";
    private static final String ARG_TITLE = "brandTitle";

    private GridViewWithHeaderAndFooter gv_tag = null;
    private SwipeRefreshLayout srl_tag = null;

    private TagGridViewAdapter adapter = null;
    /**
     * The adapter holds this same list, so items are added or cleared in place and followed by
     * notifyDataSetChanged rather than by replacing the list.
     */
    private List<Show> showBeans = new ArrayList<Show>();

    private TextView tv_tag_name = null;
    private RelativeLayout rl_tag_head = null;
    private SimpleDraweeView iv_tag = null;
    private TextView tv_tag_note = null;

    private String mTagId = null;
    private String mBrandTitle = null;

    /**
     * Null until the tag is resolved; findViews, initViews and ShowTask all read it, so they run
     * only after it is set.
     */
    private Tag tagBean = null;

    private ProgressBar moreProgressBar;
    private TextView loadMoreView;

    private View footView;

    /**
     * True from ShowTask.onPreExecute until onPostExecute; while set, onScrollStateChanged starts
     * no second load.
     */
    private boolean isLoading;

    /**
     * Set by refreshView when a page brings fewer than 10 items; cleared on pull-to-refresh so
     * paging can start again.
     */
    private boolean loadComplete;

    /**
     * Chosen in onResume and reused in onPause, so the analytics page start and end carry the same
     * name.
     */
    private String tagType = "Normal";

    public static void start(Context context, Tag tag){
        Intent intent = new Intent(context, TagActivity.class);
        intent.putExtra(ARG_BEAN, tag);
        context.startActivity(intent);
    }

    public static void start(Context context,String title){
        Intent intent = new Intent(context, TagActivity.class);
        intent.putExtra(ARG_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setLogo(android.R.color.transparent);

        // A serialized Tag wins; the id and title extras are read only when it is absent.
        tagBean = (Tag)getIntent().getSerializableExtra(ARG_BEAN);
        if (tagBean == null) {
            mTagId = getIntent().getStringExtra(ARG_ID);
            mBrandTitle = getIntent().getStringExtra(ARG_TITLE);
        }

        // With neither a tag, an id nor a title, the activity closes before any view is set up.
        if (tagBean == null && mTagId == null && mBrandTitle == null) {
            finish();
        }
        else {
            if(tagBean != null) {
                findViews();
                initViews();
                new ShowTask().execute();
            }
            else if(TextUtils.isEmpty(mTagId)) {
                Agent.getTagServer().findBrandByTitle(mBrandTitle, new Callback<TagServer.TagResult>() {
                    @Override
                    public void success(TagServer.TagResult tagResult, Response response) {
                        tagBean = tagResult.results;
                        // The type must be set before findViews, which adds the header only for
                        // type 10.
                        tagBean.setType(10);

                        findViews();
                        initViews();
                        new ShowTask().execute();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            } else {
                Agent.getTagServer().findById(mTagId, new Callback<Tag>() {
                    @Override
                    public void success(Tag tag, Response response) {
                        tagBean = tag;

                        // make sure it is a brand if it is found from brand title
                        if (mBrandTitle != null) {
                            tagBean.setType(10);
                        }

                        findViews();
                        initViews();
                        new ShowTask().execute();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // should be ignored
                    }
                });
            }
        }
    }

    private void findViews() {
        srl_tag = (SwipeRefreshLayout)findViewById(R.id.srl_tag);

        View tv_join_tag = findViewById(R.id.tv_join_tag);
        tv_join_tag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isLogin is passed true before the editor opens; EditorActivity gets the current
                // tag under the key "bean".
                if (LocalDataManager.AuthenticationHelper.isLogin(TagActivity.this, true)) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", tagBean);
                    Intent intent = new Intent();
                    intent.setClass(TagActivity.this, EditorActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        gv_tag = (GridViewWithHeaderAndFooter)findViewById(R.id.gv_tag);

        // The header is always inflated and its views looked up, so initViews can write to them,
        // but it is attached to the grid only for type 10.
        View tagHeadView = getLayoutInflater().inflate(R.layout.include_tag_head, null);
        rl_tag_head = (RelativeLayout) tagHeadView.findViewById(R.id.rl_tag_head);
        rl_tag_head.setFocusable(true);
        rl_tag_head.setClickable(false);

        //创建底部view，用于加载更多使用
        footView = getLayoutInflater().inflate(R.layout.custom_list_footer, null);
        footView.setFocusable(true);
        footView.setClickable(false);

        moreProgressBar = (ProgressBar)footView.findViewById(R.id.pull_to_refresh_progress);
        loadMoreView = (TextView)footView.findViewById(R.id.load_more);

        tv_tag_name = (TextView)tagHeadView.findViewById(R.id.tv_tag_name);
        tv_tag_note = (TextView)tagHeadView.findViewById(R.id.tv_tag_note);
        iv_tag = (SimpleDraweeView)tagHeadView.findViewById(R.id.iv_tag);

        // findViews runs before initViews, so this header is added before configGridView sets the
        // adapter.
        if(tagBean.getType() == 10) {
            gv_tag.addHeaderView(tagHeadView);
        }
    }

    /**
     * Wires the action bar, refresh listener and adapter first, then fills the header from
     * tagBean.
     */
    private void initViews() {
        configActionBar();
        configSwipeLayout();
        configGridView();

        tv_tag_name.setVisibility(View.VISIBLE);
        tv_tag_name.setText(tagBean.getTitle());

        // For type 10 the plain name is hidden in favour of the picture and description; the
        // description is skipped when null, empty or the literal text "null".
        if(tagBean.getType() == 10) {
            rl_tag_head.setVisibility(View.VISIBLE);
            tv_tag_name.setVisibility(View.GONE);
            if(tagBean.getPic() != null && !tagBean.getPic().equals(""))
                iv_tag.setImageURI(Uri.parse(tagBean.getPic()));
            String intro = tagBean.getDes();
            if(intro != null && !intro.equals("") && !intro.equals("null"))
                tv_tag_note.setText(intro);
        }
    }

    private void configActionBar() {
        getSupportActionBar().setTitle(tagBean.getTitle());
        if(tagBean.getType() == 10)
            rl_tag_head.setVisibility(View.VISIBLE);
    }

    private void configSwipeLayout() {
        srl_tag.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Clearing the flag and running ShowTask with no cursor makes doInBackground fetch
                // the first page and empty showBeans.
                loadComplete = false;
                new ShowTask().execute();
            }
        });
    }

    private void configGridView() {
        adapter = new TagGridViewAdapter(showBeans, this);

        gv_tag.setOnScrollListener(this);
        gv_tag.setAdapter(adapter);
        gv_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TagActivity.this, ShowDetailActivity.class);
                Log.i(TAG, "head view count = " + gv_tag.getHeaderViewCount());
                // Grid positions count header cells, and a header takes a full row. With one
                // header and 3 columns, position 5 maps to showBeans index 5 - 1 * 3 = 2.
                intent.putExtra(ShowDetailActivity.ARG_ID, showBeans.get(position - gv_tag.getHeaderViewCount() * gv_tag.getNumColumns()).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            default:
                break ;
        }
        // Home closes the activity, and the result still comes from super for every item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A next page is fetched only when the last cell is visible, scrolling has stopped, paging
        // isn't done, no load is running and the list is not empty. The last post's id is the
        // cursor.
        if(view.getLastVisiblePosition() == view.getCount() - 1 &&
                scrollState == SCROLL_STATE_IDLE && !loadComplete && !isLoading
                && !showBeans.isEmpty()){
            new ShowTask().execute(showBeans.get(showBeans.size() - 1).getId());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * With no argument it loads the first page and replaces the list; with one argument, a show
     * id, it loads the page after that show.
     */
    class ShowTask extends AsyncTask<String, Void, List<Show>>{

        private boolean clear;

        @Override
        protected void onPreExecute() {
            srl_tag.setRefreshing(true);
            isLoading = true;
        }

        @Override
        protected List<Show> doInBackground(String... params) {
            String tagTitle = tagBean.getTitle();
            // For type 10 the query uses mBrandTitle, when the brand was opened by its title,
            // rather than the tag's own title.
            if (tagBean.getType() == 10 && mBrandTitle != null) {
                tagTitle = mBrandTitle;
            }
            String id = null;
            if(params.length > 0) {
                id = params[0];
            }
            List<Show> list = null;
            try {
                list = Agent.getShowServer()
                        .byTag(tagTitle, id, 0, 10, tagBean.getType()).getResults();
                // The clear is asked for after the fetch succeeds, so a failed refresh keeps the
                // old items on screen; onPostExecute does it on the main thread.
                if(id == null) {
                    // add this for forcing clear previous data
                    clear = true;
                }
            } catch (Exception e) {
                // Any error gives null, and onPostExecute then only stops the spinner.
                list = null;
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<Show> beans) {
            srl_tag.setRefreshing(false);
            isLoading = false;
            if (clear) {
                showBeans.clear();
                adapter.notifyDataSetChanged();
            }
            // The spinner and isLoading are reset before this check, so an empty or failed page
            // still unblocks later loads while adding nothing to the list.
            if(beans == null || beans.size() == 0) {
                return;
            }

            showBeans.addAll(beans);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * datalist 加载完毕后，对输入的list进行处理然后组合到之前的list中
     * 更新ui，以及加载更多的提示文件
     */
    public void refreshView(List<? extends Show> datalist, boolean needClear) {
        // needClear replaces the list; otherwise the new items are added after the old ones.
        if (needClear) {
            showBeans.clear();
        }
        showBeans.addAll(datalist);
        adapter.notifyDataSetChanged();
        if (srl_tag.isRefreshing()) {
            srl_tag.setRefreshing(false);
        }

        /**
         * 隐藏progress
         */
        moreProgressBar.setVisibility(View.GONE);

        // For example, a page of 7 items sets loadComplete, which hides the footer and stops
        // scroll-triggered loads. A page of exactly 10 keeps both on.
        if(datalist.size() > 0) {
            if(datalist.size() == 10) {
                // 如果本次请求返回的数据量等于预期的最大数量，则认为还有数据
                loadMoreView.setText("加载更多");
            } else {
                // 如果本次请求返回的数据量小于预期的最大数量，则认为已经无数据
                loadComplete = true;
            }
        } else {
            loadComplete = true;
        }

        // The footer stays visible only while more pages may exist.
        if(loadComplete) {
            footView.setVisibility(View.GONE);
        } else {
            footView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // A null tag or type 0 is labelled Normal, type 10 Brand, and any other type Location.
        if(tagBean == null) {
            tagType = "Normal";
        } else if(tagBean.getType() == 0) {
            tagType = "Normal";
        } else if(tagBean.getType() == 10) {
            tagType = "Brand";
        } else {
            tagType = "Location";
        }
        MobclickAgent.onPageStart("Tag." + tagType);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the tagType chosen in onResume, so the page end matches its start.
        MobclickAgent.onPageEnd("Tag." + tagType);
        MobclickAgent.onPause(this);
    }
}
