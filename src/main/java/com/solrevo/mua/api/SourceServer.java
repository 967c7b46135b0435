/*
 * Blocking fetches of static resources: a book layout by file name and the memory config map.
 */
package com.solrevo.mua.api;

import com.solrevo.mua.store.pojo.BookLayout;
import com.solrevo.mua.store.pojo.MemoryConfig;

import java.util.Map;

import retrofit.http.GET;
import retrofit.http.Path;

public interface SourceServer {

    /**
     * The file name fills the last path segment under /mua/.
     */
    @GET("/mua/{file}")
    BookLayout getBookLayout(@Path("file") String file);

    @GET("/mua/config.json")
    Map<String, MemoryConfig> getMemoryConfig();
}
