/*
 * Tests of the user-home page, both as the signed-in user's own MainActivity tab "main_4" and as
 * another user's page inside UserDetailActivity. The static helpers create users, shows and
 * follows through the app's own Agent calls and wait for background work. Other test classes call
 * newUser and drainTasks. The tests cover paging, deleting a show, adding a baby profile, reacting
 * to the LOGIN and uploadsuccess broadcasts and to logout, following and unfollowing, and closing
 * the screen for an unknown or missing user. Adapter counts throughout include two header items
 * before the shows.
 */
package com.solrevo.mua.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.solrevo.mua.MuaApp;
import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.Chat2Activity;
import com.solrevo.mua.activity.MainActivity;
import com.solrevo.mua.activity.SettingActivity;
import com.solrevo.mua.activity.UserDetailActivity;
import com.solrevo.mua.activity.tips.TipUserHomeActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.db.LocalDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class UserHomeFragmentTest {

    /** A new user signed up through the app's own call, with n shows one day apart. */
    public static String newUser(String name, int shows) {
        Map<String, Object> wx = new HashMap<>();
        // Adding nanoTime makes the openid unique, so calls with the same name still create
        // separate accounts.
        wx.put("openid", name + System.nanoTime());
        wx.put("nickname", name);
        wx.put("headimgurl", "avatar/u2.png");
        Map<String, Object> body = new HashMap<>();
        body.put("weixin", wx);
        // The call waits for the server's reply and gives the new user, whose id is used for the
        // shows and returned.
        String uid = Agent.getUserServer().createUser(body).getId();
        for (int k = 0; k < shows; k++) {
            Map<String, Object> show = new HashMap<>();
            show.put("userId", uid);
            show.put("note", "note" + k);
            // Shows get times one day apart: k = 0 gives day 01 and k = 20 gives day 21, with %02d
            // adding the leading zero. The last show (k = n - 1) is the newest, which myHome
            // expects to see first as note20.
            show.put("tokenAt", String.format("2016-01-%02dT10:00:00.000Z", k + 1));
            Agent.getShowServer().createShow(show);
        }
        return uid;
    }

    /** me follows other, through the app's own call. */
    public static void follow(String me, String other) {
        // A one-element array so the anonymous callback can set a flag the waiting lambda reads.
        final boolean[] done = {false};
        // The user being followed is passed first and the follower second.
        Agent.getUserServer().flow(other, me, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                done[0] = true;
            }

            @Override
            public void failure(RetrofitError error) {
                // Rethrowing means done stays false on failure.
                throw error;
            }
        });
        MuaTestRunner.waitFor(() -> done[0]);
    }

    /** Waits for the AsyncTasks queued so far, which run one after another, and their results. */
    public static void drainTasks() {
        final boolean[] done = {false};
        // An empty task queued after the others. With AsyncTask's serial default executor it runs
        // only after the earlier ones finish.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs on the main thread after the results of earlier tasks, so the
                // flag is set only once those have been delivered.
                done[0] = true;
            }
        }.execute();
        MuaTestRunner.waitFor(() -> done[0]);
    }

    /** The first view under root (itself included) that passes the test. */
    private static View find(View root, Predicate<View> test) {
        // Checks the root before its children, so the result is the first match in depth-first
        // pre-order.
        if (test.test(root)) {
            return root;
        }
        // For a view that is not a ViewGroup the loop never runs and null is returned.
        for (int k = 0; root instanceof ViewGroup && k < ((ViewGroup) root).getChildCount(); k++) {
            View v = find(((ViewGroup) root).getChildAt(k), test);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void myHome() throws Exception {
        // 21 shows: a first page of 20 leaves one show for the next page.
        final String uid = newUser("home", 21);
        login(uid, "weixin");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_baby).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final View home = main.getSupportFragmentManager().findFragmentByTag("main_4").getView();
        final RecyclerView list = home.findViewById(R.id.recyclerview);
        final RecyclerView.Adapter adapter = list.getAdapter();
        // First page of 20 under the two headers, then the next page when the end is reached.
        MuaTestRunner.waitFor(() -> adapter.getItemCount() == 22);
        // The photo count gives all 21 shows, even though only 20 are loaded.
        assertEquals("21\n照片", text(home, R.id.textview_photos));
        assertEquals("home", text(home, R.id.tv_user_name));
        // Scrolling to the last position, 21, reaches the end of the list, and the one remaining
        // show brings the count to 23.
        list.scrollToPosition(21);
        MuaTestRunner.waitFor(() -> adapter.getItemCount() == 23);

        // The coach mark opens once.
        assertEquals(TipUserHomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.iv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The book store button opens the main screen's store tab.
        home.findViewById(R.id.btn_book_store).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(3, store.getIntExtra("toPage", 0));

        // Long press on one's own show deletes it, here and on the server.
        list.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        View first = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("note20", text(first, R.id.textview_desc));
        first.performLongClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(22, adapter.getItemCount());
        // The server's newest show for the user is now note19, which shows note20 was deleted
        // there too.
        MuaTestRunner.waitFor(() -> Agent.getShowServer().myShow(uid, 0, null, null, 20).get(0).getNote().equals("note19"));

        // With no profiles the baby line offers to add one.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The baby line sits in the header at position 1.
        TextView baby = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textview_baby);
        assertEquals("添加宝贝信息", baby.getText().toString());
        baby.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText("果果");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The label changes after the name is saved. The next two checks show it was saved on the
        // server and locally.
        MuaTestRunner.waitFor(() -> baby.getText().toString().equals("宝贝:果果"));
        assertEquals("果果", Agent.getUserServer().profile(uid).get(0).getName());
        assertEquals("果果", LocalDataManager.getProfiles().get(0).getName());

        // The coach mark does not come back when the page is built again.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("main_4");
        // Detaching and attaching rebuilds the page's view. Since every earlier intent has been
        // removed, a null next intent means the coach mark did not start again.
        main.getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void myHomeFollowsLoginUploadAndLogout() throws Exception {
        // Clearing local data makes the test start signed out.
        LocalDataManager.clear();
        final String uid = newUser("later", 1);
        // toPage 4 opens the home tab directly, with no tap.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(MuaApp.getAppContext(), MainActivity.class).putExtra("toPage", 4)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final View home = main.getSupportFragmentManager().findFragmentByTag("main_4").getView();
        final RecyclerView.Adapter adapter = ((RecyclerView) home.findViewById(R.id.recyclerview)).getAdapter();
        // Signed out, the list holds only the two headers.
        assertEquals(2, adapter.getItemCount());

        login(uid, "weixin");
        // After the LOGIN broadcast the page reloads for the signed-in user: two headers plus the
        // one show.
        main.sendBroadcast(new Intent("LOGIN"));
        MuaTestRunner.waitFor(() -> adapter.getItemCount() == 3);
        assertEquals("later", text(home, R.id.tv_user_name));

        Map<String, Object> show = new HashMap<>();
        show.put("userId", uid);
        show.put("note", "uploaded");
        Agent.getShowServer().createShow(show);
        // The uploadsuccess broadcast makes the page load again, now with both shows.
        main.sendBroadcast(new Intent("uploadsuccess"));
        MuaTestRunner.waitFor(() -> adapter.getItemCount() == 4);

        // After quitting, the page goes back to the two headers and the signed-out name and zero
        // photo count.
        LocalDataManager.AuthenticationHelper.quit(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getItemCount());
        assertEquals("未登录", text(home, R.id.tv_user_name));
        assertEquals("0\n照片", text(home, R.id.textview_photos));
    }

    @Test
    public void otherHomeByIdFollowsAndChats() throws Exception {
        // Signed in as u4 while looking at u2's page.
        login("u4", "weixin");
        final User u2 = Agent.getUserServer().info("u2");
        final UserDetailActivity act = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent(MuaApp.getAppContext(), UserDetailActivity.class).putExtra(UserDetailActivity.ARG_ID, "u2")).setup().get();
        MuaTestRunner.waitFor(() -> act.findViewById(R.id.recyclerview) != null
                && ((RecyclerView) act.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 2 + u2.getShowCount());
        shadowOf(Looper.getMainLooper()).idle();
        final View root = act.findViewById(R.id.fragment_user_home);
        final Uri avatar = Uri.parse(u2.getAvatar());
        // Waits until Fresco has u2's avatar in its memory cache, so the image load has finished.
        MuaTestRunner.waitFor(() -> Fresco.getImagePipeline().isInBitmapMemoryCache(avatar));
        assertEquals(u2.getShowCount() + "\n照片", text(root, R.id.textview_photos));
        // The friends figure is the follow count plus the fans count.
        assertEquals((u2.getFollowCount() + u2.getFansCount()) + "\n小伙伴", text(root, R.id.textview_friends));
        assertEquals("豆豆爸爸", text(root, R.id.tv_user_name));
        RecyclerView list = act.findViewById(R.id.recyclerview);
        // Position 2, the first show, matches the newest show the server returns for u2.
        assertEquals(Agent.getShowServer().myShow("u2", 0, null, null, 20).get(0).getNote(),
                text(list.findViewHolderForAdapterPosition(2).itemView, R.id.textview_desc));

        // Follow and unfollow, once the page has refreshed the user: the button and the server agree.
        drainTasks();
        final TextView flow = root.findViewById(R.id.btn_flow);
        for (int k = 0; k < 3; k++) {
            if (k > 0) {
                flow.performClick();
            }
            MuaTestRunner.waitFor(() -> flow.getVisibility() == View.VISIBLE);
            // k = 0 checks the starting state without a click, k = 1 follows the first click, k =
            // 2 the second. If u2 starts unfollowed, followed runs false, true, false.
            boolean followed = u2.isFollowed() != (k == 1);
            assertEquals(followed ? "已关注" : "+关注", flow.getText().toString());
            // Each step the server agrees with the button.
            assertEquals(followed, Agent.getUserServer().info("u2").isFollowed());
        }

        root.findViewById(R.id.iv_message).performClick();
        Intent chat = shadowOf(act).getNextStartedActivity();
        assertEquals(Chat2Activity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", chat.getStringExtra("ARG_ID"));
        act.finish();
        // On finish the result code is 11 if u2 is now followed and 10 otherwise.
        assertEquals(Agent.getUserServer().info("u2").isFollowed() ? 11 : 10, shadowOf(act).getResultCode());
    }

    @Test
    public void userDetailByBeanOrUnknownId() throws Exception {
        login("u2", "weixin");
        User u4 = Agent.getUserServer().info("u4");
        ActivityController<UserDetailActivity> byBean = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent(MuaApp.getAppContext(), UserDetailActivity.class).putExtra(UserDetailActivity.ARG_BEAN, u4)).setup();
        assertEquals("糖糖妈", text(byBean.get().findViewById(R.id.fragment_user_home), R.id.tv_user_name));
        // Re-created (as on rotation), it keeps the one page it had.
        byBean.recreate();
        // One fragment after recreate means the restored page was not added a second time.
        assertEquals(1, byBean.get().getSupportFragmentManager().getFragments().size());

        final UserDetailActivity none = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent(MuaApp.getAppContext(), UserDetailActivity.class).putExtra(UserDetailActivity.ARG_ID, "nobody")).setup().get();
        // An unknown id makes the screen show a toast and finish.
        MuaTestRunner.waitFor(() -> none.isFinishing());
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());

        // Another user's page made with no user closes its screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow creates the fragment at once, so the host is already finishing when the next
        // line checks it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, UserHomeFragment.newInstance(null, false)).commitNow();
        assertTrue(host.isFinishing());
    }
}
