package com.solrevo.mua.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.MainActivity;
import com.solrevo.mua.activity.SettingActivity;
import com.solrevo.mua.activity.UserDetailActivity;
import com.solrevo.mua.activity.tips.TipUserHomeActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.view.HeadImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class UserHomeFragmentTest {

    static User login(String uid) {
        User u = Agent.getUserServer().info(uid);
        LocalDataManager.saveUser(u);
        LocalDataManager.saveToken(new LocalDataManager.OpenToken("o" + uid, "weixin", "t", uid));
        return u;
    }

    /** A new user signed up through the app's own call, with n shows one day apart. */
    static String newUser(String name, int shows) {
        Map<String, Object> wx = new HashMap<>();
        wx.put("openid", name + System.nanoTime());
        wx.put("nickname", name);
        wx.put("headimgurl", "avatar/u2.png");
        Map<String, Object> body = new HashMap<>();
        body.put("weixin", wx);
        String uid = Agent.getUserServer().creteUser(body).getId();
        for (int k = 0; k < shows; k++) {
            Map<String, Object> show = new HashMap<>();
            show.put("userId", uid);
            show.put("note", "note" + k);
            show.put("tokenAt", String.format("2016-01-%02dT10:00:00.000Z", k + 1));
            Agent.getShowServer().createShow(show);
        }
        return uid;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
                T t = find(((ViewGroup) root).getChildAt(k), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void myHome() throws Exception {
        final String uid = newUser("home", 21);
        login(uid);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_baby).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final View home = main.getSupportFragmentManager().findFragmentByTag("main_4").getView();
        final RecyclerView list = home.findViewById(R.id.recyclerview);
        final RecyclerView.Adapter adapter = list.getAdapter();
        // First page of 20 under the two headers, then the next page when the end is reached.
        MuaTestRunner.waitFor(() -> adapter.getItemCount() == 22);
        assertEquals("21\n照片", text(home, R.id.textview_photos));
        assertEquals("home", text(home, R.id.tv_user_name));
        list.scrollToPosition(21);
        MuaTestRunner.waitFor(() -> adapter.getItemCount() == 23);

        // The coach mark opens once.
        assertEquals(TipUserHomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.iv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Long press on one's own show deletes it, here and on the server.
        list.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        View first = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("note20", text(first, R.id.textview_desc));
        first.performLongClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(22, adapter.getItemCount());
        MuaTestRunner.waitFor(() -> Agent.getShowServer().myShow(uid, 0, null, null, 20).get(0).getNote().equals("note19"));

        // With no profiles the baby line offers to add one.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        TextView baby = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textview_baby);
        assertEquals("添加宝贝信息", baby.getText().toString());
        baby.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("果果");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MuaTestRunner.waitFor(() -> baby.getText().toString().equals("宝贝:果果"));
        assertEquals("果果", Agent.getUserServer().profile(uid).get(0).getName());
        assertEquals("果果", LocalDataManager.getProfiles().get(0).getName());
    }
}
