/*
 * Searches and recommends tags and brands; most calls block, and the two by-id or by-title lookups
 * use callbacks.
 */
package com.solrevo.mua.api;

import com.solrevo.mua.api.pojo.Brand;
import com.solrevo.mua.api.pojo.Tag;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface TagServer {

    /**
     * Title, type and result cap are sent as form fields of a POST, not as query parameters.
     */
    @POST("/api/tags/search")
    @FormUrlEncoded
    TagResults search(@Field("title") String title, @Field("type") int type, @Field("limit") int limit);

    @FormUrlEncoded
    @POST("/api/brands/search")
    BrandResults searchBrand(@Field("title") String title, @Field("limit") int limit);

    @GET("/api/tags/{id}")
    void findById(@Path("id") String id, Callback<Tag> callback);

    @GET("/api/tags/recommend")
    TagResults recommend(@Query("type") int type);

    /**
     * The match comes back as a single Tag under "results", hence TagResult rather than
     * TagResults.
     */
    @GET("/api/brands/info")
    void findBrandByTitle(@Query("title") String title, Callback<TagResult> callback);

    /**
     * Returns a bare JSON array, sorted by title through the filter in the path.
     */
    @GET("/api/brands?filter[order]=title ASC")
    ArrayList<Brand> recommendBrand();

    /**
     * TagResults and BrandResults unwrap a list under "results", and TagResult a single object
     * under the same key.
     */
    class TagResults {
        public ArrayList<Tag> results;
    }
    class TagResult {
        public Tag results;
    }

    class BrandResults {
        public ArrayList<Brand> results;
    }


}
