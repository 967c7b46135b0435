/*
 * Base activity that logs lifecycle calls and keeps an isOnTop flag in the com_solrevo_mua
 * preferences. The flag is true while the activity is resumed and false once it pauses.
 */
package com.solrevo.mua.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class BaseFragmentActivity extends AppCompatActivity {

    private static final String TAG = BaseFragmentActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        SharedPreferences sp = getSharedPreferences("com_solrevo_mua", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isOnTop", true);
        // commit writes synchronously, so the flag is stored before onResume returns.
        editor.commit();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        SharedPreferences sp = getSharedPreferences("com_solrevo_mua", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        // Written before super.onPause, so the false value is saved before the activity finishes
        // pausing.
        editor.putBoolean("isOnTop", false);
        editor.commit();
        super.onPause();
    }
}
