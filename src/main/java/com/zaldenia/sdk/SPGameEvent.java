/*
 * Singleton whose event methods only write debug log lines under the tag "SPGameEvent"; nothing
 * else happens on a call.
 */
package com.zaldenia.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Game events for the attribution tools; logged.
 */
public enum SPGameEvent {
    SPEVENT;

    private static final String TAG = "SPGameEvent";

    public void afLogin(String way) {
        Log.d(TAG, "login " + way);
    }

    public void gameOpenRegisterPage(Context context) {
        Log.d(TAG, "open register page");
    }
}
