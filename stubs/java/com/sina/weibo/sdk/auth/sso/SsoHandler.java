// Stand-in for the Weibo SDK's SsoHandler (not served). No Weibo client or sign-in service exists
// here: authorize answers at once, as a signed-in Weibo client would, with a fresh random access
// and refresh token, an expiry, and the uid of this device's Weibo account (a number made the first
// time and kept in SharedPreferences). The app then goes on through its own REST calls.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.security.SecureRandom;
import java.util.UUID;

public class SsoHandler {
    private static final String PREFS = "com.sina.weibo.sdk.account";
    private static final String KEY_UID = "uid";
    /** Lifetime of a handed-out token, in seconds (30 days). */
    private static final long EXPIRES_IN = 30L * 24 * 60 * 60;

    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        Bundle values = new Bundle();
        values.putString("access_token", newToken());
        values.putString("uid", accountUid());
        values.putString("refresh_token", newToken());
        values.putString("expires_in", String.valueOf(EXPIRES_IN));
        listener.onComplete(values);
    }

    /** The answer was already given in authorize; nothing comes back through onActivityResult. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private String accountUid() {
        SharedPreferences sp = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = sp.getString(KEY_UID, null);
        if (uid == null) {
            // Weibo uids are positive numbers of ten digits.
            uid = String.valueOf(1000000000L + (long) (new SecureRandom().nextDouble() * 9000000000L));
            sp.edit().putString(KEY_UID, uid).apply();
        }
        return uid;
    }
}
