package com.solrevo.mua.api;

import com.solrevo.mua.api.pojo.UserBase;

import java.util.ArrayList;
import java.util.List;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Blocking fetch of shows a user starred, with a limited sample of starring users per show.
 */
public interface StarServer {

    /**
     * starCount and limit are fixed in the path; only the before cursor varies between pages.
     */
    @GET("/api/users/{uid}/showstars?starCount=32&limit=10")
    StarredShowsWrap starredShow(@Path("uid") String uid, @Query("before") String before);
    /**
     * The response nests users and shows under "results".
     */
    class StarredShowsWrap {
        public StarredShows results;
    }
    class StarredShows {
        public ArrayList<UserBase> users;

        public ArrayList<Show> shows;
    }
    class Star {
        public UserBase user;
        public String id;
    }
    /**
     * stars holds sample entries, while starUsersCount carries the total count.
     */
    class Show {
        public String id;
        public String lastStarAt;
        public String pic;
        public int starUsersCount;
        public List<Star> stars ;
    }
}
