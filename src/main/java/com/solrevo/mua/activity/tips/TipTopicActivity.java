/*
 * Shows a tip image shifted horizontally against the display width once the image has been
 * measured, and closes on a tap with no exit animation.
 */
package com.solrevo.mua.activity.tips;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.solrevo.mua.R;

public class TipTopicActivity extends Activity implements View.OnClickListener{

    private View tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tip_topic);

        tips = findViewById(R.id.image_tip);
        // Posted through the view so it runs after the first layout pass; before that getWidth()
        // returns 0.
        tips.post(new Runnable() {
            @Override
            public void run() {
                Point point = new Point();
                getWindowManager().getDefaultDisplay().getSize(point);
                // The offset is a sixth of the display width minus a quarter of the image width;
                // for a 1080 px display and a 400 px image that is 180 - 100 = 80 px to the right.
                int pinPos = tips.getWidth()/4;
                int textPos = point.x/6;
                tips.setTranslationX(textPos - pinPos);
            }
        });

        findViewById(R.id.nameless). setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the close transition.
        overridePendingTransition(0,0);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

}
