/*
 * Order and payment endpoints; Agent builds this client with an @Expose-only Gson converter.
 */
package com.solrevo.mua.api;

import com.solrevo.mua.api.pojo.exchange.Address;
import com.solrevo.mua.store.pojo.Credential;
import com.solrevo.mua.store.pojo.MemoryMeta;
import com.solrevo.mua.store.pojo.Order;
import com.solrevo.mua.store.pojo.OrderHistory;
import com.solrevo.mua.store.pojo.StoryBook;
import com.google.gson.annotations.Expose;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;

public interface MemoryStoreServer {
    /**
     * Asynchronous; the list arrives through the callback.
     */
    @GET("/api/goods/muamemory1")
    void getGoods(Callback<List<MemoryMeta>> cb);

    @FormUrlEncoded
    @POST("/api/orders/reserve")
    Reserver reserve(@Field("goodsId") String id, @Field("mmType") String mmType);

    @POST("/api/Orders/new1")
    OrderResult order(@Body Order order);

    /**
     * Blocking overload; the next method posts to the same path and delivers the result through a
     * callback instead.
     */
    @FormUrlEncoded
    @POST("/api/orders/pay")
    OrderResult pay(@Field("orderId") String orderId,@Field("userId") String userId);
    @FormUrlEncoded
    @POST("/api/orders/pay")
    void pay(@Field("orderId") String orderId,@Field("userId") String userId,Callback<OrderResult> cb);

    /**
     * The id goes as a form field, besides the meId query parameter that Agent's interceptor adds.
     */
    @FormUrlEncoded
    @POST("/api/orders/list")
    List<OrderHistory> getOrderHistory(@Field("meId") String id);

    /**
     * The story books that can be ordered.
     */
    @GET("/api/storybooks")
    void getStoryBooks(Callback<List<StoryBook>> cb);


    class OrderResult {
        @Expose
        public String id;
        @Expose
        public Credential credential;
    }

    /**
     * Response of reserve: delivery address, the user's mengValue and the reserved goods.
     */
    class Reserver {
        public Address address;
        public float mengValue;
        public MemoryMeta goods;
    }
}
