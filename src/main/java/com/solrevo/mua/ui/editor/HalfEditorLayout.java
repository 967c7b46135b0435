/*
 * Square container that splits its width between two children, placing them side by side or one
 * above the other, and can render itself to a bitmap. Measuring, layout and export all follow the
 * orientation field, which setOrientation changes before asking for a new layout.
 */
package com.solrevo.mua.ui.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * one / two
 */
public class HalfEditorLayout extends ViewGroup {

  public static final int HORIZONTAL = 0;
  public static final int VERTICAL = 1;

  private int orientation = HORIZONTAL;

  public HalfEditorLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The height spec is ignored, so the view is always as tall as it is wide. For width 1080,
    // horizontal gives each child 540 by 1080 and vertical gives 1080 by 540.
    int width = MeasureSpec.getSize(widthMeasureSpec);
    setMeasuredDimension(width, width);

    int measureWidth = 0, measureHeight = 0;
    if (orientation == HORIZONTAL) {
      measureWidth = MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.EXACTLY);
      measureHeight = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
    } else {
      measureWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
      measureHeight = MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.EXACTLY);
    }
    // Needs children at indexes 0 and 1.
    getChildAt(0).measure(measureWidth, measureHeight);
    getChildAt(1).measure(measureWidth, measureHeight);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    final int width = getMeasuredWidth();
    if (orientation == HORIZONTAL) {
      getChildAt(0).layout(0, 0, width / 2, width);
      getChildAt(1).layout(width / 2, 0, width, width);
    } else {
      getChildAt(0).layout(0, 0, width, width / 2);
      getChildAt(1).layout(0, width / 2, width, width);
    }

  }

  /**
   * Drops any old cache before building a new one, so the bitmap reflects the current images and
   * zoom.
   */
  public Bitmap export() {
    this.setDrawingCacheEnabled(true);
    this.destroyDrawingCache();
    this.buildDrawingCache(true);

    return getDrawingCache(true);
  }

  public int getOrientation() {
    return orientation;
  }

  public void setOrientation(int orientation) {
    getChildAt(0).setDrawingCacheEnabled(false);
    getChildAt(1).setDrawingCacheEnabled(false);

    this.orientation = orientation;
    requestLayout();
  }
}
