/*
 * Renders one book page as a ViewGroup. It shows either a set of picture views plus optional title
 * and description boxes placed by a PageLayout's frames, or a single outside view filling the
 * page. Frames and font sizes are in page units, and setSize gives the page dimensions. onMeasure
 * takes the width it is offered, derives the height from the page aspect ratio and stores the
 * width scale in mScale; onLayout then maps every frame through that scale. bind(PageWrap) loads
 * text and pictures through updateLayout and setPic, while setTitle, setDes and setLayout write
 * edits back into the bound PageWrap.
 */
package com.solrevo.mua.store.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.store.BookLayoutMgr;
import com.solrevo.mua.store.PageWrap;
import com.solrevo.mua.store.pojo.PageLayout;
import com.solrevo.mua.store.pojo.Pic;
import com.solrevo.mua.store.pojo.Text;
import com.solrevo.mua.view.ShowImageView;

import java.util.ArrayList;
import java.util.List;

public class BookPageLayout extends ViewGroup {

    private ArrayList<Pic> pics;
    /**
     * Created lazily and reused across setPic calls; view i shows picture i, so a page holds at
     * most nine pictures.
     */
    private ShowImageView[] imageViews = new ShowImageView[9];
    private TextView textDes;
    private TextView textTitle;

    private PageLayout mLayout;
    private int pageWidth;
    private int pageHeight;
    /**
     * Bound page data that setDes, setTitle, setLayout and updateLayout read or write, so
     * bind(PageWrap) must come before any of them.
     */
    public PageWrap pageWrap;

    private int desSize;

    /**
     * Measured width divided by pageWidth, set in onMeasure; while it is still 0, every mapped
     * frame and size comes out as zero.
     */
    private float mScale = 0.0f;

    /**
     * True after bind(View); measuring and layout then handle only mView and ignore the frames.
     */
    private boolean useView = false;
    private View mView;

    private int titleSize;

    public BookPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        textDes = new TextView(context);
        textTitle = new TextView(context);

        textDes.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_dash));
        textDes.setEllipsize(TextUtils.TruncateAt.END);

        textTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_dash));
    }

    /**
     * Sizes are in page units, the same units as the layout frames and text sizes. With height
     * left at 0, onMeasure falls back to plain ViewGroup measuring. Width must be non-zero
     * whenever height is, since onMeasure divides by it.
     */
    public void setSize(int width,int height,int desFont,int titleFont) {
        pageWidth = width;
        pageHeight= height;
        desSize = desFont;
        titleSize = titleFont;
    }

    /**
     * Returns without any change when the layout's frame count differs from the picture count.
     * Otherwise children go in a fixed order: pictures first so that child i matches frame i in
     * onLayout, then the title when the layout has one, then the description.
     */
    public void setPic(ArrayList<Pic> pics,PageLayout layout) {
        //检查resource和layout是否符合
        if (layout.getPic().size()!= pics.size())
            return;
        this.pics = pics;
        this.mLayout = layout;

        // Only detaches the children; the cached views and the text they hold survive for
        // re-adding.
        removeAllViews();

        for (int i=0;i<pics.size();i++) {
            if (imageViews[i]==null) {
                imageViews[i] = new ShowImageView(getContext());

            }
            addView(imageViews[i]);
            imageViews[i].setBackgroundColor(Color.GRAY);
            imageViews[i].setPendingImageUrl(pics.get(i).getPic());
        }
        if (layout.getTitle()!=null)
            addView(textTitle);

        addView(textDes);

        invalidate();
    }

    public void setDes(String des) {
        textDes.setText(des);
        pageWrap.des = des;
    }

    /**
     * Leaves view mode first, since onMeasure and onLayout would otherwise keep handling the old
     * view.
     */
    public void bind(PageWrap wrap) {
        useView = false;
        mView = null;

        pageWrap = wrap;
        textTitle.setText(wrap.title);
        // Text is set before setPic so the title and description views already hold the wrapped
        // content when they are re-added. A layout that does not fit the selected pictures gives
        // way to the default one for their count, so setPic always takes the wrap.
        updateLayout(pageWrap.pagelayout.getPic().size() == pageWrap.getSelPics().size());
        textDes.setText(wrap.des);

    }

    /**
     * Replaces all children with v alone; pageWrap keeps whatever was bound last.
     */
    public void bind(View v) {
        useView = true;
        mView = v;
        removeAllViews();
        addView(mView);
    }

    /**
     * With update false, the wrap's layout is replaced by BookLayoutMgr's choice for the selected
     * picture count before setPic runs. With true, the current layout is kept, and setPic leaves
     * the page as it was if the counts differ.
     */
    public void updateLayout(boolean update) {
        ArrayList<Pic> pics = pageWrap.getSelPics();

        if (!update) {//重新分配
            pageWrap.pagelayout = BookLayoutMgr.getLayout(pics.size());
        }

        setPic(pics,pageWrap.pagelayout);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (pageHeight==0) {
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
            measureChildren(widthMeasureSpec,heightMeasureSpec);
        } else {

            // Height follows the page aspect ratio: a 600 by 800 page offered 300 px of width
            // gives h = 300 * 800 / 600 = 400 and mScale 0.5. Multiplying before dividing leaves
            // integer truncation to the last step.
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = w * pageHeight/pageWidth;

            mScale = (float) w /pageWidth;

            setMeasuredDimension(w,h);


            if (useView) {
                mView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            } else {
                // Only the text boxes are measured here; picture views get their bounds straight
                // from layout() in onLayout.
                if (mLayout.getTitle()!=null) {
                    textTitle.setVisibility(View.VISIBLE);
                    Text t = mLayout.getTitle();
                    int[] sizes = mapSize(t.getFrame());
                    textTitle.measure(MeasureSpec.makeMeasureSpec(sizes[0], MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(sizes[1], MeasureSpec.EXACTLY));
                } else {
                    textTitle.setVisibility(View.GONE);
                }
                if (mLayout.getDes()!=null) {
                    textDes.setVisibility(View.VISIBLE);
                    Text des = mLayout.getDes();
                    int[] sizes = mapSize(des.getFrame());
                    textDes.measure(MeasureSpec.makeMeasureSpec(sizes[0], MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(sizes[1], MeasureSpec.EXACTLY));
                } else {
                    textDes.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Uses only the width and height entries, indexes 2 and 3, of a frame [left, top, width,
     * height].
     */
    private int[] mapSize(List<Integer> layout) {
        int width = layout.get(2);
        int height = layout.get(3);

        int[] res = new int[2];

        float scale = mScale;

        // The cast truncates, so a width of 201 at scale 0.5 gives 100.
        res[0] = (int)(width * scale);
        res[1]= (int)(height * scale);

        return res;
    }

    public void setTitle(String title) {
        textTitle.setText(title);
        pageWrap.title = title;
    }



    /**
     * Does not re-add children. The new layout therefore needs as many picture frames as pictures
     * now shown and the same title presence, because onLayout takes child i as picture i.
     */
    public void setLayout(PageLayout layout,int layoutIndex) {
        pageWrap.pagelayout = layout;
        pageWrap.layoutIndex = layoutIndex;

        mLayout = layout;
        requestLayout();
    }

    private int[] mapLayout(List<Integer> layout) {
        return mapLayout(layout,getMeasuredHeight());
    }

    /**
     * Maps [left, top, width, height] from page units to pixels by mScale alone: [100, 50, 200,
     * 100] at 0.5 gives [50, 25, 100, 50].
     */
    private int[] mapLayout(List<Integer> layout,int measuredHeight) {
        int left = layout.get(0);
        int top = layout.get(1);
        int width = layout.get(2);
        int height = layout.get(3);

        int[] res = new int[4];

        float scale = mScale;

        res[0] = (int)(left * scale);
        res[1]= (int)(top * scale);
        res[2]= (int)(width * scale);
        res[3]= (int)(height * scale);
        return res;

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (useView) {
            // Fills this view; r - l and b - t turn parent coordinates into its own size.
            mView.layout(0,0,r-l,b-t);
        } else {


            List<List<Integer>> layouts = mLayout.getPic();

            for (int i = 0;i<pics.size();i++) {
                // Picture views were added first, so child i is the view for picture i.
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

                // Null or "center" centers both ways, and "left" and "right" center only
                // vertically. Any other value keeps the previous gravity.
                if (des.getAlign()==null || des.getAlign().equals("center"))
                    textDes.setGravity(Gravity.CENTER);
                else if (des.getAlign().equals("left"))
                    textDes.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                else if (des.getAlign().equals("right"))
                    textDes.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

                // Text scales like the frames: desSize 30, measured width 300 and pageWidth 600
                // give 15 px.
                int size = desSize* getMeasuredWidth()/pageWidth;
                textDes.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }

            // Title placement is nested under the description check, so the title is laid out and
            // sized only when the layout also has a description.
            if (mLayout.getDes()!=null) {
                if (mLayout.getTitle()!=null) {
                    int size = titleSize * getMeasuredWidth()/pageWidth;
                    textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

                    Text title = mLayout.getTitle();
                    List<Integer> frame = title.getFrame();
                    int[] coords = mapLayout(frame);

                    textTitle.layout(coords[0], coords[1], coords[0] + coords[2], coords[1] + coords[3]);

                    if (title.getAlign()==null || title.getAlign().equals("center"))
                        textTitle.setGravity(Gravity.CENTER);
                    else if (title.getAlign().equals("left"))
                        textTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    else if (title.getAlign().equals("right"))
                        textTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

                }
            }

        }
    }

}
