package com.solrevo.mua.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in the app's shared preferences.
 */
public class SettingsUtil {
    private static final String PREFS = "com_solrevo_mua";
    private static final String KEY_FIRST_RUN = "first_run";

    /**
     * Whether the app has not yet been marked as run; with markRun it is marked from now on.
     */
    public static boolean isFirstRun(Context context, boolean markRun) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean firstRun = sp.getBoolean(KEY_FIRST_RUN, true);
        if (markRun && firstRun) {
            sp.edit().putBoolean(KEY_FIRST_RUN, false).commit();
        }
        return firstRun;
    }
}
