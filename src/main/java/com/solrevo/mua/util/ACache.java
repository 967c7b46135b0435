package com.solrevo.mua.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * A small file cache: each entry is one file in the cache folder, named by the MD5 of its key.
 * Objects are stored by Java serialization, bitmaps as PNG. Reads answer null for a missing or
 * unreadable entry.
 */
public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * The cache in the folder "ACache" under the app's cache dir.
     */
    public static ACache get(Context context) {
        return get(new File(context.getCacheDir(), "ACache"));
    }

    /**
     * The cache kept directly in the given folder.
     */
    public static ACache get(File dir) {
        return new ACache(dir);
    }

    private File file(String key) {
        return new File(dir, StringUtil.md5(key));
    }

    public void put(String key, Serializable value) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file(key)));
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    public Object getAsObject(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(f));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the bitmap out before returning, so the caller may recycle it afterwards.
     */
    public void put(String key, Bitmap bitmap) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file(key));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    public Bitmap getAsBitmap(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(f.getPath());
    }

    /**
     * Deletes every file in the cache folder.
     */
    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private static void close(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
