package com.zaldenia.sdk;

import android.app.Activity;

/**
 * Which SDK screen is in front and whether the game window has focus; the float view stays off
 * while an SDK screen shows.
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
