// Stand-in for the fusion framework host's logger: writes to android.util.Log.
package com.taldalia.sdk.log;

import android.util.Log;

public class TaldaLiaLog {

    private static final String TAG = "TaldaLiaSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
