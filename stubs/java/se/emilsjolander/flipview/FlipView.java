// Stand-in for the app's modified copy of FlipView (se.emilsjolander.flipview, not served): shows
// one page (a spread of two single pages) of a BaseAdapter at a time, without the fold animation.
// flipTo and a horizontal fling turn to a page and tell the OnFlipListener at once. The single
// page's width and height (setSignlePageSize; a ratio will do) set the view's shape: the
// largest spread of two such pages that fits the space given.
package se.emilsjolander.flipview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

public class FlipView extends FrameLayout {

    public interface OnFlipListener {
        void onFlippedToPage(FlipView v, int position, Page page);
    }

    public static class Page {
        public View v;

        Page(View v) {
            this.v = v;
        }
    }

    private BaseAdapter adapter;
    private OnFlipListener onFlipListener;
    private int currentPage = -1;
    private View currentView;
    private int pageWidth, pageHeight;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showPage(Math.min(Math.max(currentPage, 0), adapter.getCount() - 1));
        }
    };

    private final GestureDetector gestureDetector;

    public FlipView(Context context) {
        this(context, null);
    }

    public FlipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (adapter == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                int target = velocityX < 0 ? currentPage + 1 : currentPage - 1;
                if (target < 0 || target >= adapter.getCount()) {
                    return false;
                }
                flipTo(target);
                return true;
            }
        });
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        removeAllViews();
        currentView = null;
        currentPage = -1;
        adapter.registerDataSetObserver(dataSetObserver);
        showPage(0);
    }

    public void setOnFlipListener(OnFlipListener listener) {
        onFlipListener = listener;
    }

    public void flipTo(int position) {
        showPage(position);
        if (onFlipListener != null) {
            onFlipListener.onFlippedToPage(this, position, new Page(currentView));
        }
    }

    public void setSignlePageSize(int width, int height) {
        pageWidth = width;
        pageHeight = height;
        requestLayout();
    }

    /** Shows the adapter's view for the position, reusing the shown view when it is of the same type. */
    private void showPage(int position) {
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        View convertView = null;
        if (currentView != null
                && adapter.getItemViewType(position) == adapter.getItemViewType(currentPage)) {
            convertView = currentView;
        }
        View view = adapter.getView(position, convertView, this);
        if (view != currentView) {
            removeAllViews();
            addView(view);
            currentView = view;
        }
        currentPage = position;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (pageWidth <= 0 || pageHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A spread is two single pages side by side: 2 * pageWidth wide, pageHeight high.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                || (long) width * pageHeight <= (long) height * 2 * pageWidth) {
            height = (int) ((long) width * pageHeight / (2L * pageWidth));
        } else {
            width = (int) ((long) height * 2 * pageWidth / pageHeight);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
