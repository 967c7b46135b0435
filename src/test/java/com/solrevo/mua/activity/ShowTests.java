package com.solrevo.mua.activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

/** What the tests of the topic and show screens share: talking to the server stand-in as another client would. */
class ShowTests {

    /** One call to the stand-in; json (may be null) is the request body. */
    static JsonElement call(String method, String path, String json) {
        try {
            Request.Builder builder = new Request.Builder().url(System.getProperty("mua.server") + path);
            builder.method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
            return new JsonParser().parse(new OkHttpClient().newCall(builder.build()).execute().body().string());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The show as the user me sees it now. */
    static JsonObject show(String id, String me) {
        return call("GET", "api/shows/" + id + "/info?meId=" + me, null).getAsJsonObject().getAsJsonObject("result");
    }

    /** Posts a show of uid into a topic, with pictures given as image host keys; returns its id. */
    static String newShow(String uid, String topicId, String note, String... pics) {
        JsonObject body = new JsonObject();
        body.addProperty("userId", uid);
        body.addProperty("topicId", topicId);
        body.addProperty("note", note);
        JsonArray array = new JsonArray();
        for (String pic : pics) {
            array.add(pic);
        }
        body.add("pics", array);
        JsonElement reply = call("PUT", "api/shows/pics", body.toString());
        return reply.getAsJsonObject().getAsJsonObject("result").get("id").getAsString();
    }

    static void comment(String uid, String showId, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("userId", uid);
        body.addProperty("showId", showId);
        body.addProperty("body", text);
        call("PUT", "api/comments", body.toString());
    }
}
