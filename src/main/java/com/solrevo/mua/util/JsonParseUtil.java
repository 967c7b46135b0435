package com.solrevo.mua.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solrevo.mua.api.pojo.Goods;
import com.solrevo.mua.bean.CommentBean;
import com.solrevo.mua.bean.MessageBean;
import com.solrevo.mua.bean.StarDetailBean;
import com.solrevo.mua.bean.TagBean;
import com.solrevo.mua.bean.UserBean;

import java.io.IOException;
import java.util.List;

/**
 * Reads the server's JSON replies into the old beans with Jackson.
 * <p/>
 * A reply comes in one of three shapes: a list ([...]), a wrapper whose "results" (or "result")
 * holds the list or a single item, or a single item ({...}). Every parse method first turns the
 * reply into a list with {@link #transformJson(String)}, so each answers a list; it answers null
 * when the reply cannot be read.
 */
public class JsonParseUtil {

    public static ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * The reply as a JSON array: a list stays as it is, the content of "results" or "result" is
     * taken out of its wrapper, and a single item becomes a list of one. Text that is not JSON
     * comes back unchanged.
     */
    public static String transformJson(String json) {
        JsonNode node;
        try {
            node = objectMapper.readTree(json);
        } catch (IOException e) {
            e.printStackTrace();
            return json;
        }
        if (node == null || node.isArray()) {
            return json;
        }
        if (node.isObject()) {
            JsonNode content = node.has("results") ? node.get("results") : node.get("result");
            if (content != null) {
                node = content;
            }
        }
        if (node.isArray()) {
            return node.toString();
        }
        return "[" + node.toString() + "]";
    }

    private static <T> List<T> parseList(String json, TypeReference<List<T>> type) {
        try {
            return objectMapper.readValue(transformJson(json), type);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<CommentBean> parseCommentJson(String json) {
        return parseList(json, new TypeReference<List<CommentBean>>() {
        });
    }

    public static List<Goods> parseGoods(String json) {
        return parseList(json, new TypeReference<List<Goods>>() {
        });
    }

    public static List<MessageBean> parseMessage(String json) {
        return parseList(json, new TypeReference<List<MessageBean>>() {
        });
    }

    public static List<StarDetailBean> parseStarDetail(String json) {
        return parseList(json, new TypeReference<List<StarDetailBean>>() {
        });
    }

    public static List<TagBean> parseTagJson(String json) {
        return parseList(json, new TypeReference<List<TagBean>>() {
        });
    }

    public static List<UserBean> parseUser(String json) {
        return parseList(json, new TypeReference<List<UserBean>>() {
        });
    }
}
