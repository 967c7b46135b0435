/*
 * Shows a Fresco image with 3dp rounded corners, covered by a translucent dark mask and, when
 * enabled, an award badge in the top-right corner. A white title and a smaller subtitle are drawn
 * over it. The title's width is measured when the title is set, and onDraw uses that width to
 * choose between a centred single line and a split across two lines. Both text paints use the font
 * from the Calligraphy configuration.
 */
package com.solrevo.mua.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;

import com.solrevo.mua.R;
import com.solrevo.mua.util.DensityUtils;
import com.facebook.drawee.drawable.RoundedBitmapDrawable;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class TopicTileImageView  extends SimpleDraweeView{
    private String mTitle = "";
    private String mSubTitle ="";
    private int mTextWidth = 0;
    private int mTextWidthSub = 0;
    private final boolean mTextCenter;
    private final Paint mTextPaint = new Paint();
    private final Paint mTextPaintSub = new Paint();
    private final Paint mMaskPaint = new Paint();
    /**
     * Title size in pixels, used as the line spacing in onDraw; the constructor's local variable
     * of the same name shadows it.
     */
    int textSize = 0;
    private RoundedBitmapDrawable drawableAwardTip;
    private Paint tipPaint = null;
    private  int tipSize;
    private boolean hasAward;

    public TopicTileImageView(Context context){
        this(context,null);
    }

    public TopicTileImageView(Context context, AttributeSet attrs) {
        super(context,attrs);
        // The black mask has alpha 75 of 255.
        mMaskPaint.setColor(Color.argb(75,0,0,0));

        int textSize = (int) DensityUtils.sp2px(context,16);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);

        // The subtitle is two-thirds of the title size, for example 48px becomes 32px.
        mTextPaintSub.setTextSize(textSize*2/3);
        mTextPaintSub.setAntiAlias(true);
        mTextPaintSub.setColor(Color.WHITE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // setLetterSpacing exists only from API 21.
            mTextPaint.setLetterSpacing(.3f);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            Typeface titleSmallTypeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
            mTextPaintSub.setTypeface(titleSmallTypeface);
        }

        // Read back from the paint so the field holds the title size in pixels.
        this.textSize = (int)mTextPaint.getTextSize();

        TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.TopicTileImageView, 0, 0);
        // The title is centred unless the attribute sets it to false.
        mTextCenter = a.getBoolean(R.styleable.TopicTileImageView_tileTextCenter, true);
        Typeface font = TypefaceUtils.load(context.getAssets(), CalligraphyConfig.get().getFontPath());
        mTextPaint.setTypeface(font);
        mTextPaintSub.setTypeface(font);
        String title = a.getString(R.styleable.TopicTileImageView_tileTitle);

        // onDraw reads these radii back to round the mask the same way.
        RoundingParams params = new RoundingParams();
        params.setCornersRadius(DensityUtils.dp2px(context,3));
        getHierarchy().setRoundingParams(params);

        // Without the attribute, mTitle stays empty and its width stays 0.
        if(title != null){
            mTitle = title;
            calTextWidth();
        }
    }

    public void setAward(boolean should){
        hasAward = should;
        // The bitmap is decoded only on the first call that enables the badge. Later calls reuse
        // the paint, and false only hides it.
        if(should && tipPaint == null){
            Bitmap awardTipBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.topic_tips_award);
            BitmapShader shader = new BitmapShader(awardTipBitmap,
                    Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            tipPaint = new Paint();
            tipPaint.setShader(shader);
            // The badge is drawn as a tipSize square. CLAMP repeats the edge pixels if the bitmap
            // is narrower than it is tall.
            tipSize = awardTipBitmap.getHeight();
        }
    }

    public void setImageUrl(String url){
        setImageURI(Uri.parse(url));
    }


    public void setTitle(String title){
        if(title != null){
            mTitle = title;
            calTextWidth();
        }
    }

    private void calTextWidth(){
        Rect bound = new Rect();
        mTextPaint.getTextBounds(mTitle,0,mTitle.length(),bound);
        // Uses the right edge of the glyph bounds measured from the drawing origin as the width.
        mTextWidth = bound.right;
    }

    private int calTextWidth(String str){
        Rect bound = new Rect();
        mTextPaint.getTextBounds(str,0,str.length(),bound);
        return bound.right;
    }

    public void setSubTitle(String text){
        // Null or empty input is ignored, so the previous subtitle stays.
        if(text == null || text.equals("")) return;

        mSubTitle = text;

        Rect bound = new Rect();
        mTextPaintSub.getTextBounds(mSubTitle,0,mSubTitle.length(),bound);
        mTextWidthSub = bound.right;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the first radius is used, as a uniform corner radius for the mask and the badge.
        float[] radius = getHierarchy().getRoundingParams().getCornersRadii();
        float r = 0;
        if(radius.length!=0) {
            RectF rectF = new RectF();
            rectF.left = 0;
            rectF.top = 0;
            rectF.right = canvas.getWidth();
            rectF.bottom = canvas.getHeight();
            r = radius[0];
            canvas.drawRoundRect(rectF, r, r, mMaskPaint);
        }
        if(hasAward) {
            canvas.save();
            // Moves the origin so the badge's right edge meets the view's right edge.
            canvas.translate(canvas.getWidth()-tipSize,0);
            RectF rectF = new RectF(0,0,tipSize,tipSize);
            canvas.drawRoundRect(rectF,r,r,tipPaint);
            canvas.restore();
        }


        if(canvas.getWidth()<mTextWidth){
            // Title too wide: split it over two lines, moving characters to the second line until the first fits
            int cut = 3;
            // Example: for a 10-character title, cut 3 puts 7 characters on the first line, and
            // each loop moves one more character to the second line.
            String firstLine = mTitle.substring(0,mTitle.length()-cut);
            String secondLine = mTitle.substring(mTitle.length()-cut,mTitle.length());
            while (canvas.getWidth()<calTextWidth(firstLine)){
                cut++;
                firstLine = mTitle.substring(0,mTitle.length()-cut);
                secondLine = mTitle.substring(mTitle.length()-cut,mTitle.length());
            }
            int firstLineWidth = calTextWidth(firstLine);
            int secondLineWidth = calTextWidth(secondLine);
            // Example: height 300 and textSize 48 give pos = (300 - 24) / 2 = 138, so the second
            // line sits at 186 and the subtitle at 234.
            int pos = (canvas.getHeight() - textSize/2)/2;
            canvas.drawText(firstLine,(canvas.getWidth() - firstLineWidth )/2,pos,mTextPaint);
            canvas.drawText(secondLine,(canvas.getWidth() - secondLineWidth)/2,pos + textSize,mTextPaint);
            canvas.drawText(mSubTitle,(canvas.getWidth()-mTextWidthSub)/2,pos+textSize+textSize,mTextPaintSub);
        }else if(mTextCenter) {
                // Example: height 300 and textSize 48 put the title baseline at 174 and the
                // subtitle at 222.
                canvas.drawText(mTitle, (canvas.getWidth() - mTextWidth) / 2, (canvas.getHeight() + textSize) / 2, mTextPaint);
                canvas.drawText(mSubTitle, (canvas.getWidth() - mTextWidthSub) / 2, (canvas.getHeight() + textSize) / 2 + textSize, mTextPaintSub);

        }

    }

}
