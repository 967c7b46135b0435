/*
 * Shows a text page whose title and body come from the "title" and "content" intent extras, or a
 * fixed built-in rules text when the ARG_MENG flag is set; the up button closes it.
 */
package com.solrevo.mua.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.solrevo.mua.R;

public class TextActivity extends AppCompatActivity {

    /**
     * Boolean extra key. When it is missing the flag reads false and the title and content extras
     * are shown.
     */
    public static String ARG_MENG = "ismeng";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        String title = getIntent().getStringExtra("title");
        String text = getIntent().getStringExtra("content");
        boolean ismeng = getIntent().getBooleanExtra(ARG_MENG, false);
        TextView desc = (TextView) findViewById(R.id.tv_desc);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When the flag is set, the title and content extras are ignored.
        if(ismeng) {
            getSupportActionBar().setTitle("mua星球萌值规则");
            desc.setText("\n什么是萌值\n\n我们生存的宇宙界，存在着一种被称为萌物（可爱的宝贝）的物种。他/她们，在家人的带领下，降临到mua星球，开始了他/她们的进击。在进击的过程中，他/她们的萌值不断增长，并利用萌值兑换不同的能量，以增强自己的萌颜实力。\n\n萌值的作用\n\n・贴纸水印解锁 \t\n・参与抽奖活动\t\n・兑换商品\t\t\n・更多功能，敬请期待...\n\n如何获得萌值\t\n\n・亲 +1萌值\t\t\t\n・评论 +1萌值\t\t\n・分享萌图 +2萌值\t\t\n・发布萌图：每日首个 +5萌值，之后 +2萌值\t\n・发布带多图萌图，+9萌值（每多一张 +1萌值）\n・被推荐精选 +5萌值\t\t\n・授权登录并创建萌物 +20萌值\t\t\n・邀请码邀请新萌物 +20萌值（双方）\n注：每天萌值限制100分");
        }
        else {
            getSupportActionBar().setTitle(title);
            desc.setText(text);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
        }
        // Because handled is checked first, super runs only for items other than home.
        return handled || super.onOptionsItemSelected(item);
    }
}
