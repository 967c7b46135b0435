package com.solrevo.mua.activity;

import android.net.Uri;

import com.solrevo.mua.provider.QiniuParam;
import com.solrevo.mua.store.pojo.ShowPics;
import com.solrevo.mua.view.LoadMoreRecycler;
import com.solrevo.mua.view.ShowImageView;

/**
 * One square cell of PhotoGridActivity: the first photo of a show, in its small variant.
 */
class PhotoGridHolder extends LoadMoreRecycler.ViewHolder {
    private ShowImageView image;

    PhotoGridHolder(ShowImageView image) {
        super(image);
        this.image = image;
    }

    void bind(ShowPics showPics) {
        // A show without photos keeps the cell empty.
        if (showPics.getPics().size() > 0) {
            image.setImageUrl(showPics.getPics().get(0).getPic() + QiniuParam.SHOW_SMALL);
        } else {
            image.setImageURI((Uri) null);
        }
    }
}
