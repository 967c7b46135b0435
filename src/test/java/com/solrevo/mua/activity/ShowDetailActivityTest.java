/*
 * Runs the show detail screen under Robolectric against the server at the URL in the mua.server
 * property, with ShowTests posting shows and comments there as another client would. The helpers
 * open the activity and drain the main looper, wait until the name is filled in, find a comment
 * row by scrolling the RecyclerView position by position, and pick an entry from the more-button
 * popup by its title. Each test opens a show by id, by bean or from a shared timeline, then checks
 * both what the screen shows and what the server holds afterwards. Touch mode is set on around
 * every test.
 */
package com.solrevo.mua.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.SignInFixtures;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.fragment.ShowDetailFragment;
import com.solrevo.mua.util.Holder;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static com.solrevo.mua.MuaTestRunner.waitFor;
import static com.solrevo.mua.SignInFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class ShowDetailActivityTest {

    /**
     * Runs both before and after each test, so every test starts in touch mode whatever the
     * previous one left behind.
     */
    @Before
    @After
    public void touchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    private static ShowDetailActivity open(Intent intent) {
        // setup() drives the activity through create, start, post-create, resume and visible.
        // Idling the main looper then runs the work posted meanwhile, such as fragment
        // transactions, before the caller looks up views.
        ShowDetailActivity activity = Robolectric.buildActivity(ShowDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ShowDetailActivity openById(String id) {
        // Returns only once textview_name exists and holds text, which means the show has been
        // loaded. Before the fragment is attached, findViewById can return null, which is why the
        // null check comes first.
        final ShowDetailActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), ShowDetailActivity.class)
                .putExtra(ShowDetailActivity.ARG_ID, id));
        waitFor(() -> activity.findViewById(R.id.textview_name) != null && !text(activity, R.id.textview_name).isEmpty());
        return activity;
    }

    private static RecyclerView list(ShowDetailActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerview);
    }

    /** The comment row showing that text, scrolling the list down to it; null if there is none. */
    private static View row(RecyclerView list, String comment) {
        // Only laid-out children can be searched, so each adapter position is scrolled to and the
        // looper idled before its visible rows are checked. getItemCount() is read again on every
        // pass, so rows added during the scan are reached too. The first match is returned.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView body = (TextView) list.getChildAt(i).findViewById(R.id.tv_comment);
                if (body != null && comment.equals(body.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    private static MenuItem more(ShowDetailActivity activity, String title) {
        // Clicks the more button, takes the popup Robolectric recorded last, and calls its click
        // listener directly with the item whose title matches. A title with no item throws
        // AssertionError, so a missing entry fails the test at once.
        activity.findViewById(R.id.btn_show_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (title.equals(item.getTitle().toString())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return item;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ArrayList<Show> shows(JsonElement json) {
        // The TypeToken keeps the element type, so Gson builds Show objects; a raw ArrayList type
        // would give it no element type to build.
        return new Gson().fromJson(json, new TypeToken<ArrayList<Show>>() {}.getType());
    }

    @Test
    public void opensByIdWithAShowAndOverATimeline() {
        ShowDetailActivity byId = openById("s1");
        assertEquals("小米第一次看到樱花", text(byId, R.id.textview_desc));
        assertEquals("小米妈妈", text(byId, R.id.textview_name));
        // the comments come in after the show, from their own request
        waitFor(() -> row(list(byId), "好可爱！") != null);

        // The first show of u4 is handed over as a whole bean. startByBean only records the intent
        // on the shadow, so the test builds the started activity itself.
        Show show = shows(ShowTests.call("GET", "api/users/u4/shows", null)).get(0);
        ShowDetailActivity.startByBean(byId, show);
        Intent started = shadowOf(byId).getNextStartedActivity();
        ShowDetailActivity byBean = open(started);
        assertEquals(show.getNote(), text(byBean, R.id.textview_desc));
        // turned, it still holds one detail view
        ActivityController<ShowDetailActivity> turned = Robolectric.buildActivity(ShowDetailActivity.class, started).setup();
        turned.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().size());

        ArrayList<Show> timeline = shows(ShowTests.call("GET", "api/users/u1/shows", null));
        // Multi mode reads its list from Holder under the ARG_SHAREKEY key. ARG_POS 1 is the
        // second show, so the subtitle is position plus one over the count, for example "2/5" for
        // five shows.
        Holder.put("timeline", timeline);
        ShowDetailActivity multi = open(new Intent(RuntimeEnvironment.getApplication(), ShowDetailActivity.class)
                .putExtra(ShowDetailActivity.ARG_MODE, ShowDetailActivity.MODE_MULTI)
                .putExtra(ShowDetailActivity.ARG_SHAREKEY, "timeline")
                .putExtra(ShowDetailActivity.ARG_POS, 1)
                .putExtra(ShowDetailActivity.ARG_TITLE, "小米妈妈·照片"));
        assertEquals("小米妈妈·照片", multi.getSupportActionBar().getTitle());
        assertEquals("2/" + timeline.size(), multi.getSupportActionBar().getSubtitle());
        ViewPager pager = (ViewPager) multi.findViewById(R.id.viewpager);
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/" + timeline.size(), multi.getSupportActionBar().getSubtitle());

        // a show deleted from its page leaves the pager (and the shared list)
        Show deleted = timeline.get(0);
        int left = timeline.size() - 1;
        // The delete callback is called directly, not through the menu. The pager loses one page
        // and the first page stays current, so five shows give "1/4". No page view may still show
        // the deleted note.
        multi.onShowDelete(deleted);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/" + left, multi.getSupportActionBar().getSubtitle());
        assertNull(SignInFixtures.withText(pager, deleted.getNote()));
    }

    @Test
    public void commentsLoadInPages() {
        // A fresh show gets 12 comments. The first page brings 10 of them, which with the 3 other
        // items the test counts gives 13; the newest comment, "评论12", is already on that first
        // page.
        String id = ShowTests.newShow("u3", "t4", "很多评论");
        for (int i = 1; i <= 12; i++) {
            ShowTests.comment("u3", id, "评论" + i);
        }
        final RecyclerView list = list(openById(id));
        waitFor(() -> list.getAdapter().getItemCount() == 10 + 3);
        assertTrue(row(list, "评论12") != null);

        // the last comment row asks for the older page when shown, once while it loads; look
        // through the rows once that page is in
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // A count above 13 means the older page has arrived. Only then is "评论1" looked for,
        // because row() sees only what the adapter holds.
        waitFor(() -> list.getAdapter().getItemCount() > 10 + 3);
        waitFor(() -> row(list, "评论1") != null);
        // The second page adds exactly the remaining 2 comments, for 15 items, so nothing from the
        // first page comes in twice.
        assertEquals(12 + 3, list.getAdapter().getItemCount());
    }

    @Test
    public void restartsAfterTheProcessWasGone() {
        ActivityController<ShowDetailActivity> controller = Robolectric.buildActivity(ShowDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowDetailActivity.class).putExtra(ShowDetailActivity.ARG_ID, "s1")).setup();
        waitFor(() -> controller.get().findViewById(R.id.textview_desc) != null);
        // The show is held in memory only, which a restart of the process empties.
        Holder.put(controller.get().getSupportFragmentManager().findFragmentById(R.id.container)
                .getArguments().getString(ShowDetailFragment.ARG_SHAREKEY), null);
        // The Holder entry named by the fragment's ARG_SHAREKEY argument was set to null, as it
        // would be after the process ends. After recreate the description must therefore come back
        // from the id alone, not from memory.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小米第一次看到樱花", text(controller.get(), R.id.textview_desc));
    }

    @Test
    public void commentsRepliesAndDeletesOwnComment() {
        String id = ShowTests.newShow("u3", "t4", "来评论");
        // One comment from u4 goes in before u3 signs in. It later serves as the comment to reply
        // to and as the marker that the first page has loaded.
        ShowTests.comment("u4", id, "好看");
        SignInFixtures.login("u3", "weixin");
        ShowDetailActivity activity = openById(id);
        final RecyclerView list = list(activity);
        // the first page of comments before sending: a page still loading would bring the sent
        // comment too, next to the one the screen adds itself; and until it is in, the first
        // R.id.progressBar found below is the list's loading row, still shown
        waitFor(() -> row(list, "好看") != null);
        EditText edit = (EditText) activity.findViewById(R.id.edit_comment);
        View send = activity.findViewById(R.id.textview_send);

        edit.setText("   ");
        send.performClick();
        // A text of spaces only must send nothing. The progress bar staying GONE is the sign of
        // that, and it only holds once the list's own loading row is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        edit.setText("第一条");
        send.performClick();
        waitFor(() -> row(list, "第一条") != null);
        // The server count is 2: the seeded comment from u4 plus the one just sent.
        assertEquals(2, ShowTests.show(id, "u3").get("commentCount").getAsInt());

        // Clicking another user's comment turns the box into a reply to that user. The hint has a
        // space after the prefix, while the row shown for the sent reply joins the prefix and the
        // name without one.
        row(list, "好看").performClick();
        assertEquals("回复 糖糖妈: ", edit.getHint().toString());
        edit.setText("谢谢");
        send.performClick();
        waitFor(() -> row(list, "回复糖糖妈: 谢谢") != null);
        // Index 0 is the reply, the latest comment sent. It must carry the id and name of the user
        // it answers.
        JsonArray comments = ShowTests.call("GET", "api/shows/" + id + "/commentlist", null)
                .getAsJsonObject().getAsJsonArray("results");
        assertEquals("谢谢", comments.get(0).getAsJsonObject().get("body").getAsString());
        assertEquals("u4", comments.get(0).getAsJsonObject().get("referUserId").getAsString());
        assertEquals("糖糖妈", comments.get(0).getAsJsonObject().get("referUserName").getAsString());

        // Long-clicking one's own comment opens a list dialog whose first item deletes it. The row
        // is gone at once, and the server count then falls from three back to two.
        row(list, "第一条").performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(0);
        assertNull(row(list, "第一条"));
        waitFor(() -> ShowTests.show(id, "u3").get("commentCount").getAsInt() == 2);
    }

    @Test
    public void editsTheNoteOfOwnShowAndDeletesIt() {
        String id = ShowTests.newShow("u3", "t4", "旧的话", "show/s1a.jpg");
        SignInFixtures.login("u3", "weixin");
        ShowDetailActivity activity = openById(id);

        // The edit entry starts EditDiaryActivity with the current note in ARG_NOTE. The test
        // builds that editor itself from the recorded intent.
        more(activity, "编辑");
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("旧的话", edit.getStringExtra(EditDiaryActivity.ARG_NOTE));
        final EditDiaryActivity editor = Robolectric.buildActivity(EditDiaryActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.edit_diary)).setText("新的话");
        // Clicking OK saves and finishes the editor. The test delivers no activity result, yet
        // expects the detail screen and the server to both hold the new note.
        shadowOf(editor).clickMenuItem(R.id.btn_ok);
        waitFor(() -> editor.isFinishing());
        assertEquals("新的话", text(activity, R.id.textview_desc));
        assertEquals("新的话", ShowTests.show(id, "u3").get("note").getAsString());

        // Deleting finishes the screen and shows a toast. The info request for the id then answers
        // with an object that has an "error" key.
        more(activity, "删除");
        waitFor(() -> activity.isFinishing());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(ShowTests.call("GET", "api/shows/" + id + "/info", null).getAsJsonObject().has("error"));
    }

    @Test
    public void reportsAnotherOnesShowAndSavesItsPictures() {
        String id = ShowTests.newShow("u3", "t4", "两张照片", "show/s1a.jpg", "show/s1b.jpg");
        SignInFixtures.login("u2", "weixin");
        ShowDetailActivity activity = openById(id);

        more(activity, "举报");
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // The report is recorded with the reporter as "android." plus the device's ANDROID_ID. The
        // wait matches showId and reporter as adjacent keys in that order within the stored
        // records.
        final String reporter = "android." + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        waitFor(() -> SignInFixtures.records("reports").toString()
                .contains("\"showId\":\"" + id + "\",\"reporter\":\"" + reporter + "\""));

        // Pictures are saved under Pictures/mua as show id plus picture index plus ".jpg". With
        // two pictures, "保存" writes only index 0 and "保存全部" also writes index 1.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "mua");
        final File first = new File(dir, id + "0.jpg");
        final File second = new File(dir, id + "1.jpg");
        more(activity, "保存");
        waitFor(() -> first.length() > 0);
        assertFalse(second.exists());
        more(activity, "保存全部");
        waitFor(() -> second.length() > 0);
    }
}
