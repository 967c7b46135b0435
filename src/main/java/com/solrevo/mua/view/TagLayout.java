package com.solrevo.mua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.solrevo.mua.api.pojo.Tag;
import com.solrevo.mua.ui.editor.TagView;

/**
 * The tag layer of the photo editor. Each TagView is placed from its Tag, whose x and y are
 * fractions of this layer's size, the way the finished show lays tags out: direction 0 puts the
 * tag's left edge at x, any other direction its right edge. Tags keep their own size, whatever
 * room is left to the right of them.
 */
public class TagLayout extends RelativeLayout {

    public TagLayout(Context context) {
        super(context);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int tagWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
        int tagHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof TagView) {
                child.measure(tagWidthSpec, tagHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = r - l;
        int height = b - t;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!(child instanceof TagView)) {
                continue;
            }
            Tag tag = ((TagView) child).gettag();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x = (int) (tag.getX() * width);
            int y = (int) (tag.getY() * height);
            if (tag.getDirect() == 0) {
                child.layout(x, y, x + w, y + h);
            } else {
                child.layout(x - w, y, x, y + h);
            }
        }
    }
}
