package com.solrevo.mua.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Round drawee view for a user's avatar.
 */
public class HeadImageView extends SimpleDraweeView {

    public HeadImageView(Context context) {
        super(context);
        init();
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
    }

    /**
     * A null address clears the view back to its placeholder (a user without an avatar).
     */
    public void setImageURL(String url) {
        if (url == null) {
            setImageURI(null);
        } else {
            setImageURI(Uri.parse(url));
        }
    }
}
