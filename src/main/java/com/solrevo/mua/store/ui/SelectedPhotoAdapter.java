/*
 * Shows a row of square photo slots read straight from the activity: the count comes from
 * maxPhotos and selectedPaths, and each position binds the path at that index or, past the list's
 * end, nothing. Every holder decodes its file through Fresco at the slot's pixel size, and a tap
 * on any slot makes the same call on the activity.
 */
package com.solrevo.mua.store.ui;

import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.solrevo.mua.util.DensityUtils;

/**
 * One slot for each photo the story book needs: a chosen photo fills it, an empty slot shows a
 * plus. Tapping any slot opens the picker through choicePic.
 */
class SelectedPhotoAdapter extends RecyclerView.Adapter<SelectedPhotoAdapter.ViewHolder> {

    private final CreateStoryBookActivity activity;

    SelectedPhotoAdapter(CreateStoryBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 60dp converted to pixels; this one value sets the view's width and height and is handed
        // to the holder as the decode size.
        int size = DensityUtils.dp2px(parent.getContext(), 60f);
        SimpleDraweeView image = new SimpleDraweeView(parent.getContext());
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        image.setBackgroundColor(Color.GRAY);
        // The placeholder is what an empty slot shows, since binding null leaves the view with no
        // image.
        image.getHierarchy().setPlaceholderImage(android.R.drawable.ic_input_add);
        return new ViewHolder(image, size);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions past the selected paths are empty slots: with maxPhotos 6 and 4 paths chosen,
        // positions 4 and 5 bind null.
        if (position < activity.selectedPaths.size()) {
            holder.bind(activity.selectedPaths.get(position));
        } else {
            holder.bind(null);
        }
    }

    @Override
    public int getItemCount() {
        // The larger of the two, so no chosen photo is dropped: 6 needed with 2 chosen gives 6
        // slots, while 8 chosen gives 8.
        return Math.max(activity.maxPhotos, activity.selectedPaths.size());
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final SimpleDraweeView image;
        private final int size;

        ViewHolder(SimpleDraweeView image, int size) {
            super(image);
            this.image = image;
            this.size = size;
            // onClick ignores the position, so every slot, filled or empty, opens the same picker.
            image.setOnClickListener(this);
        }

        void bind(String path) {
            if (path == null) {
                // Clearing matters for a recycled slot that showed a photo: without it, the old
                // photo would stay where the plus belongs.
                image.setImageURI(null);
                return;
            }
            // Decoded at the slot's size; the picked photos are at least 2000 pixels wide.
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse("file://" + path))
                    .setResizeOptions(new ResizeOptions(size, size))
                    .build();
            // Handing over the previous controller lets Fresco reuse it on a rebind instead of
            // building a fresh one each time.
            image.setController(Fresco.newDraweeControllerBuilder()
                    .setOldController(image.getController())
                    .setImageRequest(request)
                    .build());
        }

        @Override
        public void onClick(View v) {
            activity.choicePic();
        }
    }
}
