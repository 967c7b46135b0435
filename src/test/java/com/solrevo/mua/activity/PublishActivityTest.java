package com.solrevo.mua.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Pic;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.api.pojo.Tag;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.eventbus.ShareEvent;
import com.solrevo.mua.util.ACache;
import com.solrevo.mua.util.AsyncHttpUtil;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static com.solrevo.mua.PublishFixtures.byText;
import static com.solrevo.mua.PublishFixtures.first;
import static com.solrevo.mua.PublishFixtures.login;
import static com.solrevo.mua.PublishFixtures.showsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class PublishActivityTest {

    @Test
    public void sendsPhotosWithCaptionAndNewBabyThenReturnsToMain() throws Exception {
        login("u2");
        final int mengBefore = Agent.getUserServer().info("u2").getMengValue();
        // What the editor leaves for this screen: the exported pictures with their tags.
        ArrayList<Tag> tags = new ArrayList<>();
        Tag brand = new Tag("乐高", 10);
        brand.setX(0.25f);
        brand.setY(0.5f);
        tags.add(brand);
        MuaApp.photos.clear();
        MuaApp.photos.add(new MuaApp.PicHolder(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), tags));
        // The editor opened from the main screen passes no topic and no "activity_from".
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class).putExtra("hasStick", true);
        final PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, start).setup().get();

        TextView caption = (TextView) publish.findViewById(R.id.textview_desc);
        caption.performClick();
        Intent diary = shadowOf(publish).getNextStartedActivity();
        assertEquals(EditDiaryActivity.class.getName(), diary.getComponent().getClassName());
        shadowOf(publish).receiveResult(diary, Activity.RESULT_OK, new Intent().putExtra("note", "积木搭好了"));
        assertEquals("积木搭好了", caption.getText().toString());

        final ViewGroup babies = (ViewGroup) publish.findViewById(R.id.layout_baby);
        assertEquals(1, babies.getChildCount());
        assertTrue(babies.getChildAt(0).isSelected());
        publish.findViewById(R.id.btn_add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText name = first(dialog.getWindow().getDecorView(), EditText.class);
        name.setText("二宝");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MuaTestRunner.waitFor(() -> babies.getChildCount() == 2);
        assertEquals("二宝", ((TextView) babies.getChildAt(1)).getText().toString());
        assertEquals(2, LocalDataManager.getProfiles().size());
        babies.getChildAt(1).performClick();

        publish.findViewById(R.id.btn_share_weibo).performClick();
        byText(publish.findViewById(android.R.id.content), "发布").performClick();
        MuaTestRunner.waitFor(() -> shadowOf(publish).peekNextStartedActivity() != null);
        Intent back = shadowOf(publish).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("refresh", false));
        boolean broadcast = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            broadcast |= "uploadsuccess".equals(i.getAction());
        }
        assertTrue(broadcast);
        ShareEvent share = EventBus.getDefault().getStickyEvent(ShareEvent.class);
        assertTrue(share.weibo);
        assertFalse(share.weixin);
        assertTrue(((PublishActivity.PostSocialStatus) ACache.get(publish).getAsObject("socialStatus")).weibo);

        Show show = showsOf("u2").get(0);
        assertEquals("积木搭好了", show.getNote());
        assertEquals("二宝", show.getProfile().getName());
        Pic pic = show.getPics().get(0);
        assertTrue(pic.getPic().startsWith(AsyncHttpUtil.UPLOAD_IMAGE));
        assertEquals(300, (int) pic.getW());
        assertEquals("乐高", pic.getTags().get(0).getTitle());
        assertEquals(200, new com.squareup.okhttp.OkHttpClient().newCall(
                new com.squareup.okhttp.Request.Builder().url(pic.getPic()).build()).execute().code());
        // The sticker bonus reaches the server after the screen has moved on.
        MuaTestRunner.waitFor(() -> Agent.getUserServer().info("u2").getMengValue() == mengBefore + 2);
    }
}
