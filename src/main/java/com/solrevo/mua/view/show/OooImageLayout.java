/*
 * Shows one large selected picture above a horizontal strip of thumbnails. setPics stores the list
 * and the selected index, loads the selected Pic into the TagImageView and refreshes the strip's
 * adapter. Tapping a thumbnail changes mSelectIndex, swaps the large picture, moves the highlight
 * and notifies the OnPicSelectListener. The measured width also sets the thumbnail size, which new
 * view holders read. Tapping the large picture opens the photo viewer at the current selection
 * with all picture URLs.
 */
package com.solrevo.mua.view.show;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.solrevo.mua.R;
import com.solrevo.mua.activity.PhotoViewActivity;
import com.solrevo.mua.api.pojo.Pic;
import com.solrevo.mua.provider.QiniuParam;
import com.solrevo.mua.view.ShowImageView;

import java.util.ArrayList;
import java.util.List;

public class OooImageLayout extends ViewGroup implements View.OnClickListener {
    private TagImageView imageView;
    private List<Pic> pics = new ArrayList<>();
    /**
     * Set during onMeasure when there are two or more pictures, and read when view holders are
     * created.
     */
    private int mItemSize = 0;
    /**
     * Gap in pixels between the large image and the strip and between thumbnails; it is also the
     * strip's left padding.
     */
    private int mSpace = 10;
    private OnPicSelectListener onSelectListener;
    private RecyclerView recyclerView;
    private Adapter mPreviewAdapter;
    private int mSelectIndex = 0;
    private View.OnClickListener onPickerClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The thumbnail's plain tag holds its adapter position, set in onBindViewHolder.
            mSelectIndex = (int) v.getTag();
            imageView.setPic(pics.get(mSelectIndex));
            select(v);
            if (onSelectListener != null) {
                onSelectListener.onPicSelect(mSelectIndex);
            }
        }
    };

    public OooImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageView = new TagImageView(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        mPreviewAdapter = new Adapter();
        recyclerView.setAdapter(mPreviewAdapter);
        // The left padding starts the first thumbnail one gap in; turning off clipToPadding lets
        // items scroll through that padding.
        recyclerView.setPadding(mSpace, 0, 0, 0);
        recyclerView.setClipToPadding(false);

        imageView.setOnClickListener(this);
        // Child order matters: onLayout addresses the image as child 0 and the strip as child 1.
        addView(imageView);
        addView(recyclerView);
    }

    public OooImageLayout(Context context) {
        this(context, null);
    }

    public OooImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With an empty list the height is zero, and no child is measured or laid out.
        if (pics.size() == 0) {
            setMeasuredDimension(width, 0);
        } else {
            // The image is measured with the parent's specs, and TagImageView works out its own
            // height from the picture's shape.
            measureChild(imageView, widthMeasureSpec, heightMeasureSpec);
            if (pics.size() == 1) {
                setMeasuredDimension(width, imageView.getMeasuredHeight());
            } else {
                // For example, width 500 with gap 10 gives thumbnails of 100 and a height of 500 +
                // 10 + 100 = 610.
                mItemSize = width/5;
                setMeasuredDimension(width, width + mSpace + mItemSize);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        if (pics.size() == 0) {

        } else if (pics.size() == 1) {
            // With a single picture only the image is placed, at its own measured height, and the
            // strip gets no bounds.
            getChildAt(0).layout(0, 0, width, imageView.getMeasuredHeight());
        } else {
            // The image is forced to a square of the full width, and the strip fills from just
            // below the gap to the bottom, for example 510 to 610.
            getChildAt(0).layout(0, 0, width, width);
            getChildAt(1).layout(0, width + mSpace, width, getMeasuredHeight());
        }
    }

    public void setPics(List<Pic> pics) {
        setPics(pics, 0);
    }

    public void setOnSelectListener(OnPicSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * index must be a valid position in pics; an empty list keeps the old selection and empties
     * the strip.
     */
    public void setPics(List<Pic> pics, int index) {
        // The list is kept by reference, and the adapter reads it directly for counts and binding.
        this.pics = pics;
        if (pics.size() != 0) {
            mSelectIndex = index;
            imageView.setPic(pics.get(index));
            // Rebinding lets onBindViewHolder highlight the thumbnail at the new mSelectIndex.
            mPreviewAdapter.notifyDataSetChanged();
            if (onSelectListener != null) {
                onSelectListener.onPicSelect(mSelectIndex);
            }
        } else {
            mPreviewAdapter.notifyDataSetChanged();
        }
    }

    public int getSelectIndex() {
        return mSelectIndex;
    }

    /**
     * Holds the last thumbnail marked selected, so select can clear it before marking the new one.
     */
    private View mPreHighlight = null;

    private void select(View v) {
        if (mPreHighlight != null) {
            mPreHighlight.setSelected(false);
        }
        mPreHighlight = v;
        mPreHighlight.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // mSelectIndex is used so the viewer opens at the picture last chosen in the strip or
        // through setPics.
        int index = mSelectIndex;
        ArrayList<String> urls = new ArrayList<>();
        for (Pic pic : pics) {
            urls.add(pic.getPic());
        }
        PhotoViewActivity.start(getContext(), urls, index);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ShowImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ShowImageView) itemView;
            // The size uses mItemSize at the moment the holder is created; the right margin puts
            // the gap between thumbnails.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(mItemSize, mItemSize);
            layoutParams.setMargins(0, 0, mSpace, 0);

            // The 2-pixel padding leaves a ring where the sel_picker background shows around the
            // image.
            imageView.setPadding(2, 2, 2, 2);
            imageView.setLayoutParams(layoutParams);
            imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_picker));
            imageView.setOnClickListener(onPickerClick);
        }
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            ShowImageView imageView = new ShowImageView(getContext());
            return new ViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            Pic pic = pics.get(i);
            // Thumbnails load the picture URL with QiniuParam.SHOW_SMALL appended.
            viewHolder.imageView.setImageUrl(pic.getPic() + QiniuParam.SHOW_SMALL);
            viewHolder.imageView.setTag(i);
            // Only the item at the selected position calls select, which moves the highlight onto
            // its view.
            if (i == mSelectIndex) {
                select(viewHolder.imageView);
            }
        }

        @Override
        public int getItemCount() {
            return pics.size();
        }
    }

    /**
     * Fired both when a thumbnail is tapped and on every setPics call with a non-empty list.
     */
    public interface OnPicSelectListener {
        void onPicSelect(int index);
    }
}
