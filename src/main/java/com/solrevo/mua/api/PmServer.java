/*
 * Private messages: sending one, and paging a two-user conversation ten at a time.
 */
package com.solrevo.mua.api;

import com.solrevo.mua.api.pojo.message.Message;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface PmServer {
    /**
     * The sent message comes back through the callback as a Message.
     */
    @FormUrlEncoded
    @POST("/api/pmessages/")
    void send(@Field("fromUserId") String from, @Field("toUserId") String to,
              @Field("body") String body, Callback<Message> cb);

    /**
     * @param msgId 最后一条消息的objectId，用于分页取更早的消息
     */
    @GET("/api/pmessages/session?limit=10")
    void session(@Query("me") String me, @Query("other") String other, @Query("before") String msgId, Callback<MsgResults> cb);

    /**
     * Unwraps the "results" array of a session page.
     */
    class MsgResults {
        public ArrayList<Message> results;
    }

}
