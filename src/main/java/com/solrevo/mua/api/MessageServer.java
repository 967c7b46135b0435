/*
 * Blocking lookups of a user's contacts and message status, each unwrapped from a JSON envelope.
 */
package com.solrevo.mua.api;

import com.solrevo.mua.api.pojo.message.Contact;
import com.solrevo.mua.api.pojo.message.Msgstatus;

import java.util.ArrayList;

import retrofit.http.GET;
import retrofit.http.Path;

public interface MessageServer {

    @GET("/api/users/{uid}/contacts")
    ContactResults contacts(@Path("uid") String uid);

    @GET("/api/users/{uid}/msgstatus")
    StatusResult msgstatus(@Path("uid") String uid);

    /**
     * Mirrors a response whose list sits under "results".
     */
    class ContactResults {
        public ArrayList<Contact> results;
    }

    /**
     * Mirrors a response whose single object sits under "result".
     */
    class StatusResult {
        public Msgstatus result;
    }
}
