package com.solrevo.mua.http;

/**
 * Saves a picture from the net into a folder without blocking the caller.
 */
public class ImageDownload {
    public static void get(String url, String dir, String name) {
        MuaAsyncHttpClient.downloadFile(url, dir, name);
    }
}
