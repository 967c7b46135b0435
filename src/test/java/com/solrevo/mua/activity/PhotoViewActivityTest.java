/*
 * Opens the photo viewer on four picture URLs at index 1 and waits until the shown page and its
 * two neighbours display downloaded pictures. It then jumps to the last page and waits for that
 * picture's cache file. Next it taps the first bottom-toolbar button to save the picture. The
 * saved file must hold the same bytes as a fresh download, and a toast must confirm the save.
 */
package com.solrevo.mua.activity;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.util.AsyncHttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static com.solrevo.mua.ScreenTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(MuaTestRunner.class)
public class PhotoViewActivityTest {

    /** How many pages of the pager show a downloaded picture. */
    private static int shownPictures(ViewPager pager) {
        int n = 0;
        // A page counts only if its first child is a SubsamplingScaleImageView; empty pages or
        // pages showing another view are not counted.
        for (int k = 0; k < pager.getChildCount(); k++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(k);
            if (page.getChildCount() > 0 && page.getChildAt(0) instanceof SubsamplingScaleImageView) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void swipesFromTheGivenIndexAndSavesTheShownPicture() throws Exception {
        String host = AsyncHttpUtil.UPLOAD_IMAGE;
        final ArrayList<String> urls = new ArrayList<>(Arrays.asList(
                host + "show/s1a.jpg", host + "show/s1b.jpg", host + "show/s2.jpg", host + "show/s3.jpg"));
        Activity from = caller();
        PhotoViewActivity.start(from, urls, 1);
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, started(from)).setup().get();
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager);
        // The index passed to start picks the first page shown.
        assertEquals(1, pager.getCurrentItem());
        // the page shown and its neighbours
        MuaTestRunner.waitFor(() -> shownPictures(pager) == 3);

        // Index 3 is the last of the four URLs, so only one neighbour sits beside it.
        pager.setCurrentItem(3);
        // the viewer keeps each downloaded picture in its cache folder, named by the url's hash
        final File cached = new File(viewer.getCacheDir(), String.valueOf(urls.get(3).hashCode()));
        MuaTestRunner.waitFor(() -> cached.exists());
        ViewGroup toolbar = (ViewGroup) viewer.findViewById(R.id.bottom_toolbar);
        toolbar.getChildAt(0).performClick();

        // The public copy goes under Pictures/mua and reuses the url hash; a url hashing to h is
        // saved as mua/h.jpg.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "mua/" + urls.get(3).hashCode() + ".jpg");
        // download fetches the picture again, so the comparison is against the server's bytes
        // rather than the cache.
        assertArrayEquals(download(urls.get(3)), Files.readAllBytes(saved.toPath()));
        assertEquals("照片已保存", ShadowToast.getTextOfLatestToast());
    }
}
