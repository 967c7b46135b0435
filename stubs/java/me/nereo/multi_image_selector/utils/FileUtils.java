// Stand-in for multi-image-selector's FileUtils (not served): makes the file a new picture is
// written to.
package me.nereo.multi_image_selector.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /** A new, empty .jpg file in the external pictures directory, named after the current time. */
    public static File createTmpFile(Context context) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.w(TAG, "cannot create " + file, e);
        }
        return file;
    }
}
