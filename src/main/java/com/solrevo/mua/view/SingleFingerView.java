package com.solrevo.mua.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.caverock.androidsvg.SVG;
import com.solrevo.mua.api.pojo.Sticker;
import com.solrevo.mua.util.DensityUtils;
import com.solrevo.mua.util.SVGUtils;
import com.solrevo.mua.util.StickerUtil;

import java.io.File;

/**
 * A sticker on the photo editor's sticker layer, handled with one finger: drag it anywhere to
 * move it; while it is selected (setClickabled(true)) it shows a border, a delete handle at the
 * top left and a handle at the bottom right that scales and turns it around its centre. A tap
 * that does not move reports to the OnTapListener.
 * <p>
 * The sticker picture fills the view inside a margin as wide as a handle's radius. Its place and
 * size in the parent's pixels are getViewX/getViewY (top left before turning), getViewW/getViewH,
 * and View.getRotation is its turn in degrees around its centre.
 */
public class SingleFingerView extends View {

    public interface OnTapListener {
        void onTap(SingleFingerView singleFingerView);
    }

    public interface onDelClickListener {
        void onDelClick(SingleFingerView singleFingerView);
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_CONTROL = 2;
    private static final int MODE_DELETE = 3;

    private Sticker mSticker;
    private Bitmap mBitmap;
    private int mViewW;
    private int mViewH;
    /**
     * Radius of a handle, which is also the margin around the picture.
     */
    private final int mHandle;
    private final int mTouchSlop;
    private boolean mDragEnabled = false;
    private boolean mSelected = false;

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint mBorderPaint;
    private Paint mHandlePaint;
    private Paint mHandleMarkPaint;

    private OnTapListener mOnTapListener;
    private onDelClickListener mOnDelClickListener;

    private int mMode = MODE_NONE;
    private boolean mMoved;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private float mStartDistance;
    private float mStartAngle;
    private float mStartRotation;
    private int mStartW;
    private int mStartH;

    public SingleFingerView(Context context) {
        this(context, null);
    }

    public SingleFingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandle = DensityUtils.dp2px(context, 12);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Starts a third of the parent's width wide, centred in the parent, and square until the
     * picture is loaded (downloaded through StickerUtil in the background) and gives its shape.
     */
    public void setSticker(Sticker sticker, int parentW, int parentH) {
        mSticker = sticker;
        mViewW = parentW / 3;
        mViewH = mViewW;
        setTranslationX((parentW - mViewW) / 2f - mHandle - getLeft());
        setTranslationY((parentH - mViewH) / 2f - mHandle - getTop());
        new LoadTask(parentW).execute(sticker);
    }

    public Sticker getSticker() {
        return mSticker;
    }

    public void setDrag() {
        mDragEnabled = true;
    }

    /**
     * Selected or not: only a selected sticker shows its border and handles.
     */
    public void setClickabled(boolean clickabled) {
        mSelected = clickabled;
        invalidate();
    }

    public void setOnTapListener(OnTapListener listener) {
        mOnTapListener = listener;
    }

    public void setOnDelClickListener(onDelClickListener listener) {
        mOnDelClickListener = listener;
    }

    /**
     * Sets up the paints of the border and handles drawn while the sticker is selected.
     */
    public void initBorder() {
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 1));
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setShadowLayer(2, 0, 0, Color.GRAY);

        mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHandlePaint.setColor(Color.WHITE);

        mHandleMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHandleMarkPaint.setStyle(Paint.Style.STROKE);
        mHandleMarkPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2));
        mHandleMarkPaint.setColor(Color.DKGRAY);
    }

    public int getViewW() {
        return mViewW;
    }

    public int getViewH() {
        return mViewH;
    }

    public float getViewX() {
        return getX() + mHandle;
    }

    public float getViewY() {
        return getY() + mHandle;
    }

    /**
     * Draws the SVG into a new bitmap width pixels wide. With keepRatio the height follows the
     * document's own shape, otherwise the sticker's current shape on screen.
     */
    public Bitmap renderSvg(SVG svg, int width, boolean keepRatio) {
        if (svg.getDocumentViewBox() == null) {
            svg.setDocumentViewBox(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
        }
        RectF box = svg.getDocumentViewBox();
        int height;
        if (keepRatio) {
            height = Math.round(width * box.height() / box.width());
        } else {
            height = width * mViewH / mViewW;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        svg.renderToCanvas(new Canvas(bitmap), new RectF(0, 0, width, height));
        return bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mViewW + mHandle * 2, mViewH + mHandle * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rect = new RectF(mHandle, mHandle, mHandle + mViewW, mHandle + mViewH);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, null, rect, mBitmapPaint);
        }
        if (mSelected) {
            canvas.drawRect(rect, mBorderPaint);

            // Delete handle: a cross.
            float r = mHandle * .4f;
            canvas.drawCircle(rect.left, rect.top, mHandle, mHandlePaint);
            canvas.drawLine(rect.left - r, rect.top - r, rect.left + r, rect.top + r, mHandleMarkPaint);
            canvas.drawLine(rect.left - r, rect.top + r, rect.left + r, rect.top - r, mHandleMarkPaint);

            // Scale and turn handle: an open circle arrow.
            canvas.drawCircle(rect.right, rect.bottom, mHandle, mHandlePaint);
            RectF arc = new RectF(rect.right - r, rect.bottom - r, rect.right + r, rect.bottom + r);
            canvas.drawArc(arc, 0, 270, false, mHandleMarkPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] point = toParent(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMode = hitTest(event.getX(), event.getY());
                if (mMode == MODE_NONE) {
                    return false;
                }
                mMoved = false;
                mDownX = mLastX = point[0];
                mDownY = mLastY = point[1];
                if (mMode == MODE_CONTROL) {
                    float cx = centerX();
                    float cy = centerY();
                    mStartDistance = distance(point[0] - cx, point[1] - cy);
                    mStartAngle = angle(point[0] - cx, point[1] - cy);
                    mStartRotation = getRotation();
                    mStartW = mViewW;
                    mStartH = mViewH;
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (distance(point[0] - mDownX, point[1] - mDownY) > mTouchSlop) {
                    mMoved = true;
                }
                if (mMode == MODE_DRAG && mDragEnabled) {
                    setTranslationX(getTranslationX() + point[0] - mLastX);
                    setTranslationY(getTranslationY() + point[1] - mLastY);
                } else if (mMode == MODE_CONTROL) {
                    float cx = centerX();
                    float cy = centerY();
                    float scale = distance(point[0] - cx, point[1] - cy) / mStartDistance;
                    int w = Math.max(mHandle * 2, Math.round(mStartW * scale));
                    setSize(w, w * mStartH / mStartW);
                    setRotation(mStartRotation + angle(point[0] - cx, point[1] - cy) - mStartAngle);
                }
                mLastX = point[0];
                mLastY = point[1];
                return true;

            case MotionEvent.ACTION_UP:
                if (mMode == MODE_DELETE) {
                    if (hitTest(event.getX(), event.getY()) == MODE_DELETE && mOnDelClickListener != null) {
                        mOnDelClickListener.onDelClick(this);
                    }
                } else if (!mMoved && mOnTapListener != null) {
                    mOnTapListener.onTap(this);
                }
                mMode = MODE_NONE;
                return true;

            case MotionEvent.ACTION_CANCEL:
                mMode = MODE_NONE;
                return true;

            default:
                return true;
        }
    }

    /**
     * Which part of the view a point in its own coordinates falls on: a handle of the selected
     * sticker, the sticker itself, or nothing (the corners of the margin).
     */
    private int hitTest(float x, float y) {
        if (mSelected) {
            if (distance(x - mHandle, y - mHandle) <= mHandle) {
                return MODE_DELETE;
            }
            if (distance(x - mHandle - mViewW, y - mHandle - mViewH) <= mHandle) {
                return MODE_CONTROL;
            }
        }
        if (x >= mHandle && x <= mHandle + mViewW && y >= mHandle && y <= mHandle + mViewH) {
            return MODE_DRAG;
        }
        return MODE_NONE;
    }

    /**
     * Resizes the sticker and keeps its centre where it is.
     */
    private void setSize(int w, int h) {
        float cx = centerX();
        float cy = centerY();
        mViewW = w;
        mViewH = h;
        setTranslationX(cx - (w + mHandle * 2) / 2f - getLeft());
        setTranslationY(cy - (h + mHandle * 2) / 2f - getTop());
        requestLayout();
        invalidate();
    }

    /**
     * The sticker's centre in the parent's coordinates; it is also the centre the view turns
     * around.
     */
    private float centerX() {
        return getX() + (mViewW + mHandle * 2) / 2f;
    }

    private float centerY() {
        return getY() + (mViewH + mHandle * 2) / 2f;
    }

    /**
     * A point in this view's own (moved, turned) coordinates, in the parent's coordinates.
     */
    private float[] toParent(float x, float y) {
        float[] point = {x, y};
        getMatrix().mapPoints(point);
        point[0] += getLeft();
        point[1] += getTop();
        return point;
    }

    private static float distance(float dx, float dy) {
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float angle(float dx, float dy) {
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    /**
     * Fetches and decodes the sticker's picture off the main thread. An SVG is drawn as wide as
     * the parent, so it stays sharp when the sticker is scaled up.
     */
    private class LoadTask extends AsyncTask<Sticker, Void, Bitmap> {
        private final int mRenderWidth;

        LoadTask(int renderWidth) {
            mRenderWidth = renderWidth;
        }

        @Override
        protected Bitmap doInBackground(Sticker... stickers) {
            Sticker sticker = stickers[0];
            File image = new StickerUtil(getContext()).getImage(sticker.getSource().get(0));
            if (image == null) {
                return null;
            }
            if (sticker.isSvg()) {
                SVG svg = SVGUtils.decodeFile(image);
                return svg == null ? null : renderSvg(svg, mRenderWidth, true);
            }
            return BitmapFactory.decodeFile(image.getPath());
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                mBitmap = bitmap;
                setSize(mViewW, mViewW * bitmap.getHeight() / bitmap.getWidth());
            }
        }
    }
}
