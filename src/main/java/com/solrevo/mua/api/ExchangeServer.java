package com.solrevo.mua.api;

import com.solrevo.mua.api.pojo.exchange.Address;
import com.solrevo.mua.api.pojo.exchange.Exchange;
import com.solrevo.mua.api.pojo.exchange.Record;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Meng-value exchange: the offers, exchanging one, the user's records and delivery addresses.
 * Calls without a Callback block the calling thread. The user is the meId that Agent adds.
 */
public interface ExchangeServer {

    @GET("/api/users/{uid}/addresses")
    ArrayList<Address> userAddr(@Path("uid") String uid);

    @FormUrlEncoded
    @PUT("/api/addresses")
    Address addAddr(@Field("addressee") String addressee,
                    @Field("mobile") String mobile,
                    @Field("location") String location,
                    @Field("userId") String uid);

    /**
     * addressId is left out when null (offers that need no address).
     */
    @FormUrlEncoded
    @POST("/api/exchanges/exchange")
    RecordResult exchange(@Field("exchangeId") String exchangeId, @Field("addressId") String addressId);

    @FormUrlEncoded
    @POST("/api/exchanges/exchange")
    void exchange(@Field("exchangeId") String exchangeId, @Field("addressId") String addressId,
                  Callback<RecordResult> cb);

    /**
     * Offers ordered by value, after the offer given by beforeId and beforeValue (both null for
     * the first page).
     */
    @GET("/api/exchanges")
    ExchangeResults list(@Query("limit") int limit,
                         @Query("beforeId") String beforeId,
                         @Query("beforeValue") String beforeValue);

    /**
     * The user's exchange records, older than the record with id before.
     */
    @GET("/api/exchanges/records")
    RecordResults record(@Query("limit") int limit, @Query("before") String beforeId);

    /**
     * The record made by an exchange, under a "result" key.
     */
    class RecordResult {
        public Record result;

        public Record getResult() {
            return result;
        }
    }

    class ExchangeResults {
        public ArrayList<Exchange> results;

        public ArrayList<Exchange> getResults() {
            return results;
        }
    }

    class RecordResults {
        public ArrayList<Record> results;

        public ArrayList<Record> getResults() {
            return results;
        }
    }
}
