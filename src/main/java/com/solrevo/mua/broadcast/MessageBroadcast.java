/*
 * Receives push broadcasts and turns their JSON payload into a status-bar notification. A
 * broadcast without the push data extra only registers MainActivity as the default push callback.
 * Otherwise the payload is parsed. If MuaApp.activityFront is true, a local ACTION_NEW_MESSAGE
 * broadcast is sent first. If the payload has a target, a notification is posted, and tapping it
 * opens SchemeEntry with that target as its URI.
 */
package com.solrevo.mua.broadcast;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.avos.avoscloud.PushService;
import com.solrevo.mua.MuaApp;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.MainActivity;
import com.solrevo.mua.activity.SchemeEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBroadcast extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.solrevo.mua.MESSAGE";
    public static final String ACTION_COMMENT = "com.solrevo.mua.COMMENT";
    public static final String ACTION_NOTIFY = "com.solrevo.mua.NOTIFY";
    public static final String ACTION_UPDATE = "com.solrevo.mua.UPDATE";
    public static final String ACTION_NEW_MESSAGE = "com.solrevo.mua.ACTION_NEW＿MESSAGE";
    public static final int ID_Update = 1;

    @Override
    public void onReceive(Context context, Intent intent) {

        // This is the payload of a push message from the avoscloud library; when it is null, the
        // intent did not carry a push message.
        String data = intent.getStringExtra("com.avos.avoscloud.Data");
        if (data == null) {
            PushService.setDefaultPushCallback(context, MainActivity.class);
            Log.d("broadCast", "StartPushService");
            return;
        }


        JSONObject jsonObj = null;
        String target = null;
        String alert = null;
        String title;
        try {
            jsonObj = new JSONObject(data);
            // getString throws when the key is missing. A payload without a target leaves target
            // null: the new-message broadcast below still fires, but no notification is posted.
            // Invalid JSON leaves jsonObj null, and nothing else happens.
            target = jsonObj.getString("target");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (jsonObj != null) {
            // let a foreground activity know that a new message arrived
            if (MuaApp.activityFront) {
                Intent newIntent = new Intent();

                newIntent.setAction(ACTION_NEW_MESSAGE);

                context.sendBroadcast(newIntent);
            }


            if (target != null) {
                try {
                    // If alert is missing, it stays null and the notification has no body text;
                    // its title is set to mua below in every case.
                    alert = jsonObj.getString("alert");
                    title = jsonObj.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notify)
                        .setContentText(alert);
                nBuilder.setContentTitle("mua");

                Intent toIntent;
                if (target != null) {
                    toIntent = new Intent(context, SchemeEntry.class);
                    toIntent.setData(Uri.parse(target));
                } else {
                    toIntent = new Intent(context, MainActivity.class);
                }

                // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's
                // extras instead of keeping older ones.
                PendingIntent pi = PendingIntent.getActivity(context, 0, toIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                nBuilder.setContentIntent(pi);
                // Auto-cancel removes the notification from the status bar once it is tapped.
                nBuilder.setAutoCancel(true);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed notification id means each new push replaces the previous notification
                // instead of adding another one.
                notificationManager.notify(10010, nBuilder.build());
            }

        }

    }
}
