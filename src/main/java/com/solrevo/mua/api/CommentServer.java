/*
 * Declares the comment endpoints: adding a comment through a form-encoded PUT and deleting one by
 * id, both asynchronous.
 */
package com.solrevo.mua.api;

import com.solrevo.mua.api.pojo.Comment;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface CommentServer {
    /**
     * Each target id (show, goods, experience) and the referred user are sent as separate form
     * fields of the same request.
     */
    @PUT("/api/comments")
    @FormUrlEncoded
    void put(@Field("body") String body,
             @Field("userId") String userId,
             @Field("showId") String showId,
             @Field("goodsId") String goodsId,
             @Field("experienceId") String experienceId,
             @Field("referUserId") String referUserId,
             @Field("referUserName") String referUserName,
             Callback<Comment> commentCallback);

    /**
     * The callback receives the raw Response, so no body is parsed.
     */
    @DELETE("/api/comments/{cid}")
    void delete(@Path("cid") String cid, Callback<Response> cb);
}
