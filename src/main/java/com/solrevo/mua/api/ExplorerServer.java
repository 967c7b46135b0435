/*
 * Fetches the explorer main page in one blocking call.
 */
package com.solrevo.mua.api;

import com.solrevo.mua.api.pojo.Explorer3;

import retrofit.http.GET;

public interface ExplorerServer {

    @GET("/view/explorer/v3")
    Explorer3 getMainPage();
}
