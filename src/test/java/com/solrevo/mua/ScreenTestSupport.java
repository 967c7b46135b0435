package com.solrevo.mua;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the screen tests: the caller a screen starts from, what was shown. */
public class ScreenTestSupport {

    /** An activity to start screens from, as their callers do. */
    public static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The intent a start method put out, as the started activity receives it. */
    public static Intent started(Activity caller) {
        return shadowOf(caller).getNextStartedActivity();
    }

    /** The address a drawee view was asked to show (Fresco decodes nothing here). */
    public static Uri requestUri(DraweeView<?> view) throws Exception {
        Field supplierField = PipelineDraweeController.class.getDeclaredField("mDataSourceSupplier");
        supplierField.setAccessible(true);
        Object supplier = supplierField.get(view.getController());
        Field request = supplier.getClass().getDeclaredField("val$imageRequest");
        request.setAccessible(true);
        return ((ImageRequest) request.get(supplier)).getSourceUri();
    }

    public static byte[] download(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }
}
