/*
 * Registers or deactivates the device installation for push, and posts user feedback.
 */
package com.solrevo.mua.api;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.PUT;

public interface MuaServer {
    /**
     * All device and version details travel as form fields; versionCode is sent as an int.
     */
    @FormUrlEncoded
    @PUT("/api/Installations")
    void active(@Field("userId") String userId,
                @Field("deviceType") String deviceType,
                @Field("platform") String platform,
                @Field("system") String iOSversion,
                @Field("appVersion") String versionName,
                @Field("appBuildVersion") int versionCode,
                @Field("deviceToken") String deviceId,
                Callback<Map> cb);

    /**
     * Uses the same PUT path as active, but sends a status field in place of the device details.
     */
    @FormUrlEncoded
    @PUT("/api/Installations")
    void deActive(@Field("userId") String userId,
                @Field("deviceType") String deviceType,
                @Field("status") String status,
                Callback<Object> cb);

    /**
     * The map is serialized by the converter as the JSON request body.
     */
    @POST("/api/feedbacks")
    void sendFeed(@Body Map body, Callback<Map> cb);
}
