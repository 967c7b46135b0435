package com.solrevo.mua.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects from one screen to another inside the process, by key, for data too large or not
 * meant for an Intent. Entries stay until replaced.
 */
public class Holder {
    private static final Map<String, Object> objects = new HashMap<String, Object>();

    public static synchronized void put(String key, Object value) {
        objects.put(key, value);
    }

    public static synchronized Object get(String key) {
        return objects.get(key);
    }
}
