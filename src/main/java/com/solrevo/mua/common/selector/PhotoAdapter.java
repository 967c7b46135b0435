/*
 * Builds the picture grid for SelectorActivity and keeps the activity's selection state in step
 * with taps. setFolder points items at a folder's own list, so the selected flag on each PhotoItem
 * is shared with that folder and with activity.selected. Positions are shifted by offset()
 * whenever the camera cell leads. Binding reads bitmapCache and, on a miss, fills it from a
 * background thumbnail load. Clicks update the item, activity.selected, the tick and the title
 * together.
 */
package com.solrevo.mua.common.selector;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * SelectorActivity's grid: the camera cell first when showCamera is set, then the pictures of the
 * current folder as square MediaStore thumbnails (cached in bitmapCache by image id). Tapping a
 * picture ticks or unticks it, up to maxCount, and updates the "n/max" title.
 */
class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {

    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_PHOTO = 1;

    private final SelectorActivity activity;
    /**
     * Starts empty, so until setFolder runs the grid shows only the camera cell, or nothing when
     * showCamera is off.
     */
    private ArrayList<PhotoItem> items = new ArrayList<>();

    PhotoAdapter(SelectorActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the pictures of the folder with that name.
     */
    void setFolder(String name) {
        // Linear scan for the first matching name. When none matches, items keeps its previous
        // list, and the grid is still refreshed.
        for (PhotoFolder folder : activity.folders) {
            if (folder.name.equals(name)) {
                // Assigns the folder's own list, not a copy, so changes to it show up here.
                items = folder.items;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 1 when the camera cell takes position 0, otherwise 0. Every photo position is shifted by
     * this amount.
     */
    private int offset() {
        return activity.showCamera ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With showCamera on, position 0 is the camera and position 3 is items[2]; with it off,
        // position 3 is items[3].
        return position < offset() ? TYPE_CAMERA : TYPE_PHOTO;
    }

    @Override
    public int getItemCount() {
        return items.size() + offset();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Needs a GridLayoutManager. Cells are width/spanCount high, so a width of 1080 with 4
        // spans gives cells 270 high.
        int spanCount = ((GridLayoutManager) ((RecyclerView) parent).getLayoutManager()).getSpanCount();
        int size = parent.getMeasuredWidth() / spanCount;

        FrameLayout cell = new FrameLayout(parent.getContext());
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        cell.setPadding(1, 1, 1, 1);

        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView check = new ImageView(parent.getContext());
        check.setImageResource(android.R.drawable.checkbox_on_background);
        cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

        // The camera cell reuses the photo layout with a centred icon and no tick. Since view
        // types are fixed per holder, a camera holder is never bound to a photo.
        if (viewType == TYPE_CAMERA) {
            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setImageResource(android.R.drawable.ic_menu_camera);
            check.setVisibility(View.GONE);
        }
        return new ViewHolder(cell, image, check);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The camera cell has nothing to bind, and its holder's item stays null.
        if (getItemViewType(position) == TYPE_PHOTO) {
            holder.bind(items.get(position - offset()));
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView image;
        private final ImageView check;
        private PhotoItem item;

        ViewHolder(View itemView, ImageView image, ImageView check) {
            super(itemView);
            this.image = image;
            this.check = check;
            itemView.setOnClickListener(this);
        }

        void bind(final PhotoItem item) {
            this.item = item;
            // Set on every bind so that a recycled cell does not keep the previous picture's tick.
            check.setVisibility(item.selected ? View.VISIBLE : View.GONE);
            Bitmap bitmap = activity.bitmapCache.get(item.id);
            // Set even when null, which clears the bitmap a recycled cell still shows until the
            // thumbnail arrives.
            image.setImageBitmap(bitmap);
            if (bitmap == null) {
                // Each bind of a picture missing from the cache starts its own task, so the same
                // id may be loaded more than once while scrolling.
                new AsyncTask<Void, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        // The int id widens to the long that MediaStore expects; MINI_KIND returns
                        // the small, cropped thumbnail.
                        return MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(),
                                item.id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        // A null thumbnail is not cached, so the next bind of that picture tries
                        // again.
                        if (result == null) {
                            return;
                        }
                        activity.bitmapCache.put(item.id, result);
                        // The holder may have been bound to another picture meanwhile.
                        if (ViewHolder.this.item == item) {
                            image.setImageBitmap(result);
                        }
                    }
                }.execute();
            }
        }

        @Override
        public void onClick(View v) {
            // The camera cell only opens the camera; it never changes the selection.
            if (getItemViewType() == TYPE_CAMERA) {
                activity.openCamera();
                return;
            }
            // Unticking is always allowed, even when the limit is reached.
            if (item.selected) {
                item.selected = false;
                activity.selected.remove(item);
            } else if (activity.selected.size() >= activity.maxCount) {
                Toast.makeText(activity, String.format("最多选择%d张照片", activity.maxCount),
                        Toast.LENGTH_SHORT).show();
                return;
            } else {
                item.selected = true;
                activity.selected.add(item);
            }
            // Only this cell's tick changes, with no adapter notify.
            check.setVisibility(item.selected ? View.VISIBLE : View.GONE);
            // With 3 of 9 chosen, the title reads "3/9".
            activity.titleView.setText(String.format("%d/%d", activity.selected.size(), activity.maxCount));
        }
    }
}
