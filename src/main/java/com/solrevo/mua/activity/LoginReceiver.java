package com.solrevo.mua.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On the "LOGIN" broadcast that a finished sign-in sends, opens the main screen and closes the
 * login screen.
 */
class LoginReceiver extends BroadcastReceiver {
    private Activity activity;

    LoginReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
