/*
 * Square image view that loads through Fresco's drawee, fading images in over 300 milliseconds and
 * showing a progress bar until loading finishes.
 */
package com.solrevo.mua.ui.editor;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

public class StickerImageView extends SimpleDraweeView {

	public StickerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
				.setFadeDuration(300)
				.setProgressBarImage(new ProgressBarDrawable())
				.build();
		// Aspect ratio 1 makes the height follow the width.
		setAspectRatio(1f);
		setHierarchy(hierarchy);
	}

}
