/*
 * Opens a screen where the user types a text note for a topic and posts it to the show server.
 * start packs the topic id and category into the intent, and onCreate reads them back along with
 * the stored user id. The action bar's confirm item runs PostTextTask, which reads the note on the
 * UI thread, sends the request in the background and closes the screen on success.
 */
package com.solrevo.mua.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.db.LocalDataManager;

import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PostTextActivity extends AppCompatActivity {

    /**
     * Intent extra keys shared by start, which writes them, and onCreate, which reads them back.
     */
    public static String ARG_TOPIC = "topic";
    public static String ARG_CATALOG = "catalog";

    private String mTopicId;
    private String mCatalog;

    private String mUid;

    private EditText mEditText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_diary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mEditText = (EditText) findViewById(R.id.edit_diary);
        mTopicId = getIntent().getStringExtra(ARG_TOPIC);
        mCatalog = getIntent().getStringExtra(ARG_CATALOG);
        mUid = LocalDataManager.getUid();
    }

    /**
     * The category is stored as a string extra, so 3 becomes "3"; onCreate reads it with
     * getStringExtra and the request sends it as text.
     */
    public static void start(Context context, String topicId, int category) {
        Intent intent = new Intent(context, PostTextActivity.class);
        intent.putExtra(ARG_TOPIC, topicId);
        intent.putExtra(ARG_CATALOG, String.valueOf(category));
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_diary, menu);
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its custom fonts to this
        // screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Each tap on the confirm item starts a new task, and the call then falls through to the
        // superclass.
        if (id == R.id.btn_ok) {
            new PostTextTask().execute();
        }
        return super.onOptionsItemSelected(item);
    }

    class PostTextTask extends AsyncTask<Void, Void, Void> {

        private String note;

        @Override
        protected void onPreExecute() {
            // The text is read here on the UI thread because doInBackground must not touch the
            // EditText.
            note = mEditText.getText().toString();
            if (note == null || note.equals("")) {
                cancel(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            HashMap<String, Object> showMap = new HashMap<>();
            showMap.put("topicId", mTopicId);
            showMap.put("userId", mUid);
            showMap.put("note", note);
            showMap.put("category", mCatalog);
            try {
                // An exception from the request is logged and cancels the task, so onPostExecute
                // is skipped and the screen stays open with the note, as for an empty note.
                Show show = Agent.getShowServer().createShow(showMap).result;
            } catch (Exception e) {
                e.printStackTrace();
                cancel(false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Toast.makeText(PostTextActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
            PostTextActivity.this.finish();
        }
    }
}
