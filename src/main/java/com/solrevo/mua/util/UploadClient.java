package com.solrevo.mua.util;

/**
 * Uploads pictures to the upload host; both calls block.
 */
public class UploadClient {

    /**
     * An upload token from the app's server, "" when it cannot be had.
     */
    public static String getToken() {
        return QiniuHelper.getToken();
    }

    /**
     * Uploads the picture at path, scaled down when it is larger than maxSide, and returns the
     * key it is stored under on the image host.
     */
    public static String upload(String token, String path, int maxSide) throws Exception {
        return QiniuHelper.uploadImage(token, path, maxSide);
    }
}
