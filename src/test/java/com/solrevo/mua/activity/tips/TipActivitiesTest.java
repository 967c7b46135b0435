/*
 * Checks the three tip overlays: each shows its own picture and closes when tapped. start builds a
 * tip with a position extra and checks which drawable resource the picture came from. The user
 * home and stick tips use that position as a view height, while the topic tip offsets its picture
 * from the screen width after layout.
 */
package com.solrevo.mua.activity.tips;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class TipActivitiesTest {

    private static Activity start(Class<? extends Activity> type, String posKey, int pos, int picture) {
        Activity tip = Robolectric.buildActivity(type, new Intent(MuaApp.getAppContext(), type).putExtra(posKey, pos)).setup().get();
        ImageView image = tip.findViewById(R.id.image_tip);
        // The shadow drawable records the resource it was created from, which identifies the
        // picture shown.
        assertEquals(picture, shadowOf(image.getDrawable()).getCreatedFromResId());
        return tip;
    }

    @Test
    public void eachShowsItsPictureAndClosesOnTap() {
        Activity home = start(TipUserHomeActivity.class, TipUserHomeActivity.ARG_POS, 120, R.drawable.user_home_tips);
        // The position extra becomes the height of the view named nameless, here 120.
        assertEquals(120, home.findViewById(R.id.nameless).getLayoutParams().height);
        // Tapping the view named nameless2 finishes the tip.
        home.findViewById(R.id.nameless2).performClick();
        assertTrue(home.isFinishing());

        Activity stick = start(TipStickActivity.class, TipStickActivity.ARG_POS, 80, R.drawable.stick_tips);
        assertEquals(80, stick.findViewById(R.id.nameless).getLayoutParams().height);
        stick.findViewById(R.id.nameless2).performClick();
        assertTrue(stick.isFinishing());

        // Passes its value under the key none, so the topic tip is checked only on its picture and
        // its offset.
        Activity topic = start(TipTopicActivity.class, "none", 0, R.drawable.topic_tips_award);
        // a quarter of the laid-out picture's width lines up with a sixth of the screen's
        shadowOf(Looper.getMainLooper()).idle();
        Point screen = new Point();
        topic.getWindowManager().getDefaultDisplay().getSize(screen);
        View tip = topic.findViewById(R.id.image_tip);
        assertTrue(tip.getWidth() > 0);
        // Both terms use integer division; for example a 480 wide screen and a 200 wide picture
        // give 80 - 50 = 30, and a delta of 0 requires that exact value.
        assertEquals(screen.x / 6 - tip.getWidth() / 4, tip.getTranslationX(), 0);
        // In this tip it is the view named nameless, not nameless2, that closes it.
        topic.findViewById(R.id.nameless).performClick();
        assertTrue(topic.isFinishing());
    }
}
