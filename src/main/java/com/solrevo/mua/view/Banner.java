/*
 * An auto-rotating banner: a ViewPager of headlines with a circle page indicator laid over its
 * bottom edge. A java.util.Timer fires every 5 seconds off the UI thread and posts to a Handler,
 * which advances the pager and wraps from the last page to the first. Flipping is enabled only
 * while the view is attached to a window. Detaching cancels the timer, and attaching after a
 * detach schedules a fresh one. The height is always 0.466 of the width.
 */
package com.solrevo.mua.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.solrevo.mua.R;
import com.solrevo.mua.adapter.BannerAdapter;
import com.solrevo.mua.api.pojo.Headlines;
import com.solrevo.mua.util.DensityUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Banner extends ViewGroup {

    private ViewPager mViewPager;
    private BannerAdapter mAdapter;
    private CirclePageIndicator mCirclePageIndicator;
    private int indicatorHeight = 0;

    private Timer timer;
    /**
     * Used only by the constructor's timer. A java.util.TimerTask can be scheduled just once, so
     * later restarts create new tasks.
     */
    final TimerTask flipTask = new TimerTask() {
        public void run() {
            handler.sendEmptyMessage(0);
        }
    };
    /**
     * Starts true so that ticks before the view is attached change nothing.
     */
    private boolean skipFlip = true;

    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper, the UI
     * thread for views, and flip touches the pager there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            flip();
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Child order matters: layout and measure use index 0 for the pager and index 1 for the
        // indicator.
        mViewPager = new SuperViewPager(context);
        addView(mViewPager);
        mAdapter = new BannerAdapter(context);
        mViewPager.setAdapter(mAdapter);

        mCirclePageIndicator = new CirclePageIndicator(context);
        // 15dp, converted to pixels once. The indicator is measured and laid out at this height.
        indicatorHeight = DensityUtils.dp2px(context, 15);
        mCirclePageIndicator.setViewPager(mViewPager);
        mCirclePageIndicator.setPageColor(Color.WHITE);
        mCirclePageIndicator.setFillColor(getResources().getColor(R.color.main_color));
        mCirclePageIndicator.setStrokeColor(Color.TRANSPARENT);
        addView(mCirclePageIndicator);

        timer = new Timer();
        // Flips every 5 seconds after a 5 second delay; the timer is cancelled when the view is
        // detached and started again when it is attached.
        timer.schedule(flipTask, 5 * 1000, 5 * 1000);
    }

    /**
     * Example with 3 pages: from page 2 the index becomes 3, which equals the count, so it wraps
     * to 0.
     */
    private void flip() {
        if (!skipFlip) {
            int max = mAdapter.getCount();
            int index = mViewPager.getCurrentItem();
            ++index;
            if (index == max) {
                index = 0;
            }
            mViewPager.setCurrentItem(index, true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        skipFlip = true;
        timer.cancel();
        // Set to null so onAttachedToWindow knows a new timer is needed.
        timer = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        skipFlip = false;
        // The constructor's timer is still running at the first attach, so a new timer is created
        // only after a detach.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            }, 5 * 1000, 5 * 1000);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int h = getMeasuredHeight();
        int w = getMeasuredWidth();
        // The pager fills the whole view, and the indicator sits over its bottom indicatorHeight
        // pixels.
        getChildAt(0).layout(0, 0, w, h);
        getChildAt(1).layout(0, h - indicatorHeight, w, h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 1080 px gives a height of 503 px. The parent's height spec is
        // ignored.
        int height = (int) (width * 0.466);
        setMeasuredDimension(width, height);
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        getChildAt(0).measure(childWidthMeasureSpec, childHeightMeasureSpec);
        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(indicatorHeight, MeasureSpec.EXACTLY);
        getChildAt(1).measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    public void setData(List<Headlines> data) {
        // Null or empty data hides the banner. Later non-empty data does not make it visible
        // again.
        if (data == null || data.size() < 1) {
            setVisibility(View.GONE);
        } else {
            mAdapter.setData(data);
        }
    }
}
