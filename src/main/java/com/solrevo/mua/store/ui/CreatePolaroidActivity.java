/*
 * Builds a polaroid-style memory from the pictures passed in the start intent, one card per
 * picture, shown in a ViewPager. The card in view is tracked in currentFragment. The photo dialog,
 * the layout dialog and the note editor all act on that card, and their results come back through
 * onCheckChange, onLayoutChange and onActivityResult. goNext runs CreateTask, which captures the
 * first card as a bitmap, uploads it with QiniuHelper, and hands a MuaMemory with that cover to
 * CheckoutActivity. BookLayoutMgr.init is called before the pages are built, because each page
 * takes its layout from BookLayoutMgr.getLayout(1).
 */
package com.solrevo.mua.store.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.activity.EditTextActivity;
import com.solrevo.mua.store.BookLayoutMgr;
import com.solrevo.mua.store.PageWrap;
import com.solrevo.mua.store.pojo.BookLayout;
import com.solrevo.mua.store.pojo.MemoryMeta;
import com.solrevo.mua.store.pojo.MuaMemory;
import com.solrevo.mua.store.pojo.PageLayout;
import com.solrevo.mua.store.pojo.ShowPics;
import com.solrevo.mua.store.view.SelectLayoutDialog;
import com.solrevo.mua.store.view.SelectPhotoDialog;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.solrevo.mua.util.QiniuHelper;

import java.util.ArrayList;

/**
 * 创建宝丽来
 */
public class CreatePolaroidActivity extends AppCompatActivity implements SelectPhotoDialog.OnPicChangeListener,SelectLayoutDialog.OnLayoutChangeListener{
    public static final String ARG_LAYOUT ="ARG_LAYOUT";
    public static final String ARG_PICS ="ARG_PICS";
    public static final String ARG_MEM = "ARG_MEM";

    private BookLayout mLayout;
    private MemoryMeta mMeta;

    private ArrayList<ShowPics> mPics;
    private ArrayList<PageWrap> mPages;
    private ViewPager viewPager;
    private TextView mTextIndicate;

    //当前显示的卡片
    private PolaroidCardFragment currentFragment;

    /**
     * The picture list goes in as a Serializable extra, and onCreate reads all three values back
     * with getSerializableExtra under the same keys.
     */
    public static void start(Context context,BookLayout layout,MemoryMeta meta,ArrayList<ShowPics> pics){
        Intent intent =new Intent(context,CreatePolaroidActivity.class);
        intent.putExtra(ARG_PICS,pics);
        intent.putExtra(ARG_MEM,meta);
        intent.putExtra(ARG_LAYOUT,layout);
        context.startActivity(intent);
    }

    /**
     * Request code that lets onActivityResult tell the description edit apart from other results.
     */
    private int REQ_DES =624;

    /**
     * Opens the text editor prefilled with the current card's description; the edited text returns
     * through onActivityResult under REQ_DES.
     */
    public void editNote(View v){
        String des = currentFragment.pageWrap.des;
        EditTextActivity.start(this, REQ_DES, "编辑描述", des, "请输入描述", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The text comes back under the "ARG_NOTE" extra. Only RESULT_OK is handled, so a
            // cancelled edit leaves the card's note as it was.
            String note = data.getStringExtra("ARG_NOTE");
            if (requestCode == REQ_DES) {
                currentFragment.setNote(note);
            }
        }
    }

    public void adjustPic(View v){
        // Loads the current card's pictures into the dialog; a changed selection returns through
        // onCheckChange, which redraws that card.
        mPhotoDialog.setPics(currentFragment.pageWrap.pics,true);
        mPhotoDialog.showDialog();
    }

    public void adjustLayout(View v){
        // The chosen layout returns through onLayoutChange, which applies it to the current card
        // only.
        mLayoutDialog.setLayoutSize(1,currentFragment.pageWrap.layoutIndex);
        mLayoutDialog.showDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取数据
        mLayout = (BookLayout) getIntent().getSerializableExtra(ARG_LAYOUT);
        mPics = (ArrayList<ShowPics>) getIntent().getSerializableExtra(ARG_PICS);
        mMeta = (MemoryMeta) getIntent().getSerializableExtra(ARG_MEM);

        // Must come before the page loop, since every PageWrap takes BookLayoutMgr.getLayout(1).
        BookLayoutMgr.init(this, mLayout);

        //初始化默认的数据
        mPages = new ArrayList<PageWrap>();
        // One page per ShowPics, in the order received, each marked as a cover page and carrying
        // the picture's note as its description and its id as showId.
        for (ShowPics p : mPics) {
            PageWrap pageWrap = new PageWrap(p.getPics(), BookLayoutMgr.getLayout(1));
            pageWrap.des = p.getNote();
            pageWrap.showId =p.getId();
            pageWrap.des =p.getNote();
            pageWrap.markAsCover();
            mPages.add(pageWrap);
        }
        //修改照片
        mPhotoDialog =new SelectPhotoDialog(this);
        mPhotoDialog.setChangeListener(this);
        //布局
        mLayoutDialog =new SelectLayoutDialog(this, mLayout.getPaperWidth(), mLayout.getPaperHeight());
        mLayoutDialog.setListener(this);

        //设置界面
        setContentView(R.layout.activity_create_polaroid);

        //指示器
        mTextIndicate =(TextView)findViewById(R.id.text_indicate);
        // The pager opens on the first card, so the indicator starts at 1; onPageSelected updates
        // it afterwards.
        mTextIndicate.setText("1/" + mPages.size());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        int cardPadding =getResources().getDimensionPixelOffset(R.dimen.polaroid_padding);
        // Integer division runs first: with a 30px padding, 30/3 = 10, then 10*2 = 20px between
        // cards.
        viewPager.setPageMargin(cardPadding/3*2);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The pager height keeps the paper's aspect ratio. For example, a 1080px screen with 30px
        // padding gives realWidth 1020, and a 100x150 paper gives 1020*150/100 = 1530px. The
        // multiplication happens before the division, so little precision is lost.
        int width =size.x;
        int realWidth =width-cardPadding -cardPadding;
        int height =realWidth *mLayout.getPaperHeight()/mLayout.getPaperWidth();
        viewPager.getLayoutParams().height =height;
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mTextIndicate.setText(position+1 +"/" +mAdapter.getCount());
                // FragmentPagerAdapter tags each fragment as
                // "android:switcher:<viewId>:<position>", so the card now in view is found by
                // rebuilding that tag.
                currentFragment = (PolaroidCardFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + viewPager.getCurrentItem());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void goBack(View v) {
        finish();
    }

    public void goNext(View v){
        new CreateTask().execute();
    }

    //执行生成操作
    private class CreateTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog dialog;
        private Bitmap cover;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(CreatePolaroidActivity.this);
            dialog.setMessage("处理中");
            dialog.show();
            // Switching to the first card makes onPageSelected point currentFragment at it, so the
            // cover is drawn from the first page.
            viewPager.setCurrentItem(0);
            currentFragment.getView().setDrawingCacheEnabled(true);
            // The view is captured here on the UI thread, because the background step must not
            // touch views.
            cover =currentFragment.getView().getDrawingCache();

        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The cover URL is the UPLOAD_IMAGE prefix plus the key returned by the upload.
                // Any failure in getting the token or uploading gives null.
                String token =QiniuHelper.getToken();
                String key =QiniuHelper.uploadBitmap(token, cover);
                return AsyncHttpUtil.UPLOAD_IMAGE +key;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String coverUrl) {
            dialog.dismiss();
            //设置个模板
            for (PageWrap page : mPages) {
                // Every page gets "layout_1" before the memory is assembled, whatever layout was
                // picked per card.
                page.layout = "layout_1";
            }

            MuaMemory memory = new MuaMemory();
            memory.mmLayout = mMeta.mmLayout;
            memory.pages = mPages;
            memory.version = mLayout.getVersion();
            memory.title = mMeta.title;
            // If the upload failed, the first selected picture of the first page becomes the
            // memory's picture instead.
            if (TextUtils.isEmpty(coverUrl)){
                memory.pic =mPages.get(0).getSelPics().get(0).getPic();
            }else {
                memory.pic =coverUrl;
            }

            CheckoutActivity.start(CreatePolaroidActivity.this, mMeta, memory);

        }
    }

    //编辑图片
    private SelectPhotoDialog mPhotoDialog;
    //编辑布局
    private SelectLayoutDialog mLayoutDialog;

    @Override
    public void onCheckChange() {
        currentFragment.updatePic();
    }

    @Override
    public void onLayoutChange(PageLayout layout,int index) {
        currentFragment.setLayout(layout,index);
    }

    /**
     * getCount uses mPics while getItem reads mPages. The two have equal length because onCreate
     * builds one page per picture.
     */
    private FragmentPagerAdapter mAdapter =new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public int getCount() {
            return mPics.size();
        }

        @Override
        public Fragment getItem(int position) {
            PolaroidCardFragment fragment =PolaroidCardFragment.newInstance(mPages.get(position));
            // onPageSelected does not fire for the initial page, so the first fragment created
            // becomes currentFragment.
            if (currentFragment==null){
                currentFragment =fragment;
            }
            return fragment;
        }
    };


}
