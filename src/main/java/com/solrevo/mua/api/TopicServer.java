package com.solrevo.mua.api;

import com.solrevo.mua.api.pojo.ShowList;
import com.solrevo.mua.api.pojo.Topic;
import com.solrevo.mua.api.pojo.TopicList;
import com.solrevo.mua.api.pojo.TopicResult;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Home topics and the shows in each topic. All calls except getUserTopic block.
 */
public interface TopicServer {

    /**
     * Retrofit repeats the array as topicCategory=a&topicCategory=b. before is a paging cursor,
     * null for the first page.
     */
    @GET("/view/home")
    TopicList getTopicList(@Query("limit") int limit,
                           @Query("topicCategory") int[] topicCategory,
                           @Query("before") String before);

    /**
     * starCount limits how many stars come with each show. userId may be null.
     */
    @GET("/api/topics/{id}/showlist1")
    ShowList getTopicShow(@Path("id") String id,
                          @Query("limit") int limit,
                          @Query("starCount") int starCount,
                          @Query("before") String before,
                          @Query("userId") String userId);

    @GET("/api/topics/{id}")
    Topic getTopic(@Path("id") String id);

    @GET("/api/topics/byTagTitle")
    TopicResult getTopicByTitle(@Query("title") String title);

    @GET("/api/users/{uid}/topics")
    void getUserTopic(@Path("uid") String uid, Callback<List<Topic>> cd);

}
