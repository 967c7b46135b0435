/*
 * Collects feedback text in the diary editor's layout and menu, then posts it through Agent's Mua
 * server as a one-entry map. The menu's OK item triggers send, and the home item closes the screen
 * without sending. On success a toast is shown and the screen finishes. On failure a toast is
 * shown and the screen stays open with the text intact, so the user can send again.
 */
package com.solrevo.mua.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Feedback form for users who are not logged in (logged-in users chat with the helper account
 * instead). The text goes to the feedbacks route as "content"; the screen closes once it is sent.
 */
public class FeedbackActivity extends AppCompatActivity {

    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the diary editor's layout, so the feedback text is read from its edit_diary
        // field.
        setContentView(R.layout.activity_edit_diary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mEditText = (EditText) findViewById(R.id.edit_diary);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_diary, menu);
        return true;
    }

    /**
     * Wraps the base context with Calligraphy so that inflated views get its font handling; this
     * has to happen at attach time, before any layout is inflated.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.btn_ok) {
            send();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void send() {
        // The text is trimmed first, so blank or whitespace-only input returns without a request
        // and without any message to the user.
        String content = mEditText.getText().toString().trim();
        if (content.equals("")) {
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("content", content);
        // The call is asynchronous; the callback decides whether the screen closes.
        Agent.getMuaServer().sendFeed(body, new Callback<Map>() {
            @Override
            public void success(Map map, Response response) {
                Toast.makeText(FeedbackActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(FeedbackActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
