package com.solrevo.mua.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.solrevo.mua.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * ViewPager指示器
 *
 */
public class ViewPagerIndicator extends View
        implements ViewPager.OnPageChangeListener {
    private ViewPager mViewpager;
    private int mPosition;
    private int mOffsetPx;
    /**
     * Fraction of the scroll from mPosition toward the next page, from 0 to 1.
     */
    private float mOffset;
    /**
     * Stays 1 until a pager is bound.
     */
    private int mPageCount = 1 ;
    private Paint mPaint = new Paint() ;
    private Paint mPaintText = new Paint();
    private String[] mTitles;
    private int mTitleColor;
    private int mLineHeight;
    private int mFontSize;
    private int mDefaultColor;
    private int mItemLength;  //每个Item的宽度
    private Context mContext;
    private int mSpace = 0;
    /**
     * Inset of the underline from each side of its cell.
     */
    private int mLinePadding;


    public  ViewPagerIndicator(Context context , AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPaintText.setTextAlign(Paint.Align.CENTER);
        mPaintText.setAntiAlias(true);
        mLineHeight = dp2px(3);
        TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator, 0, 0);
        // The fallback of 15 is in raw pixels, not dp.
        mLinePadding = a.getDimensionPixelOffset(R.styleable.ViewPagerIndicator_linePadding, 15);
        a.recycle();
        mFontSize = dp2px(14);
        mSpace = dp2px(10);
        mPaintText.setTextSize(mFontSize);
        Typeface font = TypefaceUtils.load(context.getAssets(), CalligraphyConfig.get().getFontPath());
        mPaintText.setTypeface(font);
    }

    public void setViewPager(ViewPager viewpager){
        // This setter holds a single listener, so it replaces any listener set earlier.
        viewpager.setOnPageChangeListener(this);
        // The page count is captured once at binding. setPagerTitle must supply at least this many
        // titles before a draw.
        mPageCount = viewpager.getAdapter().getCount();
        mViewpager = viewpager;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() ;
        // Uses the cell width from the last onDraw.
        int pos = (int)(x / mItemLength) ;
        if (pos!=mPosition){
            // The pager's scroll callbacks then move the underline. Returning true keeps the rest
            // of the touch stream coming to this view.
            mViewpager.setCurrentItem(pos);
        }

        return  true ;
    }

    public  void  setPagerTitle(String[] data , int[] colorGroups ,int defaultcolor){
        mTitles = data ;
        // Only the first colour of the array is used.
        mTitleColor = colorGroups[0];
        mDefaultColor = defaultcolor;
        mPaintText.setColor(defaultcolor);
        mPaint.setColor(mTitleColor) ;
    }
    public  void  setPagerTitle(String[] data , int colorGroup ,int defaultcolor){
        mTitles = data ;
        mTitleColor = colorGroup;
        mDefaultColor = defaultcolor;
        mPaintText.setColor(defaultcolor);
        mPaint.setColor(colorGroup) ;
    }

    private int dp2px(float dpval){
       return  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dpval,mContext.getResources().getDisplayMetrics());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ViewPager reports the left page and the fraction toward the next one. Halfway between
        // pages 1 and 2 gives position 1 and offset 0.5.
        mOffsetPx = positionOffsetPixels ;
        mOffset = positionOffset ;
        if (mPosition!=position){
            mPosition = position;
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = getPaddingLeft();
        // The left padding is subtracted on both sides.
        int w = canvas.getWidth() - paddingLeft - paddingLeft;
        int h = canvas.getHeight() ;
        //分配每个Item的宽度
        mItemLength = w / mPageCount ;

        // Centres the block made of the text and the line vertically; text baselines sit mFontSize
        // below it.
        int top = (h - mLineHeight - mFontSize) / 2 ;
        canvas.save();
        canvas.translate(paddingLeft,top);

        for (int i = 0 ; i < mPageCount ; i ++){
            if (i==mPosition)
                mPaintText.setColor(mTitleColor);
            // The paint is centre-aligned, so x is the middle of the cell.
            canvas.drawText(mTitles[i] , mItemLength / 2 ,  mFontSize , mPaintText);
            canvas.translate(mItemLength ,0);
            if (i==mPosition)
                mPaintText.setColor(mDefaultColor);
        }

        canvas.restore();

        // The underline ends one pixel above the bottom edge.
        int top1 = h - mLineHeight - 1;
        // Example: cells of 200, position 1, offset 0.5 and padding 20 give left = 100 + 200 + 20
        // = 320.
        int left = (int)(mItemLength * mOffset) + mPosition * mItemLength + paddingLeft;
        // The coordinate form of drawRoundRect needs API 21, so older devices get square ends.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(left + mLinePadding,
                    top1,
                    left + mItemLength - mLinePadding,
                    top1 + mLineHeight,
                    mLineHeight / 2,
                    mLineHeight / 2,
                    mPaint);
        }else{
            canvas.drawRect(left + mLinePadding,
                    top1,
                    left + mItemLength - mLinePadding,
                    top1 + mLineHeight,
                    mPaint);
        }

    }
}
