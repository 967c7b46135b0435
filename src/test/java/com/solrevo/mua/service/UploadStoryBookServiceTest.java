/*
 * Drives UploadStoryBookService.onStartCommand directly, first with a null intent, then with an
 * ARG_PATH list naming a file that does not exist. The test checks that the first call returns and
 * that the second leaves StoryBookStore with an empty, non-null photo list.
 */
package com.solrevo.mua.service;

import android.content.Intent;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.store.StoryBookStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(MuaTestRunner.class)
public class UploadStoryBookServiceTest {

    @Test
    public void aRestartWithoutIntentStopsAndAFailedPhotoIsNotStored() {
        UploadStoryBookService service = Robolectric.buildService(UploadStoryBookService.class).create().get();
        // The system restarts a killed sticky service with no intent.
        service.onStartCommand(null, 0, 1);

        // Clearing the pics first lets the wait below tell when the service has stored its result.
        StoryBookStore.getInstance().setPics(null);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(RuntimeEnvironment.getApplication().getCacheDir() + "/missing.jpg");
        Intent intent = new Intent().putExtra("ARG_PATH", paths);
        // A new start id, 2, follows the first call's 1.
        service.onStartCommand(intent, 0, 2);
        MuaTestRunner.waitFor(() -> StoryBookStore.getInstance().getPics() != null);
        assertEquals(0, StoryBookStore.getInstance().getPics().size());
    }
}
