package com.solrevo.mua;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco 0.x's Bitmaps loads libbitmaps.so in its static initializer and copies pixels natively
 * (BasePostprocessor.process(dest, source) calls copyBitmap). This shadow does it in Java.
 */
@Implements(className = "com.facebook.imagepipeline.nativecode.Bitmaps", isInAndroidSdk = false)
public class ShadowFrescoBitmaps {
    @Implementation
    protected static void __staticInitializer__() {}

    @Implementation
    protected static void copyBitmap(Bitmap dest, Bitmap src) {
        new Canvas(dest).drawBitmap(src, 0, 0, null);
    }
}
