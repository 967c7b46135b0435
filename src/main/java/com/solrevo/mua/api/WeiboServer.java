/*
 * Blocking fetch of a Weibo user's public profile by access token and uid.
 */
package com.solrevo.mua.api;

import com.solrevo.mua.util.AsyncHttpUtil;
import retrofit.http.GET;
import retrofit.http.Query;

public interface WeiboServer {

    /**
     * The Weibo base URL for this interface. Agent.build's three-argument form takes an endpoint,
     * but its interceptor still adds the Date, Authorization and meId values.
     */
    public static final String endPoint = AsyncHttpUtil.WEIBO_API;

    @GET("/2/users/show.json")
    UserInfo userInfo(@Query("access_token") String token,@Query("uid") String openid);

    /**
     * All fields, the counts included, are declared as strings, so numbers are kept as their text.
     */
    class UserInfo{
        public String created_at;
        public String description;
        public String friends_count;
        public String followers_count;
        public String gender;
        public String id;
        public String lang;
        public String location;
        public String avatar_large;
        public String screen_name;
        public String statuses_count;
        public String url;
    }
}
