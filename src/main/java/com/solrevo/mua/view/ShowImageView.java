package com.solrevo.mua.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Drawee view for a show's picture. setImageUrl loads at once; setPendingImageUrl waits until the
 * view has its size and then asks the pipeline for a copy decoded at that size, which keeps grids
 * of large photos light.
 */
public class ShowImageView extends SimpleDraweeView {
    /**
     * The address handed to setPendingImageUrl while the view has no size yet; loaded and cleared
     * in onSizeChanged.
     */
    private String mPendingUrl;

    public ShowImageView(Context context) {
        super(context);
    }

    public ShowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        mPendingUrl = null;
        setImageURI(Uri.parse(url));
    }

    public void setPendingImageUrl(String url) {
        mPendingUrl = url;
        if (getWidth() > 0 && getHeight() > 0) {
            loadPending(getWidth(), getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mPendingUrl != null && w > 0 && h > 0) {
            loadPending(w, h);
        }
    }

    private void loadPending(int width, int height) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mPendingUrl))
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        setController(Fresco.newDraweeControllerBuilder()
                .setOldController(getController())
                .setImageRequest(request)
                .build());
        mPendingUrl = null;
    }
}
