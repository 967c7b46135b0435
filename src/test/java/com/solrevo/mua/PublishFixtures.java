package com.solrevo.mua;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.solrevo.mua.activity.TopicDetailActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Show;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the publishing tests. */
public class PublishFixtures {

    /** A w x h JPEG on the device's storage, where the picker looks. */
    public static String photo(String name, int w, int h) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f.getPath();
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
}
