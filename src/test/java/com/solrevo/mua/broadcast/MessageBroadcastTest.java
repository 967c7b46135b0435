/*
 * Checks that push intents for the four message actions reach MessageBroadcast, which posts a
 * notification opening SchemeEntry with the push target. It also sends an in-app new message
 * broadcast, but only while a screen is in front. inAppBroadcasts counts those in-app broadcasts
 * across the whole test, so each assertion on it is cumulative. push delivers a payload the way a
 * push would and runs the main looper so the receiver has handled it before the checks.
 */
package com.solrevo.mua.broadcast;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.activity.SchemeEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class MessageBroadcastTest {

    private static int inAppBroadcasts() {
        int n = 0;
        for (Intent sent : shadowOf(MuaApp.getAppContext()).getBroadcastIntents()) {
            // Counts only the in-app broadcast, not the push intents that push itself sends.
            if (MessageBroadcast.ACTION_NEW_MESSAGE.equals(sent.getAction())) {
                n++;
            }
        }
        return n;
    }

    private static void push(Context app, String action, String payload) {
        // Setting the package limits delivery to this app's receivers; the JSON payload goes under
        // the same data key a push uses.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                .putExtra("com.avos.avoscloud.Data", payload));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushPostsNotificationAndTellsTheScreenInFront() {
        Context app = MuaApp.getAppContext();
        for (String action : new String[]{MessageBroadcast.ACTION_MESSAGE, MessageBroadcast.ACTION_COMMENT,
                MessageBroadcast.ACTION_NOTIFY, MessageBroadcast.ACTION_UPDATE}) {
            List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(
                    new Intent(action).setPackage(app.getPackageName()), 0);
            // Each action resolves through the manifest to MessageBroadcast, and the action is
            // used as the failure message.
            assertEquals(action, MessageBroadcast.class.getName(), receivers.get(0).activityInfo.name);
        }

        // A resumed plain activity stands for whichever screen is in front.
        ActivityController<Activity> front = Robolectric.buildActivity(Activity.class).setup();
        push(app, MessageBroadcast.ACTION_MESSAGE,
                "{\"target\":\"doouyamua://pmessage?id=u2\",\"alert\":\"豆豆爸爸: 在吗\",\"title\":\"私信\"}");
        // With a screen in front, the push also tells the app with one in-app broadcast.
        assertEquals(1, inAppBroadcasts());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are posted under the fixed id 10010, with the app name as title and the
        // alert as text.
        Notification n = shadowOf(nm).getNotification(10010);
        assertEquals("mua", shadowOf(n).getContentTitle().toString());
        assertEquals("豆豆爸爸: 在吗", shadowOf(n).getContentText().toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SchemeEntry.class.getName(), opens.getComponent().getClassName());
        // The push target travels as the intent's data, for SchemeEntry to route.
        assertEquals("doouyamua://pmessage?id=u2", opens.getDataString());

        // In the background only the notification comes, replacing the last one.
        front.pause();
        push(app, MessageBroadcast.ACTION_COMMENT,
                "{\"target\":\"doouyamua://show?id=s1\",\"alert\":\"糖糖妈评论了你的照片\",\"title\":\"评论\"}");
        // Still 1: the paused screen gets no new in-app broadcast.
        assertEquals(1, inAppBroadcasts());
        n = shadowOf(nm).getNotification(10010);
        assertEquals("糖糖妈评论了你的照片", shadowOf(n).getContentText().toString());
        assertEquals("doouyamua://show?id=s1", shadowOf(n.contentIntent).getSavedIntent().getDataString());
        // The fixed id means the second notification replaced the first, leaving one.
        assertTrue(shadowOf(nm).size() == 1);
    }
}
