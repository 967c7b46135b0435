// Stand-in for the Testin crash SDK's TestinAgent (no artifact known): an exception handed in for
// upload is written to the log instead.
package com.testin.agent;

import android.content.Context;
import android.util.Log;

public class TestinAgent {
    private static final String TAG = "TestinAgent";

    public static void uploadException(Context context, String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
