// Stand-in for the LeanCloud SDK's PushService (not served): no push channel exists here, so it
// only remembers the activity that a tapped push notification would open.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {
    private static Class<? extends Activity> defaultPushCallback;

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultPushCallback = cls;
    }
}
