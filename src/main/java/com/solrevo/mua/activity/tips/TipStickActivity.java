/*
 * Shows a full-screen tip whose spacer view is sized from an int extra, then closes on any tap of
 * the second view with no exit animation.
 */
package com.solrevo.mua.activity.tips;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solrevo.mua.R;

public class TipStickActivity extends Activity implements View.OnClickListener{

    public static String ARG_POS = "pos";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_stick);

        // Callers pass the height in pixels under ARG_POS; without it the spacer gets height 0,
        // and setting it here comes before the first layout pass.
        int stickPos = getIntent().getIntExtra(ARG_POS, 0);
        findViewById(R.id.nameless).getLayoutParams().height = stickPos;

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
