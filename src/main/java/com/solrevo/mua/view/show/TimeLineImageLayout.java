/*
 * Lays out one to nine image children in a fixed pattern chosen by how many children there are.
 * onMeasure derives full, half, one-third and two-thirds side lengths from the exact width and the
 * spacing, stores them in fields, and picks a height per count. onLayout reads those fields and
 * places rows through the layout helpers, each starting at a child index and a y offset. setPics
 * and setBitmap rebuild the children from a pool of nine reused views, tagging each with its index
 * for onClick.
 */
package com.solrevo.mua.view.show;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrevo.mua.R;
import com.solrevo.mua.activity.LargeViewActivity;
import com.solrevo.mua.activity.PhotoViewActivity;
import com.solrevo.mua.api.pojo.Pic;
import com.solrevo.mua.view.ShowImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间轴的图片显示布局
 */
public class TimeLineImageLayout extends ViewGroup implements View.OnClickListener {

	/**
	 * 两个item之间的间隔
	 */
	private int mSpace = 10;
	/**
	 * Cached by onMeasure and read during layout, so layout is only right after a measure at the
	 * current width. With width 320 and spacing 10: full 320, one third 100, two thirds 210, half
	 * 155.
	 */
	private int sFull;
	private int sTwoThird;
	private int sOneThird;
	private int sHalf; //两个图片的边长

	private String TAG = TimeLineImageLayout.class.getSimpleName();
	/**
	 * Slot i always holds the view for the i-th picture; a slot is created once, then only
	 * retagged and refilled.
	 */
	private ImageView[] views = new ImageView[9];
	private int mBgColor;

	/**
	 * 是否是编辑模式，编辑模式是点击图片到 大图编辑
	 * 非编辑模式 点击图片到大图浏览
	 */
	private boolean editMode = false;

	private List<Pic> mPics;

	public TimeLineImageLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimeLineImageLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Every constructor chains here, so the spacing always comes from the dimension resource
		// and the initial 10 is replaced.
		mSpace = getResources().getDimensionPixelOffset(R.dimen.split_nine_space);
		mBgColor = getResources().getColor(R.color.light_gray);
	}

	public TimeLineImageLayout(Context context) {
		this(context, null);
	}

	/*
	 * 根据9宫格图片的数量measure这个布局，让它显示不同的layout的效果
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		if (mode == MeasureSpec.UNSPECIFIED) {
			Log.e(TAG, "不支持wrap_content");
		} else {
			int width = MeasureSpec.getSize(widthMeasureSpec);

			sFull = width;
			// Three columns share the width minus two gaps; integer division drops the remainder,
			// which two thirds absorbs because it is what is left after one column and one gap.
			sOneThird = (width - 2 * mSpace) / 3;
			sTwoThird = width - mSpace - sOneThird;
			sHalf = (width - mSpace) / 2;

			int childCount = getChildCount();
			int desiredHeight = 0;
			// Each height sums the rows its pattern stacks, e.g. eight pictures take a half row, a
			// gap and a two-thirds block holding two third rows: 155 + 10 + 210 = 375 at width
			// 320.
			switch (childCount) {
			case 0:
				break;
			case 1:
				desiredHeight = sFull; // 正方形
				break;
			case 2:
				desiredHeight = sHalf; // 正方的1/2
				break;
			case 3:
				desiredHeight = sTwoThird;	// 左 2/3,右上下共 1/3+space
				break;
			case 4:
				desiredHeight = sFull + mSpace + sOneThird; //正方形+间隔+3个1/3
				break;
			case 5:
				desiredHeight = sHalf + mSpace + sOneThird; //两个1/2+间隔+3个1/3
				break;
			case 6:
				desiredHeight = sTwoThird + sOneThird + mSpace; //左2/3右上下1/3+间隔+下边3个1/3
				break;
			case 7:
				desiredHeight = sFull + sOneThird + mSpace; //两行各2个+间隔+下边3个
				break;
			case 8:
				desiredHeight = sHalf + mSpace + sTwoThird; //上边放2个,中间放3个,下边3个
				break;
			case 9:
				desiredHeight = sFull;	//上中下各3个
				break;
			}
			setMeasuredDimension(width, desiredHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		int height = getMeasuredHeight();
		int width = getMeasuredWidth();
		// Rows mirror onMeasure: each starts one gap below the previous one, and the last third
		// row for five, seven and nine pictures is aligned to the measured height minus one third.
		switch (childCount) {
		case 0:
			break;
		case 1:
			layout3(0, 0);
			break;
		case 2:
			layout22(0, 0, width);
			break;
		case 3:
			layout211(0, 0, width);
			break;
		case 4:
			layout3(0, 0);
			layout111(1, sFull + mSpace);
			break;
		case 5:
			layout22(0, 0, width);
			layout111(2, height - sOneThird);
			break;
		case 6:
			layout211(0, 0, width);
			layout111(3, sTwoThird + mSpace);
			break;
		case 7:
			layout22(0, 0, width);
			layout22(2, sHalf + mSpace, width);
			layout111(4, height - sOneThird);
			break;
		case 8:
			layout22(0, 0, width);
			layout111(2, sHalf + mSpace);
			// At width 320 the two third rows start at 165 and 275 and end at 375, the measured
			// height.
			layout111(5, sHalf + mSpace + mSpace + sOneThird);
			break;
		case 9:
			layout111(0, 0);
			layout111(3, sOneThird + mSpace);
			layout111(6, height - sOneThird);
			break;
		}
	}

	/**
	 * 主要用于7、5，某些两个一行的情况
	 * 
	 * @param y
	 *            从哪一行开始
	 */
	private void layout22(int pos, int y, int width) {
		View item = getChildAt(pos);
		// The second item starts one gap after the first and stretches to the full width, taking
		// any odd pixel left by halving.
		item.layout(0, y, sHalf, y + sHalf);
		item = getChildAt(pos + 1);
		item.layout(mSpace + sHalf, y, width, y + sHalf);
	}

	/**
	 * 一个2/3 + 2个1/3
	 */
	private void layout211(int pos, int y, int width) {
		View item = getChildAt(pos);
		// The right column splits the big item's height: upper item one third tall, lower one a
		// gap below and level with the big item's bottom (0–100 and 110–210 at width 320).
		item.layout(0, y, sTwoThird, y+sTwoThird); // 占2行
		item = getChildAt(pos + 1);
		item.layout(width - sOneThird, y, width, y + sOneThird);
		item = getChildAt(pos + 2);
		item.layout(width - sOneThird, y + sOneThird + mSpace, width, y + sTwoThird);
	}

	/**
	 * 3个1/3宽度的
	 * 
	 * @param pos 起始子view的索引
	 */
	private void layout111(int pos, int y) {
		int x = 0;
		int bottom = y + sOneThird;
		// Items step right by one third plus a gap (x 0, 110, 220 at width 320), so children pos
		// to pos + 2 must exist.
		for (int i = pos; i < pos + 3; i++) {
			View item = getChildAt(i);
			item.layout(x, y, x + sOneThird, bottom);
			x += sOneThird + mSpace;
		}
	}

	/**
	 * 在y位置排版横向充满的大图
	 */
	private void layout3(int pos, int y) {
		View item = getChildAt(pos);
		item.layout(0, y, sFull, y + sFull);
	}

	public void setBitmap(List<Bitmap> bitmaps) {
		// The pooled views are detached first because a view that still has a parent cannot be
		// added again.
		removeAllViews();
		int count = bitmaps.size();
		if (count != 0) { 
			if (count > views.length)
				count = views.length;
			for (int i = 0; i < count; i++) {
				Bitmap bitmap = bitmaps.get(i);
				if (views[i] == null) {
					views[i] = new ImageView(getContext());
					views[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
					views[i].setOnClickListener(this);
				}
				views[i].setTag(R.id.index, i);
				views[i].setImageBitmap(bitmap);
				addView(views[i]);
			}
		}
	}

	/*
	 * 根据{@link #editMode}判断点击某张图片是进入编辑模式还是预览模式
	 */
	@Override
	public void onClick(View view) {
		Integer index = (Integer) view.getTag(R.id.index);
		if (editMode) {
			LargeViewActivity.startEditorPreview(getContext(), index);
		} else {
            // All URLs in mPics are passed, not only the nine shown, and the tapped index picks
            // the starting picture.
            ArrayList<String> urls = new ArrayList<String>();
            for (Pic pic : mPics) {
                urls.add(pic.getPic());
            }
			PhotoViewActivity.start(getContext(), urls, index);
		}
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void setPics(List<Pic> pics) {
		mPics = pics;
		removeAllViews();
		int count = pics.size();
		if (count != 0) {
			if (count > 9)
				count = 9;
			for (int i = 0; i < count; i++) {
                Pic pic = pics.get(i);
                if (views[i] == null) {
                    // Background color and scale type are set only when a slot is created; later
                    // calls change only tags and the pending URL.
                    views[i] = new ShowImageView(getContext());
                    views[i].setBackgroundColor(mBgColor);
					views[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
					views[i].setOnClickListener(this);
				}
                // The plain tag holds the URL and the keyed tag holds the index, so neither
                // overwrites the other.
                views[i].setTag(pic.getPic());
				views[i].setTag(R.id.index, i);
                ((ShowImageView)views[i]).setPendingImageUrl(pic.getPic());
				addView(views[i]);
			}
		}
	}
}
