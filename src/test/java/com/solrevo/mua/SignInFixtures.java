package com.solrevo.mua;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.db.LocalDataManager;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * What the sign-in, settings and share tests share: storing a seed user as the app does, reading
 * the stand-in's records, and finding a view by its text.
 */
public class SignInFixtures {

    /** Stores a seed user and its sign-in token the way the login screens do. */
    public static void login(String uid, String from) {
        User user = new User();
        user.setId(uid);
        user.setName(uid);
        LocalDataManager.saveUser(user);
        LocalDataManager.OpenToken token = new LocalDataManager.OpenToken("openid-" + uid, from, "token-" + uid, uid);
        token.refreshToken = "refresh-" + uid;
        LocalDataManager.saveToken(token);
    }

    /**
     * The records of one table of the stand-in's Data; the running server is the one MuaTestRunner
     * started outside Robolectric's class loader.
     */
    public static JsonArray records(String table) {
        try {
            Class<?> server = ClassLoader.getSystemClassLoader().loadClass("com.solrevo.mua.server.StandInServer");
            Field running = server.getDeclaredField("running");
            running.setAccessible(true);
            Field data = server.getDeclaredField("data");
            data.setAccessible(true);
            Object d = data.get(running.get(null));
            Field t = d.getClass().getDeclaredField(table);
            t.setAccessible(true);
            synchronized (d) {
                return new JsonParser().parse(((Map<?, ?>) t.get(d)).values().toString()).getAsJsonArray();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The first record of a table whose field has the value, or null. */
    public static JsonObject find(String table, String field, String value) {
        JsonArray records = records(table);
        for (int i = 0; i < records.size(); i++) {
            JsonObject o = records.get(i).getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && value.equals(o.get(field).getAsString())) {
                return o;
            }
        }
        return null;
    }

    /** The view under root that shows the text. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
