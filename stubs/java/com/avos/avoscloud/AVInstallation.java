// Stand-in for the LeanCloud SDK's AVInstallation (not served): the current installation is this
// app on this device, identified by a UUID made the first time and kept in SharedPreferences, so it
// stays the same across launches. Needs AVOSCloud.initialize first.
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AVInstallation {
    private static final String PREFS = "com.avos.avoscloud.installation";
    private static final String KEY_ID = "installationId";

    private static AVInstallation currentInstallation;

    private final String installationId;

    private AVInstallation(String installationId) {
        this.installationId = installationId;
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        if (currentInstallation == null) {
            SharedPreferences sp = AVOSCloud.getApplicationContext()
                    .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = sp.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                sp.edit().putString(KEY_ID, id).apply();
            }
            currentInstallation = new AVInstallation(id);
        }
        return currentInstallation;
    }

    public String getInstallationId() {
        return installationId;
    }
}
