/*
 * Synchronous, blocking calls for paging experiences, paging an experience's comments and deleting
 * a comment.
 */
package com.solrevo.mua.api;

import com.solrevo.mua.api.pojo.CommentList;
import com.solrevo.mua.api.pojo.Exp4;

import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ExperienceServer {

    /**
     * Pages ten at a time, continuing from the last item's id and publish time.
     */
    @GET("/view/experience?limit=10")
    Exp4 getPage(@Query("beforeId") String beforeId,@Query("beforePublishAt") String beforePublishAt);

    /**
     * Hits the same path as CommentServer.delete, but blocks and returns the body as a String.
     */
    @DELETE("/api/comments/{commentid}")
    String deleteComment(@Path("commentid") String cid);

    @GET("/api/experiences/{expid}/commentlist?limit=10")
    CommentList comments(@Path("expid") String experienceId,@Query("before") String before);

}
