package com.solrevo.mua.api;

import com.solrevo.mua.api.pojo.Comment;
import com.solrevo.mua.api.pojo.Goods;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Shop goods and their comments. byAge blocks the calling thread.
 */
public interface GoodsServer {

    @GET("/api/goods/{id}/info")
    void getGoods(@Path("id") String goodsId, Callback<GoodsResult> cb);

    @GET("/api/goods/{id}/commentlist")
    void commentList(@Path("id") String goodsId, Callback<CommentResults> cb);

    /**
     * The goods of one age section, older than the goods with id before (null for the first
     * page).
     */
    @GET("/api/goods/byAge")
    GoodsResults byAge(@Query("ageSection") String sectionId,
                       @Query("before") String before,
                       @Query("limit") int limit);

    /**
     * One goods under a "result" key.
     */
    class GoodsResult {
        public Goods result;
    }

    class CommentResults {
        public ArrayList<Comment> results;
    }

    class GoodsResults {
        public List<Goods> results;

        public List<Goods> getResults() {
            return results;
        }
    }
}
