/*
 * A general single-field text editor that a caller opens with startActivityForResult, passing a
 * title, prefilled text, a hint and an optional landscape lock. When the user confirms, the
 * trimmed text goes back under ARG_NOTE with RESULT_OK. Pressing Up closes it without setting a
 * result.
 */
package com.solrevo.mua.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.solrevo.mua.R;

public class EditTextActivity extends AppCompatActivity {

    /**
     * Used only for the returned text; start never puts it in the launch intent.
     */
    public static final String ARG_NOTE = "ARG_NOTE";
    public static final String ARG_HINT = "ARG_HIT";
    public static final String ARG_DEF = "ARG_DEF";
    public static final String ARG_TITLE = "ARG_TITLE";
    public static final String ARG_LAND = "ARG_LAND";
    private EditText mEdit;

    /**
     * code is the request code, which the caller's onActivityResult receives back to tell this
     * editor apart from others.
     */
    public static void start(Activity context, int code, String title,String def, String hint, boolean land) {
        Intent intent = new Intent(context, EditTextActivity.class);
        intent.putExtra(ARG_TITLE, title);
        intent.putExtra(ARG_LAND, land);
        intent.putExtra(ARG_DEF, def);
        intent.putExtra(ARG_HINT, hint);
        context.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);

        String title = getIntent().getStringExtra(ARG_TITLE);

        mEdit = (EditText) findViewById(R.id.edit_note);

        String hint = getIntent().getStringExtra(ARG_HINT);
        mEdit.setHint(hint);

        String def = getIntent().getStringExtra(ARG_DEF);
        mEdit.setText(def);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // With an empty title, the action bar keeps its default title.
        if (!TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(title);
        }

        boolean land = getIntent().getBooleanExtra(ARG_LAND, false);
        // Orientation is forced only when the flag is true; otherwise the default of false leaves
        // it unchanged.
        if (land) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_text, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // No result is set before finishing, so the caller receives RESULT_CANCELED.
        if (id == android.R.id.home) {
            this.finish();
        } else if (id == R.id.action_settings) {
            // The text is trimmed, but unlike EditDiaryActivity, an empty note is still returned
            // with RESULT_OK.
            String note = mEdit.getText().toString();
            note = note.trim();
            Intent intent = new Intent();
            intent.putExtra(ARG_NOTE, note);
            setResult(RESULT_OK, intent);
            this.finish();
        } else {
            // Only unhandled items reach super; both handled branches fall through to return true.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
