/*
 * Covers two publish flows for bitmaps placed in the shared MuaApp.photos list. The first runs as
 * u2 with profiles saved locally. It sets a caption through the diary editor, adds and selects a
 * second baby, turns on Weibo sharing, and publishes. It then checks the return to main with
 * refresh, the upload broadcast, the sticky ShareEvent, the stored show with a reachable uploaded
 * picture, and a later sticker bonus of two meng. The second flow shows that a first baby created
 * on this screen is the one sent.
 */
package com.solrevo.mua.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Pic;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.api.pojo.Tag;
import com.solrevo.mua.eventbus.ShareEvent;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.solrevo.mua.db.LocalDataManager;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static com.solrevo.mua.PublishFixtures.showsOf;
import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.nextStarted;
import static com.solrevo.mua.SignInFixtures.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class PublishActivityTest {

    @Test
    public void sendsPhotosWithCaptionAndNewBabyThenReturnsToMain() throws Exception {
        login("u2", "weixin");
        // Saving u2's profiles locally gives the baby row the user's existing baby, which is
        // selected by default below.
        LocalDataManager.saveProfiles(Agent.getUserServer().profile("u2"));
        // The meng value before publishing is the base for the bonus check at the end.
        final int meng = Agent.getUserServer().info("u2").getMengValue();
        // What the editor leaves: the exported pictures with their tags, and its extras (opened
        // from the main screen: no topic, no "activity_from"; a sticker was used).
        ArrayList<Tag> tags = new ArrayList<>();
        tags.add(new Tag("乐高", 10));
        // MuaApp.photos is static and shared across tests, so it is cleared to keep earlier
        // pictures out of this post.
        MuaApp.photos.clear();
        MuaApp.photos.add(new MuaApp.PicHolder(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), tags));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class).putExtra("hasStick", true);
        final PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, start).setup().get();

        TextView caption = (TextView) publish.findViewById(R.id.textview_desc);
        caption.performClick();
        Intent diary = shadowOf(publish).getNextStartedActivity();
        assertEquals(EditDiaryActivity.class.getName(), diary.getComponent().getClassName());
        // The diary editor returns its text under "note", and the caption shows it at once.
        shadowOf(publish).receiveResult(diary, Activity.RESULT_OK, new Intent().putExtra("note", "积木搭好了"));
        assertEquals("积木搭好了", caption.getText().toString());

        final ViewGroup babies = (ViewGroup) publish.findViewById(R.id.layout_baby);
        assertTrue(babies.getChildAt(0).isSelected());
        publish.findViewById(R.id.btn_add).performClick();
        // The add dialog's first child is the name field; the positive button creates the baby on
        // another thread, hence the wait for a second row.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText("二宝");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MuaTestRunner.waitFor(() -> babies.getChildCount() == 2);
        babies.getChildAt(1).performClick();

        ListView list = (ListView) publish.findViewById(R.id.listview);
        // getView(2, ...) builds the third share row outside layout just to click its Weibo
        // button; the ShareEvent checked later has weibo set and weixin unset.
        list.getAdapter().getView(2, null, list).findViewById(R.id.btn_share_weibo).performClick();
        withText(publish.findViewById(android.R.id.content), "发布").performClick();
        Intent back = nextStarted(publish);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("refresh", false));
        // The upload broadcast is the first one the application sent in this test.
        assertEquals("uploadsuccess", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        ShareEvent share = EventBus.getDefault().getStickyEvent(ShareEvent.class);
        assertTrue(share.weibo);
        assertFalse(share.weixin);

        Show show = showsOf("u2").get(0);
        assertEquals("积木搭好了", show.getNote());
        assertEquals("二宝", show.getProfile().getName());
        Pic pic = show.getPics().get(0);
        // The width 300 comes from the 300x200 bitmap placed in MuaApp.photos.
        assertEquals(300, (int) pic.getW());
        assertEquals("乐高", pic.getTags().get(0).getTitle());
        assertTrue(pic.getPic().startsWith(AsyncHttpUtil.UPLOAD_IMAGE));
        // Fetching the picture URL confirms the file really exists on the image host.
        assertEquals(200, new OkHttpClient().newCall(new Request.Builder().url(pic.getPic()).build()).execute().code());
        // The sticker bonus reaches the server after the screen has moved on.
        MuaTestRunner.waitFor(() -> Agent.getUserServer().info("u2").getMengValue() == meng + 2);
    }

    @Test
    public void aFirstBabyMadeHereIsTheOneSent() throws Exception {
        // One row after a single add shows that u4 starts with no baby on this screen.
        login("u4", "weixin");
        MuaApp.photos.clear();
        MuaApp.photos.add(new MuaApp.PicHolder(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), new ArrayList<Tag>()));
        final PublishActivity publish = Robolectric.buildActivity(PublishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class)).setup().get();
        final ViewGroup babies = (ViewGroup) publish.findViewById(R.id.layout_baby);
        publish.findViewById(R.id.btn_add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText("小宝");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MuaTestRunner.waitFor(() -> babies.getChildCount() == 1);

        withText(publish.findViewById(android.R.id.content), "发布").performClick();
        // Waiting for the next started screen makes sure the publish is done before the stored
        // show is read.
        nextStarted(publish);
        assertEquals("小宝", showsOf("u4").get(0).getProfile().getName());
    }
}
