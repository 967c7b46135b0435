package com.solrevo.mua.api;

import com.solrevo.mua.api.pojo.CommentList;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.store.pojo.ShowPics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Shows: posting, paging, starring, voting, reporting and their comments. Calls without a
 * Callback block the calling thread. starCount is how many star users come with each show.
 */
public interface ShowServer {

    /**
     * Changes the note of a show; body holds "note".
     */
    @PUT("/api/shows/{id}/appendinfo")
    Show appendInfo(@Path("id") String showId, @Body Map<String, String> body);

    /**
     * Posts a text show: topicId, userId, note, category.
     */
    @PUT("/api/shows")
    ShowResult createShow(@Body Map<String, Object> show);

    /**
     * Posts a show with pictures and vote choices: topicId, userId, note, category, choices,
     * pics.
     */
    @PUT("/api/shows/pics")
    ShowResult createPicsShow(@Body Map<String, Object> show);

    /**
     * Shows carrying a tag (or brand, tagType 10), older than the show with id before.
     */
    @GET("/api/shows/bytag")
    ShowResults byTag(@Query("title") String tagTitle,
                      @Query("before") String before,
                      @Query("starCount") int starCount,
                      @Query("limit") int limit,
                      @Query("type") int tagType);

    @GET("/api/shows/{id}/info")
    void byId(@Path("id") String showId, Callback<ShowResult> cb);

    /**
     * A page of 10 comments, older than the comment with id before (null for the first page).
     */
    @GET("/api/shows/{id}/commentlist?limit=10")
    CommentList comments(@Path("id") String showId, @Query("before") String before);

    /**
     * Same comment route as CommentServer.delete, but blocking. The body is not read.
     */
    @DELETE("/api/comments/{commentid}")
    Response deleteComment(@Path("commentid") String commentId);

    /**
     * The shows of the users that uid follows, older than the show with id before.
     */
    @GET("/api/users/{uid}/followedShows")
    void flowed(@Path("uid") String uid,
                @Query("limit") int limit,
                @Query("before") String before,
                @Query("starCount") int starCount,
                Callback<ShowResults> cb);

    /**
     * The user's own shows, ordered by tokenAt (when the photo was taken), older than the show
     * given by beforeId and beforeTokenAt.
     */
    @GET("/api/users/{uid}/shows")
    ArrayList<Show> myShow(@Path("uid") String uid,
                           @Query("starCount") int starCount,
                           @Query("beforeId") String beforeId,
                           @Query("beforeTokenAt") String beforeTokenAt,
                           @Query("limit") int limit);

    /**
     * The reply body is not read.
     */
    @FormUrlEncoded
    @PUT("/api/starshows")
    void star(@Field("userId") String uid, @Field("showId") String showId,
              Callback<com.squareup.okhttp.Response> cb);

    @DELETE("/api/shows/{id}")
    void delete(@Path("id") String showId, Callback<com.squareup.okhttp.Response> cb);

    /**
     * reporter is the device's ANDROID_ID with an "android." prefix.
     */
    @FormUrlEncoded
    @POST("/api/shows/{id}/report")
    void report(@Path("id") String showId, @Field("reporter") String reporter,
                Callback<com.squareup.okhttp.Response> cb);

    /**
     * params: index, meId, showId, text of the chosen option.
     */
    @POST("/api/votes")
    void vote(@Body Map<String, Object> params, Callback<Object> cb);

    /**
     * The user's shows as photo lists, older than the show with tokenAt before (null for the
     * first page).
     */
    @GET("/api/users/{uid}/pics")
    void getPics(@Path("uid") String uid, @Query("before") String before, Callback<List<ShowPics>> cb);

    /**
     * One show under a "result" key.
     */
    class ShowResult {
        public Show result;
    }

    /**
     * A page of shows under a "results" key.
     */
    class ShowResults {
        public ArrayList<Show> results;

        public ArrayList<Show> getResults() {
            return results;
        }
    }
}
