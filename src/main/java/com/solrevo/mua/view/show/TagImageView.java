/*
 * Shows a picture scaled to fit, with tag labels placed over it at positions given as fractions of
 * its size. The view sizes itself from the picture's aspect ratio, keeping either the width or the
 * height fixed depending on setFit, and falls back to a square when either dimension is unknown.
 * setPic stores the Pic, starts a Fresco load and replaces the tag views; when the load finishes
 * and the dimensions were still unknown, the listener records them and requests a new layout.
 * Tapping a tag opens a screen chosen by the tag's type.
 */
package com.solrevo.mua.view.show;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrevo.mua.activity.TagActivity;
import com.solrevo.mua.activity.TopicDetailActivity;
import com.solrevo.mua.api.pojo.Pic;
import com.solrevo.mua.api.pojo.Tag;
import com.solrevo.mua.ui.editor.TagView;
import com.solrevo.mua.view.ShowImageView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.ArrayList;

public class TagImageView extends RelativeLayout {
    private ShowImageView mImage;
    private Pic pic;

    public static final int FIT_WIDTH = 1;
    public static final int FIT_HEIGHT = 2;

    /**
     * Any value other than FIT_WIDTH or FIT_HEIGHT keeps the size RelativeLayout measured.
     */
    private int mFitMode = FIT_WIDTH;

    /**
     * Zero in either field means the picture size is unknown.
     */
    private int mPicWidth, mPicHeight;

    /**
     * Kept in the same order as pic.getTags(), because onLayout pairs each view with its Tag by
     * index.
     */
    private ArrayList<TextView> tagViews = new ArrayList<>();

    public TagImageView(Context context) {
        super(context);
        addView();
    }

    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView();
    }

    public TagImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addView();
    }

    public void setFit(int fitMode) {
        this.mFitMode = fitMode;
    }

    private void addView() {
        mImage = new ShowImageView(getContext());
        mImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // The image is child 0, so setPic removes tag views starting at index 1.
        addView(mImage);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call measures the children first, then the fit measurement replaces the
        // measured dimensions.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mFitMode == FIT_WIDTH) {
            measureByWidth(widthMeasureSpec);
        } else if (mFitMode == FIT_HEIGHT) {
            measureByHeight(heightMeasureSpec);
        }
    }

    private void measureTags(int width, int height) {
        // AT_MOST lets each tag take only the size its content needs, bounded by the picture's
        // size.
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        for (TextView tv : tagViews) {
            tv.measure(widthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = r - l;
        int height = b - t;

        mImage.layout(0, 0, width, height);

        int index = 0;
        for (TextView tagView : tagViews) {
            int h = tagView.getMeasuredHeight();
            Tag tag = pic.getTags().get(index);

            // For example, a 600 by 400 view with a tag at x 0.5 and y 0.25 anchors it at (300,
            // 100).
            int x = (int) (tag.getX() * width);
            int y = (int) (tag.getY() * height);

            // Direction 0 lets the tag extend right from the anchor; any other value makes it end
            // at the anchor.
            if (tag.getDirect() == 0) {
                tagView.layout(x, y, x + tagView.getMeasuredWidth(), y + h);
            } else {
                tagView.layout(x - tagView.getMeasuredWidth(), y, x, y + h);
            }
            index++;
        }
    }

    private void measureByHeight(int heightMeasureSpec) {
        int height, width;
        if (mPicHeight == 0 || mPicWidth == 0) {
            height = MeasureSpec.getSize(heightMeasureSpec);
            width = height;
        } else {
            height = MeasureSpec.getSize(heightMeasureSpec);
            // For example, height 300 with an 800 by 600 picture gives width 400; integer division
            // truncates.
            width = (height * mPicWidth) / mPicHeight;
        }
        mImage.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
        measureTags(width, height);
    }

    private void measureByWidth(int widthMeasureSpec) {
        int width, height;
        if (mPicHeight == 0 || mPicWidth == 0) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = width;
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, width 600 with an 800 by 400 picture gives height 300; integer division
            // truncates.
            height = (mPicHeight * width) / mPicWidth;
        }
        setMeasuredDimension(width, height);
        mImage.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        measureTags(width, height);
    }

    private ControllerListener mControllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
            super.onFinalImageSet(id, imageInfo, anim);
            // The size is filled in only when still unknown, so the w and h taken from the Pic in
            // setPic take precedence.
            if (imageInfo != null && (mPicWidth == 0 || mPicHeight == 0)) {
                mPicWidth = imageInfo.getWidth();
                mPicHeight = imageInfo.getHeight();
                // 图片宽高被调整
                requestLayout();
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
        }
    };

    private void setImageUrl(String url) {
        Uri uri;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri) // 设置uri
                .setControllerListener(mControllerListener)
                .build();
        mImage.setController(controller);
    }

    public void setPic(Pic pic) {
        this.pic = pic;
        // The casts truncate to int, and a zero keeps the square fallback until the load reports a
        // size.
        mPicHeight = (int) pic.getH();
        mPicWidth = (int) pic.getW();
        setImageUrl(pic.getPic());

        if (tagViews.size() > 0) {
            // Removes the old tag views, which follow the image from index 1.
            removeViewsInLayout(1, tagViews.size());
        }
        tagViews.clear();

        for (final Tag t : pic.getTags()) {
            TagView tagView = new TagView(getContext(), this, true);
            tagView.setTag(t);
            tagView.setMoveable(false);
            tagView.setEditMode(false);
            tagView.setOnClickListener(mTagClick);
            tagViews.add(tagView);
            addView(tagView);
        }
    }

    private OnClickListener mTagClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final TagView tagView = (TagView) v;
            Tag tag = tagView.gettag();
            Intent intent = null;
            // Type 10 opens TagActivity by title, 30 opens TopicDetailActivity with a title extra,
            // and 50 opens the URL with ACTION_VIEW only when it starts with "http". Any other
            // type opens TagActivity with the whole Tag.
            switch (tag.getType()) {
                case 10:
                    TagActivity.start(getContext(), tag.getTitle());
                    break;
                case 30:
                    intent = new Intent(getContext(), TopicDetailActivity.class);
                    intent.putExtra("title", tag.getTitle());
                    break;
                case 50:
                    if (tag.getUrl().startsWith("http")) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(tag.getUrl()));
                    }
                    break;
                default:
                    TagActivity.start(getContext(), tag);
                    break;
            }
            if (intent != null) {
                getContext().startActivity(intent);
            }
        }

    };
}
