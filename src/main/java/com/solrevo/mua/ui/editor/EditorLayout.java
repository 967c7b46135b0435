/*
 * Lays out a photo editor whose children are the image view, a sticker layer and a tag layer. They
 * are stacked and given one shared size, fitted either to the image's own size or to a chosen
 * width-to-height ratio, and centred in the view. pushUp moves every child up and shrinks it when
 * the space left is too small, and reset animates the children back. Stickers and tags are tracked
 * in usedStickers, stickerMap and tags as their views come and go. export decodes the file at
 * picPath and, after attach(), crops and rotates it to what the attacher shows; mergeSticker then
 * draws the stickers onto that result.
 */
package com.solrevo.mua.ui.editor;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caverock.androidsvg.SVG;
import com.solrevo.mua.R;
import com.solrevo.mua.api.pojo.Sticker;
import com.solrevo.mua.api.pojo.Tag;
import com.solrevo.mua.eventbus.RemoveStickerEvent;
import com.solrevo.mua.util.ImageUtils;
import com.solrevo.mua.util.SVGUtils;
import com.solrevo.mua.util.StickerUtil;
import com.solrevo.mua.view.SingleFingerView;
import com.solrevo.mua.view.TagLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import uk.co.senab.photoview.PhotoViewAttacher;

public class EditorLayout extends ViewGroup {
    /**
     * True while the last pushUp had to shrink the children; the animators only touch scale when
     * it is set, and the end of reset clears it.
     */
    private boolean scaled =false;

    /**
     * With rateW at 0, onMeasure sizes the children from the image's intrinsic size instead of
     * from a ratio.
     */
    public int rateW=0;
    public int rateH=0;
    /**
     * Offset of the last pushUp. onLayout re-applies it without animation, so a new layout does
     * not drop the push; it is cleared when the reset animation ends.
     */
    private int mPushed=0;
    private String TAG = EditorLayout.class.getSimpleName();
    public Set<Sticker> usedStickers=new HashSet<>();
    /**
     * The one sticker whose isMark() is true; adding another mark removes this one first.
     */
    public Sticker usedStickerMark;
    public int usedFilter=0;
    public int rotate=0;
    /**
     * Translation (negative means up) that animatorUp moves toward and animatorDown moves back
     * from; both read it on every frame.
     */
    private int posY=0;

    /**
     * Scale factor the children reach when fully pushed; animatorUp runs from 1 down to it.
     */
    private float scale =0f;
    private ValueAnimator animatorUp;
    private ValueAnimator animatorDown;
    public ArrayList<Tag> tags=new ArrayList<>();

    /**
     * Keyed by the sticker's hashCode, so two stickers with equal hashes share one entry and the
     * later view replaces the earlier one.
     */
    private HashMap<Integer,SingleFingerView>stickerMap=new HashMap<>();
    public ImageView mEditingImage;
    /**
     * Margin in pixels kept on each side, both when sizing the children and when working out the
     * space left after a push.
     */
    private int mMaxPadding = 10;
    private int mChildWidth;
    private int mChildHeight;
    private int mMinPadding;
    private int mPaddingBottom;
    /**
     * The sticker view showing its controls; a tap, a new sticker or a tap on the image turns the
     * previous one off, so at most one stays clickable.
     */
    private SingleFingerView selectSticker;
    /**
     * Shared by every sticker view. It drops the view, its map entry and its set entry, then posts
     * a RemoveStickerEvent that carries the sticker.
     */
    private SingleFingerView.onDelClickListener onDelClickListener = new SingleFingerView.onDelClickListener() {
        @Override
        public void onDelClick(SingleFingerView singleFingerView) {
            mLayoutSticker.removeView(singleFingerView);
            stickerMap.remove(singleFingerView.getSticker().hashCode());
            usedStickers.remove(singleFingerView.getSticker());
            EventBus.getDefault().post(new RemoveStickerEvent(singleFingerView.getSticker()));
        }
    };
    public RelativeLayout mLayoutSticker;
    private TagLayout mLayoutTags;
    public PhotoViewAttacher attacher;
    public Bitmap bitmapOrg;
    private int savedRateW;
    private int savedRateH;
    private int savedFilterIndex;
    /**
     * Until attach() sets this, export returns the whole sampled file with no crop or rotation.
     */
    private boolean attached =false;
    private int savedRotate;
    /**
     * export decodes this file again instead of reusing the displayed bitmap.
     */
    private String picPath;
    private Bitmap savedBitmap;

    public EditorLayout(Context context) {
        super(context);
        // The animators must exist before pushUp or reset start them.
        initAnim();
        mPaddingBottom = context.getResources().getDimensionPixelOffset(R.dimen.editor_action_height);
    }

    public EditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnim();
        mPaddingBottom = context.getResources().getDimensionPixelOffset(R.dimen.editor_action_height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds two 0-to-1 animators with the same interpolator. Their listeners write translation,
     * and scale when scaled is set, to every child on each frame; up moves from rest to posY and
     * scale, down runs the reverse.
     */
    private void initAnim(){
        animatorUp = ValueAnimator.ofFloat(0,1);
        animatorDown = ValueAnimator.ofFloat(0,1);
        Interpolator interpolator =new FastOutSlowInInterpolator();
        animatorUp.setInterpolator(interpolator);
        animatorDown.setInterpolator(interpolator);
        animatorUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                int count = getChildCount();
                for (int i=0;i<count ;i++){
                    getChildAt(i).setTranslationY(posY*value);
                    if(scaled) {
                        // Example: scale 0.8 at value 0.5 gives 1 - 0.2 * 0.5 = 0.9.
                        float val= (1-(1- scale) * value);
                        getChildAt(i).setScaleX(val);
                        getChildAt(i).setScaleY(val);
                    }
                }
            }
        });
        animatorDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                int count = getChildCount();
                for (int i=0;i<count ;i++){
                    getChildAt(i).setTranslationY(posY*(1-value));
                    if(scaled) {
                        // Example: scale 0.8 at value 0.25 gives 0.85, reaching 1 at the end.
                        float val= scale + (1 - scale) * value;
                        getChildAt(i).setScaleX(val);
                        getChildAt(i).setScaleY(val);
                    }
                }
            }
        });
    }

    public void addTag(Tag tag){
      addTag(tag,true);
    }

    /**
     * x and y are set to random values in [0,1). Adding the view fires the hierarchy listener
     * below, which appends the tag to tags.
     */
    public void addTag(Tag tag, boolean removeAble) {
        Random random = new Random();
        tag.setX(random.nextFloat());
        tag.setY(random.nextFloat());
        TagView textView = new TagView(getContext(), mLayoutTags, removeAble);
        textView.setTag(tag);
        mLayoutTags.addView(textView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated children must carry the ids image_edit, layout_stickers and layout_tags;
        // the attacher wraps the image view for zoom and pan.
        mEditingImage = (ImageView) findViewById(R.id.image_edit);
        attacher=new PhotoViewAttacher(mEditingImage);
        mLayoutSticker = (RelativeLayout) findViewById(R.id.layout_stickers);
        mLayoutTags = (TagLayout) findViewById(R.id.layout_tags);
        attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The attacher resets its matrix, rotation included, when zoom is switched and on
        // layout; the rotation is put back so the picture shows the angle that export applies.
        attacher.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect) {
                float[] values = new float[9];
                attacher.getDrawMatrix().getValues(values);
                // The angle is taken from the draw matrix as atan2 of skew-y over scale-x, in
                // whole degrees. Adding 360 before the modulo lets a shown -90 match a rotate of
                // 270.
                long shown = Math.round(Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])));
                if ((shown + 360) % 360 != rotate) {
                    // The reset happens only when the two angles differ, so a matrix change caused
                    // by this call ends once the angle matches.
                    attacher.setRotationTo(rotate);
                }
            }
        });
        mEditingImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the bare image deselects the current sticker.
                if (selectSticker != null) {
                    selectSticker.setClickabled(false);
                    selectSticker=null;
                }
            }
        });

        // Keeps tags in step with the tag views; removing a view removes the first equal tag from
        // the list.
        mLayoutTags.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if(child instanceof TagView){
                    TagView tagView= (TagView) child;
                    tags.add(tagView.gettag());
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if(child instanceof TagView){
                    TagView tagView= (TagView) child;
                    tags.remove(tagView.gettag());
                }
            }
        });
    }

    /**
     * For each sticker view whose first source file exists, scales its size and position from the
     * originWidth x originHeight layout to the bitmap, then draws it rotated with
     * ImageUtils.mergeBitmap. Each result feeds the next sticker, and views whose file is missing
     * are skipped. Every child of mLayoutSticker is cast to SingleFingerView.
     */
    public Bitmap mergeSticker(Bitmap bitmap,int originWidth,int originHeight){
        StickerUtil util=new StickerUtil(getContext());
        int childCount =mLayoutSticker.getChildCount();
        for (int i=0;i<childCount;i++){
            SingleFingerView s = (SingleFingerView) mLayoutSticker.getChildAt(i);
            float rotation = s.getRotation();
            int viewW = s.getViewW();
            int viewH = s.getViewH();
            float viewX = s.getViewX();
            float viewY = s.getViewY();
            Sticker sticker = s.getSticker();
            File image = util.getImage(sticker.getSource().get(0));
            if(image.exists()) {
                // Example: a 1000-wide bitmap and a 500-wide layout turn a 100-wide sticker at x
                // 50 into newW 200 at newX 100. The integer sizes multiply before dividing and are
                // truncated.
                int newW=bitmap.getWidth()*viewW/originWidth;
                int newH=bitmap.getHeight()*viewH/originHeight;
                float newX=bitmap.getWidth()*viewX/originWidth;
                float newY=bitmap.getHeight()*viewY/originHeight;
                Bitmap bitmapSticker;
                // SVG stickers are rendered straight at the target width. Raster stickers are
                // decoded, then scaled to newW x newH, and the source is recycled unless the
                // scaling gave it back as it was.
                if (sticker.isSvg()) {
                    SVG svg = SVGUtils.decodeFile(image);
                    bitmapSticker=s.renderSvg(svg,newW,true);
                } else {
                    Bitmap bitmapTemp = BitmapFactory.decodeFile(image.getPath());
                    bitmapSticker=Bitmap.createScaledBitmap(bitmapTemp,newW,newH,true);
                    if (bitmapSticker != bitmapTemp) bitmapTemp.recycle();
                }
                bitmap = ImageUtils.mergeBitmap(getContext(),bitmap,bitmapSticker,bitmapSticker.getWidth(),bitmapSticker.getHeight(),newX,newY,rotation);
            }
        }
        return bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view always takes the whole size its parent offers, whatever the spec mode.
        int mostWidth=MeasureSpec.getSize(widthMeasureSpec);
        int mostHeight=MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mostWidth,mostHeight);
        //减去边距后的可用尺寸
        mostWidth=mostWidth-mMaxPadding-mMaxPadding;
        // Height loses both margins and three times the editor_action_height dimension.
        mostHeight=mostHeight-mMaxPadding-mMaxPadding-mPaddingBottom-mPaddingBottom-mPaddingBottom;
            if(rateW==0) {
                Point point = calcImageSize(mostWidth, mostHeight);
                mChildWidth = point.x;
                mChildHeight = point.y;
            }else{
                float rate= (float) rateH/rateW;
                // Example: 600x800 space with rateW 9 and rateH 16 gives rate 1.778, above 1.333,
                // so the height is 800 and the width 450; at 1:1 the width is 600 and the height
                // 600.
                if(rate>(float)mostHeight/(float)mostWidth){
                    mChildHeight=mostHeight;
                    mChildWidth= (int) (mChildHeight/rate);
                }else{
                    mChildWidth=mostWidth;
                    mChildHeight= (int) (mChildWidth*rate);
                }
            }

        int count =getChildCount();
         int widthMS=MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY);
         int heightMS=MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY);
         // Every child, the sticker and tag layers included, gets the same exact size, so they
         // overlay the image pixel for pixel.
         for (int i=0;i<count;i++){
             getChildAt(i).measure(widthMS,heightMS);
         }

    }

    /**
     * Uses the drawable of the first ImageView child and returns null when there is none. An image
     * smaller in both directions keeps its size; otherwise one side is filled. Example: 1000x500
     * in 800x600 space has margins 100 and -200, so the result is 800x400.
     */
    private Point calcImageSize(int mostWidth, int mostHeight) {
        int count = getChildCount();
        ImageView image =null;
        for (int i=0;i<count;i++){
            if(getChildAt(i) instanceof ImageView) {
                image = (ImageView) getChildAt(i);
                break;
            }
        }
        if(image==null){
            return null;
        }
        int height=image.getDrawable().getIntrinsicHeight();
        int width=image.getDrawable().getIntrinsicWidth();
        if(height<mostHeight&&width<mostWidth){
            return new Point(width,height);
        }
       //先保证高 再保证宽
        if((mostHeight-height)>(mostWidth-width)){
            return new Point(mostWidth,(height*mostWidth/width));
        }
        return new Point((width*mostHeight/height),mostHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        int count = getChildCount();
         // Every child is centred in the measured box.
         int top = (measuredHeight - mChildHeight)/2;
         int left = (measuredWidth - mChildWidth)/2;
         int right= left+mChildWidth;
          for (int j=0;j<count;j++){
            getChildAt(j).layout(left,top,right,top+mChildHeight);
        }
        if(mPushed!=0){
            pushUp(mPushed,false);
        }
    }

    /**
     * offset is the height covered from the bottom. When the child box no longer fits inside the
     * remaining height or width minus margins, the shrink factor comes from the side that
     * overflows more. Example: height 1000, offset 400 and child height 700 give space 580, so
     * rate = 580 / 700 ≈ 0.83.
     */
    public void pushUp(int offset,boolean animation){
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int height = measuredHeight-offset;
        mPushed=offset;
        int childSpaceH = height - mMaxPadding - mMaxPadding;
        int childSpaceW = measuredWidth - mMaxPadding - mMaxPadding;
        float rate=0;
        scaled =false;
        if(childSpaceH <= mChildHeight|| childSpaceW <=mChildWidth){
            scaled=true;
            if(mChildHeight-childSpaceH>mChildWidth-childSpaceW){
                //大于了 则压缩
                //按按哪个比例压缩就按哪个来
                rate= (float)childSpaceH/ mChildHeight;
            }else{
                rate=(float) childSpaceW/mChildWidth;
            }
        }
        if(scaled){
           scale(rate,animation);
        }
        // The children are centred, so moving them up by half the offset puts their centre in the
        // middle of the space that is left.
        pushChildUp(offset/2,animation);
    }

    /**
     * Without animation the factor is applied at once; with animation it is only stored, for
     * animatorUp to reach.
     */
    private void scale(float rate,boolean animation) {
        if(!animation){
            int count = getChildCount();
            for (int i=0;i<count;i++){
                getChildAt(i).setScaleX(rate);
                getChildAt(i).setScaleY(rate);
            }
        }
        scale= rate;
    }

    private void pushChildUp(int distance,boolean animation) {
        posY=-distance;
        if(animation){
            animatorUp.start();
        }else{
            int count = getChildCount();
            for (int j=0;j<count;j++){
                getChildAt(j).setTranslationY(-distance);
            }
        }
    }

    /**
     * requestLayout runs onMeasure and onLayout again with the new ratio; a rateW of 0 goes back
     * to the image's own size.
     */
    public void setRate(int rateW,int rateH){
        this.rateW=rateW;
        this.rateH=rateH;
        requestLayout();
    }

    /**
     * Animates the children back to no translation and no scale. When the animation ends it clears
     * the push state, so the next layout does not push again; the listener removes itself so it
     * runs once.
     */
    public void reset(){
        animatorDown.start();
        animatorDown.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                scaled=false;
                posY=0;
                scale =1f;
                animatorDown.removeListener(this);
                mPushed=0;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Saves ratio and rotation so restore can undo later changes.
     */
    public void snapShot() {
        savedRateW=rateW;
        savedRateH=rateH;
        savedRotate=rotate;
    }

    public void saveFilter(){
        // Needs a BitmapDrawable, and keeps the displayed bitmap object itself.
        BitmapDrawable drawable = (BitmapDrawable) mEditingImage.getDrawable();
        savedBitmap = drawable.getBitmap();
        savedFilterIndex=usedFilter;
    }

    public void destroySaved(){
        if(savedBitmap!=null){
            savedBitmap=null;
        }
    }

    /**
     * savedBitmap is null before saveFilter and after destroySaved, which would leave the image
     * empty.
     */
    public void restoreFilter(){
        usedFilter=savedFilterIndex;
        mEditingImage.setImageBitmap(savedBitmap);
    }

    /**
     * A new layout is requested only if the ratio changed. The rotation reaches the attacher at
     * its next matrix change, through the listener set in onFinishInflate.
     */
    public void restore() {
        rotate=savedRotate;
        if(savedRateH!=rateH||savedRateW!=rateW){
            setRate(savedRateW,savedRateH);
        }
    }

    /**
     * rotate is set before setRotationTo, so the matrix listener sees the new angle and does not
     * undo it.
     */
    public void setRotate(int degree){
        rotate=degree;
        attacher.setRotationTo(degree);
    }

    /**
     * Turns off the current selection, inflates a view sized to the sticker layer and makes it the
     * selected one. A mark sticker replaces any earlier mark, posting an empty RemoveStickerEvent
     * first.
     */
    public void addSticker(Sticker sticker) {
        if (selectSticker != null) {
            selectSticker.setClickabled(false);
        }
        final SingleFingerView fingerView = (SingleFingerView)LayoutInflater.from(getContext()).inflate(R.layout.view_singlefingerview,mLayoutSticker,false);
        // The sticker layer reports 0 for width and height until it has been laid out.
        fingerView.setSticker(sticker,mLayoutSticker.getWidth(),mLayoutSticker.getHeight());
        fingerView.setDrag();
        fingerView.setClickabled(true);
        fingerView.setOnTapListener(new SingleFingerView.OnTapListener() {
            @Override
            public void onTap(SingleFingerView singleFingerView) {
                if (selectSticker != null) {
                    selectSticker.setClickabled(false);
                }
                fingerView.setClickabled(true);
                selectSticker = fingerView;
            }
        });
        if(sticker.isMark()){
            if(usedStickerMark!=null){
                EventBus.getDefault().post(new RemoveStickerEvent());
                removeSticker(usedStickerMark);
            }
            usedStickerMark=sticker;
        }
        fingerView.initBorder();
       // Kept under hashCode so removeSticker can find the view again.
       stickerMap.put(sticker.hashCode(),fingerView);
        fingerView.setOnDelClickListener(onDelClickListener);
        selectSticker=fingerView;
        usedStickers.add(sticker);
        mLayoutSticker.addView(fingerView);
    }


    /**
     * The set and the map entries go even when no view is found; no event is posted here.
     */
    public void removeSticker(Sticker sticker) {
        View view=stickerMap.get(sticker.hashCode());
        usedStickers.remove(sticker);
        stickerMap.remove(sticker.hashCode());
        if(view!=null)
        mLayoutSticker.removeView(view);
    }

    public void getFilter() {
    }

    /**
     * Decodes twice: the first pass reads only the bounds, and the second uses the inSampleSize
     * that calculateInSampleSize picks for SIZE in both directions. It waits on a task posted to
     * the main looper, so calling it on the main thread would block forever.
     */
    public Bitmap export() throws IOException {
        Bitmap bitmap=null;
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inJustDecodeBounds=true;
        final int SIZE=1242;
        BitmapFactory.decodeFile(picPath,options);
        int downSample=ImageUtils.calculateInSampleSize(options,SIZE,SIZE);
        options.inJustDecodeBounds=false;
        options.inSampleSize=downSample;
        Log.e("downSample",downSample+" outsize:"+options.outWidth+"/"+options.outHeight);
        // Before attach() has been called there is no crop, and the whole sampled file is
        // returned.
        if(!attached){
           bitmap=BitmapFactory.decodeFile(picPath,options);
        }else{
          // The crop is read on the main thread: each layout pass there resets the attacher's
          // matrix and puts the rotation back, and a read from this worker could fall between.
          final float sampledWidth=options.outWidth/downSample;
          final float sampledHeight=options.outHeight/downSample;
          FutureTask<Rect> crop=new FutureTask<Rect>(new Callable<Rect>() {
              @Override
              public Rect call() {
                  return getRect(sampledWidth,sampledHeight);
              }
          });
          new Handler(Looper.getMainLooper()).post(crop);
          Rect rect;
          try {
              rect=crop.get();
          } catch (Exception e) {
              // Failure or interruption of the crop task comes out as IOException.
              throw new IOException(e);
          }
          if(rotate == 0){
              Bitmap decodeFile = BitmapFactory.decodeFile(picPath, options);
              // The rect goes through ImageUtils.fixRect with the decoded bitmap before
              // createBitmap cuts out width right - left and height bottom - top.
              ImageUtils.fixRect(decodeFile,rect);
              bitmap = Bitmap.createBitmap(decodeFile, rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
          }else{
              Bitmap decodeFile = BitmapFactory.decodeFile(picPath, options);
              // With a nonzero angle the crop and the rotation are both left to cropAndRotate.
              bitmap=ImageUtils.cropAndRotate(decodeFile,rotate,rect);
          }
        }
        return bitmap;
    }

    /**
     * Skips merging when no sticker is recorded. Otherwise positions are scaled from mChildWidth x
     * mChildHeight, the size that the sticker layer shares.
     */
    public Bitmap mergeSticker(Bitmap exportBitmap) {
        if(usedStickers.size()!=0){
            exportBitmap=mergeSticker(exportBitmap,mChildWidth,mChildHeight);
        }
        return exportBitmap;
    }

    /**
     * Maps the attacher's on-screen display rect back to bitmap pixels. scaleReal is the screen
     * pixels per bitmap pixel, taken from the side the image fits by. The start is clamped at 0,
     * and the far edge moves in by the same amount. It works on a copy, as the attacher hands out
     * the rect it redraws from.
     */
    public Rect getRect(float bitmapWidth,float bitmapHeight){
        RectF displayRect=new RectF(attacher.getDisplayRect());
        float scale=attacher.getScale();
        float scaleReal=1f;
        // Example: a 1000x2000 bitmap (rate 0.5) in a 500x500 view (rate 1) takes the width
        // branch, so scaleW is 2 and, at attacher scale 1, scaleReal is 0.5.
        float bitmapRate = bitmapWidth/bitmapHeight;
        float selfRate=(float)mEditingImage.getWidth()/(float)mEditingImage.getHeight();
        if(bitmapRate<=selfRate){
            float scaleW= bitmapWidth/mEditingImage.getWidth();
            scaleReal=1/(scaleW/scale);
        }else{
            float scaleH=bitmapHeight/mEditingImage.getHeight();
            scaleReal=1/(scaleH/scale);
        }
        Log.e("scale",""+scaleReal);
        // Example: with scaleReal 0.5, a display left of -100 starts 200 bitmap pixels in, and the
        // width is the view width divided by scaleReal.
        displayRect.left =-displayRect.left / scaleReal;
        displayRect.top =-displayRect.top / scaleReal;
        displayRect.right =displayRect.left + mEditingImage.getWidth() / scaleReal;
        displayRect.bottom = displayRect.top + mEditingImage.getHeight() / scaleReal;
        // A display edge inside the view becomes negative here; it is clamped to 0 and the far
        // edge shortened by the same amount.
        if(displayRect.top<0){
            displayRect.bottom -= Math.abs(displayRect.top);
            displayRect.top=0;
        }
        if(displayRect.left<0){
            displayRect.right -= Math.abs(displayRect.left);
            displayRect.left=0;
        }
        Log.e("rect",displayRect.toShortString());
        Rect rect = new Rect();
        // round moves each edge to the nearest integer.
        displayRect.round(rect);
        return rect;
    }

    /**
     * Lets export crop to the attacher's view from now on.
     */
    public void attach(){
        attached=true;
    }
    /**
     * picPath is set before the decode, so it changes even when false is returned. The image is
     * decoded sampled to the given view size for display only.
     */
    public boolean setImg(String picPath,int viewWidth,int viewHeight) {
       this.picPath=picPath;
       Bitmap bitOrg = ImageUtils.decodeFile(picPath,viewWidth, viewHeight);
        if (bitOrg == null) return false;
        bitmapOrg = bitOrg;
        mEditingImage.setImageBitmap(bitOrg);
        return true;
    }
}
