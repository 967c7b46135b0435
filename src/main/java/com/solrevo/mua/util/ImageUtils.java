package com.solrevo.mua.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solrevo.mua.provider.QiniuParam;

public class ImageUtils {

    /**
     * The image-view parameter that asks the image host for a copy fitting size x size.
     */
    public static String createImageSizeField(int size) {
        return "?imageView/2/w/" + size + "/h/" + size;
    }

    /**
     * The address of the small avatar for an avatar address; null stays null.
     */
    public static String translateHeadViewUrl(String avatar) {
        if (avatar == null) {
            return null;
        }
        return avatar + QiniuParam.HEAD_SMALL;
    }

    /**
     * The largest power of two that, as a sample size, still keeps both sides at least as large
     * as asked.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Decodes the file sampled down towards width x height; null when it cannot be decoded.
     */
    public static Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Shrinks the rect where it reaches outside the bitmap.
     */
    public static void fixRect(Bitmap bitmap, Rect rect) {
        rect.left = Math.max(0, rect.left);
        rect.top = Math.max(0, rect.top);
        rect.right = Math.min(bitmap.getWidth(), rect.right);
        rect.bottom = Math.min(bitmap.getHeight(), rect.bottom);
    }

    /**
     * Turns the bitmap by degree (clockwise), then cuts out rect, which is in the turned bitmap's
     * pixels.
     */
    public static Bitmap cropAndRotate(Bitmap bitmap, int degree, Rect rect) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        fixRect(rotated, rect);
        return Bitmap.createBitmap(rotated, rect.left, rect.top, rect.width(), rect.height());
    }

    /**
     * A copy of base with the sticker drawn on it: scaled to width x height, its top left corner
     * at (x, y), turned by rotation degrees about its centre.
     */
    public static Bitmap mergeBitmap(Context context, Bitmap base, Bitmap sticker, int width, int height,
                                     float x, float y, float rotation) {
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / sticker.getWidth(), (float) height / sticker.getHeight());
        matrix.postRotate(rotation, width / 2f, height / 2f);
        matrix.postTranslate(x, y);
        canvas.drawBitmap(sticker, matrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Cuts the bitmap into a 3 x 3 grid, row by row.
     */
    public static Bitmap[] splitNine(Bitmap bitmap) {
        int w = bitmap.getWidth() / 3;
        int h = bitmap.getHeight() / 3;
        Bitmap[] tiles = new Bitmap[9];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                tiles[row * 3 + col] = Bitmap.createBitmap(bitmap, col * w, row * h, w, h);
            }
        }
        return tiles;
    }

    public static Bitmap fastblur(Context context, Bitmap bitmap, int radius) {
        return fastblur(bitmap, radius);
    }

    /**
     * A blurred copy: three passes of a box blur of the given radius, across and down, which
     * comes close to a Gaussian blur.
     */
    public static Bitmap fastblur(Bitmap bitmap, int radius) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return result;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, from src into dst. Each pixel becomes
     * the mean of the pixels within radius on its line, the edge pixels repeated past the ends.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int out = src[start + clamp(i - radius, length) * step];
                int in = src[start + clamp(i + radius + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
