/*
 * A FrameLayout header that, once inflated from XML, adds the header_exchange layout as its child
 * and sets up a two-tab pager indicator. setHead loads an image through Fresco, crops its top
 * strip, blurs it and shows it as the background. setValue and setViewPager write into the views
 * created in onFinishInflate, so they must be called after inflation finishes.
 */
package com.solrevo.mua.ui.exchange;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.util.ImageUtils;
import com.solrevo.mua.view.ViewPagerIndicator;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class Header extends FrameLayout {

    public Header(Context context) {
        super(context);
    }

    public Header(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Header(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ViewPagerIndicator indicator;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflating with attachToRoot false and then calling addView attaches the layout as this
        // view's only child.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.header_exchange, this, false);
        addView(view);
        indicator = (ViewPagerIndicator) view.findViewById(R.id.indicator);

        String[] titles = new String[]{ "可兑换商品", "已经兑换" };
        int mainColor = getResources().getColor(R.color.main_color);
        int normalColor = getResources().getColor(R.color.text_dark);

        // Both tabs use the main color as their highlight color, and normalColor is passed
        // separately.
        int[] pagerTitleColor = new int[]{ mainColor, mainColor};

        indicator.setPagerTitle(titles, pagerTitleColor, normalColor);
    }

    private String uid;
    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setHead(String url) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
        // Requests a fully decoded image, so the subscriber receives a Bitmap it can crop
        // directly.
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, getContext());
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // Keeps the full width and only the top half-width of height. For example, a
                // 600×900 image becomes a 600×300 strip; an image shorter than that keeps its
                // whole height.
                Bitmap strip = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), Math.min(bitmap.getHeight(), bitmap.getWidth() / 2));
                // Blurs the strip with a radius of 20.
                Bitmap blur = ImageUtils.fastblur(strip, 20);
                ImageView v = (ImageView) findViewById(R.id.header_blur_bg);
                v.setImageBitmap(blur);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    public void setValue(String value) {

        // The value view lives in the header layout added in onFinishInflate.
        TextView tv = (TextView) findViewById(R.id.textview_value);
        tv.setText(value);
    }

    public void setViewPager(ViewPager vp) {
        // The indicator is null until onFinishInflate has run.
        indicator.setViewPager(vp);
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        getHeight();
    }
}
