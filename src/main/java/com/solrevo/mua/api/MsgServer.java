/*
 * Notification and show-comment feeds for a user, paged by a before cursor.
 */
package com.solrevo.mua.api;

import com.solrevo.mua.api.pojo.Notify;
import com.solrevo.mua.api.pojo.message.ShowComments;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface MsgServer {

    /**
     * Blocking; ten items per page, and the results list is unwrapped from "results".
     */
    @GET("/api/users/{uid}/notify?limit=10")
    NotifyResult getNotify(@Path("uid") String uid, @Query("before") String beforeId);

    /**
     * Asynchronous, with twenty items per page, unlike getNotify's ten.
     */
    @GET("/api/users/{uid}/showcomments?limit=20")
    void getComment(@Path("uid") String uid,@Query("before") String before,Callback<CommentResults> cb);

    class NotifyResult {
        public ArrayList<Notify> results;
    }
    class CommentResults {
        public ArrayList<ShowComments> results;
    }
}
