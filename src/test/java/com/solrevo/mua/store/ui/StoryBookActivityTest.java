package com.solrevo.mua.store.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.MemoryStoreServer;
import com.solrevo.mua.common.selector.SelectorActivity;
import com.solrevo.mua.service.UploadStoryBookService;
import com.solrevo.mua.store.ShopFixtures;
import com.solrevo.mua.store.StoryBookStore;
import com.solrevo.mua.store.pojo.MuaMemory;
import com.solrevo.mua.store.pojo.OrderHistory;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static com.solrevo.mua.store.ShopFixtures.click;
import static com.solrevo.mua.store.ShopFixtures.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class StoryBookActivityTest {

    @Before
    public void login() {
        ShopFixtures.login();
    }

    @After
    public void logout() {
        ShopFixtures.logout();
    }

    @Test
    public void chosenPhotosAreUploadedAndTheOrderCarriesThem() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), StoryBookActivity.class)
                .putExtra("ARG_META", ShopFixtures.meta("mm3"));
        StoryBookActivity books = Robolectric.buildActivity(StoryBookActivity.class, start).setup().get();
        final RecyclerView shelf = (RecyclerView) books.findViewById(R.id.recyclerview);
        until(() -> shelf.getChildCount() == 2);
        assertEquals("需要4张照片", ((TextView) shelf.getChildAt(1).findViewById(R.id.text_price)).getText().toString());
        shelf.getChildAt(1).performClick();

        CreateStoryBookActivity create = Robolectric.buildActivity(CreateStoryBookActivity.class,
                shadowOf(books).getNextStartedActivity()).setup().get();
        assertEquals("森林里的一天", ((TextView) create.findViewById(R.id.text_title)).getText().toString());
        final RecyclerView slots = (RecyclerView) create.findViewById(R.id.recyclerview);
        until(() -> slots.getChildCount() > 0);
        slots.getChildAt(0).performClick();

        // The local picker, over the phone's photos, returns four of them.
        phonePhotos(5);
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        SelectorActivity selector = Robolectric.buildActivity(SelectorActivity.class, pick.intent).setup().get();
        final RecyclerView grid = (RecyclerView) selector.findViewById(R.id.recyclerview);
        until(() -> grid.getChildCount() == 6);
        for (int i = 1; i <= 4; i++) {
            grid.getChildAt(i).performClick();
        }
        assertEquals("4/4", ((TextView) selector.findViewById(R.id.text_title)).getText().toString());
        click(selector, "确定");
        shadowOf(create).receiveResult(pick.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        click(create, "下一步");
        Intent checkoutIntent = shadowOf(create).getNextStartedActivity();
        assertEquals("sb1", ((MuaMemory) checkoutIntent.getSerializableExtra(CheckoutActivity.ARG_MEN)).id);
        // Android runs the upload service the screen started.
        Robolectric.buildService(UploadStoryBookService.class, shadowOf(create).getNextStartedService())
                .create().startCommand(0, 1);
        until(() -> StoryBookStore.getInstance().getPics() != null);

        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, checkoutIntent).setup().get();
        final TextView addr = (TextView) checkout.findViewById(R.id.text_addr);
        until(() -> addr.getText().length() > 0);
        checkout.findViewById(R.id.btn_buy).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final List<String> pics = new ArrayList<>();
        until(() -> {
            for (OrderHistory o : Agent.build(MemoryStoreServer.class).getOrderHistory(ShopFixtures.USER)) {
                if ("森林里的一天".equals(o.muaMemory.title)) {
                    pics.addAll(o.muaMemory.pics);
                }
            }
            return !pics.isEmpty();
        });
        assertEquals(4, pics.size());
        for (String pic : pics) {
            assertTrue(pic.startsWith(AsyncHttpUtil.UPLOAD_IMAGE));
            assertEquals(200, new OkHttpClient().newCall(new Request.Builder().url(pic).build()).execute().code());
        }
    }

    /** count picture files on the phone, listed by a stand-in MediaStore. */
    private static void phonePhotos(int count) throws IOException {
        final MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT});
        for (int i = 1; i <= count; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            out.write(("photo " + i).getBytes());
            out.close();
            rows.addRow(new Object[]{i, "Camera", 0, file.getPath(), 3000, 2000});
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return rows;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }
}
