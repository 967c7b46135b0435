/*
 * Edits a diary note, with two save paths chosen by whether a show id came in the intent. With no
 * id, the trimmed note is simply returned to the caller as an activity result. With an id, PutTask
 * sends the note to the show server off the main thread. On success it returns the server's note
 * as the result and posts a SaveDiaryEvent on the default EventBus.
 */
package com.solrevo.mua.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.eventbus.SaveDiaryEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class EditDiaryActivity extends AppCompatActivity {

    /**
     * Also the key for the show id; ARG_NOTE serves both to prefill the editor and to carry the
     * saved note back in the result intent.
     */
    public static final String ARG_ID = "showid";
    public static final String ARG_NOTE = "note";
    private EditText mEditText;
    private String mShowId;
    private String TAG = EditDiaryActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_diary);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mEditText = (EditText) findViewById(R.id.edit_diary);

        // A missing or empty show id selects the local, result-only save path in
        // onOptionsItemSelected.
        mShowId = getIntent().getStringExtra(ARG_ID);
        String note =  getIntent().getStringExtra(ARG_NOTE);

        if (!TextUtils.isEmpty(note)) {
            mEditText.setText(note);
        }
    }

    /**
     * The only launcher that waits for a result, using request code 0. It passes no show id, so
     * confirming just hands the trimmed note back.
     */
    public static void startNoShow(Activity context, String note) {
        Intent intent = new Intent(context, EditDiaryActivity.class);
        intent.putExtra(ARG_NOTE, note);
        context.startActivityForResult(intent, 0);
    }
    /**
     * Starts without a prefilled note. It uses startActivity, so the result set after saving
     * reaches no caller; only the SaveDiaryEvent reports the save.
     */
    public static void startByShowId(Context context, String showId) {
        Intent intent = new Intent(context, EditDiaryActivity.class);
        intent.putExtra(ARG_ID, showId);
        context.startActivity(intent);
    }

    public static void startByShow(Context context, Show showBean) {
        Intent intent = new Intent(context, EditDiaryActivity.class);
        intent.putExtra(ARG_ID, showBean.getId());
        intent.putExtra(ARG_NOTE, showBean.getNote());
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_diary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The caller gets RESULT_CANCELED and no note.
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        } else if (id == R.id.btn_ok) {
            // Text that is blank after trimming is ignored and the screen stays open.
            String note = mEditText.getText().toString().trim();
            if (TextUtils.isEmpty(note)) {
                return true;
            }

            if (TextUtils.isEmpty(mShowId)) {
                Intent intent = new Intent();
                intent.putExtra(ARG_NOTE, note);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                new PutTask().execute(note);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a progress dialog, calls appendInfo with a one-entry map keyed "note" on a background
     * thread, and ends the activity on the main thread only if a Show comes back.
     */
    class PutTask extends AsyncTask<String, Void, Show> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(EditDiaryActivity.this);
            dialog.show();
        }

        @Override
        protected Show doInBackground(String... params) {
            String note = params[0];
            HashMap<String,String> map = new HashMap<>();

            map.put("note", note);
            Show s = null;
            try {
                // Any exception is logged and turned into a null result instead of being passed
                // on.
                s = Agent.getShowServer().appendInfo(mShowId, map);
            } catch (Exception e) {
                // 处理异常
                Log.e(TAG,String.valueOf(e.getMessage()));
            }
            return s;
        }

        @Override
        protected void onPostExecute(Show show) {
            dialog.dismiss();
            // On a null result the dialog is closed and the editor stays open with its text, so
            // the user can confirm again. On success the note comes from the returned Show, not
            // from the typed text.
            if (show != null) {
                Intent intent = new Intent();
                intent.putExtra(ARG_NOTE, show.getNote());
                setResult(RESULT_OK, intent);

                EventBus.getDefault().post(new SaveDiaryEvent(show.getNote()));
                finish();
            }
        }
    }
}
