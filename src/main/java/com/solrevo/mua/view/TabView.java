/*
 * Draws a row of equal-width titles with the selected one in a highlight colour and a bar under it
 * that slides from the previous tab to the new one. A touch is mapped to a tab index using the
 * cell width from the last draw. When the index changes, the listener is told and a 300 ms
 * decelerating animation starts. onDraw reads that animation only as a 0-to-1 progress value to
 * place the bar, and keeps redrawing until it ends. mPos, fromPos and mItemLength carry state
 * between touches and draws.
 */
package com.solrevo.mua.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.solrevo.mua.R;
import com.solrevo.mua.util.DensityUtils;

public class TabView extends View {

    private Context mContext;
    private String[] mTitles = new String[]{};
    private int mPos = 0;
    /**
     * Index the bar slides away from while the animation runs.
     */
    private int fromPos;
    /**
     * Cell width set in onDraw and read by onTouchEvent, so touches use the width from the last
     * frame.
     */
    private int mItemLength;
    private int mTextSize;
    private int mColorDefault;
    private int mColorHighLight;
    private Paint mPaintBlock;
    private int mBlockHeight = 0;
    /**
     * Its alpha is never applied to the view; onDraw reads the alpha as animation progress.
     */
    private Animation mAnimation;
    /**
     * Reused on every frame to receive the animation's current value.
     */
    private Transformation mTransformation = new Transformation();
    private final Paint mPaintText;

    public interface OnItemClick {
        void onClick(int pos);
    }

    private OnItemClick listener;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.TabView, 0, 0);
        // Defaults when the attribute is absent: gray text, yellow highlight, 14dp text and a 3dp
        // bar.
        mColorDefault = a.getColor(R.styleable.TabView_tabDefaultColor, Color.GRAY);
        mColorHighLight = a.getColor(R.styleable.TabView_tabHighLightColor,Color.YELLOW);
        mTextSize = a.getDimensionPixelSize(R.styleable.TabView_tabTextSize, DensityUtils.dp2px(mContext, 14));
        mBlockHeight = a.getDimensionPixelSize(R.styleable.TabView_tabBlockHeight, DensityUtils.dp2px(mContext, 3));
        a.recycle();

        mPaintText = new Paint();
        mPaintText.setAntiAlias(true);
        mPaintText.setTextSize(mTextSize);
        mPaintText.setColor(mColorDefault);

        mPaintBlock = new Paint();
        mPaintBlock.setColor(mColorHighLight);

        mAnimation = new AlphaAnimation(0, 1);
        mAnimation.setInterpolator(new DecelerateInterpolator());
        mAnimation.setDuration(300);
        // -1 is Animation.START_ON_FIRST_FRAME, so the clock would start at the first
        // getTransformation call.
        mAnimation.setStartTime(-1);
    }

    /**
     * Replaces the whole title array rather than appending. onDraw divides the width by its
     * length, so at least one title is needed.
     */
    public void addTitle(String... title) {

        mTitles = title;
    }


    public void setListener(OnItemClick listener) {
        this.listener = listener;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        // Example: width 900 with 3 titles gives cells of 300, so x = 450 maps to index 1.
        int newPos = (int) (x / mItemLength);
        // If a slide is still running, it is cancelled and the next slide starts from the current
        // target, so the bar does not interpolate from an older origin.
        if (!mAnimation.hasEnded()) {
            mAnimation.cancel();
            fromPos = mPos;
        }

        // Touching the current tab does nothing; the listener fires only on a change.
        if (newPos != mPos) {
            fromPos = mPos;
            mPos = newPos;
            if (listener != null) {
                listener.onClick(mPos);
            }
            // Restarts progress at 0 from now, and the redraw begins the slide.
            mAnimation.startNow();
            postInvalidate();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = canvas.getWidth();
        int h = canvas.getHeight();

        // Integer division drops the remainder, for example 1000 / 3 = 333.
        mItemLength = w / mTitles.length;

        int top = getPaddingTop();
        canvas.save();
        // Title baselines sit mTextSize below the top padding.
        canvas.translate(0, top);

        for (int i = 0; i < mTitles.length; i++) {
            // The highlight colour is set only for the selected cell and is reset afterwards, so
            // the shared paint goes back to the default colour.
            if (i == mPos) mPaintText.setColor(mColorHighLight);
            float txtW = mPaintText.measureText(mTitles[i]);
            // The x value centres the text in its cell; the canvas is shifted one cell per loop.
            canvas.drawText(mTitles[i],
                    (mItemLength - txtW) / 2,
                    mTextSize,
                    mPaintText);
            canvas.translate(mItemLength, 0);
            if (i == mPos) mPaintText.setColor(mColorDefault);
        }

        // Undoes the padding and cell shifts so the bar uses view coordinates.
        canvas.restore();
        int left = 0;
        if (!mAnimation.hasEnded()) {
            long time = getDrawingTime();
            mAnimation.getTransformation(time, mTransformation);
            float alpha = mTransformation.getAlpha();
            // Example: fromPos 0, mPos 2, cells of 300, alpha 0.5 gives left = 0 + 2*300*0.5 =
            // 300. Going back from 2 to 0 gives 600 - 300 = 300.
            left = fromPos * mItemLength;
            if (mPos > fromPos) {
                left += (mPos - fromPos) * mItemLength * alpha;
            } else {
                left -= (fromPos - mPos) * mItemLength * alpha;
            }

            // Keeps frames coming until the animation reports it has ended.
            postInvalidate();
        } else {
            left = mPos * mItemLength;
        }

        // The bar spans one cell along the bottom edge and is mBlockHeight tall.
        canvas.drawRect(left, h - mBlockHeight, left + mItemLength, h, mPaintBlock);


    }
}
