/*
 * Full-screen viewer for a list of image URLs passed in ARG_PIC, opening at ARG_INDEX. Each page
 * is a LinearLayout created once per position and filled asynchronously: Fresco fetches the
 * encoded bytes, they are written to a file in the app cache directory, and the file is shown in a
 * SubsamplingScaleImageView. cachedFiles maps each URL to its file; it is reused when a page is
 * rebuilt, read by savePic to copy the current image into the public Pictures/mua folder, and its
 * files are deleted in onDestroy. Tapping a freshly downloaded image closes the viewer.
 */
package com.solrevo.mua.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.solrevo.mua.R;
import com.solrevo.mua.util.FileUtils;
import com.facebook.common.internal.Closeables;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.memory.PooledByteBufferInputStream;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class PhotoViewActivity extends AppCompatActivity {
    public static final String ARG_PIC = "ARG_PIC";
    public static final String ARG_INDEX = "ARG_INDEX";
    private ViewPager mViewPager;
    /**
     * An entry is added only after its file has been written, on the main thread through
     * UiThreadExecutor, so savePic finds a file only for images that finished loading.
     */
    private Map<String, File> cachedFiles = new HashMap<>();
    private ArrayList<String> mUrls;

    private View.OnClickListener onPicClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * pics goes in as an ArrayList extra so onCreate can read it back with
     * getStringArrayListExtra.
     */
    public static void start(Context context, ArrayList<String> pics, Integer index) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra(ARG_PIC, pics);
        intent.putExtra(ARG_INDEX, index);
        context.startActivity(intent);
    }

    /**
     * 获取底部虚拟按键高度
     */
    public int navbarHeight(Resources resources) {
        // Framework resources are looked up by name; getIdentifier returns 0 when one is absent,
        // and 0 is also returned when the device reports no on-screen navigation bar.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0 && resources.getBoolean(id)) {
            int idHeight = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (idHeight > 0) {
                return resources.getDimensionPixelSize(idHeight);
            }
        }
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrls = getIntent().getStringArrayListExtra(ARG_PIC);
        // Without a URL list the activity finishes at once and no layout is set.
        if (mUrls == null) {
            finish();
        } else {
            setContentView(R.layout.activity_photo_view);
            mViewPager = (ViewPager) findViewById(R.id.viewpager);
            // On API 19 and later the status and navigation bars are made translucent so images
            // draw behind them; the toolbar margin below compensates for the navigation bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window w = getWindow();
                w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            //底部工具栏留出虚拟按键的高度
            View toolbar = findViewById(R.id.bottom_toolbar);
            int navHeight = navbarHeight(getResources());
            // A bottom margin equal to the navigation bar height keeps the toolbar above the
            // virtual keys.
            if (navHeight > 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, navHeight);
            }

            mViewPager.setAdapter(new PagerAdapter() {
                // One slot per URL, null until that page is first instantiated; slots are kept
                // after destroyItem, so returning to a page reuses its layout instead of fetching
                // again.
                private ArrayList<View> mViews = new ArrayList<View>();

                {
                    // The initializer fills the list with nulls so that set(position) has a slot
                    // for every index.
                    for (String s : mUrls) mViews.add(null);
                }

                @Override
                public int getCount() {
                    return mUrls.size();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View v;
                    if (mViews.get(position) != null) {
                        v = mViews.get(position);
                    } else {
                        LinearLayout linearLayout = new LinearLayout(PhotoViewActivity.this);
                        request(mUrls.get(position), linearLayout);
                        mViews.set(position, linearLayout);
                        v = linearLayout;
                    }

                    // destroyItem removes the view from the container, so a reused view has no
                    // parent when it is added again.
                    container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    return v;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // Each page is keyed by its view itself, the object instantiateItem returns.
                    return view == object;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            });
            int index = getIntent().getIntExtra(ARG_INDEX, 0);
            mViewPager.setCurrentItem(index);
        }
    }

    private void request(final String url, final LinearLayout ll) {
        // A file from an earlier download is shown directly, without another network fetch.
        if (cachedFiles.get(url) != null) {
            File file = cachedFiles.get(url);
            SubsamplingScaleImageView iv = new SubsamplingScaleImageView(PhotoViewActivity.this);
            iv.setImage(ImageSource.uri(file.getAbsolutePath()));
            ll.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            // fetchEncodedImage yields the raw encoded bytes rather than a decoded bitmap, so they
            // can be written to a file unchanged.
            DataSource<CloseableReference<PooledByteBuffer>> dataSource = imagePipeline.fetchEncodedImage(imageRequest, this);
            dataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                    // Intermediate results are skipped; only the finished result is written.
                    if (!dataSource.isFinished()) {
                        return;
                    }

                    CloseableReference<PooledByteBuffer> buffRef = dataSource.getResult();
                    if (buffRef != null) {
                        PooledByteBufferInputStream is = new PooledByteBufferInputStream(buffRef.get());
                        try {
                            BufferedInputStream bis = new BufferedInputStream(is);
                            // The file name is the URL's hashCode as a string; a hash of -12345
                            // gives the file "-12345" in the cache directory, which savePic later
                            // saves with ".jpg" added.
                            String filename = String.valueOf(url.hashCode());
                            File f = new File(getCacheDir(), filename);
                            try {
                                f.createNewFile();
                                OutputStream os = new FileOutputStream(f);
                                // The output stream is closed before the view reads the file, so
                                // the image is fully written.
                                FileUtils.copyStream(bis, os);
                                os.close();
                                SubsamplingScaleImageView iv = new SubsamplingScaleImageView(PhotoViewActivity.this);
                                iv.setOnClickListener(onPicClick);
                                iv.setImage(ImageSource.uri(f.getAbsolutePath()));
                                ll.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                // The URL is recorded only after the view is added; on an
                                // IOException no entry is made and the page stays empty.
                                cachedFiles.put(url, f);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } finally {
                            // Runs in every case, closing the stream and releasing the pooled
                            // buffer reference.
                            Closeables.closeQuietly(is);
                            CloseableReference.closeSafely(buffRef);
                        }
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                }
            }, new UiThreadExecutor());
        }
    }

    public void savePic(View v){
        // Acts on the page currently shown; if its image has not finished loading, there is no
        // file and the method returns silently.
        int pos = mViewPager.getCurrentItem();
        String url = mUrls.get(pos);
        File file = cachedFiles.get(url);
        if (file == null) {
            return;
        }
        File muaDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "mua");
        // mkdir creates only the last level, the mua folder inside the public Pictures directory.
        if(!muaDir.exists())muaDir.mkdir();
        File moveTo = new File(muaDir + "/" + file.getName() + ".jpg");
        Log.e("moveTo",moveTo.getAbsolutePath());
        FileUtils.copyFile(file,moveTo);
        // The media scanner broadcast lets gallery apps index the new file.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(moveTo);
        mediaScanIntent.setData(contentUri);
        getApplicationContext().sendBroadcast(mediaScanIntent);

        Toast.makeText(this,"照片已保存",Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the cache files this activity recorded in cachedFiles.
        for(File f: cachedFiles.values()){
            f.delete();
        }
    }

    private class UiThreadExecutor implements Executor {
        /**
         * The handler is bound to the main looper, so posted commands run on the UI thread
         * whichever thread calls execute.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    }
}
