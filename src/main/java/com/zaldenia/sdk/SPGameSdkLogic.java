package com.zaldenia.sdk;

import android.app.Activity;

/**
 * What the SDK screens report of their lifecycle: which of them is in front, and whether the
 * window has focus.
 */
public class SPGameSdkLogic {
    private Activity currentActivity;
    private boolean windowFocused;

    public void onActivityStart(Activity activity) {
        currentActivity = activity;
    }

    public void onActivityPause(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public void onWindowFocus(boolean focused) {
        windowFocused = focused;
    }

    public void setWindowFocused(boolean focused) {
        windowFocused = focused;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public boolean isWindowFocused() {
        return windowFocused;
    }
}
