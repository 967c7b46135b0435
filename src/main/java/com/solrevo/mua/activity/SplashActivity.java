/*
 * Shows a launch image that fades in and then slowly zooms, after which it opens MainActivity and
 * finishes. The bitmap is read from the ACache disk cache, or decoded from resources and cached,
 * on a background executor, and its onPostExecute starts the animation chain. At start, upgrade
 * compares a stored version code; when the code differs and a user id exists, it reloads that
 * user's info on a thread. In that case the handler, not the end of the zoom, moves on to the next
 * screen. A profile sync service is started on every launch.
 */
package com.solrevo.mua.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.service.SyncProfileService;
import com.solrevo.mua.util.ACache;
import com.solrevo.mua.util.DensityUtils;

public class SplashActivity extends Activity {
    private AlphaAnimation alphaAnimation;
    private ScaleAnimation scaleAnimation;
    /**
     * Length of the zoom in milliseconds, and also the minimum time the upgrade path waits before
     * moving on.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2000;

    /**
     * ACache key for the decoded launch bitmap, so later launches skip decoding.
     */
    public static final String cacheKey = "splashBitmap";
    private ImageView imageView;
    private ImageView imageLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        imageView = (ImageView) findViewById(R.id.iamge_splash);
        imageLogo = (ImageView) findViewById(R.id.image_logo);
        // On API 19 and above the status and navigation bars become translucent, so the logo's
        // bottom margin is raised by the navigation bar height to keep it above the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int marginBottom = DensityUtils.getNavigationBarHeight();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageLogo.getLayoutParams();
            layoutParams.bottomMargin += marginBottom;
        }

        // Fades from 10% to full opacity over 500 ms. The listener added once the bitmap is ready
        // then starts the zoom.
        alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(500);
        // Grows the image by 3% about its centre over 2000 ms and keeps the final scale.
        scaleAnimation = new ScaleAnimation(1.0f, 1.03f, 1.0f, 1.03f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(SPLASH_DISPLAY_LENGTH);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // when upgrading, the handler moves on once the user info is loaded
                if (!needUpgrade) {
                    next();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Assigned here, before the bitmap task can start any animation, so the zoom listener
        // always reads the final value.
        needUpgrade = upgrade();
        SyncProfileService.startSync(this, getSharedPreferences("com_solrevo_mua", Context.MODE_PRIVATE)
                .getBoolean("fixweixin", false));

        // Loads the bitmap off the main thread. On a cache miss it decodes the bundled image and
        // stores it for the next launch.
        new AsyncTask<Void, Void, Bitmap>() {
            ACache aCache = ACache.get(SplashActivity.this);

            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = aCache.getAsBitmap(cacheKey);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.launch);
                    aCache.put(cacheKey, bitmap);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Tints the logo white, and SRC_IN keeps only the drawable's shape.
                imageLogo.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        imageView.startAnimation(scaleAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                imageView.startAnimation(alphaAnimation);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Receives the message posted by the upgrade thread and moves on to the main screen. Any
     * message triggers next().
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            next();
        }
    };

    /**
     * Finishes so that Back does not return to the splash.
     */
    private void next() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    private boolean needUpgrade = false;

    /**
     * Returns true only when the stored version code is not 27 and a uid is saved, which is
     * exactly when a background thread will post to the handler.
     */
    private boolean upgrade() {
        boolean needinfo = false;
        SharedPreferences sharedPreferences = MuaApp.getAppContext().getSharedPreferences("com_solrevo_mua",
                Context.MODE_PRIVATE);
        int lastversioncode = sharedPreferences.getInt("versioncode", 0);
        Log.d("version_code", lastversioncode + "");

        if (lastversioncode == 27) {
            Log.d("upgrade", "no need upgrade");
        } else {
            // Sets fixweixin and stores 27 as the version code, so this branch runs once until the
            // stored value changes again.
            sharedPreferences.edit().putBoolean("fixweixin", true).apply();
            Log.d("upgrade", "upgrading");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("versioncode", 27);
            editor.apply();
            //upgrade
            final String uid = LocalDataManager.getUid();
            // With no uid the local data is cleared, and the normal animation path moves on.
            if (TextUtils.isEmpty(uid)) {
                LocalDataManager.clear();
            } else {
                needinfo = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long starttime = System.currentTimeMillis();
                        // A failed request is only logged; the message is still sent, so the
                        // splash never stalls.
                        try {
                            User user = Agent.getUserServer().info(uid);
                            LocalDataManager.saveUser(user);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Waits out the rest of the 2000 ms. A 600 ms request delays the message
                        // by 1400 ms, and a request longer than 2000 ms gives a negative delay,
                        // which Handler treats as immediate.
                        long timeused = System.currentTimeMillis() - starttime;
                        handler.sendEmptyMessageDelayed(0, SPLASH_DISPLAY_LENGTH - timeused);
                    }
                }).start();
            }
        }
        return needinfo;
    }
}
