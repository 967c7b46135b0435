/*
 * Draws a thumbnail of a PageLayout: a placeholder image at each picture frame and gray blocks at
 * the description and title frames, scaled to the height it is given. setSize sets the page
 * dimensions and setLayout rebuilds the children. onMeasure derives width from height, and
 * onLayout places every child through mapLayout.
 */
package com.solrevo.mua.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.store.pojo.PageLayout;
import com.solrevo.mua.store.pojo.Text;

import java.util.List;

public class BookPageLayoutPreview extends ViewGroup {

    /**
     * Created lazily and reused, each getting the placeholder image once; a layout holds at most
     * nine picture frames.
     */
    private ImageView[] imageViews = new ImageView[9];
    private View textDes;
    private View textTitle;
    private PageLayout mLayout;
    /**
     * Zero until setSize is called; onMeasure then keeps plain ViewGroup measuring.
     */
    private int pageWidth=0;
    private int pageHeight=0;

    public  BookPageLayoutPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        textDes = new TextView(context);
        textTitle = new TextView(context);

        textDes.setBackgroundColor(getResources().getColor(R.color.gray));
        textTitle.setBackgroundColor(getResources().getColor(R.color.gray));
    }

    public void setSize(int width,int height) {
        pageWidth = width;
        pageHeight= height;
    }

    /**
     * Children are added with pictures first, so child i matches frame i in onLayout. The
     * description follows every time, then the title only when the layout has one.
     */
    public void setLayout(PageLayout layout) {
        mLayout = layout;
        int len = mLayout.getPic().size();

        removeAllViews();

        for (int i=0;i<len;i++) {

            if (imageViews[i]==null) {
                imageViews[i] = new ImageView(getContext());
                imageViews[i].setImageResource(R.drawable.pic_preview);
                imageViews[i].setScaleType(ImageView.ScaleType.CENTER);
            }
            addView(imageViews[i]);
        }

        addView(textDes);
        if (mLayout.getTitle() !=null)
            addView(textTitle);

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (pageHeight==0) {
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        } else {

            // Width follows the page aspect ratio: a 600 by 800 page given 200 px of height gives
            // w = 600 * 200 / 800 = 150.
            int h = MeasureSpec.getSize(heightMeasureSpec);
            int w = pageWidth * h / pageHeight;

            setMeasuredDimension(w,h);
        }

        // Children are measured against this view's own specs; their final bounds come from
        // onLayout.
        measureChildren(widthMeasureSpec,heightMeasureSpec);
    }

    /**
     * Must only run with pageHeight non-zero, as it divides by it.
     */
    private int[] mapLayout(List<Integer> layout) {
        int h = getMeasuredHeight();

        int left = layout.get(0);
        int top = layout.get(1);
        int width = layout.get(2);
        int height = layout.get(3);

        int[] res = new int[4];

        // scale page coordinates to the measured height
        float scale = (float) h / pageHeight;

        // A page 800 high measured at 200 gives scale 0.25, so frame [100, 40, 400, 200] maps to
        // [25, 10, 100, 50].
        res[0] = (int)(left * scale);
        res[1]= (int)(top * scale);
        res[2]= (int)(width * scale);
        res[3]= (int)(height * scale);

        return res;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Needs setLayout to have run, as mLayout is read directly.
        List<List<Integer>> layouts = mLayout.getPic();


        for (int i = 0;i<layouts.size();i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            List<Integer> layout = layouts.get(i);
            int[] coords = mapLayout(layout);
            int left = coords[0];
            int top = coords[1];
            int width = coords[2];
            int height = coords[3];


            imageView.layout(left,top,left+width
                    ,top+height);
        }

        if (mLayout.getDes()!=null) {
            Text des = mLayout.getDes();
            List<Integer> frame = des.getFrame();
            int[] coords = mapLayout(frame);


            textDes.layout(coords[0],coords[1],coords[0]+coords[2],coords[1]+coords[3]);

            // Title placement is nested under the description check, so the title is laid out only
            // when a description frame exists.
            if (mLayout.getTitle() !=null) {
                Text title = mLayout.getTitle();
                List<Integer> titleFrame = title.getFrame();
                int[] titleCoords = mapLayout(titleFrame);

                textTitle.layout(titleCoords[0], titleCoords[1], titleCoords[0] + titleCoords[2], titleCoords[1] + titleCoords[3]);

            }
        }

    }
}
