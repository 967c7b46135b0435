package com.solrevo.mua;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrevo.mua.activity.TopicDetailActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.UserServer;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.db.LocalDataManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Photos on the device's storage, views found by their text, and a user signed in as the app does. */
public class PublishFixtures {

    /** Writes a w x h JPEG under the external storage directory, where the picker looks. */
    public static String photo(String name, int w, int h) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f.getPath();
    }

    /** The first view under root that shows this text. */
    public static View byText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View v = byText(group.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The first view under root of this class. */
    public static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T v = first(group.getChildAt(i), type);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * Opens the topic's screen as the topic list does and taps "参与话题" once the topic has
     * loaded; returns the screen that it starts.
     */
    public static Intent publishFrom(String topicId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
                .putExtra(TopicDetailActivity.ARG_ID, topicId);
        TopicDetailActivity topic = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        final TextView title = (TextView) topic.findViewById(R.id.textview_title);
        MuaTestRunner.waitFor(() -> title.getText().length() > 0);
        topic.findViewById(R.id.text_publish).performClick();
        return shadowOf(topic).getNextStartedActivity();
    }

    /** Stores the seed user uid, its profiles and its token the way the sign-in screens do. */
    public static void login(String uid) {
        UserServer server = Agent.getUserServer();
        LocalDataManager.saveToken(new LocalDataManager.OpenToken("open-" + uid, "weixin", "token-" + uid, uid));
        LocalDataManager.saveProfiles(server.profile(uid));
        LocalDataManager.saveUser(server.info(uid));
    }

    /** The user's shows as the server lists them, newest first. */
    public static List<Show> showsOf(String uid) {
        return Agent.getShowServer().myShow(uid, 0, null, null, 20);
    }
}
