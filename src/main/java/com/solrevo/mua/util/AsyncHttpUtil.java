package com.solrevo.mua.util;

import com.loopj.android.http.AsyncHttpClient;

/**
 * Addresses of the app's server and of the outside hosts the app talks to, plus one shared loopj
 * client.
 * <p/>
 * Every host is a setting: a system property read once when this class loads, with a default.
 * The app's own server defaults to this machine; the outside hosts default to their real
 * addresses. Runs and tests point them at the server stand-in by setting the properties before
 * the app starts.
 */
public class AsyncHttpUtil {

    private static String setting(String key, String def) {
        return System.getProperty(key, def);
    }

    /**
     * The app's server root; ends with "/" because callers append paths to it.
     */
    public static final String URL = setting("mua.server", "http://127.0.0.1:8080/");

    public static final String URL_API = URL + "api/";

    public static final String URL_USER = URL_API + "users/";
    /**
     * No trailing "/": PUT here creates a user, callers append "/{uid}/...".
     */
    public static final String URL_UPLOAD_USER = URL_API + "users";
    /**
     * Callers append "/{uid}/info/v2".
     */
    public static final String URL_GET_MUA_PHOTO_COUNT_ATTENTION = URL_API + "users";
    /**
     * Callers append "{uid}/showstars".
     */
    public static final String URL_GET_PROFILE_SHOW = URL_API + "users/";

    public static final String URL_UPLOAD_SHOW = URL_API + "shows";
    public static final String GET_TOPIC = URL_API + "topics";
    public static final String URL_COMMENT_DELETE = URL_API + "comments";
    public static final String URL_PUT_COMMENTS = URL_API + "comments";
    public static final String URL_STAR = URL_API + "starshows";

    public static final String URL_GOODS = URL_API + "goods/";
    public static final String URL_GOODS_BY_AGE = URL_GOODS + "byAge";
    public static final String URL_GOODS_FAV = URL_API + "stargoodses";

    public static final String URL_GET_TAGS = URL_API + "tags/search";
    public static final String URL_GET_TAGS_RECOMMEND = URL_API + "tags/recommend";
    public static final String URL_GET_BRAND = URL_API + "brands/search";
    public static final String URL_GET_SINGLE_TAG = URL_API + "brands/info";

    public static final String PMESSAGES = URL_API + "pmessages/";

    /**
     * Answers {"uptoken": "..."} for the upload host.
     */
    public static final String UPLOAD_TOKEN_STRING = URL_API + "uptoken";

    /**
     * The image host: an uploaded file's key appended to it gives the file's address.
     */
    public static final String UPLOAD_IMAGE = setting("mua.image.host", URL + "img/");

    /**
     * The upload host that takes the multipart image uploads.
     */
    public static final String QINIU_UPLOAD = setting("mua.qiniu.upload", "https://upload.qiniu.com/");

    public static final String WEIBO_API = setting("mua.weibo.api", "https://api.weibo.com");
    public static final String WEIBO_UPLOAD_API = setting("mua.weibo.upload", "https://upload.api.weibo.com");
    public static final String WEIXIN_API = setting("mua.weixin.api", "https://api.weixin.qq.com");

    /**
     * Static layout and configuration files of the memory store.
     */
    public static final String ASSETS = setting("mua.assets", "http://assets.example");

    /**
     * Web pages shown inside the app; ends with "/".
     */
    public static final String PAGE_URL = setting("mua.page", "http://page.app.example/");

    private static AsyncHttpClient client;

    public static synchronized AsyncHttpClient getClient() {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        return client;
    }
}
