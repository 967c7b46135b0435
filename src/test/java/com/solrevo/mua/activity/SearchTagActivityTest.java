/*
 * Opens the tag search screen with a type extra, the way the editor's tag layer opens it. Type 0
 * shows recommended tags, filters them as text is typed, and returns a picked tag's title. Type 20
 * returns a new place built from the trimmed typed text together with its type. Type 10 lists
 * brands and hides the add-new row when a tag matches exactly.
 */
package com.solrevo.mua.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class SearchTagActivityTest {

    /** The screen as the editor's tag layer opens it for a tag type. */
    private static SearchTagActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchTagActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(SearchTagActivity.class, intent).setup().get();
    }

    /**
     * findViewHolderForAdapterPosition only finds laid-out rows, so callers wait for the row to be
     * on screen first.
     */
    private static String row(RecyclerView list, int i) {
        return ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_tag_name)).getText().toString();
    }

    @Test
    public void recommendsSearchesAndReturnsTags() {
        SearchTagActivity search = open(0);
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerview);
        // Recommendations arrive on another thread; at least two are expected.
        MuaTestRunner.waitFor(() -> list.getAdapter().getItemCount() >= 2);

        ((EditText) search.findViewById(R.id.edt_tag_title)).setText("熊");
        TextView addNew = (TextView) search.findViewById(R.id.tv_add_new_tag);
        // The add-new label follows the text at once, as the prefix plus the typed text: 熊 gives
        // 新增标签:熊.
        assertEquals("新增标签:熊", addNew.getText().toString());
        // Waiting on both the adapter count and the child count makes sure row 0 has a laid-out
        // holder before it is read.
        MuaTestRunner.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("小熊", row(list, 0));
        // A partial match (小熊 for 熊) leaves the add-new row visible.
        assertEquals(View.VISIBLE, addNew.getVisibility());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking a row ends the screen with RESULT_OK and the tag's title.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("小熊", shadowOf(search).getResultIntent().getStringExtra("title"));

        // A new place from the typed text.
        search = open(20);
        ((EditText) search.findViewById(R.id.edt_tag_title)).setText(" 外婆家 ");
        // The surrounding spaces of the typed text are trimmed in the returned title.
        search.findViewById(R.id.tv_add_new_tag).performClick();
        assertEquals("外婆家", shadowOf(search).getResultIntent().getStringExtra("title"));
        // The type the screen was opened with is passed back unchanged.
        assertEquals(20, shadowOf(search).getResultIntent().getIntExtra("type", -1));
    }

    @Test
    public void brandsAreListedAndAnExactMatchHidesTheNewRow() {
        SearchTagActivity search = open(10);
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerview);
        // The brand list shows three rows before any text is typed.
        MuaTestRunner.waitFor(() -> list.getChildCount() == 3);
        assertEquals("乐高", row(list, 0));

        ((EditText) search.findViewById(R.id.edt_tag_title)).setText("贝亲");
        final TextView addNew = (TextView) search.findViewById(R.id.tv_add_new_tag);
        // An exact match such as 贝亲 hides the add-new row, which is why the test polls for GONE.
        MuaTestRunner.waitFor(() -> addNew.getVisibility() == View.GONE);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("贝亲", row(list, 0));
    }
}
