/*
 * Draws one vote choice as a centred single-line label with a result bar behind it. After setValue
 * binds a Vote, showProgress works out the item's share of the total and either fills the bar at
 * once or grows it with a reused animator. onDraw paints the bar, scaled by drawProgress, and the
 * percentage near the right edge, then the normal text.
 */
package com.solrevo.mua.view.show;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.solrevo.mua.api.pojo.Vote;

public class VoteItem extends TextView {

	private Vote vote;
	/**
	 * The whole-number share shown as text. For example, 3 votes of 8 gives 3*100/8 = 37 after
	 * integer division.
	 */
	private int percent = 0;
	private Paint mColorPaint;
	private TextPaint mTextPaint;

	private ValueAnimator animator;
	private int amount;

	/**
	 * Animation stage from 0 to 100 that scales the bar width; the overshoot interpolator can push
	 * it past 100 for a moment.
	 */
	private int drawProgress = 0;
	private boolean showProgress = false;

	public VoteItem(Context context) {
		this(context, null);
	}

	public VoteItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mColorPaint = new Paint();
		setGravity(Gravity.CENTER);
		setMaxLines(1);
		setEllipsize(TextUtils.TruncateAt.END);

		mTextPaint = new TextPaint();
		mTextPaint.setColor(Color.GRAY);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(getTextSize());

	}

	public void setColor(int color) {
		mColorPaint.setColor(color);
	}

	public void showProgress(int amount, boolean animation) {
		this.amount = amount;
		showProgress = true;
		// no votes at all, or none for this item
		if (amount == 0 || vote.count == 0) {
			percent = 0;
			mColorPaint.setColor(Color.TRANSPARENT);
			invalidate();
		} else {
			percent = vote.count * 100 / amount;
			if (animation) {
				createAnimation();
				animator.start();
			} else {
				drawProgress = 100;
				invalidate();
			}
		}
	}

	private void createAnimation() {
		if (animator == null) {
			// Built once and kept, so later showProgress calls only restart it.
			animator = ValueAnimator.ofInt(0, 100);
			animator.setInterpolator(new OvershootInterpolator());
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					drawProgress = (Integer) animation.getAnimatedValue();
					invalidate();
				}
			});
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (showProgress) {
			int w = canvas.getWidth();
			int h = canvas.getHeight();

			// Bar width in pixels: with w=800, 3 votes of 8 and drawProgress 100, x =
			// 3*800*100/100/8 = 300.
			int x = amount == 0 ? 0 : vote.count * w * drawProgress / 100 / amount;
			float textSize = mTextPaint.getTextSize();
			canvas.drawRect(0, 0, x, h, mColorPaint);
			// The baseline (h - textSize)/2 + textSize roughly centres the text vertically, e.g.
			// h=100 and size 30 give 65.
			canvas.drawText(percent + "%", w - textSize * 3,
					(h - textSize) / 2 + textSize, mTextPaint);
		}
		// Called last so the label text lands on top of the bar.
		super.onDraw(canvas);
	}

	public void setValue(Vote v) {
		this.setText(v.text);
		showProgress = false;
		this.vote = v;
	}

}
