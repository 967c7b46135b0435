package com.solrevo.mua.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solrevo.mua.R;
import com.solrevo.mua.util.DensityUtils;

/**
 * A photo thumbnail of a pick strip. It remembers its adapter position and, when checked, draws a
 * frame in the main color over the picture.
 */
public class MuaImageView extends SimpleDraweeView {
    /**
     * Adapter position of the photo shown, written by the adapter on every bind.
     */
    public int position;
    private boolean mChecked = false;
    private final Paint mFramePaint = new Paint();

    public MuaImageView(Context context) {
        this(context, null);
    }

    public MuaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(DensityUtils.dp2px(context, 3));
        mFramePaint.setColor(getResources().getColor(R.color.main_color));
    }

    public void setCheck(boolean check) {
        mChecked = check;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mChecked) {
            float half = mFramePaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mFramePaint);
        }
    }
}
