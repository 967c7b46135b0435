/*
 * Caches downloaded images in the app's external cache directory. Each file is named by the MD5 of
 * its URL, so repeat requests for the same URL skip the network.
 */
package com.solrevo.mua.util;

import android.content.Context;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class StickerUtil {

    private final File cacheDir;

    public StickerUtil(Context context) {
        cacheDir = context.getExternalCacheDir();
    }

    /**
     * Returns the cached file when it exists. Otherwise it downloads with HttpURLConnection and
     * returns the file only on HTTP 200, or null on any other status or exception.
     */
    public File getImage(String url) {
        String hashedurl = StringUtil.md5(url);
        File f = new File(cacheDir, hashedurl);
        if (!f.exists()) {
            try {
                URL u = new URL(url);
                HttpURLConnection c = (HttpURLConnection) u.openConnection();
                if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    FileUtils.writeStream(c.getInputStream(), f);
                    return f;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // download failed or non-OK response
            f = null;
        }
        return f;
    }
}
