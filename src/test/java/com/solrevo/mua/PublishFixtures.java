package com.solrevo.mua;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.solrevo.mua.activity.TopicDetailActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.db.LocalDataManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the publishing tests (issue 7). */
public class PublishFixtures {

    /** A w x h JPEG on the device's storage, where the picker looks. */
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
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = byText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Signs in the seed user uid the way the sign-in screens store it. */
    public static void login(String uid) {
        LocalDataManager.saveToken(new LocalDataManager.OpenToken("open-" + uid, "weixin", "token-" + uid, uid));
        LocalDataManager.saveProfiles(Agent.getUserServer().profile(uid));
        LocalDataManager.saveUser(Agent.getUserServer().info(uid));
    }

    /** Opens the topic's screen, taps "参与话题" once it has loaded, and returns what that starts. */
    public static Intent publishFrom(String topicId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
                .putExtra(TopicDetailActivity.ARG_ID, topicId);
        TopicDetailActivity topic = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        final TextView title = (TextView) topic.findViewById(R.id.textview_title);
        MuaTestRunner.waitFor(() -> title.getText().length() > 0);
        topic.findViewById(R.id.text_publish).performClick();
        return shadowOf(topic).getNextStartedActivity();
    }

    /** The user's shows as the server lists them, newest first. */
    public static List<Show> showsOf(String uid) {
        return Agent.getShowServer().myShow(uid, 0, null, null, 20);
    }

    /** The address a drawee view was asked to show (Fresco decodes nothing here). */
    public static Uri requestUri(DraweeView<?> view) throws Exception {
        Field supplier = PipelineDraweeController.class.getDeclaredField("mDataSourceSupplier");
        supplier.setAccessible(true);
        Object s = supplier.get(view.getController());
        Field request = s.getClass().getDeclaredField("val$imageRequest");
        request.setAccessible(true);
        return ((ImageRequest) request.get(s)).getSourceUri();
    }
}
