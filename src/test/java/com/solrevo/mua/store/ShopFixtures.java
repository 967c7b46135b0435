package com.solrevo.mua.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.EditTextActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.MemoryStoreServer;
import com.solrevo.mua.api.SourceServer;
import com.solrevo.mua.store.pojo.BookLayout;
import com.solrevo.mua.store.pojo.MemoryMeta;
import com.solrevo.mua.store.pojo.ShowPics;
import com.solrevo.mua.util.AsyncHttpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.robolectric.Shadows.shadowOf;

/** What the shop tests start from and do: the seed's shop customer, goods, layouts, photos, taps. */
public final class ShopFixtures {
    /** The seed user whose (hidden) shows hold print-size photos. */
    public static final String USER = "ushop";

    /** Runs the main looper, frames included, until the condition holds. */
    public static void until(final Callable<Boolean> condition) {
        MuaTestRunner.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    /** The answer of an asynchronous Retrofit call. */
    @SuppressWarnings("unchecked")
    public static <T> T await(Consumer<Callback<T>> call) {
        final Object[] answer = new Object[1];
        call.accept(new Callback<T>() {
            @Override
            public void success(T result, Response response) {
                answer[0] = result;
            }

            @Override
            public void failure(RetrofitError error) {
                answer[0] = error;
            }
        });
        until(() -> answer[0] != null);
        if (answer[0] instanceof RetrofitError) {
            throw (RetrofitError) answer[0];
        }
        return (T) answer[0];
    }

    /** A goods of the shop (GET /api/goods/muamemory1). */
    public static MemoryMeta meta(String id) {
        for (MemoryMeta m : ShopFixtures.<List<MemoryMeta>>await(cb -> Agent.build(MemoryStoreServer.class).getGoods(cb))) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        throw new AssertionError("no goods " + id);
    }

    public static BookLayout layout(String file) {
        return Agent.build(SourceServer.class, AsyncHttpUtil.ASSETS, false).getBookLayout(file);
    }

    /** The shop customer's first count shows with photos, newest first (signed in as it). */
    public static ArrayList<ShowPics> shows(int count) {
        return new ArrayList<>(ShopFixtures.<List<ShowPics>>await(cb -> Agent.getShowServer().getPics(USER, null, cb))
                .subList(0, count));
    }

    public static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The screen started and taken to its resumed state. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the latest activity started (from activity) is screen, and takes its intent. */
    public static Intent started(Activity activity, Class<?> screen) {
        until(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && screen.getName().equals(next.getComponent().getClassName());
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void click(Activity activity, String text) {
        click(activity, text, 0);
    }

    /** Clicks the index-th shown view (in layout order) with exactly that text. */
    public static void click(Activity activity, String text, int index) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (int i = views.size() - 1; i >= 0; i--) {
            if (!text.equals(((TextView) views.get(i)).getText().toString())) {
                views.remove(i);
            }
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
        EditTextActivity edit = open(EditTextActivity.class, request.intent);
        ((EditText) edit.findViewById(R.id.edit_note)).setText(text);
        shadowOf(edit).clickMenuItem(R.id.action_settings);
        shadowOf(from).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }
}
