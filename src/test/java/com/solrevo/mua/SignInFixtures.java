package com.solrevo.mua;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrevo.mua.activity.ShowDetailActivity;
import com.solrevo.mua.activity.SplashActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: storing a user of the stand-in as the app does after sign-in, reading the
 * stand-in's records and requests, finding a view by its text and reading a text view, starting
 * from the splash screen, and sharing a show from its page.
 */
public class SignInFixtures {

    /** Stores a user, as the server has it, and its sign-in token the way the login screens do. */
    public static void login(String uid, String from) {
        LocalDataManager.saveUser(Agent.getUserServer().info(uid));
        LocalDataManager.OpenToken token = new LocalDataManager.OpenToken("openid-" + uid, from, "token-" + uid, uid);
        token.refreshToken = "refresh-" + uid;
        LocalDataManager.saveToken(token);
    }

    /** The records of one table of the running stand-in's Data. */
    public static JsonArray records(String table) {
        try {
            Field data = StandInServer.class.getDeclaredField("data");
            data.setAccessible(true);
            Object d = data.get(StandInServer.start());
            Field t = d.getClass().getDeclaredField(table);
            t.setAccessible(true);
            synchronized (d) {
                return new JsonParser().parse(((Map<?, ?>) t.get(d)).values().toString()).getAsJsonArray();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** How many requests the running stand-in has had that start with prefix ("GET /api/..."). */
    public static int requests(String prefix) {
        int n = 0;
        for (String r : StandInServer.start().requests.toArray(new String[0])) {
            n += r.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    /** The first record of a table whose field has the value, or null. */
    public static JsonObject find(String table, String field, String value) {
        for (JsonElement e : records(table)) {
            if (value.equals(text(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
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

    /** The child of list (a row) that holds a view showing the text. */
    public static View rowWith(ViewGroup list, String text) {
        View row = withText(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The text of the text view id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity in, int id) {
        return text(in.getWindow().getDecorView(), id);
    }

    /** Opens the app at its splash screen and runs the main looper's clock until the splash finishes. */
    public static SplashActivity splash() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MuaTestRunner.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            return splash.isFinishing();
        });
        return splash;
    }

    /** How many share bonuses the stand-in has booked for the user and show. */
    public static int shareBonuses(String uid, String showId) {
        int n = 0;
        for (JsonElement e : records("mengLogs")) {
            JsonObject log = e.getAsJsonObject();
            if (uid.equals(text(log, "userId")) && "share".equals(text(log, "type")) && Objects.equals(showId, text(log, "showId"))) {
                n++;
            }
        }
        return n;
    }

    /** Opens a show's page and taps its share button and then the target in the share sheet. */
    public static ShowDetailActivity shareShow(String showId, String target) {
        final ShowDetailActivity detail = Robolectric.buildActivity(ShowDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowDetailActivity.class)
                        .putExtra(ShowDetailActivity.ARG_ID, showId)).setup().get();
        MuaTestRunner.waitFor(() -> detail.findViewById(R.id.btn_show_share) != null);
        detail.findViewById(R.id.btn_show_share).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), target).performClick();
        return detail;
    }

    /** Waits for an activity started from the context; the main looper's clock runs on, as Volley's image loader batches its answers. */
    public static Intent nextStarted(final Context context) {
        MuaTestRunner.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            return shadowOf((ContextWrapper) context).peekNextStartedActivity() != null;
        });
        return shadowOf((ContextWrapper) context).getNextStartedActivity();
    }
}
