/*
 * Drives the topic detail screen under Robolectric against a test server, reached through
 * ShowTests calls and SignInFixtures logins, and checks what each tap does on screen and on the
 * server. Every test opens the screen through open, which waits until the header and at least one
 * show row are laid out. card then scrolls row by row to find a show by its note. intro and
 * percent read back the intro dialog and a vote's drawn result, and publish returns the screen the
 * post button starts. Tests that create shows or votes do so before opening the screen, so the
 * first page load already holds them.
 */
package com.solrevo.mua.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.SignInFixtures;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.api.pojo.Tag;
import com.solrevo.mua.api.pojo.Topic;
import com.solrevo.mua.ui.editor.EditorActivity;
import com.solrevo.mua.ui.editor.HalfEditorActivity;
import com.solrevo.mua.view.show.HalfHalfImageLayout;
import com.solrevo.mua.view.show.TimeLineShow;
import com.solrevo.mua.view.show.TopicShow;
import com.solrevo.mua.view.show.VoteView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static com.solrevo.mua.MuaTestRunner.waitFor;
import static com.solrevo.mua.SignInFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class TopicDetailActivityTest {

    /**
     * Runs both before and after each test, so every test starts in touch mode and any test that
     * leaves it cannot carry that into the next test.
     */
    @Before
    @After
    public void touchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    private static TopicDetailActivity open(String extra, String value) {
        // Builds an explicit intent for the screen carrying a single string extra, such as an id
        // or a title.
        return open(new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class).putExtra(extra, value));
    }

    private static TopicDetailActivity open(Intent intent) {
        // setup takes the activity through create, start and resume, so the first page request is
        // already under way when this returns.
        final TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // More than one item means the header plus at least one show; row 0 carries the topic
        // title, as the first test shows.
        waitFor(() -> list.getAdapter().getItemCount() > 1 && list.getChildCount() > 0);
        return activity;
    }

    private static RecyclerView list(TopicDetailActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerview);
    }

    /** The card of the show with that note, scrolling the list down to it. */
    private static TopicShow card(TopicDetailActivity activity, String note) {
        RecyclerView list = list(activity);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // Only attached children can be searched, so each adapter position is scrolled into
            // view in turn to make sure every row gets attached at some point.
            list.scrollToPosition(position);
            // Runs the pending layout pass, or getChildCount would still report the rows from
            // before the scroll.
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (row instanceof TopicShow && note.equals(text(row, R.id.textview_desc))) {
                    return (TopicShow) row;
                }
            }
        }
        // Failing with the note in the message shows which show never appeared, whereas returning
        // null would fail later and less clearly.
        throw new AssertionError("no card " + note);
    }

    @Test
    public void startOpensTheTopicAndPagesItsShows() {
        // Eleven shows is one more than the first page holds, which forces a second request when
        // scrolling.
        for (int i = 0; i < 11; i++) {
            ShowTests.newShow("u3", "t4", "日记" + i, "show/s2.jpg");
        }
        JsonObject topic = ShowTests.call("GET", "api/topics/t4", null).getAsJsonObject();
        // showCount may exceed eleven if the topic already has fixture shows, so the final wait
        // uses the server's own count rather than a literal.
        int count = topic.get("showCount").getAsInt();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // start only hands the caller an intent; the test replays that intent to check what start
        // puts into it.
        TopicDetailActivity.start(caller, new Gson().fromJson(topic, Topic.class));
        TopicDetailActivity activity = open(shadowOf(caller).getNextStartedActivity());
        RecyclerView list = list(activity);
        // Eleven items means the header plus a first page of ten, even though the server holds at
        // least eleven shows.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("成长日记", text(list.getChildAt(0), R.id.textview_title));
        // The last show created, note suffix 10, is the first row, so shows come newest first.
        assertEquals("日记10", text(list.getChildAt(1), R.id.textview_desc));

        list.scrollToPosition(10);
        // Reaching the last row loads the next page until the list holds every show plus the
        // header; for example 11 shows give 12 items.
        waitFor(() -> list.getAdapter().getItemCount() == count + 1);
    }

    /** Waits for the long picture dialog of the topic, checks it and closes it. */
    private static Dialog intro() {
        // Moves the main looper's clock forward a second so that delayed posts up to then, such as
        // the dialog's, get to run.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The exact class test skips dialogs of other types that may also be the latest one shown.
        waitFor(() -> ShadowDialog.getLatestDialog().getClass() == AlertDialog.class && ShadowDialog.getLatestDialog().isShowing());
        Dialog intro = ShadowDialog.getLatestDialog();
        // A null drawable would mean the long picture never loaded into the dialog.
        assertNotNull(((ImageView) intro.findViewById(R.id.image_view)).getDrawable());
        intro.findViewById(R.id.btn_cancel).performClick();
        return intro;
    }

    @Test
    public void opensByTagTitleAndShowsTheIntroOnce() {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("com_solrevo_mua", Context.MODE_PRIVATE);
        // Clearing the stored list of topics whose intro was seen makes the intro appear again for
        // both topics below.
        sp.edit().remove("showtopic").commit();
        // Opening by tag title resolves to a topic; its id, t1, is the one later found in the
        // saved preferences.
        TopicDetailActivity activity = open(TopicDetailActivity.ARG_TITLE, "公园");
        assertEquals("春天去公园", text(activity.findViewById(R.id.fixed_header), R.id.textview_title));
        assertEquals("小米第一次看到樱花", text(card(activity, "小米第一次看到樱花"), R.id.textview_desc));
        intro();
        // A second topic shows its own intro, since the record is kept per topic id.
        open(TopicDetailActivity.ARG_ID, "t2");
        Dialog second = intro();

        // Reads the preferences file on disk rather than the in-memory object, so the wait passes
        // only once the ids are persisted.
        final File saved = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/com_solrevo_mua.xml");
        waitFor(() -> {
            String xml = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
            // The angle brackets match whole element text, so an id such as t10 cannot satisfy the
            // t1 check.
            return xml.contains(">t1<") && xml.contains(">t2<");
        });
        open(TopicDetailActivity.ARG_ID, "t1");
        // Two seconds is longer than intro waits for, so a new dialog would have appeared by now.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // The latest dialog is still the closed second intro, which proves t1 did not show its
        // intro again.
        assertSame(second, ShadowDialog.getLatestDialog());
        assertFalse(second.isShowing());
    }

    @Test
    public void playsAndPausesTheTopicsAudio() {
        JsonObject topic = ShowTests.call("GET", "api/topics/t1", null).getAsJsonObject();
        Uri audio = Uri.parse(topic.get("audioUrl").getAsString());
        // Registers the topic's audio URL with a 60000 ms duration and no preparation delay, so
        // the shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), audio),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        final AtomicReference<MediaPlayer> player = new AtomicReference<>();
        // Captures whichever player instance the screen creates, since the test has no other
        // handle on it.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player.set(mediaPlayer));
        TopicDetailActivity activity = open(TopicDetailActivity.ARG_ID, "t1");
        // The play button sits in the header, which is row 0 of the list.
        View play = list(activity).getChildAt(0).findViewById(R.id.btn_play);
        assertEquals(View.VISIBLE, play.getVisibility());

        // The same button toggles between play and pause.
        play.performClick();
        assertTrue(player.get().isPlaying());
        play.performClick();
        assertFalse(player.get().isPlaying());
    }

    private static Intent publish(String topicId) {
        // The post button is looked up in two places, and whichever one is visible is the one
        // tapped.
        TopicDetailActivity activity = open(TopicDetailActivity.ARG_ID, topicId);
        View button = activity.findViewById(R.id.btn_post_text);
        (button.getVisibility() == View.VISIBLE ? button : activity.findViewById(R.id.text_publish)).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void publishOpensThePostScreenOfTheTopicsCategory() {
        // Without a signed-in user, posting leads to the welcome and login screen.
        assertEquals(WelcomeActivity.class.getName(), publish("t1").getComponent().getClassName());

        // Each topic id below selects a different post screen, with different extras, from its
        // category.
        SignInFixtures.login("u3", "weixin");
        Intent editor = publish("t1");
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("t1", editor.getStringExtra("topic"));
        // The editor receives the topic's tag as a serialized bean; t1 is the tag topic opened by
        // title in the intro test.
        assertEquals("公园", ((Tag) editor.getSerializableExtra("bean")).getTitle());
        Intent half = publish("t2");
        assertEquals(HalfEditorActivity.class.getName(), half.getComponent().getClassName());
        // getIntExtra returns 0 when the extra is missing, so 40 proves the catalog was actually
        // passed.
        assertEquals(40, half.getIntExtra("catalog", 0));
        Intent text = publish("t3");
        assertEquals(PostTextActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("t3", text.getStringExtra(PostTextActivity.ARG_TOPIC));
        assertEquals(PostVoteActivity.class.getName(), publish("t6").getComponent().getClassName());
        Intent textInDiary = publish("t4");
        assertEquals(PostTextActivity.class.getName(), textInDiary.getComponent().getClassName());
        // This catalog is passed as a string, unlike the integer catalog of the half editor.
        assertEquals("10", textInDiary.getStringExtra(PostTextActivity.ARG_CATALOG));
    }

    @Test
    public void starOnACardCountsOnTheServer() {
        // newShow returns the new show's id, used below to read the server's record as u3.
        String id = ShowTests.newShow("u3", "t5", "亲一下", "show/s6.jpg");
        SignInFixtures.login("u3", "weixin");
        TopicDetailActivity activity = open(TopicDetailActivity.ARG_ID, "t5");
        final TextView star = (TextView) card(activity, "亲一下").findViewById(R.id.btn_show_mua);
        star.performClick();
        // The label turns into the count after the server answers; disabling the button stops a
        // second star from the same user.
        waitFor(() -> star.getText().toString().equals("亲1"));
        assertFalse(star.isEnabled());
        assertEquals(1, ShowTests.show(id, "u3").get("starUsersCount").getAsInt());
        assertTrue(ShowTests.show(id, "u3").get("stared").getAsBoolean());

        // A second show checks starring from the user page timeline, which uses TimeLineShow
        // rather than TopicShow.
        String onTimeline = ShowTests.newShow("u3", "t5", "时间线上亲", "show/s6.jpg");
        UserDetailActivity home = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent(activity, UserDetailActivity.class).putExtra(UserDetailActivity.ARG_ID, "u3")).setup().get();
        final AtomicReference<TextView> card = new AtomicReference<>();
        // Polls because the user page fills its list asynchronously, and the card may appear only
        // after several layout passes.
        waitFor(() -> {
            // the user's page comes once info3 is in
            RecyclerView timeline = (RecyclerView) home.findViewById(R.id.recyclerview);
            // The list may not be inflated yet, so a null view just means trying again on the next
            // poll.
            for (int i = 0; timeline != null && i < timeline.getChildCount(); i++) {
                View row = timeline.getChildAt(i);
                if (row instanceof TimeLineShow && "时间线上亲".equals(text(row, R.id.textview_desc))) {
                    card.set((TextView) row.findViewById(R.id.btn_show_mua));
                }
            }
            return card.get() != null;
        });
        card.get().performClick();
        waitFor(() -> card.get().getText().toString().equals("亲1"));
        assertTrue(ShowTests.show(onTimeline, "u3").get("stared").getAsBoolean());
    }

    @Test
    public void followsAndUnfollowsTheAuthorFromACard() {
        ShowTests.newShow("u3", "t5", "关注我", "show/s6.jpg");
        SignInFixtures.login("u2", "weixin");
        TopicDetailActivity activity = open(TopicDetailActivity.ARG_ID, "t5");
        // Signed in as u2 viewing u3's show, so the card offers a follow button.
        final TextView follow = (TextView) card(activity, "关注我").findViewById(R.id.textview_flow);
        assertEquals("+关注", follow.getText().toString());

        follow.performClick();
        // The selected state flips only after the server call returns, so the test waits for it
        // before reading the text.
        waitFor(() -> follow.isSelected());
        assertEquals("已关注", follow.getText().toString());
        // info3 with meId reports whether that viewer follows the user, which confirms that the
        // follow reached the server.
        assertTrue(ShowTests.call("GET", "api/users/u3/info3?meId=u2", null).getAsJsonObject().get("isFollowed").getAsBoolean());

        follow.performClick();
        waitFor(() -> !follow.isSelected());
        assertEquals("+关注", follow.getText().toString());
        assertFalse(ShowTests.call("GET", "api/users/u3/info3?meId=u2", null).getAsJsonObject().get("isFollowed").getAsBoolean());
    }

    @Test
    public void voteSendsTheChoiceAndShowsTheResult() {
        // Category 50 with choices makes a vote show; the id comes from the result object of the
        // PUT reply.
        String id = ShowTests.call("PUT", "api/shows/pics", "{\"userId\":\"u3\",\"topicId\":\"t6\",\"note\":\"选哪个\","
                + "\"category\":50,\"choices\":[\"甲\",\"乙\",\"丙\"]}").getAsJsonObject().getAsJsonObject("result").get("id").getAsString();
        // Two other users vote for choices 0 and 2 beforehand, so u3 sees a vote with results
        // hidden until voting.
        ShowTests.call("POST", "api/votes", "{\"meId\":\"u1\",\"showId\":\"" + id + "\",\"index\":0}");
        ShowTests.call("POST", "api/votes", "{\"meId\":\"u2\",\"showId\":\"" + id + "\",\"index\":2}");
        SignInFixtures.login("u3", "weixin");
        VoteView vote = (VoteView) card(open(TopicDetailActivity.ARG_ID, "t6"), "选哪个").findViewById(R.id.vote_view);
        assertEquals(3, vote.getChildCount());
        // No percentage is drawn before the signed-in user has voted.
        assertNull(percent(vote.getChildAt(1)));

        vote.getChildAt(1).performClick();
        // Asserted straight after the click, so the view updates itself before the server answers:
        // 1 of 3 votes is 33%.
        assertEquals("33%", percent(vote.getChildAt(1)));
        // The server stores the choice asynchronously; chosedIndex is the field name as the server
        // spells it.
        waitFor(() -> ShowTests.show(id, "u3").get("chosedIndex").getAsInt() == 1);
        assertEquals(1, ShowTests.show(id, "u3").getAsJsonArray("choices").get(1).getAsJsonObject().get("count").getAsInt());

        VoteView again = (VoteView) card(open(TopicDetailActivity.ARG_ID, "t6"), "选哪个").findViewById(R.id.vote_view);
        // Choice 0 also has 1 of 3 votes, so it shows 33% as well.
        assertEquals("33%", percent(again.getChildAt(0)));
        again.getChildAt(0).performClick();
        // Tapping another choice after voting leaves the stored choice at 1, so a user votes only
        // once.
        assertEquals(1, ShowTests.show(id, "u3").get("chosedIndex").getAsInt());
    }

    /** The percentage a vote item draws, or null when it draws no result. */
    private static String percent(View item) {
        // A fixed 200 by 40 layout gives the item a size to draw at, even though it is not
        // attached to a window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888));
        item.layout(0, 0, 200, 40);
        item.draw(canvas);
        // The shadow canvas records every text drawn, and the first text ending in a percent sign
        // is taken as the result.
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            String drawn = shadowOf(canvas).getDrawnTextEvent(i).text;
            if (drawn.endsWith("%")) {
                return drawn;
            }
        }
        return null;
    }

    @Test
    public void commentFromACardShowsOnTheCard() {
        SignInFixtures.login("u3", "weixin");
        // This show has no picture argument, unlike the shows in the other tests.
        String id = ShowTests.newShow("u3", "t4", "评论我吧");
        TopicDetailActivity activity = open(TopicDetailActivity.ARG_ID, "t4");
        final TopicShow card = card(activity, "评论我吧");
        // The comment button opens the screen's shared comment bar, not a bar inside the card.
        card.findViewById(R.id.btn_show_comment).performClick();
        View bar = activity.findViewById(R.id.comment_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());

        ((EditText) bar.findViewById(R.id.edit_comment)).setText("真乖");
        bar.findViewById(R.id.textview_send).performClick();
        // The card is looked up again because the row may be rebound or replaced once the count
        // changes.
        waitFor(() -> text(card(activity, "评论我吧"), R.id.btn_show_comment).equals("评论1"));
        // The preview is a name, a colon and a space, then the comment body.
        assertEquals("mua小助手: 真乖", text(card(activity, "评论我吧"), R.id.comment_preview));
        JsonObject sent = ShowTests.show(id, "u3").getAsJsonArray("comments").get(0).getAsJsonObject();
        assertEquals("真乖", sent.get("body").getAsString());
        assertEquals("u3", sent.get("userId").getAsString());
    }

    @Test
    public void aCardWithoutAUserIgnoresHeadAndFollowTaps() {
        // The show is fetched as u2 and its user object removed to build a card that has no
        // author.
        JsonObject json = ShowTests.show(ShowTests.newShow("u3", "t5", "无主"), "u2");
        json.remove("user");
        SignInFixtures.login("u2", "weixin");
        TopicDetailActivity activity = open(TopicDetailActivity.ARG_ID, "t5");
        // The card is built and bound by hand, outside the list, so the user-less show reaches it
        // unchanged.
        TopicShow card = new TopicShow(activity);
        // Turning the follow button on ensures the follow tap has a visible target to hit.
        card.setShowFlow(true);
        card.bind(new Gson().fromJson(json, Show.class));
        card.findViewById(R.id.image_head).performClick();
        card.findViewById(R.id.textview_flow).performClick();
        // Neither tap starts a screen, such as the author's page.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void halfHalfLayoutMeasuresAnUnspecifiedWidthAndShowsTwoOfThreeBitmaps() {
        HalfHalfImageLayout half = new HalfHalfImageLayout(open(TopicDetailActivity.ARG_ID, "t5"));
        // A zero size with UNSPECIFIED mode is the case measure must handle without a parent
        // width.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        half.measure(unspecified, unspecified);
        Bitmap pic = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        half.setBitmap(Arrays.asList(pic, pic, pic));
        // Three bitmaps give two child views, so only the first two are shown.
        assertEquals(2, half.getChildCount());
    }
}
