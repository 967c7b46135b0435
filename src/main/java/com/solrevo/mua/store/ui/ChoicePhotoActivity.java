/*
 * Lets the user pick a set number of photos from their own shows and passes the checked shows to
 * the next book-building screen. The shows load page by page from the server into a three-column
 * grid. onCreate reads the layout and story meta from the intent. Polaroid type splits multi-photo
 * shows into one photo per cell; other types with a layout get minimum pixel sizes per photo
 * count. Binding the last grid item requests the next page through loadMore. Tapping a cell
 * toggles its checked flag and the shared counter, and a size limit can block a new selection
 * until missing image sizes are fetched in the background.
 */
package com.solrevo.mua.store.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.ShowServer;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.provider.QiniuParam;
import com.solrevo.mua.store.pojo.BookLayout;
import com.solrevo.mua.store.pojo.ImageInfo;
import com.solrevo.mua.store.pojo.MemoryMeta;
import com.solrevo.mua.store.pojo.PageLayout;
import com.solrevo.mua.store.pojo.Pic;
import com.solrevo.mua.store.pojo.ShowPics;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChoicePhotoActivity extends AppCompatActivity {

    /**
     * Intent extra keys; the start methods pass the same strings as literals, so a change here
     * must be made there too.
     */
    public static final String ARG_LAYOUT = "ARG_LAYOUT";
    public static final String ARG_META = "ARG_META";
    private TextView mTextTitle;
    private ShowServer mShowServer;
    private String uid;
    /**
     * Grid data shared by the adapter, loadMore and goNext; each entry's checked flag lives on the
     * ShowPics, so selection survives view recycling.
     */
    private List<ShowPics> mData = new ArrayList<ShowPics>();
    private boolean expand = false;  //拍立得扩展开关

    /**
     * Kept in step with the checked flags by ViewHolder.select, and compared with mMaxCount both
     * to block extra taps and to allow goNext.
     */
    private int mSelCount = 0;   //选择的张数
    private int mMaxCount = 0;

    private BookLayout mLayout; //模板布局信息
    private MemoryMeta mMeta; //故事信息
    private boolean mSizeLimit = false ;  //是否根据计算照片大小限制

    public static void start(Activity context, int reqCode, int max) {
        start(context, reqCode, max, null);
    }

    /**
     * Builds a fresh MemoryMeta holding only the wanted count, so mmType keeps whatever default
     * MemoryMeta gives it, and starts for a result under reqCode.
     */
    public static void start(Activity context, int reqCode, int max, BookLayout bookLayout) {
        Intent intent = new Intent(context, ChoicePhotoActivity.class);
        intent.putExtra("ARG_LAYOUT", bookLayout);
        MemoryMeta meta = new MemoryMeta();
        meta.mmShowCount = max;
        intent.putExtra("ARG_META", meta);
        context.startActivityForResult(intent, reqCode);
    }

    /**
     * Passes the caller's own meta, so its type and count drive the screen; plain startActivity
     * means no result comes back.
     */
    public static void start(Context context, MemoryMeta memoryMeta, BookLayout bookLayout) {
        Intent intent = new Intent(context, ChoicePhotoActivity.class);
        intent.putExtra("ARG_LAYOUT", bookLayout);
        intent.putExtra("ARG_META", memoryMeta);
        context.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_photo);
        mTextTitle = (TextView) findViewById(R.id.toolbar_title);
        uid = LocalDataManager.getUid();
        mLayout = (BookLayout) getIntent().getSerializableExtra(ARG_LAYOUT);
        mMeta = (MemoryMeta) getIntent().getSerializableExtra(ARG_META);
        // Polaroid books use one photo per cell and skip the size limit. Every other type computes
        // print size limits from the layout, when one is given.
        if ("polaroid".equals(mMeta.mmType)) {
            expand = true;
        } else if (mLayout != null) {
            mSizeLimit = true;
            genSizeLimit(mLayout);
        }
        // The required selection count comes from the meta, for example 20 when started through
        // start(activity, code, 20).
        mMaxCount = mMeta.mmShowCount;

        mShowServer = Agent.getShowServer();
        mTextTitle.setText("选择照片 " + mSelCount + "/" + mMaxCount + "张");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(mAdapter);
        // A null cursor asks for the first page; later pages pass the last show's tokenAt.
        loadMore(null);
    }

    /**
     * Walks every cell of every page and replaces the kept pair whenever a cell is smaller in
     * either dimension. For cells (300,500) then (400,200), the second wins on height, giving
     * (400,200). Each cell list holds width at index 2 and height at index 3.
     */
    private Size getMinSize(List<PageLayout> layouts) {
        Size size = new Size();
        for (PageLayout page : layouts) {
            for (List<Integer> p : page.getPic()) {
                if (p.get(2) < size.width || p.get(3) < size.height) {
                    size.width = p.get(2);
                    size.height = p.get(3);
                }
            }
        }
        return size;
    }

    /**
     * Fills minSize so index n holds the limit for a show with n photos, for layouts 0 through 9.
     */
    private void genSizeLimit(BookLayout layout) {
        //打印时方要求照片最小尺寸
        minSize[0] = getMinSize(layout.getLayout_0());
        minSize[1] = getMinSize(layout.getLayout_1());
        // Single-photo limits are eased to 70%; the int field truncates, so 1000 becomes 700 and
        // 333 becomes 233.
        minSize[1].width *= 0.7; //单张截屏可以允许缩放
        minSize[1].height *= 0.7;
        minSize[2] = getMinSize(layout.getLayout_2());
        minSize[3] = getMinSize(layout.getLayout_3());
        minSize[4] = getMinSize(layout.getLayout_4());
        minSize[5] = getMinSize(layout.getLayout_5());
        minSize[6] = getMinSize(layout.getLayout_6());
        minSize[7] = getMinSize(layout.getLayout_7());
        minSize[8] = getMinSize(layout.getLayout_8());
        minSize[9] = getMinSize(layout.getLayout_9());
    }

    /**
     * Looks up the limit by the show's photo count and fails on the first photo narrower or
     * shorter than it. For example, a 3-photo show with limit (400,200) fails if any photo is 390
     * wide.
     */
    private boolean checkSize(ShowPics show) {
        //模板使用照片, 0-9张
        ArrayList<Pic> pics = show.getPics();
        int count = pics.size();
        Size sizeLimit = minSize[count];
        boolean pass = true;
        for(Pic p: pics) {
            if (p.getW() < sizeLimit.width || p.getH() < sizeLimit.height) {
                pass = false;
                break;
            }
        }
        return pass;
    }

    private Size [] minSize = new Size[10];

    /**
     * A width of 0 on the first photo is taken to mean the sizes were never fetched, so the check
     * moves to a background task; otherwise it runs at once and selects or warns.
     */
    private void checkSize(ViewHolder viewHolder) {
        if (viewHolder.pics.getPics().get(0).getW() == 0) {
            new FetchSizeTask().execute(viewHolder);
        } else {
            if (checkSize(viewHolder.pics)) {
                viewHolder.select();
            } else {
                Toast.makeText(ChoicePhotoActivity.this, "图片太小,打印模糊", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs the network calls off the main thread, showing a progress dialog, then applies the size
     * check on the main thread in onPostExecute.
     */
    private class FetchSizeTask extends AsyncTask<ViewHolder, Void, Void> {

        private ViewHolder viewHolder;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(ChoicePhotoActivity.this);
            dialog.setMessage("检查尺寸");
            dialog.show();
        }

        @Override
        protected Void doInBackground(ViewHolder... params) {
            this.viewHolder = params[0];
            ShowPics showPic = viewHolder.pics;

            //get image width & height
            ArrayList<Pic> pics = showPic.getPics();
            OkHttpClient client = new OkHttpClient();
            // Asks the image URL with the imageInfo query for its pixel size and parses the JSON
            // with Gson. An IOException only skips that photo and leaves its old width and height
            // in place.
            for (Pic p : pics) {
                try {
                    Request request = new Request.Builder()
                            .url(p.getPic()+"?imageInfo")
                            .build();
                    com.squareup.okhttp.Response response = client.newCall(request).execute();
                    String resp = response.body().string();
                    Gson gson = new Gson();
                    ImageInfo imageInfo = gson.fromJson(resp, ImageInfo.class);
                    p.setW(imageInfo.width);
                    p.setH(imageInfo.height);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dialog.dismiss();
            if (checkSize(viewHolder.pics)) {
                viewHolder.select();
            } else {
                Toast.makeText(ChoicePhotoActivity.this, "图片太小,打印模糊", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private class Size {
        /**
         * Starts at 99999 so the first cell smaller than that replaces it in getMinSize.
         */
        public int width = 99999;
        public int height = 99999;
    }

    private RecyclerView.Adapter<ViewHolder> mAdapter = new RecyclerView.Adapter<ChoicePhotoActivity.ViewHolder>() {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.store_choice_pic_item, viewGroup, false);
            return new ViewHolder(item);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            //加载更多
            ShowPics showPic = mData.get(i);
            viewHolder.bind(showPic);
            // Binding the last row asks for the next page, using that show's tokenAt as the
            // cursor; loadMore ignores the call while a page is loading or after paging has ended.
            if (i + 1 == mData.size()) {
                loadMore(showPic.getTokenAt());
            }

        }

        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }
    };

    /**
     * Used in polaroid mode. A show with 3 photos becomes 3 single-photo shows sharing its id,
     * note and tokenAt, so the last entry still carries a valid paging cursor. Shows with one
     * photo or none are added as they are.
     */
    private ArrayList<ShowPics> expandPic(List<ShowPics> pics) {
        ArrayList<ShowPics> res = new ArrayList<ShowPics>();
        for (ShowPics show: pics) {
            if (show.getPics().size() > 1) { //有两个以上图片
                for (Pic p : show.getPics()) {
                    ShowPics newShow = new ShowPics();
                    newShow.setId(show.getId());
                    newShow.addPic(p);
                    newShow.setNote(show.getNote());
                    newShow.setTokenAt(show.getTokenAt());
                    res.add(newShow);
                }
            } else {
                res.add(show);
            }
        }
        return res;
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ShowPics pics;

        private SimpleDraweeView image;
        private TextView count;
        public View marker;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            count = (TextView) itemView.findViewById(R.id.text_count);
            marker = itemView.findViewById(R.id.checkmark);
            itemView.setOnClickListener(this);
            // In polaroid mode every cell holds one photo, so the count label is hidden.
            if (expand) {
                count.setVisibility(View.INVISIBLE);
            }
        }

        public void bind(ShowPics pics) {
            this.pics = pics;
            try {
                // The thumbnail is the first photo's URL with the small-size suffix appended; any
                // failure here closes the whole screen.
                image.setImageURI(Uri.parse(pics.getPics().get(0).getPic() + QiniuParam.SHOW_SMALL));
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }

            if (pics.checked) {
                marker.setSelected(true);
            } else {
                marker.setSelected(false);
            }
            if (!expand) {
                count.setText(pics.getPics().size() + "");
            }
        }

        /**
         * Toggles the shared checked flag and moves mSelCount up or down with it, then refreshes
         * the title, for example from 4/20 to 5/20.
         */
        public void select() {
            //选择or取消选择
            pics.checked = !pics.checked;
            if (pics.checked) {
                mSelCount++;
                marker.setSelected(true);
            } else {
                mSelCount--;
                marker.setSelected(false);
            }

            mTextTitle.setText("选择照片 " + mSelCount + "/" + mMaxCount + "张");
        }

        @Override
        public void onClick(View v) {
            //检查选择是否超过
            if (!pics.checked && mSelCount == mMaxCount) {
                Toast.makeText(ChoicePhotoActivity.this, "最多选择" + mMaxCount + "张", Toast.LENGTH_SHORT).show();
            } else if (mSizeLimit && !pics.checked){
                checkSize(this);
            } else {
                select();
            }

        }
    }

    private boolean end = false;
    private boolean loading = false;

    /**
     * Does nothing once end is set, or while a page is still loading. An empty page or a failed
     * request sets end, so paging stops for the rest of this screen.
     */
    private void loadMore(String id) {

        if (!end && !loading) {
            loading = true;
            mShowServer.getPics(uid, id, new Callback<List<ShowPics>>() {
                @Override
                public void success(List<ShowPics> shows, Response response) {
                    loading = false;
                    //加载数据
                    if (shows.size() == 0) {
                        end = true;
                    } else {
                        if (expand) {
                            // New pages are appended after existing entries, then the whole
                            // adapter is refreshed.
                            mData.addAll(expandPic(shows));
                        } else {
                            mData.addAll(shows);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    loading = false;
                    error.printStackTrace();
                    end = true;
                }
            });
        }

    }

    public void goNext(View v) {
        // Needs exactly mMaxCount selected; both too few and too many are refused.
        if (mMaxCount != mSelCount) {
            Toast.makeText(this, "需要选择" + mMaxCount + "张照片", Toast.LENGTH_SHORT).show();
            return;
        }
        //创建书籍
        ArrayList<ShowPics> pics = new ArrayList<ShowPics>();
        // Checked shows are passed on in grid order, and the meta's type picks the polaroid screen
        // or the sort screen.
        for(ShowPics pic: mData) {
            if (pic.checked) {  //排除未选中的
                pics.add(pic);
            }
        }
        //创建书籍页面
        if ("polaroid".equals(mMeta.mmType)) {
            CreatePolaroidActivity.start(this, mLayout, mMeta,pics);
        } else {
            DragSortActivity.start(this, mMeta, mLayout, pics);
        }
    }

    private Toast toastNext;
    public void cancel(View v) {
        finish();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_choice_photo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The toolbar's up arrow closes this screen the same way cancel does.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
