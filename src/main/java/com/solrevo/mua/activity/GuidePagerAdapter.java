/*
 * Supplies WelcomeActivity's ViewPager with its guide pages, one inflated layout per entry of
 * PAGES. Pages are created and removed as the pager asks for them.
 */
package com.solrevo.mua.activity;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrevo.mua.R;

/**
 * The guide pages of WelcomeActivity; the last one holds the skip and login buttons, whose
 * android:onClick handlers are WelcomeActivity's.
 */
class GuidePagerAdapter extends PagerAdapter {
    /**
     * Page order is array order, and the page count is the array's length, so adding a layout here
     * adds a page.
     */
    private static final int[] PAGES = {R.layout.guide_page, R.layout.guide_login};
    private WelcomeActivity activity;

    GuidePagerAdapter(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false and then added by hand, so the returned object is the
        // page view itself, which isViewFromObject compares against.
        View page = LayoutInflater.from(activity).inflate(PAGES[position], container, false);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem returned as the page key.
        container.removeView((View) object);
    }
}
