package com.solrevo.mua.provider;

import com.solrevo.mua.util.AsyncHttpUtil;

/**
 * Keys of the outside services, the helper account and the web base.
 */
public class Constants {
    public static final String LEANCLOUD_APP_ID = "YOUR_LEANCLOUD_APP_ID";
    public static final String LEANCLOUD_APP_KEY = "YOUR_LEANCLOUD_APP_KEY";

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    /**
     * User id of the "mua小助手" account that feedback chats go to.
     */
    public static final String MUA_UID = "u3";

    /**
     * Base of the web pages shown in the app; ends with "/".
     */
    public static final String PAGE_URL = AsyncHttpUtil.PAGE_URL;

    /**
     * Appended to the WebView user agent so the pages know they run inside the app.
     */
    public static final String ua = "mua_android";
}
