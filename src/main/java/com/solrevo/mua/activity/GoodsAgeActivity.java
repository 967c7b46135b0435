/*
 * Pages through the goods groups passed in the intent, one GoodsGridFragment per group, opening at
 * the index given in ARG_POS. The group titles feed a ViewPagerIndicator that is bound to the same
 * ViewPager.
 */
package com.solrevo.mua.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.solrevo.mua.R;
import com.solrevo.mua.api.pojo.Explorer3;
import com.solrevo.mua.fragment.GoodsGridFragment;
import com.solrevo.mua.view.ViewPagerIndicator;

import java.util.List;

public class GoodsAgeActivity extends AppCompatActivity {
    public static String ARG_BEANS = "beans";
    public static String ARG_POS = "pos";

    private ViewPager viewPager;
    private List<Explorer3.GoodsGroup> mData;
    /**
     * Created during construction, but it reads mData only when asked for items or the count,
     * which happens after onCreate has set mData and attached the adapter.
     */
    private FragmentPagerAdapter mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            return GoodsGridFragment.newInstance(mData.get(position));
        }

        @Override
        public int getCount() {
            return mData.size();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setLogo(android.R.color.transparent);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        List<Explorer3.GoodsGroup> goodsSections = (List<Explorer3.GoodsGroup>) getIntent().getSerializableExtra(ARG_BEANS);

        // With a missing or empty list the activity keeps no content view and the adapter is never
        // attached, so the unset mData is never read.
        if (goodsSections == null || goodsSections.size() == 0) {
            return;
        }

        // Defaults to 0; the start page is set after the adapter is attached, so the index refers
        // to existing pages.
        int pos = getIntent().getIntExtra(ARG_POS, 0);
        mData = goodsSections;
        setContentView(R.layout.activity_goods_age);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setCurrentItem(pos);

        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        int highColor = getResources().getColor(R.color.nav_main_hight);
        int normalColor = getResources().getColor(R.color.text_light);
        String titles[] = new String[mData.size()];
        int colors[] = new int[mData.size()];

        // Each title gets the same highlight color at its own index, while normalColor is passed
        // once, separately, to the indicator.
        int i = 0;
        for (Explorer3.GoodsGroup g : mData) {
            titles[i] = g.getTitle();
            colors[i] = highColor;
            i++;
        }

        indicator.setPagerTitle(titles, colors, normalColor);
        indicator.setViewPager(viewPager);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the screen; other items fall through to the default handling.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
