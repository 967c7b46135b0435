/*
 * WeChat OAuth: exchanges an authorization code for an access token, then fetches the user's
 * profile with that token. token must run first, since userInfo needs its access_token and openid.
 */
package com.solrevo.mua.api;

import com.solrevo.mua.util.AsyncHttpUtil;
import retrofit.http.GET;
import retrofit.http.Query;

public interface WeixinServer {

    /**
     * The WeChat API base URL, kept here for building this client against a non-default endpoint.
     */
    public static final String endPoint = AsyncHttpUtil.WEIXIN_API;
    /**
     * grant_type is fixed to authorization_code, so only appid, secret and the one-time code vary.
     */
    @GET("/sns/oauth2/access_token?grant_type=authorization_code")
    Token token(@Query("appid") String appid,@Query("secret") String secret,@Query("code") String code);

    /**
     * Language is fixed to zh_CN in the path, so the profile text comes back in that locale.
     */
    @GET("/sns/userinfo?lang=zh_CN")
    UserInfo userInfo(@Query("access_token") String token,@Query("openid") String openid);

    /**
     * errcode is an int, so it stays 0 when the response has no such key; expires_in is kept as a
     * string.
     */
    class Token{
        public String access_token;
        public int errcode;
        public String openid;
        public String expires_in;
        public String refresh_token;
        public String scope;
        public String unionid;
    }
    /**
     * sex and the location fields are kept as strings, and errcode as an int that defaults to 0
     * when absent.
     */
    class UserInfo{
        public String city;
        public String province;
        public String country;

        public int errcode;
        public String openid;
        public String headimgurl;
        public String nickname;
        public String unionid;
        public String appid;
        public String sex;
    }
}
