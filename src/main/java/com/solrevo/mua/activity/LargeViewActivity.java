/*
 * Shows each picture of MuaApp.photos full screen in a black ViewPager built in code, without a
 * layout file. Callers start it through startEditorPreview with the tapped index, and onCreate
 * reads that index back and jumps to it after the adapter is set. Pages read the shared list by
 * position each time they are created, using bitmaps already held in memory.
 */
package com.solrevo.mua.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrevo.mua.MuaApp;

/**
 * Full-size preview of the pictures being published (MuaApp.photos, as the editor left them),
 * paged and opened at the tapped picture. A tap on a picture closes the preview.
 */
public class LargeViewActivity extends AppCompatActivity {

    public static final String ARG_INDEX = "index";

    /**
     * The index is the page shown first; it travels as an intent extra under ARG_INDEX.
     */
    public static void startEditorPreview(Context context, int index) {
        Intent intent = new Intent(context, LargeViewActivity.class);
        intent.putExtra(ARG_INDEX, index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager viewPager = new ViewPager(this);
        viewPager.setBackgroundColor(Color.BLACK);
        setContentView(viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return MuaApp.photos.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a fresh ImageView; FIT_CENTER keeps the whole picture visible at
                // its own aspect ratio.
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Takes the bitmap already held by the photo entry, so no loading or decoding
                // happens here.
                image.setImageBitmap(MuaApp.photos.get(position).bitmap);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Set after the adapter, because ViewPager ignores setCurrentItem while it has no adapter;
        // a missing extra opens the first picture at index 0.
        viewPager.setCurrentItem(getIntent().getIntExtra(ARG_INDEX, 0));
    }
}
