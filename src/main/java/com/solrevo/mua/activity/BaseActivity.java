/*
 * Base activity for the screens that need a context field: mContext is this activity, set in
 * onCreate before the subclass's own onCreate code runs.
 */
package com.solrevo.mua.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }
}
