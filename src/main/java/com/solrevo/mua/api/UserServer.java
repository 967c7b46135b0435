/*
 * User accounts, social relations, baby profiles and meng value endpoints. Most lookups block and
 * return parsed objects. Follow, unfollow, meng and profile creation report back through
 * callbacks. incMeng takes its {type} path segment from the string constants declared here.
 */
package com.solrevo.mua.api;

import com.solrevo.mua.api.pojo.Profile;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.api.pojo.UserBase;
import com.solrevo.mua.api.pojo.UserResults;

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

public interface UserServer {

    /**
     * INC_MENG_STICK and INC_MENG_SHARE are the values passed as incMeng's type, which selects the
     * /api/mengvalues/{type} path.
     */
    String INC_MENG_STICK="showSTB";
    String INC_MENG_SHARE="share";
    /**
     * The map is sent as the JSON body; the created user is parsed as UserBase.
     */
    @PUT("/api/users")
    UserBase createUser(@Body Map params);


    @GET("/api/users/{userid}/info3")
    User info(@Path("userid") String userid);

    /**
     * me identifies the searching user separately from the meId query that Agent adds.
     */
    @FormUrlEncoded
    @POST("/api/users/search")
    SearchResult search(@Field("text") String text, @Field("me") String me);

    /**
     * The role filter is fixed in the path, so no argument selects it.
     */
    @GET("/api/users?filter[where][role]=5")
    List<User> superUsers();

    /**
     * The same path serves both lists; isFans is sent as an int query and picks which list is
     * returned.
     */
    @GET("/api/users/{meid}/followedUsers?limit=10")
    UserResults followUsers(@Path("meid") String meid,@Query("before") String before,
                            @Query("isFans") int isfans);

    @GET("/api/users/daren?limit=10")
    void topUser(@Query("before") String before,Callback<List<TopUser>> cb);

    @GET("/api/users/recommendedUsers")
    void recommendUsers(@Query("me") String meId, Callback<UserResults> cb);

    /**
     * Follow sends both ids as form fields of a PUT.
     */
    @FormUrlEncoded
    @PUT("/api/relations/follow")
    void flow(@Field("otherId") String otherid,@Field("userId") String userId, Callback<Response> cb);

    /**
     * Unfollow sends the same two ids as query parameters rather than form fields.
     */
    @DELETE("/api/relations/unfollow")
    void unFlow(@Query("otherId") String otherid,@Query("userId") String userId, Callback<Response> cb);

    //invoke /api/users/:id/updatewx
    @PUT("/api/users/{uid}/updatewx")
    Map updateUser(@Path("uid") String uid,@Body Map params);

    /**
     * The user arrives wrapped under "result" in UserResult.
     */
    @GET("/api/users/{uid}/mengvalue")
    void mengValue(@Path("uid") String uid, Callback<UserResult> cb);


    @GET("/api/users/{uid}/profiles")
    ArrayList<Profile> profile(@Path("uid") String uid);

    /**
     * The gender travels as an int and the birthday as a string, both in the form body.
     */
    @FormUrlEncoded
    @POST("/api/users/{uid}/profiles")
    void createBaby(@Path("uid") String uid,
                    @Field("name") String name, @Field("birthday") String birthday, @Field("gender") int gender, Callback<Profile> cb);

    /**
     * type is expected to be one of the INC_MENG constants above; showId names the show being
     * credited.
     */
    @FormUrlEncoded
    @POST("/api/mengvalues/{type}")
    void incMeng(@Path("type") String type, @Field("showId") String id, @Field("userId") String userId,Callback<Object> cb);

    /**
     * results starts as an empty list, so getResults stays non-null when the response has no
     * results key.
     */
    class SearchResult {
        List<UserBase> results = new ArrayList<>();

        public List<UserBase> getResults() {
            return results;
        }

        public void setResults(List<UserBase> results) {
            this.results = results;
        }
    }

    class UserResult {
        public User result;
    }

    /**
     * One entry of topUser; isFollowed starts false and is overwritten only when the response has
     * that key.
     */
    class TopUser {
        public boolean isFollowed=false;
        public String avatar;
        public String name;
        public String id;
        public ArrayList<Show> shows;
        public boolean recommend;
        public String recommendAt;
        public String title;
    }

}
