/*
 * Shows a topic feed as one list: a banner and a grid of up to two hot topics fill the two head
 * slots, and the remaining cold topics fill the rows below. When the view is created, cached lists
 * are shown first, and then a HotTopicTask fetches the first page. A refresh fetches the first
 * page again, while load-more passes the last cold topic's index so that the task appends the next
 * page. The task fills its own lists in the background, then swaps or appends them into the
 * fragment's fields in onPostExecute, rebuilds the grid and notifies the adapter. The finished
 * flag, shared by the task and the load triggers, stops paging after an empty page or a failed
 * request.
 */
package com.solrevo.mua.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.TopicDetailActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Headlines;
import com.solrevo.mua.api.pojo.Topic;
import com.solrevo.mua.api.pojo.TopicList;
import com.solrevo.mua.util.ACache;
import com.solrevo.mua.view.Banner;
import com.solrevo.mua.view.LoadMoreRecycler;
import com.solrevo.mua.view.TopicTileImageView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class HotTopicFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,ICanScrollTop,LoadMoreRecycler.Listener {


    private LoadMoreRecycler mRecyclerView;
    private View mViewGrid;
    private Banner mBanner;
    /**
     * Pixel gap around the grid tiles; the 10 is replaced in onCreate by the topic_grid_margin
     * dimension before any grid is built.
     */
    private int gridMargin = 10;

    /**
     * Topics shown as grid tiles; tile tags index into this list, so the grid is rebuilt each time
     * this list is replaced.
     */
    private ArrayList<Topic> hotTopic = new ArrayList<>();
    /**
     * Topics shown as list rows below the two heads; the adapter's content count and positions
     * come straight from this list.
     */
    private ArrayList<Topic> coldTopic = new ArrayList<>();
    private ArrayList<Headlines> headLines = new ArrayList<>();


    public static HotTopicFragment newInstance() {
        return new HotTopicFragment();
    }

    private HotTopAdapter mAdapter;
    /**
     * Most hot-flagged topics a first page moves into the grid; any further hot topics go to the
     * list.
     */
    private int mHotLimit = 2;

    /**
     * Prefix of the three cache keys, each formed by appending "hot", "cold" or "banner".
     */
    private String cacheKey = "27"+getClass().getSimpleName();

    /**
     * Stores each list under its own key so that readCache can restore it later; called only after
     * a first-page load succeeds.
     */
    private void saveCache(){
        ACache cache = ACache.get(MuaApp.getAppContext());
        cache.put(cacheKey+"hot",hotTopic);
        cache.put(cacheKey+"cold",coldTopic);
        cache.put(cacheKey+"banner",headLines);
    }

    @SuppressWarnings("unchecked")
    private void readCache() {
        ACache cache = ACache.get(MuaApp.getAppContext());
        ArrayList<Topic> hotResult = (ArrayList<Topic>) cache.getAsObject(cacheKey+"hot");
        ArrayList<Topic> coldResult = (ArrayList<Topic>) cache.getAsObject(cacheKey+"cold");
        ArrayList<Headlines> bannerResult = (ArrayList<Headlines>) cache.getAsObject(cacheKey+"banner");
        if(hotResult!=null&&hotResult.size()>0){
            hotTopic = hotResult;
        }
        if(coldResult!=null&&coldResult.size()>0){
            coldTopic = coldResult;
        }
        if(bannerResult!=null&&bannerResult.size()>0){
            mBanner.setData(bannerResult);
        }
        // Rebuilds the tiles from the restored hot list before the adapter redraws its head views.
        mViewGrid = createGrid(mRecyclerView);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // The tag is the tile's index in hotTopic, set in createGrid.
        int pos = (int)view.getTag();
        Topic bean = hotTopic.get(pos);
        Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
        intent.putExtra("bean", bean);
        startActivity(intent);
    }

    /**
     * Inflates the grid layout once and reuses it, clearing it and adding one tile per hot topic
     * on each call.
     */
    private View createGrid(ViewGroup parent){
        if(mViewGrid == null) {
            mViewGrid = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_grid, mRecyclerView, false);
        }
        GridLayout grid = (GridLayout)mViewGrid.findViewById(R.id.grid_topic);
        int hotCount = hotTopic.size();
        // Two tiles per row, rounded up: 3 hot topics give (3+1)/2 = 2 rows, and none give 0 rows
        // and a zero-height grid.
        int gridRows = (hotCount+1)/2;
        grid.removeAllViews();

        DisplayMetrics dm = parent.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // Each row is half the screen width minus one margin tall, so tiles come out about square:
        // on a 1080-pixel screen with a 10-pixel margin, a row is (1080-10)/2 = 535 pixels.
        int gridHeight = (screenWidth-gridMargin)/2*gridRows;
        ViewGroup.LayoutParams lp = grid.getLayoutParams();
        lp.height = gridHeight;

        for (int i =0;i<hotCount;i++){
            Topic topic = hotTopic.get(i);
            // Outer sides get the full margin and inner sides half of it, so two neighbours make
            // one full gap: with 10, column 0 gets left 10 and right 5, and column 1 gets left 5
            // and right 10.
            int l=gridMargin,r=gridMargin,t=gridMargin,b=0;
            int row = i/2;
            int col = i%2;
            if(col==0){
                r= gridMargin/2;
            }
            if(col==1){
                l= gridMargin/2;
            }
            // Weight 1 on both specs shares free space equally between rows and columns, and FILL
            // stretches each tile over its cell.
            GridLayout.Spec rowSpec = GridLayout.spec(row, 1, GridLayout.CENTER, 1f);
            GridLayout.Spec columnSpec = GridLayout.spec(col, 1, GridLayout.CENTER, 1f);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
            params.setGravity(Gravity.FILL);
            params.setMargins(l,t,r,b);

            TopicTileImageView gridItem = new TopicTileImageView(parent.getContext());
            gridItem.setAward(topic.isAward());
            gridItem.setImageURI(Uri.parse(topic.getCover()));
            gridItem.setTitle(topic.getTitle());
            gridItem.setSubTitle(topic.getTitleEn());
            gridItem.setTag(i);
            gridItem.setOnClickListener(this);
            grid.addView(gridItem,params);
        }
        return mViewGrid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
        // The banner is created once per fragment and outlives view rebuilds; the adapter hands it
        // out as head view 0.
        mBanner = new Banner(getActivity());
        gridMargin = getResources().getDimensionPixelSize(R.dimen.topic_grid_margin);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_hot_topic, container, false);
        // The layout's root view is the LoadMoreRecycler itself.
        mRecyclerView = (LoadMoreRecycler) rootview;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new HotTopAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setListener(this);
        return rootview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Shows cached content first; then a task with no cursor fetches the first page and
        // replaces it.
        readCache();
        new HotTopicTask().execute();
    }

    private void loadMore(long index){
        if(finished){
            return;
        }
        new HotTopicTask().execute(String.valueOf(index));
    }

    @Override
    public void onRefresh() {
        // Clears the end-of-list flag so that paging can resume after the fresh first page.
        finished = false;
        new HotTopicTask().execute();
    }
    /**
     * Set when a page comes back empty or a request fails; it blocks onLoadMore and tells the list
     * it has no more items.
     */
    private boolean finished = false;

    @Override
    public void onLoadMore() {
        // With no cold topics there is no index to page from.
        if(finished || coldTopic == null || coldTopic.size()==0){
            return;
        }
        // The last row's index is sent as the cursor, so the next page follows it.
        Topic last = coldTopic.get(coldTopic.size() - 1);
        new HotTopicTask().execute(String.valueOf(last.getIndex()));
    }

    @Override
    public void scrollTop() {
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * Loads one page: with no argument it replaces all lists, and with one argument it uses that
     * argument as the cursor and appends rows.
     */
    class HotTopicTask extends AsyncTask<String,Void,Void>{
        private boolean clear = false;
        private ArrayList<Topic> hot = new ArrayList<>();
        private ArrayList<Topic> cold = new ArrayList<>();
        /**
         * Stays false when the request throws, so a failed first-page load keeps the lists already
         * shown.
         */
        private boolean loaded = false;
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            String before = null;
            if(params.length>0){
                before = params[0];
            }else{
                clear = true;
            }
            TopicList topicList;
            try {
                // before is null on a first-page load.
                topicList = Agent.getTopicServer().getTopicList(10, new int[]{0, 10, 20, 30, 40, 50},before);
                if(clear) {
                    // Headlines come only from first-page responses; they are written here and
                    // read in onPostExecute.
                    HotTopicFragment.this.headLines = topicList.getHeadlines();
                }
                if(topicList.getTopics().size() == 0){
                    finished = true;
                }
            } catch (Exception e) {
                // Any failure also ends paging until the next refresh resets the flag.
                finished = true;
                return null;
            }
            loaded = true;
            if(clear) {
                // The new lists are filled here and handed to the adapter on the main thread in
                // onPostExecute.
                int hotCount = 0;
                for (Topic topic : topicList.getTopics()) {
                    // Only the first mHotLimit hot topics become tiles: with a limit of 2, a page
                    // with three hot topics puts the third one in the list.
                    if (topic.getHot() && hotCount < mHotLimit) {
                        hotCount++;
                        hot.add(topic);
                        continue;
                    }
                    cold.add(topic);
                }
            }else{
                // Later pages go entirely to the list, hot topics included.
                cold.addAll(topicList.getTopics());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Ends the refresh indicator whether or not the load succeeded.
            mRecyclerView.setRefreshing(false);
            // A failed first-page load (clear but not loaded) leaves both lists as they are and
            // skips the cache.
            if (clear && loaded) {
                hotTopic = hot;
                coldTopic = cold;
                saveCache();
            } else if (!clear) {
                // Appends the next page; after a failure cold is empty, so nothing is added.
                coldTopic.addAll(cold);
            }
            if(clear) {
                mBanner.setData(HotTopicFragment.this.headLines);
                // The adapter picks up the rebuilt grid as head view 1.
                mViewGrid = createGrid(mRecyclerView);
            }
            mRecyclerView.setNoMore(finished);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Puts the banner and the grid as heads above the cold-topic rows; content positions start at
     * 0 for the first cold topic.
     */
    private class HotTopAdapter extends LoadMoreRecycler.Adapter<ViewHolder>{

        @Override
        public int getContentCount() {
            return coldTopic.size();
        }

        @Override
        public int getHeadCount() {
            return 2;
        }

        @Override
        public View getHeadView(ViewGroup viewParent,int pos) {
            if(pos==0) {
                return mBanner;
            }else if(pos == 1){
                return mViewGrid;
            }else{
                return null;
            }
        }

        public ViewHolder onCreateContentVH(ViewGroup parent, int type) {
            View topicItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_topic, parent, false);
            // true makes the holder look up its views and take clicks.
            return new ViewHolder(topicItem,true);
        }

        @Override
        public void onBindContentVH(ViewHolder holder, int pos) {
            Topic topic = coldTopic.get(pos);
            holder.bind(topic);
        }
    }

    private class ViewHolder extends LoadMoreRecycler.ViewHolder implements View.OnClickListener{

        private TextView title, desc;
        private SimpleDraweeView img;
        private View tipVote,tipAward,tipMusic,tipSticker;
        private Topic topic;

        /**
         * Child views are looked up and the click listener is set only when bind is true.
         */
        public ViewHolder(View itemView,boolean bind) {
            super(itemView);
            if(bind) {
                itemView.setOnClickListener(this);
                title = (TextView) itemView.findViewById(R.id.tv_title);
                desc = (TextView) itemView.findViewById(R.id.tv_desc);
                img = (SimpleDraweeView) itemView.findViewById(R.id.image_view);
                tipAward = itemView.findViewById(R.id.tip_award);
                tipMusic = itemView.findViewById(R.id.tip_music);
                tipSticker = itemView.findViewById(R.id.tip_sticker);
                tipVote = itemView.findViewById(R.id.tip_vote);
            }
        }

        public void bind(Topic topic){
            // Kept so that onClick opens the topic bound most recently, because holders are reused
            // across rows.
            this.topic = topic;
            title.setText(topic.getTitle());
            desc.setText(topic.getDes());
            img.setImageURI(Uri.parse(topic.getCover()));
            // Each badge is set both ways because a reused holder keeps the visibility it had for
            // its previous topic.
            if(topic.isAward()){
                tipAward.setVisibility(View.VISIBLE);
            }else{
                tipAward.setVisibility(View.GONE);
            }
            if(TextUtils.isEmpty(topic.getAudioUrl())){
                tipMusic.setVisibility(View.GONE);
            }else{
                tipMusic.setVisibility(View.VISIBLE);
            }
            if(TextUtils.isEmpty(topic.getStickerId())){
                tipSticker.setVisibility(View.GONE);
            }else{
                tipSticker.setVisibility(View.VISIBLE);
            }
            // category 50 marks a vote topic
            if(topic.getCategory() == 50){
                tipVote.setVisibility(View.VISIBLE);
            }else{
                tipVote.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Passes the bound topic under the same "bean" key that the grid tiles use.
            Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
            intent.putExtra("bean", topic);
            startActivity(intent);
        }
    }

}
