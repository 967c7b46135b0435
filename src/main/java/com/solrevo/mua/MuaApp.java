/*
 * Application entry point that sets up the global libraries when the process starts and holds
 * process-wide static state. That state includes the application instance, a list of live
 * activities kept up to date by lifecycle callbacks, a foreground flag, and shared holders such as
 * photos and sharedObj that screens read and write. onCreate must run before any of this is used,
 * and getAppContext returns null until it does. exitApp depends on the activity list that the
 * callbacks maintain and finishes every tracked activity in one pass.
 */
package com.solrevo.mua;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.solrevo.mua.api.pojo.Tag;
import com.solrevo.mua.control.InstallationsControl;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.fresco.HeapPoolFactory;
import com.solrevo.mua.fresco.JavaPlatformDecoder;
import com.solrevo.mua.provider.Constants;
import com.solrevo.mua.util.FileUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MuaApp extends Application {
    /**
     * Set as the first step of onCreate, so code called later in onCreate, such as the
     * installation login, can already reach it through getAppContext.
     */
    private static MuaApp appContext;
    /**
     * Holds activities in creation order. Entries are added on creation and removed on
     * destruction, so it only contains activities that have not yet been destroyed.
     */
    private static LinkedList<Activity> activityStack = new LinkedList<>();

    public static HashMap sharedObj = new HashMap<>();
    public static String shareTransaction = "";
    /**
     * Pairs an image with its file path and tags. The path-plus-bitmap constructor keeps the empty
     * tag list, while the bitmap-plus-tags constructor stores the caller's own list object and
     * leaves path null.
     */
    public static class PicHolder {
        public Bitmap bitmap;
        public String path;
        public ArrayList<Tag> tags = new ArrayList<>();
        public boolean reused = false;
        public PicHolder(String path, Bitmap bitmap) {
            this.path = path;
            this.bitmap = bitmap;
        }
        public PicHolder(Bitmap bitmap, ArrayList<Tag> tags) {
            this.bitmap = bitmap;
            this.tags = tags;
        }
        public PicHolder() {
        }
    }
    /**
     * Stays 0 if the package lookup below fails.
     */
    public static int versionCode = 0;
    public static ArrayList<PicHolder> photos = new ArrayList<>();
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/FZLTXHK--GBK1-0.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        AVOSCloud.initialize(this, Constants.LEANCLOUD_APP_ID, Constants.LEANCLOUD_APP_KEY);
        // These three directories under the SD root are wiped on every launch, so anything written
        // there lasts only until the next process start.
        FileUtils.delete(new File(FileUtils.PATH_SDROOT + File.separator + "mua" + File.separator + "images"));
        FileUtils.delete(new File(FileUtils.PATH_SDROOT + File.separator + "mua" + File.separator + "svg"));
        FileUtils.delete(new File(FileUtils.PATH_SDROOT + File.separator + "mua" + File.separator + "preview"));
        FileUtils.mkDirs(LocalDataManager.PATH_APPLICATION + FileUtils.PATH_SAVE_UPLOAD);

        MobclickAgent.openActivityDurationTrack(false);
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Runs after AVOSCloud.initialize, which the current-installation lookup needs.
        InstallationsControl.login(appContext, AVInstallation.getCurrentInstallation().getInstallationId());

        // Activity 生命周期事件
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            private SharedPreferences sp = getSharedPreferences("com_solrevo_mua", Context.MODE_APPEND);

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityStack.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // When screens switch, the old activity pauses before the new one resumes, so the
                // flag ends up true. It stays false only while no activity of the app is resumed.
                activityFront = true;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                activityFront = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityStack.remove(activity);
            }
        });

        //fresco 初始化
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(appContext)
                .setDownsampleEnabled(true)
                // pure-Java memory pool and decoders in place of Fresco's native ones
                .setPoolFactory(new HeapPoolFactory())
                .setImageDecoder(JavaPlatformDecoder.imageDecoder())
                .setPlatformBitmapFactory(new JavaPlatformDecoder.BitmapMaker())
                .build();
        // Runs in Application.onCreate, before any activity inflates image views that use this
        // pipeline.
        Fresco.initialize(appContext, config);
    }
    public static boolean activityFront = false;

    /**
     * Loads the bundled font from assets and, by reflection, writes it into the static Typeface
     * field whose name is passed in. Any failure, such as an unknown field name, is only logged.
     */
    private void overrideFont(String typefaceFieldName) {
        try {
            final Typeface customFontTypeface = Typeface.createFromAsset(getAssets(), "fonts/FZLTXHK--GBK1-0.ttf");

            final Field defaultFontTypefaceField = Typeface.class.getDeclaredField(typefaceFieldName);
            defaultFontTypefaceField.setAccessible(true);
            defaultFontTypefaceField.set(null, customFontTypeface);
        } catch (Exception e) {
            Log.e("overrideFont", e.getMessage());
        }
    }


    public static MuaApp getAppContext() {
        return appContext;
    }

    public static void exitApp() {
        MobclickAgent.onKillProcess(getAppContext());
        // finish does not destroy an activity at once, so the destroy callbacks that remove
        // entries come later and do not disturb this loop. Clearing right after the loop makes the
        // list empty immediately.
        for (Activity act : activityStack) {
            act.finish();
        }
        activityStack.clear();
        System.gc();
    }
}
