// Stand-in for multi-image-selector's MultiImageSelectorActivity (not served): a plain picker that
// lists the .jpg/.jpeg/.png files under the external storage directory, newest first. A tap selects
// or unselects a picture (up to "max_select_count"); in single mode it returns that picture at
// once. "完成" returns RESULT_OK with the chosen paths under "select_result" once at least
// "min_select_count" are chosen. "default_list" gives the paths chosen on opening. The camera entry
// ("show_camera") is not offered.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Shows the pictures as a plain list of their text paths, unlike the library, which shows a grid
 * of thumbnails with a folder chooser; onCreate reads the extras and builds the list, each tap
 * goes through onImageClick, and done checks the minimum before finishWithResult hands back the
 * selection.
 */
public class MultiImageSelectorActivity extends Activity {
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private static final String EXTRA_SELECT_COUNT = "max_select_count";
    private static final String EXTRA_MIN_SELECT_COUNT = "min_select_count";
    private static final String EXTRA_SELECT_MODE = "select_count_mode";
    private static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    private static final String EXTRA_RESULT = "select_result";

    private static final int DEFAULT_MAX = 9;

    private int mode;
    private int maxCount;
    private int minCount;
    private final ArrayList<String> selected = new ArrayList<>();
    private List<File> images;
    private ListView listView;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, DEFAULT_MAX);
        minCount = intent.getIntExtra(EXTRA_MIN_SELECT_COUNT, 0);
        ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (defaults != null && mode == MODE_MULTI) {
            selected.addAll(defaults);
        }

        images = new ArrayList<>();
        // Finds the pictures by walking the files under external storage itself, where the library
        // queries the MediaStore instead; folders that cannot be listed are passed over.
        collectImages(Environment.getExternalStorageDirectory(), images);
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        ArrayList<String> paths = new ArrayList<>();
        for (File f : images) {
            paths.add(f.getAbsolutePath());
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        if (mode == MODE_MULTI) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        } else {
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onImageClick(position);
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        if (mode == MODE_MULTI) {
            for (int i = 0; i < paths.size(); i++) {
                listView.setItemChecked(i, selected.contains(paths.get(i)));
            }
            doneButton = new Button(this);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    done();
                }
            });
            root.addView(doneButton, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            updateDoneButton();
        }
        setContentView(root);
    }

    private void onImageClick(int position) {
        String path = images.get(position).getAbsolutePath();
        if (mode == MODE_SINGLE) {
            selected.clear();
            selected.add(path);
            finishWithResult();
            return;
        }
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
        } else {
            selected.add(path);
        }
        // The list toggled its own check mark; bring it back in line with the selection.
        listView.setItemChecked(position, selected.contains(path));
        updateDoneButton();
    }

    private void done() {
        if (selected.size() < minCount) {
            Toast.makeText(this, "至少选择" + minCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        finishWithResult();
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, selected);
        setResult(RESULT_OK, data);
        finish();
    }

    private void updateDoneButton() {
        doneButton.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }

    /** Adds the pictures under dir and its subdirectories; hidden entries are skipped. */
    private static void collectImages(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                collectImages(f, out);
            } else {
                String name = f.getName().toLowerCase(Locale.US);
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    out.add(f);
                }
            }
        }
    }
}
