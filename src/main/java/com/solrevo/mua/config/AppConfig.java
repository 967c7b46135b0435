package com.solrevo.mua.config;

import com.solrevo.mua.provider.Constants;
import com.solrevo.mua.util.AsyncHttpUtil;

public class AppConfig {
    /**
     * The image host; an uploaded key appended to it gives the picture's address.
     */
    public static final String IMAGE_HOST = AsyncHttpUtil.UPLOAD_IMAGE;

    /**
     * The WeChat app id.
     */
    public static final String APP_ID = Constants.WX_APP_ID;
}
