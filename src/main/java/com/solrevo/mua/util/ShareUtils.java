/*
 * Shares text and an optional image to Sina Weibo through its SDK, and posts statuses to the Weibo
 * HTTP upload API. The constructor checks once whether the Weibo client package is installed and
 * shows a toast if it is not; every instance share method then does nothing. Share requests go
 * through one private method. It builds a multi-message, tags it with a timestamp transaction
 * recorded in MuaApp.shareTransaction, and hands it to the SDK, which opens the client's share
 * screen. shareWB is static and uses no instance state.
 */
package com.solrevo.mua.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.solrevo.mua.MuaApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import org.apache.http.Header;

public class ShareUtils {
    private Activity mContext;
    private final String PACKAGE_WEIBO = "com.sina.weibo";
    /**
     * Fixed at construction, so this instance never notices a client installed later.
     */
    private boolean hasWeibo = true;

    public ShareUtils(Activity context) {
        mContext = context;
        if (!isPackageInstalled(PACKAGE_WEIBO)) {
            Toast.makeText(mContext, "需要安装新浪微博客户端", Toast.LENGTH_SHORT).show();
            hasWeibo = false;
        }

    }

    /*
         * 检测第三方应用是否安装
         */
    public boolean isPackageInstalled(String packagename) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(packagename, PackageManager.GET_META_DATA);
        } catch (Exception e) {

        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The text is content and url joined with no separator: "abc" and "xyz" give "abcxyz". A null
     * bitmap sends text only.
     */
    private void share(String content, String url, Bitmap bitmap) {
        // The API object is created and registered again on every share, not cached.
        IWeiboShareAPI weiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
        weiboShareAPI.registerApp();


        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        TextObject textObject = new TextObject();
        textObject.text=content+url;
        weiboMessage.textObject = textObject;

        if (bitmap != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bitmap);
            weiboMessage.imageObject = imageObject;
        }
        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = "" + System.currentTimeMillis();
        request.multiMessage = weiboMessage;
        // Copied to the static MuaApp.shareTransaction, so each new share replaces the previously
        // stored id.
        MuaApp.shareTransaction = request.transaction;
        // 3. 发送请求消息到微博，唤起微博分享界面
        weiboShareAPI.sendRequest(mContext, request);
    }

    public void shareText(String content, String url) {
        if (hasWeibo) {
            share(content, url, null);
        }
    }

    public void shareImage(String content, Bitmap bitmap, String url) {
        if (hasWeibo) {
            share(content, url, bitmap);
        }
    }

    /**
     * Falls back to a text-only share when imageUrl is null or empty. Otherwise it fetches the
     * image through the shared Volley ImageLoader and shares only after a bitmap arrives.
     */
    public void shareImage(final String content, final String url, String imageUrl) {
        if (hasWeibo) {
            if (TextUtils.isEmpty(imageUrl)) {
                share(content, url, null);
            } else {
                ImageLoader loader = ImageLoaderUtils.getImageLoader(mContext);
                loader.get(imageUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                        // Volley may first call this with a null bitmap while a network load is
                        // pending. The check defers sharing until the loaded bitmap is delivered.
                        if (imageContainer.getBitmap() != null) {
                            share(content, url, imageContainer.getBitmap());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
            }
        }
    }

    /**
     * Posts the caller's params to the statuses upload endpoint. The result is only logged and
     * never returned to the caller.
     */
    public static void shareWB(RequestParams params) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(AsyncHttpUtil.WEIBO_UPLOAD_API + "/2/statuses/upload.json", params, new TextHttpResponseHandler() {
            {
                // Called from WeiboLogin's background task, whose thread has no Looper: the result
                // is logged on the pool thread.
                setUsePoolThread(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("WeiboLogin", "Auto Post Weibo fail" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("WeiboLogin", "Auto Post Weibo Success");
            }
        });
    }
}
