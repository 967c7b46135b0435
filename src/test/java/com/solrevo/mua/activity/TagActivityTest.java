/*
 * Drives the tag screen in two ways. A brand name handed to TagActivity.start gets a header with
 * note and logo above a grid of its shows. A bare "id" extra, as a scheme link would carry, gets a
 * grid with no header whose cells can star a show, and whose join button starts the editor. The
 * grid helper waits until the grid has an adapter with items, and lists() searches only the
 * positions after the header rows. Star changes are checked both on the cell and through the show
 * server.
 */
package com.solrevo.mua.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.api.pojo.Tag;
import com.solrevo.mua.ui.editor.EditorActivity;
import com.solrevo.mua.view.GridViewWithHeaderAndFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.solrevo.mua.ScreenTestSupport.*;
import static com.solrevo.mua.SignInFixtures.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class TagActivityTest {

    private static GridViewWithHeaderAndFooter grid(final AppCompatActivity a) {
        // Waits until the grid exists, has an adapter and holds at least one item. The idle
        // afterwards lays out the children that getChildAt and the header checks rely on.
        MuaTestRunner.waitFor(() -> a.findViewById(R.id.gv_tag) != null
                && ((GridViewWithHeaderAndFooter) a.findViewById(R.id.gv_tag)).getAdapter() != null
                && ((GridViewWithHeaderAndFooter) a.findViewById(R.id.gv_tag)).getAdapter().getCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (GridViewWithHeaderAndFooter) a.findViewById(R.id.gv_tag);
    }

    @Test
    public void brandHeadsAGridOfItsShows() throws Exception {
        Activity from = caller();
        TagActivity.start(from, "乐高");
        // The screen is built from the intent that TagActivity.start recorded from the calling
        // activity.
        TagActivity tag = Robolectric.buildActivity(TagActivity.class, started(from)).setup().get();
        GridViewWithHeaderAndFooter gv = grid(tag);

        assertEquals("乐高", tag.getSupportActionBar().getTitle().toString());
        assertEquals(1, gv.getHeaderViewCount());
        assertEquals(View.VISIBLE, tag.findViewById(R.id.rl_tag_head).getVisibility());
        assertEquals("积木", ((TextView) tag.findViewById(R.id.tv_tag_note)).getText().toString());
        // The logo's image request URI must end with the brand's picture path.
        assertTrue(requestUri((SimpleDraweeView) tag.findViewById(R.id.iv_tag)).toString().endsWith("brand/lego.png"));
        // the header row takes the grid's columns; s1 carries the brand's tag (other tests may
        // post newer shows with it); the shows come after the header
        MuaTestRunner.waitFor(() -> lists(gv, "s1"));

        // the same brand handed over as a whole tag lists the same shows
        TagActivity.start(from, new Tag("乐高", 10));
        // Starting with a Tag object rather than a name must reach the same shows; s1 is waited
        // for rather than checked at once, because other shows may come first.
        final GridViewWithHeaderAndFooter byTag = grid(Robolectric.buildActivity(TagActivity.class, started(from)).setup().get());
        MuaTestRunner.waitFor(() -> lists(byTag, "s1"));
    }

    private static boolean lists(GridViewWithHeaderAndFooter gv, String showId) {
        // Each header spans a whole row, so the first show sits at columns times headers; with 3
        // columns and 1 header, shows start at position 3. Only items that are Show objects are
        // compared.
        for (int i = gv.getNumColumns() * gv.getHeaderViewCount(); i < gv.getCount(); i++) {
            Object item = gv.getItemAtPosition(i);
            if (item instanceof Show && showId.equals(((Show) item).getId())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tagByIdStarsFromTheGridAndPosts() throws Exception {
        login("u2", "weibo");
        // SchemeEntry's "tag" host: only the tag's id
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class).putExtra("id", "tag2");
        TagActivity tag = Robolectric.buildActivity(TagActivity.class, intent).setup().get();
        GridViewWithHeaderAndFooter gv = grid(tag);
        assertEquals("小熊", tag.getSupportActionBar().getTitle().toString());
        // An id-only tag gets no header, so position 0 is the first show, s2.
        assertEquals(0, gv.getHeaderViewCount());
        final Show s2 = (Show) gv.getItemAtPosition(0);
        assertEquals("s2", s2.getId());
        final int before = s2.getStarUsersCount();

        View cell = gv.getChildAt(0);
        CheckBox star = (CheckBox) cell.findViewById(R.id.chk_star);
        assertTrue(star.isEnabled());
        // The box turns disabled and the count rises by one at once, before the server answers.
        // The wait then asks the server until the first show of the tag reports being starred with
        // the raised count.
        star.performClick();
        assertFalse(star.isEnabled());
        assertEquals(String.valueOf(before + 1), ((TextView) cell.findViewById(R.id.tv_show_user_star_count)).getText().toString());
        MuaTestRunner.waitFor(() -> {
            Show onServer = Agent.getShowServer().byTag("小熊", null, 0, 10, 0).getResults().get(0);
            return onServer.isStared() && onServer.getStarUsersCount() == before + 1;
        });

        // The join button starts EditorActivity with the tag passed as a serializable extra under
        // "bean".
        tag.findViewById(R.id.tv_join_tag).performClick();
        Intent post = shadowOf(tag).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("小熊", ((Tag) post.getSerializableExtra("bean")).getTitle());
    }
}
