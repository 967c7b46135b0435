/*
 * Extends the loopj AsyncHttpClient so that each request it sends carries a Date header and an
 * Authorization header signed over that date. The date comes from DateUtils and is set on the
 * client just before the request is handed to the base class. The signature is an HMAC-SHA256 of a
 * date line, encoded in Base64. Static helpers download a URL into a file, retrying on failure and
 * running a callback on success.
 */
package com.solrevo.mua.http;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.solrevo.mua.util.AsyncHttpUtil;
import com.solrevo.mua.util.DateUtils;
import com.solrevo.mua.util.HmacUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class MuaAsyncHttpClient extends AsyncHttpClient{

    private final static String TAG = MuaAsyncHttpClient.class.getName();



    @Override
    protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
                                        HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
        // 获得请求时的Utc时间
        String date = DateUtils.getCurrentDate();
        // 请求头设置发送请求时的Utc时间
        this.addHeader("Date", date);
        // 请求头设置认证Authorization
        this.addHeader("Authorization", mergeAuthorization(date));
        return super.sendRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
    }

    private String mergeAuthorization(String date)
    {
        String keyId = "YOUR_KEY_ID";
        String hmacsha256 = "hmac-sha256";
        String secret = "YOUR_HMAC_SECRET";
        String headers = "date";

        // The result takes the form Signature
        // keyId="…",algorithm="hmac-sha256",headers="date",signature="<base64>"; the closing quote
        // is added only once signing succeeds.
        String auth = "Signature keyId=\"" + keyId + "\"," +
                "algorithm=\"" + hmacsha256 + "\"," +
                "headers=\"" + headers + "\"," +
                "signature=\"";

        Log.i(TAG,"date:"+date);

        // The signed text is the lower-case header name, a colon, a space and the date value,
        // matching headers="date".
        String beforeHmac = "date: "+date;
        try {
            //hmac
            byte[] hmacByte = HmacUtils.encryptHMAC(beforeHmac.getBytes(), secret, "HmacSHA256");
            //base64
            auth += new String(Base64.encode(hmacByte, Base64.DEFAULT)).trim();
            auth += "\"";
        }catch (Exception e){
            Log.i(TAG,"hmac failed");
            e.printStackTrace();
            // If signing fails, the header is still added, but with an empty value.
            auth = "";
        }

        return auth;
    }



    public static void downloadFile(final String url, final String filePath,final String name,final Runnable callback,final int ttl){

        // mkdirs creates any missing parent folders before the target file is opened.
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        AsyncHttpUtil.getClient().get(url, new FileAsyncHttpResponseHandler(new File(dir,name)) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {


                // Each failure retries with ttl minus one until ttl reaches 1, so ttl 10 allows up
                // to 10 attempts in all and ttl 1 allows a single attempt.
                if(ttl-1>0){
                    downloadFile(url, filePath, name, callback,ttl-1);

                    Log.i(TAG,name+"："+"下载失败，开始重新下载"+", TTL="+ttl);
                }else{
                    Log.i(TAG,name+": "+"下载失败,不再重试");
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {

                // The callback runs only after a successful download; when every attempt fails,
                // the caller gets no call at all.
                if(callback != null){
                    callback.run();
                }

                Log.i(TAG,name+"："+"下载成功");
                Log.i(TAG,name+" downloading stop："+System.currentTimeMillis());
            }
        });

    }

    public static void downloadFile(final String url, final String filePath,final String name,final Runnable callback) {

        // Uses the default of 10 attempts.
        downloadFile(url,filePath,name,callback,10);
    }

    public static void downloadFile(final String url, final String filePath,final String name) {

        downloadFile(url,filePath,name,null,10);
    }
}
