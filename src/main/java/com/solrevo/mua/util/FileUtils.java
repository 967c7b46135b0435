package com.solrevo.mua.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
    /**
     * Root of the external storage.
     */
    public static final String PATH_SDROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Folder for pictures waiting to be uploaded, under the application folder.
     */
    public static final String PATH_SAVE_UPLOAD = File.separator + "upload";

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        file.delete();
    }

    public static boolean mkDirs(String path) {
        File dir = new File(path);
        return dir.exists() || dir.mkdirs();
    }

    /**
     * Copies the stream into the file, creating its folder, and closes the stream.
     */
    public static void writeStream(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            copyStream(in, out);
        } finally {
            out.close();
            in.close();
        }
    }

    /**
     * Copies all of in to out; neither stream is closed.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.flush();
    }

    /**
     * Returns false when the copy failed.
     */
    public static boolean copyFile(File from, File to) {
        try {
            writeStream(new FileInputStream(from), to);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A new, not yet created file in the app's cache folder, named by the time.
     */
    public static File createTmpFile(Context context) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File dir = context.getCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "tmp_" + time + ".jpg");
    }
}
