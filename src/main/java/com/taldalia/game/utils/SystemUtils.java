/*
 * Eager singleton: getInstance always returns the same object, whose one method reads the display
 * height in pixels from the context's resources.
 */
package com.taldalia.game.utils;

import android.content.Context;

public class SystemUtils {
    private static final SystemUtils INSTANCE = new SystemUtils();

    private SystemUtils() {
    }

    public static SystemUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Height of the display in pixels.
     */
    public int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
