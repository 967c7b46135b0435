/*
 * Two-tab history screen: a ViewPager holds MuaHistoryFragment at position 0 and BoughtFragment at
 * position 1, and ViewPagerIndicator titles and links the tabs. startMeng opens it straight on the
 * second tab by passing 1 as ARG_POS; without that extra it opens on the first.
 */
package com.solrevo.mua.store.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.solrevo.mua.R;
import com.solrevo.mua.ui.exchange.BoughtFragment;
import com.solrevo.mua.view.ViewPagerIndicator;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 *
 * 历史记录
 */
public class HistoryActivity extends AppCompatActivity {
    public static final String ARG_POS ="ARG_POS";

    private ViewPager mViewPager;

    private ViewPagerIndicator mViewPagerIndicator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_history);

        mViewPager =(ViewPager)findViewById(R.id.viewpager);
        mViewPager.setAdapter(new Adapter(getSupportFragmentManager()));

        mViewPagerIndicator =(ViewPagerIndicator) findViewById(R.id.viewpager_indicator);
        String[] titles ={"伴我同行","萌值兑换"};
        int color =getResources().getColor(R.color.main_color);
        int colorNormal =getResources().getColor(R.color.text_color);
        // Both tabs use main_color when selected; colorNormal is the unselected text color.
        int[] colors={color,color};

        int pos = getIntent().getIntExtra(ARG_POS,0);
        // Position 0 is the pager's default, so only another value needs setting.
        if (pos!=0){
            mViewPager.setCurrentItem(pos);
        }

        mViewPagerIndicator.setPagerTitle(titles, colors,colorNormal);
        mViewPagerIndicator.setViewPager(mViewPager);

    }


    public static void startMeng(Context context){
        Intent intent =new Intent(context,HistoryActivity.class);
        intent.putExtra(ARG_POS,1);
        context.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Serves the two fragments on demand, matching the two titles; any position other than 0
     * yields BoughtFragment.
     */
    class Adapter extends FragmentStatePagerAdapter{

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position==0? MuaHistoryFragment.newInstance():BoughtFragment.newInstance();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
