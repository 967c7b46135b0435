/*
 * A TextView that lists up to the first three comments of a post as "name: body" lines. Each
 * author name is coloured and clickable, and a tap opens that user's detail screen. A vertical
 * line is drawn down the left edge, inside the left padding. The constructor sets the padding, the
 * colours, the line paint and the movement method that the clickable names depend on.
 */
package com.solrevo.mua.view.show;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.activity.UserDetailActivity;
import com.solrevo.mua.api.pojo.Comment;
import com.solrevo.mua.api.pojo.UserBase;
import com.solrevo.mua.util.DensityUtils;

import java.util.List;

public class CommentPreview extends TextView {
    /**
     * Both values are in dp and are converted to pixels in the constructor; the 8dp padding leaves
     * room for the 3dp line so text does not cover it.
     */
    private static int mPaddingLeftDp = 8;
    private static int mLineWidthDp = 3;

    //line
    private Paint mLinePaint;
    private int mColorLine;
    private boolean drawLine = true;

    //text
    private int mColorName;
    private int mColorText;


    private String TAG = CommentPreview.class.getSimpleName();

    public CommentPreview(Context context) {
        this(context, null);
    }

    public CommentPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // This replaces any padding that came from the XML attributes and sets the top, right and
        // bottom padding to zero.
        int paddingLeft = DensityUtils.dp2px(context, mPaddingLeftDp);
        setPadding(paddingLeft, 0, 0, 0);

        //line
        mColorLine = getResources().getColor(R.color.light_gray);

        //text
        mColorName = getResources().getColor(R.color.text_red);
        mColorText = getResources().getColor(R.color.text_light);
        setTextColor(mColorText);

        mLinePaint = new Paint();
        mLinePaint.setColor(mColorLine);
        int lineWidth = DensityUtils.dp2px(context, mLineWidthDp);
        mLinePaint.setStrokeWidth(lineWidth);
        mLinePaint.setAntiAlias(true);

        // Without LinkMovementMethod a ClickableSpan's onClick is never called.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The flag is read in onDraw; this setter does not invalidate the view, so the change shows on
     * the next redraw.
     */
    public void setDrawLine(boolean drawLine) {
        this.drawLine = drawLine;
    }

    /**
     * An empty list hides the view and leaves the previous text in place. Otherwise each of at
     * most three comments becomes "name: body", and every line but the last ends with a newline.
     * For example, with 5 comments count is capped at 3, indices 0 to 2 are built, and the third
     * has no trailing newline.
     */
    public void setComment(List<Comment> comments) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int count = comments.size();
        if (count == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);

            if (count > 3) count = 3;

            for (int i = 0; i < count; i++) {
                Comment c = comments.get(i);
                // The span captures this iteration's comment. When tapped, it opens
                // UserDetailActivity with the comment author's id in the "userObjectId" extra.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        UserBase user = c.getUser();
                        if (user != null && !TextUtils.isEmpty(c.getId())) {
                            Intent intent = new Intent(getContext(), UserDetailActivity.class);
                            intent.putExtra("userObjectId", c.getUser().getId());
                            getContext().startActivity(intent);
                        }else {
                            Log.e(TAG, "comment"+ c.getId() + " user is null");
                        }
                    }
                };
                String name = c.getUser().getName();
                String refer = "";

                String endLine = "\n";
                if (i + 1 == count) endLine = "";

                Spannable sb = new SpannableString(name + refer + ": " + c.getBody() + endLine);

                ForegroundColorSpan textColor = new ForegroundColorSpan(mColorName);
                // Both spans cover only the name, the characters from 0 to name.length(), so the
                // ": body" part keeps the default text colour and is not clickable.
                sb.setSpan(textColor, 0, name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                sb.setSpan(clickableSpan, 0, name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableStringBuilder.append(sb);
            }
            setText(spannableStringBuilder);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawLine) {
            // The line runs from the top to the bottom of the canvas at x = 0. That lies inside
            // the left padding, so the text never overlaps it.
            canvas.drawLine(0, 0, 0, canvas.getHeight(), mLinePaint);
        }
    }

    /**
     * updateDrawState is overridden with an empty body so the link styling is not applied. Names
     * keep the ForegroundColorSpan colour without an underline.
     */
    abstract class ClickableSpan extends android.text.style.ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }
}
