// Stand-in for the LeanCloud SDK's AVOSCloud (not served): initialize only keeps the application
// context, which AVInstallation needs for its stored id. No LeanCloud server is contacted.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    private static Context applicationContext;

    public static void initialize(Context context, String applicationId, String clientKey) {
        applicationContext = context.getApplicationContext();
    }

    static Context getApplicationContext() {
        return applicationContext;
    }
}
