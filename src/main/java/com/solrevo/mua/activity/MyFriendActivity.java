/*
 * Shows two tabs, following and fans, in a ViewPager driven by an indicator whose titles embed
 * counts passed in by the caller. ARG_POS chooses the initial tab and ARG_COUNT must be an int
 * array of at least two entries. Each page is a MyFriendFragment told through its "isFans"
 * argument which list to load. Fonts are applied through the Calligraphy context wrapper, and the
 * screen is reported to Umeng as "UserBase.Friends" between resume and pause.
 */
package com.solrevo.mua.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.solrevo.mua.R;
import com.solrevo.mua.fragment.MyFriendFragment;
import com.solrevo.mua.view.ViewPagerIndicator;
import com.umeng.analytics.MobclickAgent;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MyFriendActivity extends AppCompatActivity {
    public static final String ARG_POS = "pos";
    public static final String ARG_COUNT = "count";

    private ViewPager mViewPager;
    private ViewPagerIndicator mViewPagerIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friend);
        int initPos = getIntent().getIntExtra(ARG_POS, 0);
        // titles read count[0] and count[1], so the array must hold at least two entries; for
        // example {12, 30} gives "关注12" and "粉丝30".
        int[] count = getIntent().getIntArrayExtra(ARG_COUNT);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPagerIndicator = (ViewPagerIndicator) findViewById(R.id.viewpager_indicator);
        String[] titles = {"关注" + count[0], "粉丝" + count[1]};
        int color = getResources().getColor(R.color.main_color);
        int colorNormal = getResources().getColor(R.color.text_color);
        // Both tabs share the same selected color; colorNormal is used for the unselected tab.
        int[] colors = {color, color};
        mViewPagerIndicator.setPagerTitle(titles, colors, colorNormal);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        // The indicator is attached after the adapter is set so it can read the pages it tracks.
        mViewPagerIndicator.setViewPager(mViewPager);
        // Only 1 moves to the fans tab; any other value leaves the pager on page 0.
        if (initPos == 1) {
            mViewPager.setCurrentItem(1);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // A transparent logo hides the icon while the up arrow stays visible.
            actionBar.setLogo(android.R.color.transparent);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button simply finishes this activity rather than navigating to a parent.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply custom fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("UserBase.Friends");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserBase.Friends");
        MobclickAgent.onPause(this);
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            MyFriendFragment fragment = new MyFriendFragment();
            Bundle bundle = new Bundle();
            switch (position) {
                case 0:
                    bundle.putInt("isFans", 0);
                    fragment.setArguments(bundle);
                    break;
                case 1:
                    bundle.putInt("isFans", 1);
                    fragment.setArguments(bundle);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }


    }
}
