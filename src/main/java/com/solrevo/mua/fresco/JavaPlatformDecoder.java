/*
 * Decodes encoded images with BitmapFactory alone and wraps each bitmap in a CloseableReference
 * whose SimpleBitmapReleaser recycles it when the last reference closes. imageDecoder plugs this
 * decoder into Fresco's ImageDecoder. JPEG requests go through the same generic decode, and
 * BitmapMaker makes new bitmaps with Bitmap.createBitmap, so no bitmap pool is involved.
 */
package com.solrevo.mua.fresco;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.common.internal.Closeables;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.platform.PlatformDecoder;

import java.io.InputStream;

/**
 * Fresco 0.x's ArtDecoder decodes into a pooled bitmap (BitmapFactory.Options.inBitmap) and fails
 * when BitmapFactory returns another bitmap, as Robolectric's LEGACY graphics does; its
 * ArtBitmapFactory and postprocessors call native code (libbitmaps.so). These decode and create
 * plain bitmaps instead.
 */
public class JavaPlatformDecoder implements PlatformDecoder {

    /** ImagePipelineConfig.newBuilder(ctx).setImageDecoder(JavaPlatformDecoder.imageDecoder()) */
    public static ImageDecoder imageDecoder() {
        return new ImageDecoder(null, new JavaPlatformDecoder(), Bitmap.Config.ARGB_8888);
    }

    @Override
    public CloseableReference<Bitmap> decodeFromEncodedImage(EncodedImage encodedImage, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        // The encoded image's sample size shrinks the decode; a value of 2 halves each side, so
        // 400x300 decodes to 200x150.
        options.inSampleSize = encodedImage.getSampleSize();
        InputStream in = encodedImage.getInputStream();
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // A null result means BitmapFactory could not read the data. Throwing makes the
            // pipeline report a failure instead of holding a null reference.
            if (bitmap == null) {
                throw new IllegalStateException("BitmapFactory could not decode the image");
            }
            return CloseableReference.of(bitmap, SimpleBitmapReleaser.getInstance());
        } finally {
            // The stream is closed both on success and when decoding throws.
            Closeables.closeQuietly(in);
        }
    }

    @Override
    public CloseableReference<Bitmap> decodeJPEGFromEncodedImage(EncodedImage encodedImage, Bitmap.Config config, int length) {
        // length is not used; the whole stream is decoded, just as for any other format.
        return decodeFromEncodedImage(encodedImage, config);
    }

    /** ImagePipelineConfig.newBuilder(ctx).setPlatformBitmapFactory(new JavaPlatformDecoder.BitmapMaker()) */
    public static class BitmapMaker extends PlatformBitmapFactory {
        @Override
        public CloseableReference<Bitmap> createBitmap(int width, int height, Bitmap.Config config) {
            return CloseableReference.of(Bitmap.createBitmap(width, height, config), SimpleBitmapReleaser.getInstance());
        }
    }
}
