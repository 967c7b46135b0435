/*
 * Hosts two store tabs in a ViewPager, with a titled indicator above them and a button that opens
 * the order history screen. The tab fragments come from a FragmentPagerAdapter on the child
 * fragment manager: position 0 is MuaStoreFragment and any other position is MengStoreFragment.
 * scrollTop forwards the request to the tab currently showing by looking it up under the tag that
 * FragmentPagerAdapter gives it.
 */
package com.solrevo.mua.store.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrevo.mua.R;
import com.solrevo.mua.fragment.ICanScrollTop;
import com.solrevo.mua.fragment.MengStoreFragment;
import com.solrevo.mua.fragment.MuaStoreFragment;
import com.solrevo.mua.view.ViewPagerIndicator;

public class StoreFragment extends Fragment implements View.OnClickListener, ICanScrollTop {

    private ViewPager mViewPager;
    private ViewPagerIndicator mViewPagerIndicator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_store, container, false);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        mViewPager.setAdapter(new Adapter(getChildFragmentManager()));
        mViewPagerIndicator = (ViewPagerIndicator) rootView.findViewById(R.id.viewpager_indicator);

        String[] titles = new String[]{"伴我同行", "萌值兑换"};
        int color = getResources().getColor(R.color.main_color);
        int colorNormal = getResources().getColor(R.color.text_color);
        // One color per title, and both tabs use the main color.
        int[] colors = new int[]{color, color};
        mViewPagerIndicator.setPagerTitle(titles, colors, colorNormal);

        // onClick does not check which view was clicked, so this button must stay its only source.
        rootView.findViewById(R.id.btn_history).setOnClickListener(this);
        // The indicator is linked to the pager after its titles and colors are set and the pager
        // has its adapter.
        mViewPagerIndicator.setViewPager(mViewPager);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(v.getContext(), HistoryActivity.class);
        v.getContext().startActivity(intent);
    }

    private static class Adapter extends FragmentPagerAdapter {
        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getCount returns 2, so only positions 0 and 1 are ever requested.
            return position == 0 ? new MuaStoreFragment() : new MengStoreFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    public void scrollTop() {
        // FragmentPagerAdapter tags each fragment it adds as "android:switcher:", then the
        // container view id, a colon and the item id. With the default getItemId the item id
        // equals the position, so this tag finds the visible tab.
        String tagName = "android:switcher:" + R.id.viewpager + ":" + mViewPager.getCurrentItem();
        // The cast requires both tab fragments to implement ICanScrollTop. A null result, when the
        // tab has not been added yet, is skipped.
        ICanScrollTop canScrollTop = (ICanScrollTop) getChildFragmentManager().findFragmentByTag(tagName);
        if (canScrollTop != null) {
            canScrollTop.scrollTop();
        }
    }
}
