/*
 * Image picker that queries MediaStore for images above a size and width threshold and groups them
 * into an all-photos folder plus one folder per bucket. It shows one folder at a time in a grid
 * and returns the chosen file paths under "ARG_PATH" with RESULT_OK. Paths passed in start out
 * selected. Paths the query did not return are kept as placeholder items so they are still
 * returned. A camera capture writes to a fresh file, and on success that file is added to the
 * selection and the picker closes at once.
 */
package com.solrevo.mua.common.selector;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.mua.R;
import com.solrevo.mua.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectorActivity extends AppCompatActivity {

    ListPopupWindow folderWindow;
    TextView titleView;
    private RecyclerView recyclerView;
    PhotoAdapter adapter;
    private FolderPopup folderPopup;
    ArrayList<PhotoFolder> folders = new ArrayList<>();
    boolean showCamera = false;
    /**
     * Default limit, replaced in onCreate by the "ARG_MAX" extra, which itself falls back to 9.
     */
    int maxCount = 9;
    Set<PhotoItem> selected = new HashSet<>();
    /**
     * Minimum image width in pixels for the MediaStore query, taken from "ARG_PX_MIN", default
     * 600.
     */
    private int minPx = 600;
    private File cameraFile;

    /**
     * Omits landscape (portrait grid); the single-argument overload below also passes null paths,
     * which onCreate turns into an empty list.
     */
    public static void start(Activity activity, int maxCount, ArrayList<String> selectedPath) {
        start(activity, maxCount, selectedPath, false);
    }

    public static void start(Activity activity, int maxCount, ArrayList<String> selectedPath, boolean landscape) {
        Intent intent = new Intent(activity, SelectorActivity.class);
        intent.putExtra("ARG_PATH", selectedPath);
        intent.putExtra("ARG_MAX", maxCount);
        intent.putExtra("ARG_LAND", landscape);
        // Request code 50 is what callers match in their own onActivityResult.
        activity.startActivityForResult(intent, 50);
    }

    public static void start(Activity activity, int maxCount) {
        start(activity, maxCount, null);
    }

    /**
     * Paths come out of a HashSet, so their order is not the order of selection. An empty
     * selection still returns RESULT_OK with an empty list.
     */
    public void finish(View view) {
        ArrayList<String> paths = new ArrayList<>();
        for (PhotoItem item : selected) {
            paths.add(item.path);
        }
        Intent data = new Intent();
        data.putExtra("ARG_PATH", paths);
        setResult(RESULT_OK, data);
        finish();
    }

    public void cancel(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView so the orientation is requested before the layout inflates;
        // it also widens the grid from 4 to 7 columns.
        landscape = getIntent().getBooleanExtra("ARG_LAND", false);
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_selector);
        titleView = (TextView) findViewById(R.id.text_title);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        int spanCount = 4;
        if (landscape) {
            spanCount = 7;
        }
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        adapter = new PhotoAdapter(this);
        recyclerView.setAdapter(adapter);
        maxCount = getIntent().getIntExtra("ARG_MAX", 9);
        // No start overload sets "ARG_CAMERA", so this stays true unless a caller adds the extra
        // itself.
        showCamera = getIntent().getBooleanExtra("ARG_CAMERA", true);
        minPx = getIntent().getIntExtra("ARG_PX_MIN", 600);
        ArrayList<String> paths = getIntent().getStringArrayListExtra("ARG_PATH");
        // loadFolders calls contains and remove on this list, so it must not be null.
        if (paths == null) {
            paths = new ArrayList<>();
        }
        loadFolders(paths);
        // folders is still empty when the query returned no rows.
        if (folders.size() == 0) {
            Toast.makeText(this, "糟糕,相册好像没有照片", Toast.LENGTH_SHORT).show();
        } else {
            // For example, two preselected images with a limit of 9 show "2/9".
            titleView.setText(String.format("%d/%d", selected.size(), maxCount));
            // Index 0 is the all-photos folder, because loadFolders adds it before any bucket
            // folder.
            PhotoFolder folder = folders.get(0);
            adapter.setFolder(folder.name);
        }
    }

    public void choiceFolder(View view) {
        // The popup is built once, on the first tap, and reused after that. It takes its size from
        // the recycler at that moment. The height divides before multiplying, so a 1000 px
        // recycler gives 333 * 2 = 666 px.
        if (folderWindow == null) {
            folderWindow = new ListPopupWindow(this);
            folderWindow.setWidth(recyclerView.getWidth());
            folderWindow.setHeight(recyclerView.getHeight() / 3 * 2);
            folderPopup = new FolderPopup(this);
            folderWindow.setAdapter(folderPopup);
            folderWindow.setAnchorView(view);
            folderWindow.setModal(true);
        }
        folderWindow.show();
    }

    private void loadFolders(ArrayList<String> selectedPaths) {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        // Only images larger than 102400 bytes and wider than minPx are returned; minPx is
        // concatenated straight into the selection string.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.SIZE + ">102400 AND " + MediaStore.Images.Media.WIDTH + ">"+minPx, null, null);
        if (cursor.moveToFirst()) {
            int titleColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            // Added before the loop, so the all-photos folder always comes first when there are
            // any rows.
            PhotoFolder allPhotos = new PhotoFolder("所有照片");
            folders.add(allPhotos);
            // Keyed by bucket display name, so two buckets sharing a name merge into one folder.
            // HashMap order makes the order of the later folders unspecified.
            Map<String, PhotoFolder> bucketFolders = new HashMap<>();
            do {
                String title = cursor.getString(titleColumn);
                String itemPath = cursor.getString(pathColumn);
                int id = cursor.getInt(idColumn);
                PhotoItem item = new PhotoItem(title, itemPath, id);
                allPhotos.append(item);
                PhotoFolder folder;
                if (!bucketFolders.containsKey(title)) {
                    folder = new PhotoFolder(title);
                    bucketFolders.put(title, folder);
                } else {
                    folder = bucketFolders.get(title);
                }
                // Removing a matched path leaves in selectedPaths only those paths the query never
                // produced. Those are turned into placeholders below.
                if (selectedPaths.contains(itemPath)) {
                    selectedPaths.remove(itemPath);
                    item.selected = true;
                    selected.add(item);
                }
                folder.append(item);
            } while (cursor.moveToNext());
            for (String s : selectedPaths) {
                // Placeholders carry id -1 and no folder, so they appear in no grid but are still
                // returned by finish.
                PhotoItem nullItem = new PhotoItem("unkown", s, -1);
                selected.add(nullItem);
            }
            folders.addAll(bucketFolders.values());
        }

    }

    /**
     * With the default sizeOf, each entry counts as 1, so up to 100 bitmaps are kept, keyed by
     * integer id.
     */
    LruCache<Integer, Bitmap> bitmapCache = new LruCache<>(100);
    private boolean landscape = false;


    /**
     * First tries the explicit camera component. If that is absent, it falls back to any handler
     * of ACTION_IMAGE_CAPTURE. Either way the capture is written to cameraFile and returns with
     * request code 100.
     */
    final void openCamera() {
        PackageManager pm = getPackageManager();
        Intent sysIntent = new Intent();
        sysIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraFile = FileUtil.createImageFile();

        Intent intent = new Intent();
        intent.setClassName("com.android.camera2", "com.android.camera.CaptureActivity");
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // An empty list means the component is not installed, which selects the fallback branch.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if (list.size() > 0) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            startActivityForResult(intent, 100);
        } else {
            list = pm.queryIntentActivities(sysIntent, 0);
            if (list.size() > 0) {
                sysIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                startActivityForResult(sysIntent, 100);
            } else {
                Toast.makeText(this, "没有系统相机", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches the request code used by openCamera.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                if (cameraFile != null) {
                    PhotoItem photoItem=new PhotoItem("camera",cameraFile.getAbsolutePath(),0);
                    selected.add(photoItem);
                    // Returns immediately with the whole selection, including the new photo, given
                    // id 0.
                    finish(null);
                }
            } else {
                // A cancelled or failed capture removes the file created for it, if one exists.
                if (cameraFile != null && cameraFile.exists()) {
                    cameraFile.delete();
                }
            }
        }
    }
}
