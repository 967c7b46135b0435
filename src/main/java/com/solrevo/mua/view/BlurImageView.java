/*
 * A Fresco drawee that loads an image URL through a request carrying a postprocessor, which Fresco
 * runs on the decoded bitmap before display.
 */
package com.solrevo.mua.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

public class BlurImageView extends SimpleDraweeView {
    public BlurImageView(Context context) {
        super(context);
    }

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call builds a new request and controller. Passing the old controller lets Fresco reuse
     * it instead of allocating a fresh one. The url is parsed as a Uri, and its scheme decides how
     * Fresco fetches it.
     */
    public void setImageUrl(String url) {
        Postprocessor blurPostProcessor = new BasePostprocessor() {
            @Override
            public void process(Bitmap bitmap) {
                super.process(bitmap);
            }
        };
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(blurPostProcessor)
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(getController())
                .build();
        setController(controller);
    }
}
