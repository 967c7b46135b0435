/*
 * Uploads a story book's local pictures in the background while a foreground notification shows
 * progress. start packs the paths into the intent, onStartCommand reads them, posts the
 * notification and runs an UploadWorker built with this service on a new thread; uploadAll then
 * uploads each path through uploadPic and stores the remote URLs in StoryBookStore. The cancelled
 * flag, set in onDestroy, is the only thing that ends the loop early.
 */
package com.solrevo.mua.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.solrevo.mua.R;
import com.solrevo.mua.config.AppConfig;
import com.solrevo.mua.util.UploadClient;
import com.solrevo.mua.store.StoryBookStore;
import com.testin.agent.TestinAgent;

import java.util.ArrayList;

public class UploadStoryBookService extends Service {

    /**
     * Replaced on every start command; a missing or empty list stops the service before any
     * notification appears.
     */
    private ArrayList<String> picPaths;

    private final int notificationId = 343;
    private NotificationCompat.Builder notificationBuilder;
    private boolean cancelled = false;

    public static void start(final Context context, final ArrayList<String> selectedPaths) {
        Intent intent = new Intent(context, UploadStoryBookService.class);
        intent.putExtra("ARG_PATH", selectedPaths);
        context.startService(intent);
    }

    public UploadStoryBookService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);

        // The intent can be null when the system restarts the service, which the default sticky
        // return value of super.onStartCommand allows; that case is handled like an empty list.
        picPaths = intent == null ? null : intent.getStringArrayListExtra("ARG_PATH");
        if (picPaths == null || picPaths.size() == 0) {
            stopSelf();
            return result;
        }

        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle("mua绘本上传中")
                .setProgress(0, 0, true)
                .setContentText("0/" + picPaths.size());
        // setColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(getResources().getColor(R.color.main_color));
        }

        startForeground(notificationId, notificationBuilder.build());

        Thread thread = new Thread(new UploadWorker(this));
        thread.start();
        return result;
    }

    final void uploadAll() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int total = picPaths.size();
        // Fetched once and reused for every picture and every retry.
        String token = UploadClient.getToken();
        ArrayList<String> remoteUrls = new ArrayList<>();
        int okCount = 0;
        for (String picPath : picPaths) {
            // Checked only between pictures, so an upload already running completes first;
            // returning here also skips setPics, so the store keeps what it held before.
            if (cancelled) {
                return;
            }
            String url = uploadPic(token, picPath);
            // uploadPic returns null after three failures; that path is neither stored nor counted.
            if (url == null) {
                continue;
            }
            remoteUrls.add(AppConfig.IMAGE_HOST + url);
            okCount++;

            // Progress counts successes only: with 5 paths and the second failing, the
            // notification ends at "4/5" and the store receives 4 URLs.
            notificationBuilder.setProgress(total, okCount, false);
            notificationBuilder.setContentText(String.format("%d/%d", okCount, total));
            nm.notify(notificationId, notificationBuilder.build());
        }

        StoryBookStore.getInstance().setPics(remoteUrls);

        notificationBuilder.setContentText("上传完成").setProgress(0, 0, false);
        nm.notify(notificationId, notificationBuilder.build());

        // False keeps the finished notification visible while dropping foreground status.
        stopForeground(false);

    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    // Tries the upload up to three times; returns null if every attempt fails
    private String uploadPic(String token, String picPath) {
        int retry = 3;

        while (retry > 0) {
            retry--;
            try {
                return UploadClient.upload(token, picPath, 9999);
            } catch (Exception e) {
                TestinAgent.uploadException(this, "upload Fail", e);
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is unsupported; the service is used only through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
