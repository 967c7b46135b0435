/*
 * Hosts two swipeable pages, a HotTopicFragment and an Exp4Fragment, under a titled indicator, and
 * passes scroll-to-top requests to the page currently showing. On the first resume it also scales
 * a heart view in after a delay.
 */
package com.solrevo.mua.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import com.solrevo.mua.R;
import com.solrevo.mua.view.ViewPagerIndicator;

/**
 * Fragment 主页
 */
public class MainFragment extends Fragment implements ICanScrollTop {
    private Adapter fragmentAdapter;
    private ViewPager mViewPager;
    /**
     * Static, so all instances share it: the heart animation plays only on the first resume in the
     * process, unless the view is gone when the animation is due.
     */
    private static boolean firstVisible = true;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onResume() {
        super.onResume();
        if(firstVisible){
            firstVisible = false;
            // The Handler is created on the main thread in onResume, so the runnable runs there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 1 second later on the main thread. If the view was destroyed by then,
                    // the animation is left to the next resume.
                    if (getView() == null) {
                        firstVisible = true;
                        return;
                    }
                    View jumpHeart = getView().findViewById(R.id.jump_heart);
                    // Grows the heart from zero to full size around its own center.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF,  0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(700);
                    //设置动画的插入器
                    scaleAnimation.setInterpolator(new OvershootInterpolator());
                    jumpHeart.startAnimation(scaleAnimation);
                }
            },1000);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        fragmentAdapter= new Adapter(getChildFragmentManager());
        mViewPager.setAdapter(fragmentAdapter);
        ViewPagerIndicator indicator = (ViewPagerIndicator) view.findViewById(R.id.indicator);

        indicator.setViewPager(mViewPager);
        String[] titles = {"话题","心得"};
        int color = getResources().getColor(R.color.main_color);
        int colorNormal = getResources().getColor(R.color.text_color);
        // Each title gets main_color in the colors array and text_color as the normal color.
        int[] colors = {color, color};
        indicator.setPagerTitle(titles, colors, colorNormal);
        indicator.setViewPager(mViewPager);
        return view;
    }

    @Override
    public void scrollTop() {
        // FragmentPagerAdapter tags each page fragment with "android:switcher:", the pager id and
        // the item id, and the item id defaults to the position, so this tag finds the current
        // page.
        String tagName = "android:switcher:" + R.id.viewpager + ":" + mViewPager.getCurrentItem();

        // Null when the current page has not been created yet, in which case nothing scrolls.
        ICanScrollTop canScrollTop = (ICanScrollTop) getChildFragmentManager().findFragmentByTag(tagName);
        if(canScrollTop!=null){
            canScrollTop.scrollTop();
        }
    }

    class Adapter extends FragmentPagerAdapter {


        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int pos){
          return pos == 0?"话题":"心得";
        }

        @Override
        public Fragment getItem(int i) {
            // FragmentPagerAdapter calls this only when no fragment with the page's tag exists, so
            // existing pages are reused instead of being created again.
            return i == 0?new HotTopicFragment():new Exp4Fragment();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }


}
