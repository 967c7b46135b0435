/*
 * Builds Retrofit clients for the app's REST interfaces, and every client built here signs each
 * request the same way. The public getters pass an interface to build, which makes a new
 * RestAdapter on the AsyncHttpUtil.URL endpoint each time, except for ShowServer, which is cached.
 * At send time a request interceptor stamps a Date header and an HMAC-SHA256 Authorization header
 * derived from that same date. It also appends the stored user id as meId. Failures are printed
 * and then handed back to Retrofit unchanged.
 */
package com.solrevo.mua.api;

import android.util.Base64;

import com.solrevo.mua.api.pojo.StickerServer;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.solrevo.mua.util.DateUtils;
import com.solrevo.mua.util.HmacUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

public class Agent {

    public static ExplorerServer getExplorerServer() {
        return build(ExplorerServer.class);
    }

    public static TagServer getTagServer() {
        return build(TagServer.class);
    }


    public static GoodsServer getGoodsServer() {
        return build(GoodsServer.class);
    }

    public static MuaServer getMuaServer() {
        return build(MuaServer.class);
    }

    public static TopicServer getTopicServer() {
        return build(TopicServer.class);
    }

    public static MemoryStoreServer getMemoryStoreServer() {
        return buildWithExpose(MemoryStoreServer.class);
    }

    public static MessageServer getMessageServer() {
        return build(MessageServer.class);
    }

    public static StickerServer getStickerServer() {
        return build(StickerServer.class);
    }

    public static UserServer getUserServer() {
        return build(UserServer.class);
    }

    public static ExperienceServer getExperienceServer() {
        return build(ExperienceServer.class);
    }

    /**
     * Lazily created on the first getShowServer call and reused afterwards, unlike the other
     * getters, which each return a new client.
     */
    private static ShowServer showServer;

    public static ShowServer getShowServer() {
        if (showServer == null) {
            showServer = build(ShowServer.class);
        }
        return showServer;
    }

    public static CommentServer getCommentServer() {
        return build(CommentServer.class);
    }

    public static <T> T build(Class<T> claz) {
        return build(claz, AsyncHttpUtil.URL, false);
    }

    public static <T> T buildWithExpose(Class<T> claz) {
        return build(claz, AsyncHttpUtil.URL,true);
    }

    /**
     * isNeedExpose is a boxed Boolean, so a null argument throws a NullPointerException when the
     * if statement unboxes it.
     */
    public static <T> T build(Class<T> claz, String endPoint,Boolean isNeedExpose) {
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(endPoint);
        // The interceptor runs on every request, so the date and signature are fresh per call
        // rather than fixed when the client is built.
        builder.setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                //Add auth header
                String date = DateUtils.getCurrentDate();
                request.addHeader("Date", date);
                // The signature is computed over the exact string sent in the Date header, so both
                // must come from the single date value.
                String auth = mergeAuthorization(date);
                request.addHeader("Authorization", auth);
                //add me param
                String currentUserObjectId = LocalDataManager.getUid();
                // A null or empty uid (no signed-in user) leaves meId off, and the request goes
                // out without it.
                if (currentUserObjectId != null && !currentUserObjectId.equals("")) {
                    request.addQueryParam("meId", currentUserObjectId);
                }
            }
        });
        // With this converter Gson reads and writes only fields annotated with @Expose, in both
        // directions.
        if(isNeedExpose){
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
            builder.setConverter(new GsonConverter(gson));
        }
        // Returning the cause unchanged means synchronous calls throw this RetrofitError and async
        // calls pass it to Callback.failure, after a stack trace is printed.
        builder.setErrorHandler(new ErrorHandler() {
            @Override
            public Throwable handleError(RetrofitError cause) {
                cause.printStackTrace();
                return cause;
            }
        });
        return builder.build().create(claz);
    }

    /**
     * Returns a header shaped as Signature
     * keyId="…",algorithm="hmac-sha256",headers="date",signature="…", or an empty string if
     * signing throws.
     */
    private static String mergeAuthorization(String date) {
        String appKey = "YOUR_APP_KEY";
        String secret = "YOUR_APP_SECRET";
        StringBuilder auth = new StringBuilder("Signature keyId=\"");
        auth.append(appKey);
        auth.append("\",algorithm=\"hmac-sha256\",headers=\"date\",signature=\"");
        // The signed text is "date: " followed by the header value, matching headers="date" in the
        // header.
        StringBuilder signingString = new StringBuilder("date: ");
        signingString.append(date);
        try {
            // Base64.DEFAULT appends a line break, which trim removes so the quoted signature
            // stays on one header line.
            auth.append(new String(Base64.encode(HmacUtils.encryptHMAC(signingString.toString().getBytes(), secret, "HmacSHA256"), Base64.DEFAULT)).trim());
            auth.append("\"");
        } catch (Exception e) {
            e.printStackTrace();
            // Discards the partly built prefix so that no half header is sent; the Authorization
            // header is then empty.
            auth = new StringBuilder("");
        }
        return auth.toString();
    }

}
