/*
 * Lets the user choose photos for one story book template and starts their upload. onCreate reads
 * the StoryBook and MemoryMeta extras, fixes the orientation and lays out the page flipper and the
 * selected-photo list according to the book's orientation. choicePic opens SelectorActivity with
 * the current selection, onActivityResult replaces selectedPaths, and goNext, once exactly
 * photoCount photos are chosen, restarts UploadStoryBookService and moves on to CheckoutActivity.
 */
package com.solrevo.mua.store.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.mua.R;
import com.solrevo.mua.common.selector.SelectorActivity;
import com.solrevo.mua.util.DensityUtils;
import com.solrevo.mua.util.ScreenUtils;
import com.solrevo.mua.service.UploadStoryBookService;
import com.solrevo.mua.store.StoryBookStore;
import com.solrevo.mua.store.pojo.MemoryMeta;
import com.solrevo.mua.store.pojo.MuaMemory;
import com.solrevo.mua.store.pojo.StoryBook;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import se.emilsjolander.flipview.FlipView;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CreateStoryBookActivity extends AppCompatActivity {

    StoryBook storyBook;
    private FlipView flipView;
    View coverLeft;
    View coverRight;
    private MemoryMeta memoryMeta;

    private SelectedPhotoAdapter photoAdapter;

    /**
     * Copied from storyBook.photoCount; it is both the selector's limit and the exact count goNext
     * requires.
     */
    int maxPhotos = 0;

    ArrayList<String> selectedPaths = new ArrayList<>();

    BaseAdapter flipAdapter = new PhotoGridAdapter(this);

    public static void start(Context context, MemoryMeta memoryMeta, StoryBook storyBook) {
        Intent intent = new Intent(context, CreateStoryBookActivity.class);
        intent.putExtra("ARG_BEAN", storyBook);
        intent.putExtra("ARG_META", memoryMeta);
        context.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before any layout is inflated, lets the Calligraphy wrapper reach every
        // view of this screen.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_story_book);

        // ARG_BEAN must hold a StoryBook, as start supplies; its fields are read directly below.
        storyBook = (StoryBook) getIntent().getSerializableExtra("ARG_BEAN");

        memoryMeta = (MemoryMeta) getIntent().getSerializableExtra("ARG_META");

        // Only HORIZONTAL books force landscape; vertical books keep the default orientation.
        if (storyBook.orientation == StoryBook.HORIZONTAL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        TextView textTitle = (TextView) findViewById(R.id.text_title);

        textTitle.setText(storyBook.title);

        maxPhotos = storyBook.photoCount;

        TextView textDesc = (TextView) findViewById(R.id.text_des);
        SpannableString ss = new SpannableString(String.format("请根据绘本场景添加宝宝全身高清图片,至少%d张", maxPhotos));
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.WHITE);
        // Both spans use fixed character indexes into the formatted text, so rewording the string
        // shifts the white highlights.
        ss.setSpan(fcs, 3, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.WHITE), 13, 15, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textDesc.setText(ss);

        coverLeft = findViewById(R.id.cover_left);

        coverRight = findViewById(R.id.cover_right);

        flipView = (FlipView) findViewById(R.id.foldable_list);
        if (storyBook.orientation == StoryBook.VERTICAL) {
            flipView.setSignlePageSize(3, 4);
        } else {
            flipView.setSignlePageSize(3, 2);
        }
        flipView.setAdapter(flipAdapter);
        flipView.setOnFlipListener(new FlipPageListener(this));


        RecyclerView rv = (RecyclerView) findViewById(R.id.recyclerview);
        int spacing = DensityUtils.dp2px(this, 10f);
        if (storyBook.orientation == StoryBook.VERTICAL) {
            // Columns are how many 70dp cells fit the screen width, rounded down: a 1080px screen
            // at density 3 gives 1080 / 210 = 5.
            int spanCount = ScreenUtils.getScreenWidth(this) / DensityUtils.dp2px(this, 70f);
            rv.setLayoutManager(new GridLayoutManager(this, spanCount));
            rv.addItemDecoration(new GridSpacingDecoration(this, spacing));
        } else {
            rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            rv.addItemDecoration(new LinearSpacingDecoration(this, spacing));
        }

        photoAdapter = new SelectedPhotoAdapter(this);

        rv.setAdapter(photoAdapter);

    }

    final void choicePic() {
        Intent intent = new Intent(this, SelectorActivity.class);
        intent.putExtra("ARG_PATH", selectedPaths);
        intent.putExtra("ARG_MAX", maxPhotos);
        // The selector also receives the current selection under ARG_PATH and the limit under
        // ARG_MAX.
        intent.putExtra("ARG_LAND", storyBook.orientation == StoryBook.HORIZONTAL);
        intent.putExtra("ARG_PX_MIN", 2000);
        startActivityForResult(intent, 50);
    }

    public void goNext(View view) {
        // An exact match with maxPhotos is required, so both too few and too many selections stop
        // here.
        if (selectedPaths.size() != maxPhotos) {
            Toast.makeText(this, String.format("需要选择%d张照片", maxPhotos), Toast.LENGTH_SHORT).show();
            return;
        }

        // Stopping first runs the old service's onDestroy, setting its cancelled flag so an
        // earlier upload ends before its next picture; clearing the store's pictures keeps stale
        // URLs out until the new upload stores its own.
        stopService(new Intent(this, UploadStoryBookService.class));
        StoryBookStore.getInstance().setPics(null);

        UploadStoryBookService.start(this, selectedPaths);

        MuaMemory muaMemory = new MuaMemory();
        muaMemory.title = storyBook.title;
        muaMemory.pic = storyBook.cover;
        // The memory starts with an empty picture list; its id, title and cover come from the
        // book.
        muaMemory.pics = new ArrayList<>();
        muaMemory.id = storyBook.id;
        CheckoutActivity.start(this, memoryMeta, muaMemory);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not compared, so any successful result carrying data replaces the
        // whole selectedPaths list before the adapter refreshes.
        if (resultCode == RESULT_OK && data != null) {
            // 有新照片选择
            selectedPaths = data.getStringArrayListExtra("ARG_PATH");
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
        // 隐藏导航和状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
