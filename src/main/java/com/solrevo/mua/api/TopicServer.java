package com.solrevo.mua.api;

import com.solrevo.mua.api.pojo.ShowList;
import com.solrevo.mua.api.pojo.Topic;
import com.solrevo.mua.api.pojo.TopicList;
import com.solrevo.mua.api.pojo.TopicResult;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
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
    void getUserTopic(@Path("uid") String uid, Callback<List<Topic>> cb);

    /**
     * Topics whose title matches: the form carries "text" and "me" (the searching user).
     */
    @FormUrlEncoded
    @POST("/api/topics/search")
    void search(@FieldMap Map<String, String> options, Callback<List<Topic>> cb);

    /**
     * Creates a topic of the user (the meId that Agent adds); cover is the uploaded picture's URL.
     * The new topic comes back under "result".
     */
    @FormUrlEncoded
    @POST("/api/topics")
    TopicResult postTopic(@Field("title") String title,
                          @Field("category") int category,
                          @Field("cover") String cover,
                          @Field("des") String des);

    /**
     * Changes the description of the topic; the topic comes back under "result".
     */
    @FormUrlEncoded
    @PUT("/api/topics/{id}")
    TopicResult updateTopic(@Path("id") String id, @Field("des") String des);

}
