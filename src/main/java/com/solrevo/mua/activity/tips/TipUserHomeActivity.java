/*
 * Shows a full-screen tip whose spacer view takes its height in pixels from an int extra, and a
 * tap on the second view closes it without a transition.
 */
package com.solrevo.mua.activity.tips;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solrevo.mua.R;

public class TipUserHomeActivity  extends Activity implements View.OnClickListener{

    /**
     * This key differs from the one in TipStickActivity, so callers of this screen must use this
     * constant.
     */
    public static String ARG_POS = "postion";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tip_user_home);

        int tipSettingPos = getIntent().getIntExtra(ARG_POS, 0);
        findViewById(R.id.nameless).getLayoutParams().height = tipSettingPos;

        findViewById(R.id.nameless2) .setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
