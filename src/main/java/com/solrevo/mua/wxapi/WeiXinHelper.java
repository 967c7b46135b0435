package com.solrevo.mua.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.solrevo.mua.MuaApp;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.provider.Constants;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.solrevo.mua.util.ImageLoaderUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares to WeChat: scene 0 sends to a chat, scene 1 posts to Moments. Web links go as a page
 * with title, description and a small thumbnail; the app invitation goes as plain text. WeChat
 * answers in WXEntryActivity, which matches MuaApp.shareTransaction. Every share does nothing when
 * WeChat was missing at construction.
 */
public class WeiXinHelper {
    /**
     * WeChat takes thumbnails up to 32 KB, so they are scaled to fit this square.
     */
    private static final int THUMB_SIZE = 150;

    private Activity mContext;
    private IWXAPI api;
    private boolean hasWeixin = true;

    /**
     * Registers the app with WeChat and shows a toast right away if WeChat is absent.
     */
    public WeiXinHelper(Activity context) {
        mContext = context;
        api = WXAPIFactory.createWXAPI(context, Constants.WX_APP_ID);
        api.registerApp(Constants.WX_APP_ID);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(mContext, "需要安装微信客户端", Toast.LENGTH_SHORT).show();
            hasWeixin = false;
        }
    }

    /**
     * Shares a web page whose thumbnail is loaded from pic first. A failed or empty picture still
     * shares, only without a thumbnail.
     */
    public void shareUrl(String pic, final String title, final String desc, final String url, final int scene) {
        if (!hasWeixin) {
            return;
        }
        if (TextUtils.isEmpty(pic)) {
            shareUrl((Bitmap) null, title, desc, url, scene);
            return;
        }
        ImageLoader loader = ImageLoaderUtils.getImageLoader(mContext);
        loader.get(pic, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                // Volley may answer first with no bitmap (not cached) and again once it is
                // loaded; only the answer with a bitmap shares.
                if (imageContainer.getBitmap() != null) {
                    shareUrl(imageContainer.getBitmap(), title, desc, url, scene);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                shareUrl((Bitmap) null, title, desc, url, scene);
            }
        });
    }

    /**
     * Shares a web page with the given thumbnail, or none when it is null.
     */
    public void shareUrl(Bitmap thumb, String title, String desc, String url, int scene) {
        if (!hasWeixin) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject(url);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        if (thumb != null) {
            msg.setThumbImage(scaleThumb(thumb));
        }
        send(msg, "webpage", scene);
    }

    /**
     * Shares a show's page. A show without pictures is quoted as its author's words; one with
     * pictures gets the fixed invitation title.
     */
    public void shareShow(Show show, int scene) {
        String title;
        if (show.getPics() == null || show.getPics().size() == 0) {
            title = show.getUser().getName() + "说 :";
        } else {
            title = "我在mua星球发现了萌照哦！快来一起mua吧！";
        }
        shareUrl(show.getPic(), title, show.getNote(), AsyncHttpUtil.URL + "m/show/" + show.getId(), scene);
    }

    /**
     * Shares the app invitation as plain text.
     */
    public void shareApp(int scene, String text) {
        if (!hasWeixin) {
            return;
        }
        WXTextObject textObject = new WXTextObject(text);
        WXMediaMessage msg = new WXMediaMessage(textObject);
        msg.description = text;
        send(msg, "text", scene);
    }

    private void send(WXMediaMessage msg, String type, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction names the request, and WeChat hands it back in its answer.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        MuaApp.shareTransaction = req.transaction;
        api.sendReq(req);
    }

    private Bitmap scaleThumb(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(width, height));
        int w = Math.max(1, Math.round(width * scale));
        int h = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
