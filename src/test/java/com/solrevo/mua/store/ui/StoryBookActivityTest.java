/*
 * Follows a story book order from shelf to server. A signed-in user opens the shelf for meta "mm3"
 * and picks its second book, which needs four photos. The book's slots are filled through the
 * local picker, which reads a fake MediaStore that phonePhotos fills with five small files. The
 * upload service that the create screen started is run by hand. Payment waits until StoryBookStore
 * holds the uploaded pictures. The server's order history is then read until book "sb1" appears.
 * Each of its four picture URLs must lie under the upload address and answer HTTP 200.
 */
package com.solrevo.mua.store.ui;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.MemoryStoreServer;
import com.solrevo.mua.common.selector.SelectorActivity;
import com.solrevo.mua.service.UploadStoryBookService;
import com.solrevo.mua.store.StoryBookStore;
import com.solrevo.mua.store.pojo.OrderHistory;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.text;
import static com.solrevo.mua.store.ShopFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class StoryBookActivityTest {

    @Test
    public void chosenPhotosAreUploadedAndTheOrderCarriesThem() throws Exception {
        login(USER, "weixin");
        StoryBookActivity books = open(StoryBookActivity.class, intent(StoryBookActivity.class).putExtra("ARG_META", meta("mm3")));
        RecyclerView shelf = (RecyclerView) books.findViewById(R.id.recyclerview);
        // The shelf's second row is the book used here; its price field shows the photo count it
        // needs.
        until(() -> shelf.getChildCount() == 2);
        assertEquals("需要4张照片", text(shelf.getChildAt(1), R.id.text_price));
        shelf.getChildAt(1).performClick();

        // started gives the intent that the shelf fired, and the create screen is built from it so
        // that it sees the same extras.
        CreateStoryBookActivity create = open(CreateStoryBookActivity.class, started(books, CreateStoryBookActivity.class));
        RecyclerView slots = (RecyclerView) create.findViewById(R.id.recyclerview);
        until(() -> slots.getChildCount() > 0);
        slots.getChildAt(0).performClick();

        // The local picker, over five photos on the phone, returns four.
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        ActivityController<SelectorActivity> picker = Robolectric.buildActivity(SelectorActivity.class, pick.intent);
        // Runs before setup, so the provider is registered before the picker's lifecycle begins.
        phonePhotos(picker.get(), 5);
        SelectorActivity selector = picker.setup().get();
        RecyclerView grid = (RecyclerView) selector.findViewById(R.id.recyclerview);
        // Six grid children for five photos. The loop clicks positions 1 to 4 and skips child 0,
        // which gives four picks and the title "4/4".
        until(() -> grid.getChildCount() == 6);
        for (int i = 1; i <= 4; i++) {
            grid.getChildAt(i).performClick();
        }
        assertEquals("4/4", text(selector, R.id.text_title));
        click(selector, "确定");
        // Robolectric does not route a result between activities by itself. The selector's result
        // code and intent are handed to the create screen here.
        shadowOf(create).receiveResult(pick.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        click(create, "下一步");
        Intent checkout = started(create, CheckoutActivity.class);
        // Android runs the upload service the screen started.
        Robolectric.buildService(UploadStoryBookService.class, shadowOf(create).getNextStartedService()).create().startCommand(0, 1);
        // Checkout starts only after the upload has stored its pictures, so the order can carry
        // them.
        until(() -> StoryBookStore.getInstance().getPics() != null);

        CheckoutActivity pay = open(CheckoutActivity.class, checkout);
        // An empty address field means the checkout data has not arrived yet; the buy tap would
        // come too early.
        until(() -> !text(pay, R.id.text_addr).isEmpty());
        pay.findViewById(R.id.btn_buy).performClick();
        // The positive button of the dialog shown by buy confirms the payment.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<String> pics = new ArrayList<>();
        // pics is never cleared. Every sb1 order found adds its pictures, so a second sb1 order
        // with pictures would push the count past 4.
        until(() -> {
            for (OrderHistory o : Agent.build(MemoryStoreServer.class).getOrderHistory(USER)) {
                if ("sb1".equals(o.muaMemory.id)) {
                    pics.addAll(o.muaMemory.pics);
                }
            }
            return !pics.isEmpty();
        });
        assertEquals(4, pics.size());
        for (String pic : pics) {
            assertTrue(pic.startsWith(AsyncHttpUtil.UPLOAD_IMAGE));
            // A fresh OkHttp client fetches each URL; a 200 response shows the upload is really
            // served.
            assertEquals(200, new OkHttpClient().newCall(new Request.Builder().url(pic).build()).execute().code());
        }
    }

    /** count picture files on the phone, as the MediaStore lists them. */
    private static void phonePhotos(Activity screen, int count) throws Exception {
        MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT});
        for (int i = 1; i <= count; i++) {
            File file = new File(screen.getCacheDir(), "IMG_" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            out.write(("photo " + i).getBytes());
            out.close();
            // Values follow the column order given to the cursor above.
            rows.addRow(new Object[]{i, "Camera", 0, file.getPath(), 3000, 2000});
        }
        // Every query gets the same cursor, whatever its URI, projection, selection or order.
        // Insert, update and delete change nothing.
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
