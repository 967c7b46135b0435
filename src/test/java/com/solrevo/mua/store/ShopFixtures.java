package com.solrevo.mua.store;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.EditTextActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.MemoryStoreServer;
import com.solrevo.mua.api.SourceServer;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.store.pojo.BookLayout;
import com.solrevo.mua.store.pojo.MemoryMeta;
import com.solrevo.mua.store.pojo.ShowPics;
import com.solrevo.mua.util.AsyncHttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.robolectric.Shadows.shadowOf;

/** What the shop tests start from: the seed's shop customer, its goods, layouts and photos. */
public final class ShopFixtures {
    /** The seed user whose (hidden) shows hold print-size photos. */
    public static final String USER = "ushop";

    /** Signs the shop customer in the way the app stores a sign-in. */
    public static void login() {
        login(USER);
    }

    public static void login(String uid) {
        LocalDataManager.saveToken(new LocalDataManager.OpenToken("openid", "weixin", "token", uid));
    }

    /** Signs out (the sign-in is kept in files that outlive a test). */
    public static void logout() {
        LocalDataManager.clear();
    }

    /** Runs the main looper, frames included, until the condition holds. */
    public static void until(final Callable<Boolean> condition) {
        MuaTestRunner.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    /** Clicks the shown view with that text, as the user would (buttons bound by android:onClick). */
    public static void click(Activity activity, String text) {
        click(activity, text, 0);
    }

    /** Clicks the index-th view (in layout order) with that text. */
    public static void click(Activity activity, String text, int index) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (int i = views.size() - 1; i >= 0; i--) {
            if (!text.equals(((TextView) views.get(i)).getText().toString())) {
                views.remove(i);
            }
        }
        if (views.size() <= index) {
            throw new AssertionError("no view " + text);
        }
        views.get(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown dialog's list whose items hold the view itemViewId, once it shows count items. */
    public static RecyclerView dialogList(Activity activity, final int itemViewId, final int count) {
        final View decor = activity.getWindow().getDecorView();
        until(() -> decor.findViewById(itemViewId) != null);
        View v = decor.findViewById(itemViewId);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        final RecyclerView list = (RecyclerView) v.getParent();
        until(() -> list.getChildCount() == count);
        return list;
    }

    /** Taps above the shown bottom dialog, which closes it (one DialogPlus shows at a time). */
    public static void closeDialog(Activity activity) {
        final View decor = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, decor.getWidth() / 2f, 10, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, decor.getWidth() / 2f, 10, 0));
        until(() -> decor.findViewById(R.id.dialogplus_outmost_container) == null);
    }

    /** Runs the EditTextActivity that from asked for, types text, confirms, and hands the result back. */
    public static void edit(Activity from, String text) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        EditTextActivity edit = Robolectric.buildActivity(EditTextActivity.class, request.intent).setup().get();
        ((EditText) edit.findViewById(R.id.edit_note)).setText(text);
        shadowOf(edit).clickMenuItem(R.id.action_settings);
        shadowOf(from).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /** A goods of the shop shelf (GET /api/goods/muamemory1). */
    public static MemoryMeta meta(String id) {
        final List<MemoryMeta> found = new ArrayList<>();
        Agent.build(MemoryStoreServer.class).getGoods(new Callback<List<MemoryMeta>>() {
            @Override
            public void success(List<MemoryMeta> goods, Response response) {
                found.addAll(goods);
            }

            @Override
            public void failure(RetrofitError error) {
                throw error;
            }
        });
        until(() -> !found.isEmpty());
        for (MemoryMeta m : found) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        throw new AssertionError("no goods " + id);
    }

    public static BookLayout layout(String file) {
        return Agent.build(SourceServer.class, AsyncHttpUtil.ASSETS, false).getBookLayout(file);
    }

    /** The first count of the shop customer's shows with photos, newest first (signed in as it). */
    public static ArrayList<ShowPics> shows(int count) {
        final ArrayList<ShowPics> found = new ArrayList<>();
        Agent.getShowServer().getPics(USER, null, new Callback<List<ShowPics>>() {
            @Override
            public void success(List<ShowPics> pics, Response response) {
                found.addAll(pics);
            }

            @Override
            public void failure(RetrofitError error) {
                throw error;
            }
        });
        until(() -> !found.isEmpty());
        return new ArrayList<>(found.subList(0, count));
    }
}
